/*
 * Robolectric tests for the client's page of free cargo trucks, opened with openTab(2, 1, …). The
 * page loads truck requests for the client's region, and a "pushtruckrequest" push adds a request
 * built from the PUSHED key/value pairs. Tapping a row opens an alert, and its positive button
 * starts a phone call to that row's driver.
 */
package passenger.cargo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class CargoEmptyDriverFragmentTest {

    /**
     * Key/value pairs in the order push() takes them. The row built from them shows the stored
     * phone number with "+7" in front and the description in upper case.
     */
    private static final String[] PUSHED = {"truckRequestId", "4", "createrId", "8", "price", "9000", "description",
            "фура", "createrPhoneNumber", "7088888888", "createrAvatar", "", "createrFullName", "Марат"};

    @Test
    public void listsTruckRequestsAddsPushedOnesAndCallsTheTappedDriver() {
        signIn("7033333333", false, "Клиент");
        String driver = user("7044444444", true, "Ерлан");
        call("/car/createTruckRequest", "regionId", "16", "userId", driver, "price", "20000", "description", "газель");
        // This request is in region 17, so it must stay off the list. Only one row is awaited
        // before the push.
        call("/car/createTruckRequest", "regionId", "17", "userId", driver, "price", "1", "description", "чужой");
        CargoEmptyDriverFragment page = openTab(2, 1, CargoEmptyDriverFragment.class);
        ListView list = waitForRows(page.getActivity(), CargoEmptyDriverFragment.class, R.id.listView4, 1);
        push("pushtruckrequest", PUSHED);
        // Two rows means the pushed request joined the region 16 request. The pushed request sits
        // at index 0, which puts the loaded driver at index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).containsAll(List.of("Марат +77088888888", "ФУРА")));

        // Row 1 is the driver created above. The call intent is checked only after the dialog's
        // positive button is pressed and the main looper has run.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+77044444444", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void aPushedRequestShowsWhenTheRegionHadNone() {
        signIn("7033333333", false, "Клиент");
        View page = openTab(2, 1, CargoEmptyDriverFragment.class).getView();
        // The test waits for the progress bar to go so that the push arrives after the empty load
        // has finished, not during it.
        waitFor("loaded", () -> page.findViewById(R.id.progressBar6).getVisibility() == View.GONE);
        push("pushtruckrequest", PUSHED);
        // After an empty load the list must be made visible again, not just given a row.
        assertTrue(page.findViewById(R.id.listView4).isShown());
        assertEquals(1, ((ListView) page.findViewById(R.id.listView4)).getAdapter().getCount());
    }
}
