/*
 * Exercises the intercity open-orders page in drawer section 1 and, in the first test, the cargo
 * page in section 2. Tapping a row raises a call dialog. "No" stores "false" under both "call" and
 * "location". "Yes" stores "true" and "outcity", keeps the tapped order's destination and creator
 * in static fields, and starts ACTION_CALL to the customer. ask and press make each dialog be
 * handled after it appears and its effects settle. The other tests repeat the city page's checks:
 * the right target after a push, no redraw after destroy, and a push after a failed load.
 */
package driver.outcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import driver.cargo.DriverCargoActiveFragment;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DriverOutCityActiveFragmentTest {

    @Test
    public void listsTheRegionsIntercityAndCargoOrdersAndAsksToCall() {
        String me = signIn("7011111111", true, "Водитель");
        String customer = user("7022222222", false, "Клиент");
        order(customer, "2", "1", "Шымкент", "Алматы", "9000");
        order(customer, "2", "1", "Шымкент", "Тараз", "4000");
        // The driver's own order and the city order are left out. The cargo order shows only under
        // section 2.
        order(me, "2", "1", "Своя 1", "Своя 2", "100");
        order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700");
        order(customer, "0", "2", "Склад", "Рынок", "3000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        openSection(activity, 1);
        ListView intercity = waitForRows(activity, DriverOutCityActiveFragment.class, R.id.listView, 2);
        assertTrue(texts(intercity.getAdapter().getView(0, null, intercity)).contains("Алматы"));
        assertTrue(texts(intercity.getAdapter().getView(1, null, intercity)).contains("Тараз"));

        // Row 1 is the Тараз order, so a later "yes" must set toConfirm to Тараз.
        AlertDialog dialog = ask(intercity, 1);
        assertEquals("Вы хотите позвонить?", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        // Both prefs are strings, so "no" writes the text "false", not a boolean.
        assertEquals("false", prefs().getString("call", ""));
        assertEquals("false", prefs().getString("location", ""));

        // A fresh tap is needed because pressing "no" closed the first dialog.
        press(ask(intercity, 1), AlertDialog.BUTTON_POSITIVE);
        assertEquals("true", prefs().getString("call", ""));
        assertEquals("outcity", prefs().getString("location", ""));
        assertEquals("Тараз", DriverOutCityActiveFragment.toConfirm);
        assertEquals(customer, DriverOutCityActiveFragment.createrIdConfirm);
        Intent call = shadowOf(activity).getNextStartedActivity();
        // ACTION_CALL places the call directly rather than opening the dialer with the number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+77022222222", call.getData().toString());

        openSection(activity, 2);
        ListView cargo = waitForRows(activity, DriverCargoActiveFragment.class, R.id.listView, 1);
        assertTrue(texts(cargo.getAdapter().getView(0, null, cargo)).contains("Рынок"));
    }

    @Test
    public void yesCallsTheTappedOrderThoughAPushMovedItsRow() {
        signIn("7011111111", true, "Водитель");
        order(user("7022222222", false, "Клиент"), "2", "1", "Шымкент", "Алматы", "9000");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, 1);
        ListView list = waitForRows(activity, DriverOutCityActiveFragment.class, R.id.listView, 1);
        AlertDialog dialog = ask(list, 0);
        // Intercity pushes use the "pushorderoutcity" type rather than "pushorder".
        push("pushorderoutcity", PUSHED_ORDER);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Алматы", DriverOutCityActiveFragment.toConfirm);
        assertEquals("tel:+77022222222", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theRedrawEndsWithTheView() {
        signIn("7011111111", true, "Водитель");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        openSection(screen.get(), 1);
        assertEquals(0, redrawsAfterDestroy(screen, waitForRows(screen.get(), DriverOutCityActiveFragment.class, R.id.listView, 0)));
    }

    @Test
    public void aPushedOrderShowsAfterAFailedLoad() {
        signIn("7011111111", true, "Водитель");
        View page = failedLoad(1, 0, DriverOutCityActiveFragment.class, R.id.textView16);
        push("pushorderoutcity", PUSHED_ORDER);
        ListView list = (ListView) page.findViewById(R.id.listView);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
    }

    private static AlertDialog ask(ListView list, int row) {
        // Remembers the latest dialog before the tap and waits for a different one. This is
        // because the dialog may appear later and the old one would otherwise be returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        waitFor("the call dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper so the prefs writes and started activity caused by the click exist
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
