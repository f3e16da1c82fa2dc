/*
 * Robolectric test for the client's own city orders page, opened with openTab(0, 2, …). It sets up
 * a taken own order, a second own order, another user's order and an own intercity order, and
 * expects only the two own city orders as rows. It then uses each row's popup menu, through the
 * menu() and find() helpers, to repeat the first order and to delete the second.
 */
package passenger.incity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersFragmentTest {

    /** Taps the row's menu icon, then the item of that title in the Droppy popup it adds to the window. */
    private static void menu(ListView list, int row, String item) {
        // The row view is built fresh from the adapter. The main looper is idled so the popup is
        // added to the window before find() searches the list's root view.
        list.getAdapter().getView(row, null, list).findViewById(R.id.imageView4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(list.getRootView(), item).performClick();
    }

    private static View find(View view, String title) {
        // A view matches only if it has a click listener and its texts are exactly the one title.
        View found = view.hasOnClickListeners() && texts(view).equals(List.of(title)) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = find(((ViewGroup) view).getChildAt(i), title);
            // A match found deeper in the tree replaces the current one, so the search returns the
            // last matching view in depth-first order.
            found = inner != null ? inner : found;
        }
        return found;
    }

    @Test
    public void listsOwnCityOrdersWithDateAndTimeAndRepeatsOrDeletesThem() throws Exception {
        String me = signIn("7033333333", false, "Клиент");
        String driver = user("7044444444", true, "Водитель");
        String taken = order(me, "1", "1", "Абая 1", "Тауке хана 5", "700");
        order(me, "1", "1", "Рыскулова 2", "Жибек жолы 9", "900");
        order(driver, "1", "1", "Чужой", "Заказ", "100");
        order(me, "2", "1", "Шымкент", "Алматы", "9000");
        // Taking the first order makes it a taken order, which is the order the delete step must
        // leave in place.
        call("/order/takeOrderPush", "id", taken, "receiverId", driver);
        String[] createdAt = array("/order/get/all/byCreaterId", "createrId", me, "typeOrderId", "1", "needCarId", "1")
                .getJSONObject(0).getString("createdAt").split(" ");

        // Exactly two rows are expected, because the other user's order and the intercity order
        // are left out.
        ListView list = waitForRows(openTab(0, 2, MyOrdersFragment.class).getActivity(),
                MyOrdersFragment.class, R.id.listView2, 2);
        assertEquals(List.of("Абая 1", "Тауке хана 5", "Цена: 700 тг", createdAt[0], createdAt[1]),
                row(list, 0));

        menu(list, 0, "Повторить");
        waitFor("repeated", () -> "Ваш заказ поступил на активном заказе".equals(ShadowToast.getTextOfLatestToast()));
        // After the repeat the region's city order list holds three orders.
        assertEquals(3, array("/order/get/all", "typeOrderId", "1", "needCarId", "1", "regionId", "16").length());

        // Row 1 is the second own order. After the delete, only the taken order is left on the
        // server and on the page.
        menu(list, 1, "Удалить");
        waitFor("deleted", () -> "Ваш заказ удален".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray mine = array("/order/get/all/byCreaterId", "createrId", me, "typeOrderId", "1", "needCarId", "1");
        assertEquals(1, mine.length());
        assertEquals(taken, mine.getJSONObject(0).getString("id"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
