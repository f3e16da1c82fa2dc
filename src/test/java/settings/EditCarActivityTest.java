/*
 * Drives a brand-new driver from the launcher to the car form and through the form's checks, then
 * verifies what reached the server and what the next screens do. The newDriver helper walks
 * splash, consent, SMS sign-in and role choice, and returns the role screen's shadow. The test
 * reads the two intents that screen started, car form first. The pick helper taps a field and
 * chooses from the picker dialog it opens. Preferences and the local server carry state between
 * steps, so the order of taps matters: the year and photo are checked before saving, and the
 * second edit relies on the first save.
 */
package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import model.CarMode;
import model.CarModel;
import model.CarType;
import navigationdrawer.MainActivity;
import oath.OATHActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

import profile.ProfileActivity;

import splashscreen.PolicyActivity;
import splashscreen.RoleActivity;
import splashscreen.RulesActivity;
import splashscreen.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class EditCarActivityTest {

    /** Taps the field, waits for its picker (filled off the main thread) and picks the item; the items offered. */
    private static List<String> pick(Activity activity, int field, String choice) {
        // The previous latest dialog is kept, so the wait only ends once the tap has produced a
        // new picker rather than finding an earlier one still latest.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(field).performClick();
        // waitFor idles the main looper between checks, which lets the background filling of the
        // picker post its dialog.
        waitFor("picker", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The items become Strings so indexOf matches the plain String choice.
        List<String> items = Arrays.stream(picker.getItems()).map(CharSequence::toString).toList();
        picker.clickOnItem(items.indexOf(choice));
        // The full list is returned so callers can assert which brands or models were offered, not
        // just that the pick worked.
        return items;
    }

    /** From the launcher as a new user does: splash, consent, SMS sign-in, then "Водитель"; the role screen. */
    private static ShadowActivity newDriver(String phone) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Three seconds is the splash's wait before it routes, as SplashScreenActivityTest checks
        // at 2.9 s and 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Policy comes before Rules; each is built from the intent the previous screen started,
        // and each needs its box ticked, since an unticked tap only shows a toast.
        for (Class<? extends Activity> consent : List.of(PolicyActivity.class, RulesActivity.class)) {
            Activity screen = Robolectric.buildActivity(consent, next).setup().get();
            ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
            screen.findViewById(R.id.button6).performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }
        OATHActivity oath = Robolectric.buildActivity(OATHActivity.class, next).setup().get();
        type(oath.getWindow().getDecorView(), R.id.editText, phone);
        oath.findViewById(R.id.button).performClick();
        // The code field only becomes visible once the answer to the phone request has arrived.
        waitFor("code field", () -> oath.findViewById(R.id.editText2).getVisibility() == View.VISIBLE);
        // The code to type is read back from the "code" preference rather than received by SMS.
        type(oath.getWindow().getDecorView(), R.id.editText2, prefs().getString("code", ""));
        oath.findViewById(R.id.start).performClick();
        // peek leaves the intent in place so it can be taken once by getNextStartedActivity below.
        waitFor("role screen", () -> shadowOf(oath).peekNextStartedActivity() != null);
        RoleActivity role = Robolectric.buildActivity(RoleActivity.class,
                shadowOf(oath).getNextStartedActivity()).setup().get();
        // button6 is the driver choice; RoleActivityTest shows it storing isDriver "true".
        role.findViewById(R.id.button6).performClick();
        // Waiting for finishing ensures both intents the role screen starts have been recorded.
        waitFor("next screen", () -> role.isFinishing());
        return shadowOf(role);
    }

    @Test
    public void aNewDriverGetsTheCarFormThatPicksFromLocalTablesChecksTheYearAndSavesTheCar() throws Exception {
        ShadowActivity role = newDriver("7011111111");
        // the latest first: car editing opens over the main screen
        Intent form = role.getNextStartedActivity();
        assertEquals(EditCarActivity.class.getName(), form.getComponent().getClassName());
        Intent mainScreen = role.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainScreen.getComponent().getClassName());
        // The form's pickers read local tables that are filled in the background. Building it
        // earlier could offer empty lists, so the wait requires all three counts: 5 models, 3
        // types and 3 modes.
        waitFor("local tables", () -> DataSupport.findAll(CarModel.class).size() == 5
                && DataSupport.findAll(CarType.class).size() == 3 && DataSupport.findAll(CarMode.class).size() == 3);
        EditCarActivity car = Robolectric.buildActivity(EditCarActivity.class, form).setup().get();

        // The shape is picked first; it is the field kept unchanged by the later edit.
        pick(car, R.id.editText, "Универсал");
        assertEquals(List.of("Daewoo", "Hyundai", "Toyota"), pick(car, R.id.editText8, "Hyundai"));
        // Only the chosen brand's models are offered: Hyundai gives two of the five stored models.
        assertEquals(List.of("Accent", "Sonata"), pick(car, R.id.editText9, "Sonata"));
        View screen = car.getWindow().getDecorView();
        // A three-digit year such as 201 is rejected with a toast, and nothing is saved.
        type(screen, R.id.editText10, "201");
        type(screen, R.id.editText12, "777AAA02");
        car.findViewById(R.id.button6).performClick();
        assertEquals("Неправильный год автомобиля", ShadowToast.getTextOfLatestToast());

        // a gallery pick from a provider that gives no file path keeps the photo as it was
        Robolectric.setupContentProvider(CloudPhotos.class, "cloud");
        car.findViewById(R.id.imageView22).performClick();
        // Item 1 of the photo dialog starts the gallery pick; item 0, used below, starts the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(car).receiveResult(shadowOf(car).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://cloud/1")));
        assertEquals("Не удалось открыть фото", ShadowToast.getTextOfLatestToast());

        car.findViewById(R.id.imageView22).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(car).receiveResult(shadowOf(car).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        type(screen, R.id.editText10, "2016");
        // failing points Url.baseUrl at a port with no listener and waits for the error toast,
        // then restores the real server.
        failing(NO_SERVER, () -> car.findViewById(R.id.button6).performClick());
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
        // The progress dialog must be closed after the failure, or the screen would stay blocked
        // for the retry.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The retry goes to the restored server, with the year now 2016 and the camera photo set.
        car.findViewById(R.id.button6).performClick();

        // Both conditions are needed: carImage is only set once the photo upload has answered, and
        // the form finishes after saving.
        waitFor("photo uploaded", () -> prefs().getString("carImage", "").length() > 0 && car.isFinishing());
        assertEquals("true", prefs().getString("isCar", null));
        JSONObject saved = array("/car/get/byUserId", "userId", prefs().getString("id", "")).getJSONObject(0);
        // The four fields are joined into one string so a single assert checks name, mode, year
        // and number together.
        assertEquals("4 2 2016 777AAA02", saved.getString("carNameId") + " " + saved.getString("carModeId")
                + " " + saved.getString("carYear") + " " + saved.getString("carNumber"));
        // call throws on an HTTP error answer, so this line fails unless the uploaded image is
        // served.
        call("/uploads/car/" + prefs().getString("carImage", ""));

        // back on the main screen, only the profile is asked for, not the car again
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainScreen).setup().get();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No second intent follows: with the car saved, the car form is not started again.
        assertNull(shadowOf(main).getNextStartedActivity());

        // edited again: the stored brand's models are offered and the stored shape is kept
        EditCarActivity again = Robolectric.buildActivity(EditCarActivity.class).setup().get();
        // The models offered are the stored brand's, though the brand field is not picked again.
        assertEquals(List.of("Accent", "Sonata"), pick(again, R.id.editText9, "Accent"));
        again.findViewById(R.id.button6).performClick();
        waitFor("saved again", again::isFinishing);
        saved = array("/car/get/byUserId", "userId", prefs().getString("id", "")).getJSONObject(0);
        // The name id changes with the new model, while the mode id stays 2 from the first save.
        assertEquals("3 2", saved.getString("carNameId") + " " + saved.getString("carModeId"));
    }

    /** A photo provider, such as a cloud one, that gives a name but no file path. */
    public static class CloudPhotos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only a _display_name column, so a lookup of the file path finds no
            // column and the form shows its failure toast.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
            cursor.addRow(new Object[] {"car.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
