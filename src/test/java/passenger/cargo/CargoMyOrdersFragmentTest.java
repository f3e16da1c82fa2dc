/*
 * Robolectric test for the client's own cargo orders page, opened with openTab(2, 2, …). The
 * client's intercity order must not appear, and the one cargo row shows from, to, the price line
 * and the creation date and time.
 */
package passenger.cargo;

import static org.junit.Assert.*;
import static support.TestSupport.*;

import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class CargoMyOrdersFragmentTest {

    @Test
    public void listsOwnCargoOrdersWithDateAndTime() throws Exception {
        String me = signIn("7033333333", false, "Клиент");
        order(me, "0", "2", "Склад 1", "Рынок", "12000");
        order(me, "2", "1", "Шымкент", "Алматы", "9000");
        // The server's createdAt value is split on its space into a date part and a time part, and
        // the row must show the two parts as separate texts.
        String[] createdAt = array("/order/get/all/byCreaterId", "createrId", me, "typeOrderId", "0", "needCarId", "2")
                .getJSONObject(0).getString("createdAt").split(" ");

        ListView list = waitForRows(openTab(2, 2, CargoMyOrdersFragment.class).getActivity(),
                CargoMyOrdersFragment.class, R.id.listView2, 1);
        assertEquals(List.of("Склад 1", "Рынок", "Цена: 12000 тг", createdAt[0], createdAt[1]),
                row(list, 0));
    }
}
