/*
 * Exercises the city open-orders page that the driver's main screen shows first. The tests cover
 * which server orders it lists and that "yes" in the call dialog acts on the order that was
 * tapped, even after a push moved the rows. They also check that no redraw runs after the activity
 * is destroyed and that a push still shows the list after the first load failed. Each test seeds
 * state through the support helpers, builds MainActivity and waits for the list before acting.
 */
package driver.incity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class DriverActiveFragmentTest {

    @Test
    public void listsTheRegionsOpenCityOrdersOfOthers() {
        String me = signIn("7011111111", true, "Водитель");
        String customer = user("7022222222", false, "Клиент");
        order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700");
        order(customer, "1", "1", "Рыскулова 2", "Жибек жолы 9", "900");
        // The driver's own order and the intercity order are left out, so the wait expects two
        // rows.
        order(me, "1", "1", "Своя 1", "Своя 2", "100");
        order(customer, "2", "1", "Шымкент", "Алматы", "9000");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("orders", () -> {
            ListView list = (ListView) activity.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The first order created is expected in row 0.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Абая 1"));
    }

    @Test
    public void yesCallsTheTappedOrderThoughAPushMovedItsRow() {
        signIn("7011111111", true, "Водитель");
        order(user("7022222222", false, "Клиент"), "1", "1", "Абая 1", "Тауке хана 5", "700");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForRows(activity, DriverActiveFragment.class, R.id.listView, 1);
        // The tap opens the dialog. The push that follows puts a new order on top, so the tapped
        // order no longer sits at row 0 when "yes" is pressed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        push("pushorder", PUSHED_ORDER);
        // "yes" must use the order captured at tap time: fromConfirm holds its start point, and
        // the dialled number is the customer's ten digits with "+7" in front.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Абая 1", DriverActiveFragment.fromConfirm);
        assertEquals("tel:+77022222222", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theRedrawEndsWithTheView() {
        signIn("7011111111", true, "Водитель");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // redrawsAfterDestroy gives a count of redraws after the screen is destroyed. Zero means
        // the page's redraw stopped with its view.
        assertEquals(0, redrawsAfterDestroy(screen, waitForRows(screen.get(), DriverActiveFragment.class, R.id.listView, 0)));
    }

    @Test
    public void aPushedOrderShowsAfterAFailedLoad() {
        signIn("7011111111", true, "Водитель");
        // page is the page's view after a load that was made to fail. The push must then make the
        // list visible with one row.
        View page = failedLoad(0, 0, DriverActiveFragment.class, R.id.textView16);
        push("pushorder", PUSHED_ORDER);
        ListView list = (ListView) page.findViewById(R.id.listView);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
    }
}
