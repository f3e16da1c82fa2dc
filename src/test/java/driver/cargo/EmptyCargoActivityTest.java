/*
 * Robolectric tests of the driver cargo page that tab 2, page 1 opens, driven through TestSupport
 * helpers. They cover the region filter, pushed requests being added, the empty text after a
 * failed load, and the request form's price check and submission. The assertions show that the
 * signed-in driver's region is "16".
 */
package driver.cargo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class EmptyCargoActivityTest {

    /**
     * Alternating keys and values. The second push reuses the keys at indexes 0, 2, 4 and 6 with
     * new values.
     */
    private static final String[] PUSHED = {"truckRequestId", "7", "createrId", "3", "price", "9000", "description",
            "фура", "createrPhoneNumber", "7022222222", "createrAvatar", "", "createrFullName", "Ерлан"};

    @Test
    public void listsTheRegionsTruckRequestsAndAddsPushedOnesOnTop() {
        signIn("7011111111", true, "Водитель");
        String other = user("7022222222", true, "Ерлан");
        // Two requests in region 16 and one in 18, priced "45016", "45016" and "45018" by
        // concatenation.
        for (String region : new String[] {"16", "16", "18"}) {
            call("/car/createTruckRequest", "regionId", region, "userId", other, "price", "450" + region, "description", "камаз");
        }
        ListView list = waitForRows(openTab(2, 1, EmptyCargoActivity.class).getActivity(),
                EmptyCargoActivity.class, R.id.listView4, 2);
        // Only the two region-16 requests are listed, and the row shows the description in
        // capitals.
        assertTrue(row(list, 1).containsAll(List.of("Ерлан", "КАМАЗ", "Цена: 45016")));

        push("pushtruckrequest", PUSHED);
        push("pushtruckrequest", PUSHED[0], "2", PUSHED[2], other, PUSHED[4], "1", PUSHED[6], "дубль");
        // Two loaded plus two pushed give only three rows, and the first push's description is on
        // top.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("ФУРА"));
    }

    @Test
    public void aPushedRequestShowsWhenTheRegionHadNone() {
        signIn("7011111111", true, "Водитель");
        View page = openTab(2, 1, EmptyCargoActivity.class).getView();
        // Waits for the load to finish, so the push lands on a page that loaded no rows.
        waitFor("loaded", () -> page.findViewById(R.id.progressBar6).getVisibility() == View.GONE);
        push("pushtruckrequest", PUSHED);
        // A pushed request makes the hidden list visible and holds the single row.
        assertTrue(page.findViewById(R.id.listView4).isShown());
        assertEquals(1, ((ListView) page.findViewById(R.id.listView4)).getAdapter().getCount());
    }

    @Test
    public void aFailedLoadShowsTheEmptyText() {
        signIn("7011111111", true, "Водитель");
        View page = failedLoad(2, 1, EmptyCargoActivity.class, R.id.textView84);
        assertFalse(page.findViewById(R.id.progressBar6).isShown());
    }

    @Test
    public void itsButtonOpensTheFormThatSendsATruckRequestOnceItHasAPrice() throws Exception {
        String me = signIn("7011111111", true, "Водитель");
        EmptyCargoActivity page = openTab(2, 1, EmptyCargoActivity.class);
        page.getView().findViewById(R.id.button14).performClick();
        RequestCargoActivity form = Robolectric.buildActivity(RequestCargoActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        View screen = form.getWindow().getDecorView();
        // With only the description filled, the form refuses with the price toast, because the
        // description passes its check first.
        type(screen, R.id.editText6, "газель");
        screen.findViewById(R.id.button2).performClick();
        assertEquals("Введите цена", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.editText5, "15000");
        screen.findViewById(R.id.button2).performClick();
        // The form closes only once the request returns without an exception.
        waitFor("form closed", form::isFinishing);
        JSONObject sent = array("/car/getTruckRequests", "regionId", "16").getJSONObject(0);
        // Reading the stored request back confirms that user_id, price and description are those
        // sent.
        assertEquals(me + " 15000 газель", sent.getString("user_id") + " " + sent.getString("price") + " " + sent.getString("description"));
    }
}
