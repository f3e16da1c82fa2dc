/*
 * Exercises MainActivity's navigation drawer, header, share menu and role broadcast. drawer and
 * rows read the labels of the drawer list. open taps a row, idles the looper and passes to
 * assertSection. That checks the fragment in the container, that no other fragment stays held, and
 * the action bar title. Passengers and drivers get different drawer rows, so open's row indexes
 * depend on the role. The role tests check both the stored prefs and the server's isPassenger
 * flag.
 */
package navigationdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import balance.BalanceFragment;

import cargo.CargoFragment;

import instruction.InstructionFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kz.talrolor.shymdriver.R;

import melridex.TabsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import outcity.InterCityFragment;

import profile.ProfileActivity;

import rating.MyRatingFragment;

import service.LocationService;

import settings.SettingsFragment;

import utils.ConfirmationCityActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ListView drawer(MainActivity activity) {
        // The drawer list's id comes from the navigation library's R, not the app's.
        return (ListView) activity.findViewById(br.liveo.navigationliveo.R.id.drawerList);
    }

    private static List<String> rows(MainActivity activity) {
        ListView list = drawer(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view must be a TextView, or the cast fails.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    /** Taps the drawer row and checks the section it shows and the title above it. */
    private static void open(MainActivity activity, int row, Class<? extends Fragment> section, String title) {
        ListView list = drawer(activity);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertSection(activity, section, title);
    }

    private static void assertSection(MainActivity activity, Class<? extends Fragment> section, String title) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(section, shown.getClass());
        // Copied so null entries can be dropped without touching the manager's own list. Only live
        // fragments are then compared.
        List<Fragment> held = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
        held.removeAll(Collections.singleton(null));
        // The shown section must be the only fragment held, so a section's child pages must be
        // gone when another section opens.
        assertEquals("a section's pages leave with it", List.of(shown), held);
        assertEquals(title, activity.getSupportActionBar().getTitle().toString());
    }

    private static String isPassengerOnServer(String phone) throws Exception {
        // Reads isPassenger from the first record in the response array.
        return new JSONObject(call("/user/create", "phoneNumber", phone, "code", "1"))
                .getJSONArray("response").getJSONObject(0).getString("isPassenger");
    }

    @Test
    public void aPassengerSeesTheHeaderAndOpensTheSectionsWithoutDriverItems() {
        signIn("7011111111", false, "Клиент");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Клиент", activity.userName.getText().toString());
        assertEquals("+77011111111", activity.userEmail.getText().toString());
        // Setting up the main screen must start LocationService.
        assertEquals(LocationService.class.getName(),
                shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()
                        .getComponent().getClassName());
        assertEquals(Arrays.asList("Город", "Межгород", "Грузоперевозки", "Настройки", "Режим клиента", "Инструкция"),
                rows(activity));
        // At start the city section is shown.
        assertSection(activity, TabsFragment.class, "Город");
        open(activity, 1, InterCityFragment.class, "Межгород");
        open(activity, 2, CargoFragment.class, "Грузоперевозки");
        open(activity, 3, SettingsFragment.class, "Настройки");
        open(activity, 0, TabsFragment.class, "Город");
    }

    @Test
    public void aDriverOpensRatingBalanceAndInstructionUnderTheirTitles() {
        signIn("7022222222", true, "Водитель");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(Arrays.asList("Город", "Межгород", "Грузоперевозки", "Мой рейтинг", "Баланс", "Настройки",
                "Режим водителя", "Инструкция"), rows(activity));
        open(activity, 3, MyRatingFragment.class, "Мой рейтинг");
        open(activity, 4, BalanceFragment.class, "Баланс");
        open(activity, 7, InstructionFragment.class, "Инструкция");
    }

    @Test
    public void withoutAStoredNameTheProfileOpens() {
        // With an empty stored name, the main screen sends the user to ProfileActivity.
        signIn("7011111111", false, "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareOffersTheAppThroughAChooser() {
        signIn("7011111111", false, "Клиент");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose EXTRA_TEXT holds the shared text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://www.ride-app.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Sends the role broadcast to the resumed screen; checks it is stored, sent and the screen restarted. */
    private static void switchRole(ActivityController<MainActivity> main, String driver) throws Exception {
        // A broadcast with "isDriver" makes the screen store the role, send it to the server and
        // restart itself. "true" must leave isPassenger "0" on the server, and "false" must leave
        // "1".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("isDriverBroadCast").putExtra("isDriver", driver));
        waitFor("restart", () -> main.get().isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(driver, prefs().getString("isDriver", null));
        assertEquals(driver.equals("true") ? "0" : "1", isPassengerOnServer("7011111111"));
        // Ends the old screen's lifecycle before a fresh one is built.
        main.pause().stop().destroy();
    }

    @Test
    public void theRoleBroadcastRefreshesTheHeaderOrSwitchesTheRole() throws Exception {
        signIn("7011111111", false, "Клиент");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        prefs().edit().putString("fullName", "Новое имя").commit();
        // A "refresh" extra only reloads the header from prefs. The new name must appear without a
        // restart.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("isDriverBroadCast").putExtra("refresh", "true"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Новое имя", main.get().userName.getText().toString());

        // A role switch that fails shows the error toast, closes its wait dialog and leaves the
        // screen running.
        failing(NO_SERVER, () -> LocalBroadcastManager.getInstance(main.get())
                .sendBroadcast(new Intent("isDriverBroadCast").putExtra("isDriver", "true")));
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.get().isFinishing());
        switchRole(main, "true");
        // The second switch needs a new screen because the first one finished.
        switchRole(Robolectric.buildActivity(MainActivity.class).setup(), "false");
    }

    @Test
    public void aPendingCallIsConfirmedWhenTheMainScreenResumes() {
        signIn("7022222222", true, "Водитель");
        // A stored "call" of "true" makes the resumed main screen open ConfirmationCityActivity.
        prefs().edit().putString("call", "true").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(ConfirmationCityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
