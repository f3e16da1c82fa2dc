/*
 * Tests the page at drawer section 1, tab 1. It lists car requests for the region, adds pushed
 * ones on top and opens a form to post a request. Requests are created on the server for regions
 * 16 and 17, and only the two in region 16 are expected, so the signed-in driver is in region 16.
 * Pushes of type "pushcarrequest" add rows. The form test fills RequestOutCityActivity's fields
 * and reads back what the server stored.
 */
package driver.outcity;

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
public class EmptyOutCityFragmentTest {

    @Test
    public void listsTheRegionsRequestsAndAddsPushedOnesOnTop() {
        signIn("7011111111", true, "Водитель");
        String other = user("7022222222", true, "Асан");
        for (String region : new String[] {"16", "16", "17"}) {
            call("/car/createCarRequest", "regionId", region, "userId", other, "carId", "1", "fromA", "Шымкент" + region,
                    "toB", "Алматы", "price", "5000", "description", "утром");
        }
        ListView list = waitForRows(openTab(1, 1, EmptyOutCityFragment.class).getActivity(),
                EmptyOutCityFragment.class, R.id.listView4, 2);
        // The row shows the description upper-cased and the price as "Цена: 5000" without a
        // currency.
        assertTrue(row(list, 0).containsAll(List.of("Асан", "Шымкент16", "УТРОМ", "Цена: 5000")));

        String[] pushed = {"carRequestId", "9", "createrId", other, "fromA", "Тараз", "toB", "Кентау", "price", "3000",
                "description", "днём", "createrPhoneNumber", "7022222222", "createrAvatar", "",
                "createrFullName", "Асан", "createdAt", "2024-05-01 10:00:00"};
        // Two requests are pushed, but the expected count rises only from 2 to 3, so only one of
        // them adds a row.
        push("pushcarrequest", pushed);
        // Reuses the same array and changes only the id value after "carRequestId".
        pushed[1] = "1";
        push("pushcarrequest", pushed);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0).contains("Тараз"));
    }

    @Test
    public void aPushedRequestShowsAfterAFailedLoad() {
        signIn("7011111111", true, "Водитель");
        View page = failedLoad(1, 1, EmptyOutCityFragment.class, R.id.textView84);
        // A push carrying only some fields must still make the list visible with one row.
        push("pushcarrequest", "carRequestId", "9", "fromA", "Тараз", "description", "днём", "price", "3000");
        assertTrue(page.findViewById(R.id.listView4).isShown());
        assertEquals(1, ((ListView) page.findViewById(R.id.listView4)).getAdapter().getCount());
    }

    @Test
    public void itsButtonOpensTheFormThatSendsARequestOnceItHasAPrice() throws Exception {
        String me = signIn("7011111111", true, "Водитель");
        EmptyOutCityFragment page = openTab(1, 1, EmptyOutCityFragment.class);
        page.getView().findViewById(R.id.button14).performClick();
        // The form is built from the intent the button started, so it gets whatever extras the
        // page passed.
        RequestOutCityActivity form = Robolectric.buildActivity(RequestOutCityActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity()).setup().get();
        View screen = form.getWindow().getDecorView();
        type(screen, R.id.editText3, "Шымкент");
        type(screen, R.id.editText6, "в 8");
        screen.findViewById(R.id.button2).performClick();
        // With a start point and a description but no price, sending is refused with a toast and
        // the form stays open.
        assertEquals("Введите цена", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.editText5, "6000");
        screen.findViewById(R.id.button2).performClick();
        // Once the form finishes, the request is read back as the first one in region 16.
        waitFor("form closed", form::isFinishing);
        JSONObject sent = array("/car/getCarRequests", "regionId", "16").getJSONObject(0);
        // The four fields are joined into one string so a single assertion shows any mismatch.
        assertEquals(me + " Шымкент 6000 в 8", sent.getString("user_id") + " " + sent.getString("fromA")
                + " " + sent.getString("price") + " " + sent.getString("description"));
    }
}
