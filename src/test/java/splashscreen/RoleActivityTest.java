/*
 * Checks the role screen for a signed-in user who already has a car: the chosen role is stored in
 * preferences, sent to the server and followed by the main screen. Offline, the same tap shows the
 * no-internet dialog and stores and starts nothing.
 */
package splashscreen;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.net.ConnectivityManager;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RoleActivityTest {

    /** The isPassenger the server holds for the phone's user (a repeated create answers with the user). */
    private static String isPassengerOnServer(String phone) throws Exception {
        // A second create for an existing phone answers with that user, so this reads the stored
        // isPassenger; the code value does not matter here.
        return new JSONObject(call("/user/create", "phoneNumber", phone, "code", "1"))
                .getJSONArray("response").getJSONObject(0).getString("isPassenger");
    }

    /** Signs a fresh user with a car in, taps the role button; returns the screen's shadow. */
    private static ShadowActivity choose(String phone, int button) {
        // The application start stores isCar when its car check answers. Waiting for that first
        // keeps it from overwriting the "true" set below.
        afterStart();
        String id = user(phone, false, "");
        // Clearing drops the previous choice's isDriver. isCar "true" makes the screen go straight
        // to the main screen rather than to the car form.
        prefs().edit().clear().putString("id", id).putString("isCar", "true").commit();
        RoleActivity activity = Robolectric.buildActivity(RoleActivity.class).setup().get();
        activity.findViewById(button).performClick();
        waitFor("next screen", () -> activity.isFinishing());
        return shadowOf(activity);
    }

    @Test
    public void theChosenRoleIsStoredAndSentThenMainOpens() throws Exception {
        ShadowActivity passenger = choose("7011111111", R.id.button7);
        assertEquals(MainActivity.class.getName(), passenger.getNextStartedActivity().getComponent().getClassName());
        // Only one screen is started, the main one, with no car form on top.
        assertNull(passenger.getNextStartedActivity());
        assertEquals("false", prefs().getString("isDriver", null));
        // The passenger button sends isPassenger 1; the driver button below sends 0.
        assertEquals("1", isPassengerOnServer("7011111111"));

        ShadowActivity driver = choose("7022222222", R.id.button6);
        assertEquals(MainActivity.class.getName(), driver.getNextStartedActivity().getComponent().getClassName());
        assertNull(driver.getNextStartedActivity());
        assertEquals("true", prefs().getString("isDriver", null));
        assertEquals("0", isPassengerOnServer("7022222222"));
    }

    @Test
    public void offlineTheChoiceShowsNoInternetAndIsNotStored() {
        // A null active network is how the app sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        RoleActivity activity = Robolectric.buildActivity(RoleActivity.class).setup().get();
        activity.findViewById(R.id.button6).performClick();

        assertEquals("Нет интернета", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is stored, so the role stays unset until a later online choice.
        assertNull(prefs().getString("isDriver", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
