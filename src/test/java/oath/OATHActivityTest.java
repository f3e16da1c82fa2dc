/*
 * Exercises the phone sign-in screen. askCode enters a number and asks for an SMS code, enterCode
 * types a code and submits it, and signInWith runs both and waits for the role screen. The code
 * typed is read from the "code" pref, which the screen stores after asking for a code. Tests cover
 * a successful sign-in, where the same number typed with spaces gives the same user, and failed
 * requests that must close the wait dialog. They also cover a wrong code and numbers refused
 * before any code is asked for.
 */
package oath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.view.View;
import android.widget.EditText;

import kz.talrolor.shymdriver.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import splashscreen.RoleActivity;

import utils.Url;

@RunWith(RobolectricTestRunner.class)
public class OATHActivityTest {

    /**
     * Does not wait after the click, because some tests expect an immediate refusal.
     */
    private static OATHActivity askCode(String phone) {
        OATHActivity activity = Robolectric.buildActivity(OATHActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText(phone);
        activity.findViewById(R.id.button).performClick();
        return activity;
    }

    private static void enterCode(OATHActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.editText2)).setText(code);
        activity.findViewById(R.id.start).performClick();
    }

    /** Signs in with the number through the app as a user does; returns the user id it stored. */
    private static String signInWith(String phone) {
        OATHActivity activity = askCode(phone);
        // After the request, the code field and start button appear and the request button hides.
        waitFor("code field", () -> activity.findViewById(R.id.editText2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button).getVisibility());

        // Uses the code the screen stored in prefs after the request.
        enterCode(activity, prefs().getString("code", ""));
        waitFor("role screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RoleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return prefs().getString("id", null);
    }

    @Test
    public void theRightSmsCodeCreatesTheUserStoresItAndOpensRoleChoice() throws Exception {
        String id = signInWith("7011234567");
        assertEquals("true", prefs().getString("isLogged", null));
        assertEquals("7011234567", prefs().getString("phoneNumber", null));
        // A new user is stored as a passenger, "1".
        assertEquals("1", prefs().getString("isPassenger", null));
        // an empty code makes the server answer with the code the SMS carried
        JSONObject onServer = new JSONObject(call("/user/create", "phoneNumber", "7011234567", "code", ""))
                .getJSONArray("response").getJSONObject(0);
        assertEquals(id, onServer.getString("id"));
        assertEquals(prefs().getString("code", null), onServer.getString("code"));

        // Clearing prefs makes the next sign-in start as on a new install. The same number typed
        // with spaces must map to the same user id.
        prefs().edit().clear().commit();
        assertEquals(id, signInWith("701 123 45 67"));
    }

    @Test
    public void aFailedSmsOrSignInRequestClosesTheWaitDialog() {
        OATHActivity activity = Robolectric.buildActivity(OATHActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText)).setText("7011234567");
        // A failed code request shows the toast and closes the dialog. The retry that follows must
        // still work.
        failing(NO_SERVER, () -> activity.findViewById(R.id.button).performClick());
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.button).performClick();
        waitFor("code field", () -> activity.findViewById(R.id.editText2).getVisibility() == View.VISIBLE);

        // Sign-in is then failed twice, once with no server and once against a path that does not
        // exist. Both close the dialog and leave isLogged unset.
        failing(NO_SERVER, () -> enterCode(activity, prefs().getString("code", "")));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failing(Url.baseUrl + "/none", () -> enterCode(activity, prefs().getString("code", "")));
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(prefs().getString("isLogged", null));
    }

    @Test
    public void aWrongCodeIsRefused() {
        OATHActivity activity = askCode("7771234567");
        waitFor("code field", () -> activity.findViewById(R.id.editText2).getVisibility() == View.VISIBLE);

        // A wrong code gives a toast, starts no activity and signs no one in.
        enterCode(activity, "00000");
        assertEquals("Код неправильный", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs().getString("isLogged", null));
    }

    @Test
    public void onlyTenDigitNumbersOfAKnownSeriesGetACode() {
        // The cases are nine digits, a series the screen refuses, and a letter. Each is refused
        // with a toast, no code field and no stored code.
        for (String bad : new String[] {"701123456", "7991234567", "701123456a"}) {
            OATHActivity activity = askCode(bad);
            assertEquals(bad, "Неправильный номер", ShadowToast.getTextOfLatestToast());
            assertEquals(bad, View.GONE, activity.findViewById(R.id.editText2).getVisibility());
            assertNull(bad, prefs().getString("code", null));
            // Clears toasts so each case reads only its own.
            ShadowToast.reset();
        }
    }
}
