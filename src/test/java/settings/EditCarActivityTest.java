package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import model.CarMode;
import model.CarModel;
import model.CarType;
import navigationdrawer.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class EditCarActivityTest {

    /** Taps the field, waits for its picker (filled off the main thread) and picks the item; the items offered. */
    private static List<String> pick(Activity activity, int field, String choice) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(field).performClick();
        waitFor("picker", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<String> items = Arrays.stream(picker.getItems()).map(CharSequence::toString).toList();
        picker.clickOnItem(items.indexOf(choice));
        return items;
    }

    @Test
    public void picksFromLocalTablesChecksTheYearAndSavesTheCarWithItsPhoto() throws Exception {
        String me = signIn("7011111111", true, "Водитель");
        prefs().edit().putString("isCar", "false").commit();
        waitFor("local tables", () -> DataSupport.findAll(CarModel.class).size() == 5
                && DataSupport.findAll(CarType.class).size() == 3 && DataSupport.findAll(CarMode.class).size() == 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditCarActivity car = Robolectric.buildActivity(EditCarActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        pick(car, R.id.editText, "Универсал");
        assertEquals(List.of("Daewoo", "Hyundai", "Toyota"), pick(car, R.id.editText8, "Hyundai"));
        assertEquals(List.of("Accent", "Sonata"), pick(car, R.id.editText9, "Sonata"));
        View screen = car.getWindow().getDecorView();
        type(screen, R.id.editText10, "201");
        type(screen, R.id.editText12, "777AAA02");
        car.findViewById(R.id.button6).performClick();
        assertEquals("Неправильный год автомобиля", ShadowToast.getTextOfLatestToast());

        car.findViewById(R.id.imageView22).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(car).receiveResult(shadowOf(car).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        type(screen, R.id.editText10, "2016");
        car.findViewById(R.id.button6).performClick();

        waitFor("photo uploaded", () -> prefs().getString("carImage", "").length() > 0 && car.isFinishing());
        JSONObject saved = array("/car/get/byUserId", "userId", me).getJSONObject(0);
        assertEquals("4 2 2016 777AAA02", saved.getString("carNameId") + " " + saved.getString("carModeId")
                + " " + saved.getString("carYear") + " " + saved.getString("carNumber"));
        call("/uploads/car/" + prefs().getString("carImage", ""));
    }
}
