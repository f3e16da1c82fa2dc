/*
 * Checks the settings section for a signed-in driver: each tap of the role switch flips the stored
 * isDriver string, and each tap of the sound switch flips the stored audio boolean.
 */
package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.os.Looper;
import android.view.View;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void roleSwitchBroadcastsTheRoleAndSoundSwitchStoresAudio() {
        signIn("7011111111", true, "Водитель");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer position 5 is the one these switches sit under.
        openSection(main, 5);
        View role = main.findViewById(R.id.switchDriver);
        View sound = main.findViewById(R.id.switchSound);
        role.performClick();
        // Idling runs the work the tap posted to the main looper; isDriver is only stored after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", prefs().getString("isDriver", ""));
        role.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", prefs().getString("isDriver", ""));

        sound.performClick();
        // The audio flag is written during the click itself, so no idle is needed here.
        assertEquals(true, prefs().getBoolean("audio", false));
        sound.performClick();
        assertEquals(false, prefs().getBoolean("audio", true));
    }
}
