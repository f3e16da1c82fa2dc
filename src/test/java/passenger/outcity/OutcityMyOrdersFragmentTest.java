/*
 * Robolectric test for the client's own intercity orders page, opened with openTab(1, 2, …). Of
 * the three orders created, only the client's own type 2 order appears. Its row shows from, to,
 * the price line and the creation date and time.
 */
package passenger.outcity;

import static org.junit.Assert.*;
import static support.TestSupport.*;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class OutcityMyOrdersFragmentTest {

    @Test
    public void listsOwnIntercityOrdersWithDateAndTime() throws Exception {
        String me = signIn("7033333333", false, "Клиент");
        order(me, "2", "1", "Шымкент", "Алматы", "9000");
        order(me, "1", "1", "Абая 1", "Тауке хана 5", "700");
        // This intercity order belongs to another user, so it must not reach the list.
        order(user("7044444444", false, "Другой"), "2", "1", "Тараз", "Астана", "12000");
        String[] createdAt = array("/order/get/all/byCreaterId", "createrId", me, "typeOrderId", "2", "needCarId", "1")
                .getJSONObject(0).getString("createdAt").split(" ");

        // One row is awaited. Its texts are compared as a whole, so any extra or reordered text
        // fails the test.
        ListView list = waitForRows(openTab(1, 2, OutcityMyOrdersFragment.class).getActivity(),
                OutcityMyOrdersFragment.class, R.id.listView2, 1);
        assertEquals(List.of("Шымкент", "Алматы", "Цена: 9000 тг", createdAt[0], createdAt[1]),
                row(list, 0));
    }
}
