/*
 * Robolectric test for the profile screen that MainActivity starts for a client signed in with an
 * empty name. It checks that an empty name is refused and that the region dialog lists the stored
 * regions. After a name and a region are saved, it checks that the activity finishes and that the
 * shared preferences, the server's user record and the header in MainActivity all show the new
 * values.
 */
package profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.os.Looper;

import java.util.List;

import model.Region;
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
public class ProfileActivityTest {

    @Test
    public void savesNameAndRegionStoresThemAndRefreshesTheHeader() throws Exception {
        signIn("7033333333", false, "");
        // The region picker reads regions stored locally, so the test waits until three have been
        // saved before opening anything.
        waitFor("regions", () -> DataSupport.findAll(Region.class).size() == 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile screen is built from the intent MainActivity started, which is the path the
        // app itself takes when the name is empty.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.button6).performClick();
        assertEquals("Введите имя", ShadowToast.getTextOfLatestToast());

        type(profile.getWindow().getDecorView(), R.id.editText, "Нурлан");
        profile.findViewById(R.id.editText7).performClick();
        ShadowAlertDialog regions = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog items must be exactly these three region names in this order.
        assertEquals(List.of("Алматы", "Астана", "Шымкент"), List.of(regions.getItems()).stream().map(String::valueOf).toList());
        // Item 1 is stored as regionId 18, as the preference and server checks below show.
        regions.clickOnItem(1);
        profile.findViewById(R.id.button6).performClick();

        waitFor("saved", profile::isFinishing);
        assertEquals("Нурлан 18", prefs().getString("fullName", "") + " " + prefs().getString("regionId", ""));
        // Calling /user/create again with the same phone and code returns the stored user, which
        // is how the test reads the saved name and region back from the server.
        JSONObject user = new JSONObject(call("/user/create", "phoneNumber", "7033333333", "code", "12345"))
                .getJSONArray("response").getJSONObject(0);
        assertEquals("Нурлан 18", user.getString("fullName") + " " + user.getString("regionId"));
        // The header is refreshed on the main looper, so the looper is idled before the name is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Нурлан", main.userName.getText().toString());
    }
}
