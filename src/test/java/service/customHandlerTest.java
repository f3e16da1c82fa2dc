/*
 * Robolectric tests for how customHandler broadcasts update the driver's order lists in
 * MainActivity. The customer field is set by driverWithCityOrders() and read by push(), so each
 * test calls that helper first. Pushes go into the list of their own kind only. A new row is
 * inserted first with a highlight that fades back to plain, a repeated push adds nothing, and an
 * inactive push greys the row and blocks taking it. The tests also cover the ten-row limit and the
 * refresh broadcast, which reloads the list from the server.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import driver.cargo.DriverCargoActiveFragment;
import driver.incity.DriverActiveFragment;
import driver.outcity.DriverOutCityActiveFragment;

import java.time.Duration;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class customHandlerTest {

    /**
     * Opaque ARGB colours for a newly pushed row, a plain row and a taken row, compared with each
     * row's ColorDrawable.
     */
    private static final int NEW = 0xFFE8F5E9, PLAIN = 0xFFFFFFFF, TAKEN = 0xFFEEEEEE;

    /**
     * The client who owns the orders. It is set in driverWithCityOrders() and sent as createrId by
     * every push().
     */
    private String customer;

    /**
     * The driver is signed in, and the customer's city orders are created before MainActivity is
     * built, so the first load already contains them. The helper waits for exactly that many rows.
     */
    private MainActivity driverWithCityOrders(String... froms) {
        signIn("7011111111", true, "Водитель");
        customer = user("7022222222", false, "Клиент");
        for (String from : froms) {
            order(customer, "1", "1", from, "Тауке хана 5", "700");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRows(activity, DriverActiveFragment.class, R.id.listView, froms.length);
        return activity;
    }

    @Test
    public void cityPushIsInsertedFirstAndALaterPushMarksItTaken() {
        MainActivity activity = driverWithCityOrders("Абая 1");

        // A city push with order 900, active, goes in at index 0 ahead of the loaded order and
        // starts with the NEW colour.
        push("pushorder", "900", "1", "Пуш 1");
        ListView list = waitForRows(activity, DriverActiveFragment.class, R.id.listView, 2);
        assertEquals("Пуш 1", from(list, 0));
        assertEquals(NEW, background(list, 0));
        assertEquals("Абая 1", from(list, 1));
        // After four seconds the highlight has faded to the PLAIN colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(PLAIN, background(list, 0));

        // Pushing the same active order again keeps two rows and does not highlight the row again.
        push("pushorder", "900", "1", "Пуш 1");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(PLAIN, background(list, 0));

        // The same order with isActive "0" changes the existing row to the TAKEN colour instead of
        // adding a row, and a click on it shows the no-longer-relevant toast.
        push("pushorder", "900", "0", "Пуш 1");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(TAKEN, background(list, 0));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Заказ уже не актуалень", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushIntoTenRowsKeepsTenWithTheNewOneFirst() {
        String[] froms = new String[10];
        for (int i = 0; i < froms.length; i++) {
            froms[i] = "Улица " + i;
        }
        MainActivity activity = driverWithCityOrders(froms);

        // With ten rows already loaded, the push keeps the count at ten. The push goes first, the
        // old rows move down one place, and "Улица 9" falls off, so row 9 is "Улица 8".
        push("pushorder", "900", "1", "Пуш 1");
        ListView list = waitForRows(activity, DriverActiveFragment.class, R.id.listView, 10);
        assertEquals("Пуш 1", from(list, 0));
        assertEquals("Улица 0", from(list, 1));
        assertEquals("Улица 8", from(list, 9));
    }

    @Test
    public void intercityAndCargoPushesReachOnlyTheirOwnList() {
        MainActivity activity = driverWithCityOrders();
        order(customer, "2", "1", "Шымкент", "Алматы", "9000");
        order(customer, "0", "2", "Склад", "Рынок", "3000");

        // Section 1 holds the intercity list, which starts with the one intercity order created
        // above.
        openSection(activity, 1);
        ListView intercity = waitForRows(activity, DriverOutCityActiveFragment.class, R.id.listView, 1);
        // The cargo push is sent to the intercity page, and it must not add a row there. Two rows
        // means only the intercity push was added, and it sits first.
        push("pushordercargo", "901", "1", "Пуш груз");
        push("pushorderoutcity", "902", "1", "Пуш межгород");
        waitForRows(activity, DriverOutCityActiveFragment.class, R.id.listView, 2);
        assertEquals("Пуш межгород", from(intercity, 0));

        openSection(activity, 2);
        ListView cargo = waitForRows(activity, DriverCargoActiveFragment.class, R.id.listView, 1);
        // Section 2 holds the cargo list, where a cargo push is inserted first in the same way.
        push("pushordercargo", "903", "1", "Пуш груз");
        waitForRows(activity, DriverCargoActiveFragment.class, R.id.listView, 2);
        assertEquals("Пуш груз", from(cargo, 0));
    }

    @Test
    public void refreshPushReloadsTheOpenOrders() {
        MainActivity activity = driverWithCityOrders("Абая 1");
        order(customer, "1", "1", "Рыскулова 2", "Жибек жолы 9", "900");

        Application app = RuntimeEnvironment.getApplication();
        // The second order was created after the first load, so it can appear only if this refresh
        // broadcast makes the list load again.
        app.sendBroadcast(new Intent(app, customHandler.class).putExtra("type", "refreshBroadCast").putExtra("refresh", "true"));
        waitFor("the reload", () -> listOf(activity, DriverActiveFragment.class, R.id.listView).getAdapter().getCount() >= 2);
        ListView list = listOf(activity, DriverActiveFragment.class, R.id.listView);
        // The count must be exactly two, so the reload replaces the rows rather than adding to
        // them. The rows keep the order in which the orders were created.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Абая 1", from(list, 0));
        assertEquals("Рыскулова 2", from(list, 1));
    }

    /**
     * Sends a broadcast of the given type straight to customHandler. It carries the fixed fields a
     * pushed order needs, with the customer as creator and "500" as the price.
     */
    private void push(String type, String orderId, String isActive, String from) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, customHandler.class).putExtra("type", type).putExtra("orderId", orderId)
                .putExtra("createrId", customer).putExtra("fromA", from).putExtra("toB", "Куда-то")
                .putExtra("price", "500").putExtra("description", "").putExtra("isActive", isActive)
                .putExtra("createrPhoneNumber", "7022222222").putExtra("createrAvatar", "")
                .putExtra("createrFullName", "Клиент").putExtra("createdAt", "2026-01-01 10:00:00")
                .putExtra("latitude", "42.3").putExtra("longitude", "69.6"));
        // The handler updates the list on the main looper, so the looper is idled to make the
        // change visible before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String from(ListView list, int row) {
        // The from address is the third text in the row, in the order texts() returns them.
        return texts(list.getAdapter().getView(row, null, list)).get(2);
    }

    private static int background(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // Rows are expected to carry a plain ColorDrawable background, and its colour is compared
        // with NEW, PLAIN or TAKEN.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
