/*
 * Checks the busy switch on the driver's main tabs. On start it shows the stored state without
 * sending it. Each tap sends the new state to the server and stores it. A failed send shows an
 * error toast and puts the switch back. The stored "busy" value and the switch are inverted: "0"
 * shows checked and "1" unchecked. busyOnServer reads isBusy from the driver-coordinates listing,
 * so the test first sends a coordinate for the driver.
 */
package melridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.*;

import android.app.ProgressDialog;

import com.kyleduo.switchbutton.SwitchButton;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentTest {

    @Test
    public void busySwitchRestoresTheStoredStateAndSendsEachToggle() throws Exception {
        String me = signIn("7011111111", true, "Водитель");
        call("/user/sendCoordinate", "userId", me, "latitude", "42.3", "longitude", "69.6");
        // The server says busy "1" while the pref says "0". If the restore sent the switch state,
        // the server value would change, so the later check proves nothing was sent.
        call("/car/setBusy", "userId", me, "isBusy", "1");
        prefs().edit().putString("busy", "0").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the busy switch", () -> activity.findViewById(R.id.sb_text_state) != null);
        SwitchButton busy = (SwitchButton) activity.findViewById(R.id.sb_text_state);
        assertTrue(busy.isChecked());
        // Restoring must not show a progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("restoring the switch sends nothing", "1", busyOnServer().getString("isBusy"));

        busy.performClick();
        assertFalse(busy.isChecked());
        // The pref is written after the server call, so the test waits for it before reading the
        // server.
        waitFor("busy stored", () -> "1".equals(prefs().getString("busy", "")));
        assertEquals("1", busyOnServer().getString("isBusy"));

        busy.performClick();
        assertTrue(busy.isChecked());
        waitFor("busy stored", () -> "0".equals(prefs().getString("busy", "")));
        assertEquals("0", busyOnServer().getString("isBusy"));

        // The tap runs while requests fail. The switch returns to checked and the pref keeps "0".
        failing(NO_SERVER, busy::performClick);
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
        assertTrue("the switch shows the stored state again", busy.isChecked());
        assertEquals("0", prefs().getString("busy", ""));
    }

    private static JSONObject busyOnServer() throws Exception {
        // Region 16 with createrId "0"; the first entry is expected to be this driver, the only
        // one seeded.
        return array("/user/getDriverCoords", "regionId", "16", "createrId", "0").getJSONObject(0);
    }
}
