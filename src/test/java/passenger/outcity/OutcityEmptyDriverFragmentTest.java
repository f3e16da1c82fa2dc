/*
 * Robolectric tests for the client's page of free intercity drivers, opened with openTab(1, 1, …).
 * The page lists car requests for the client's region, and a "pushcarrequest" push adds a new row
 * at the top. Tapping a row shows the driver's "+7" number in an alert, and its positive button
 * starts a call. The second test checks that a push still shows the list after the load has
 * failed.
 */
package passenger.outcity;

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
public class OutcityEmptyDriverFragmentTest {

    @Test
    public void listsCarRequestsAddsPushedOnesAndCallsTheTappedDriver() {
        signIn("7033333333", false, "Клиент");
        String driver = user("7044444444", true, "Бауыржан");
        // One request is made in each of regions 16 and 17. The region is added to the end of
        // fromA, so the row text shows which region's request was listed.
        for (String region : new String[] {"16", "17"}) {
            call("/car/createCarRequest", "regionId", region, "userId", driver, "carId", "1", "fromA", "Шымкент" + region,
                    "toB", "Алматы", "price", "5000", "description", "3 места");
        }
        OutcityEmptyDriverFragment page = openTab(1, 1, OutcityEmptyDriverFragment.class);
        // Only one row is awaited, because the region 17 request must be left out.
        ListView list = waitForRows(page.getActivity(), OutcityEmptyDriverFragment.class, R.id.listView4, 1);
        push("pushcarrequest", "carRequestId", "5", "createrId", "8", "fromA", "Тараз", "toB", "Шымкент",
                "price", "3000", "description", "утром", "createrPhoneNumber", "7088888888", "createrAvatar", "",
                "createrFullName", "Марат", "createdAt", "2024-05-01 10:00:00");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(list, 0).containsAll(List.of("Марат +77088888888", "Тараз")));
        // The loaded row now sits second and carries "Шымкент16", which proves it is the region 16
        // request. The driver's stored number is shown with "+7" in front.
        assertTrue(row(list, 1).containsAll(List.of("Бауыржан +77044444444", "Шымкент16")));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's message is the number that the positive button then dials with ACTION_CALL.
        assertEquals("+77044444444", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+77044444444", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void aPushedRequestShowsAfterAFailedLoad() {
        signIn("7033333333", false, "Клиент");
        // After failedLoad the list must still become visible and hold the one pushed request.
        View page = failedLoad(1, 1, OutcityEmptyDriverFragment.class, R.id.textView84);
        push("pushcarrequest", "carRequestId", "5", "createrId", "8", "fromA", "Тараз", "toB", "Шымкент",
                "price", "3000", "description", "утром", "createrPhoneNumber", "7088888888", "createrAvatar", "",
                "createrFullName", "Марат", "createdAt", "2024-05-01 10:00:00");
        ListView list = (ListView) page.findViewById(R.id.listView4);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
    }
}
