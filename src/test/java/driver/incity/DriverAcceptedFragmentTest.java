/*
 * Checks that the driver's accepted-orders screens split the orders this driver took by kind. City
 * orders (type 1, car 1) go to a page of the city section, intercity orders (type 2) go to drawer
 * section 1, and cargo orders (type 0, car 2) go to section 2. The test seeds users and orders on
 * the server, marks some as taken, builds the main activity and reads each list. Each row is
 * compared with the route, the price and the createdAt the server reports for the same query.
 */
package driver.incity;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.*;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import driver.cargo.CargoAcceptedFragment;
import driver.outcity.OutCityAcceptedFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DriverAcceptedFragmentTest {

    /**
     * The signed-in driver's id. The test sets it first because assertRow queries the server with
     * it.
     */
    private String me;

    @Test
    public void eachSectionListsTheOrdersThisDriverTookOfItsKind() throws Exception {
        me = signIn("7011111111", true, "Водитель");
        String other = user("7033333333", true, "Другой");
        String customer = user("7022222222", false, "Клиент");
        take(order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700"), me);
        // One order is taken by another driver and one (next line) is left open, so neither may
        // show. That is why the city list expects two rows, not four.
        take(order(customer, "1", "1", "Чужой", "Заказ", "500"), other);
        order(customer, "1", "1", "Открытый", "Заказ", "600");
        take(order(customer, "1", "1", "Рыскулова 2", "Жибек жолы 9", "900"), me);
        take(order(customer, "2", "1", "Шымкент", "Алматы", "9000"), me);
        take(order(customer, "0", "2", "Склад", "Рынок", "3000"), me);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Pager page 1 of the city section holds the accepted list. It expects two rows, the 700
        // and 900 orders.
        ListView city = accepted(activity, 1, DriverAcceptedFragment.class, 2);
        assertRow(city, 0, "1", "1", "Абая 1", "Тауке хана 5", "Цена: 700 тг");
        assertRow(city, 1, "1", "1", "Рыскулова 2", "Жибек жолы 9", "Цена: 900 тг");

        openSection(activity, 1);
        // After switching the drawer section, the accepted page of that section is at pager index
        // 2.
        ListView intercity = accepted(activity, 2, OutCityAcceptedFragment.class, 1);
        assertRow(intercity, 0, "2", "1", "Шымкент", "Алматы", "Цена: 9000 тг");

        openSection(activity, 2);
        ListView cargo = accepted(activity, 2, CargoAcceptedFragment.class, 1);
        assertRow(cargo, 0, "0", "2", "Склад", "Рынок", "Цена: 3000 тг");
    }

    /**
     * Marks the order as taken by driver through the same endpoint a pushed acceptance uses.
     */
    private static void take(String orderId, String driver) {
        call("/order/takeOrderPush", "id", orderId, "receiverId", driver);
    }

    /**
     * The pager is moved first so the page of the given kind is created before waitForRows looks
     * for its list.
     */
    private static ListView accepted(MainActivity activity, int tab, Class<? extends Fragment> kind, int rows) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
        return waitForRows(activity, kind, R.id.listView2, rows);
    }

    /** The row shows route and price, then the server's createdAt as date and time. */
    private void assertRow(ListView list, int row, String type, String needCar, String... shown) throws Exception {
        // Row index row is used both in the server's list and in the adapter, so both must be in
        // the same order.
        String createdAt = array("/order/get/all/byReceiverId", "receiverId", me, "typeOrderId", type, "needCarId", needCar)
                .getJSONObject(row).getString("createdAt");
        List<String> expected = new ArrayList<String>(Arrays.asList(shown));
        // A createdAt of the form "date time" splits on its one space into two texts, which follow
        // the route and price texts.
        expected.addAll(Arrays.asList(createdAt.split(" ")));
        assertEquals(expected, texts(list.getAdapter().getView(row, null, list)));
    }
}
