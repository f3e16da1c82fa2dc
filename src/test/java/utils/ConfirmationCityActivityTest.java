package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import backend.LocalApplication;

import driver.cargo.DriverCargoActiveFragment;
import driver.incity.DriverActiveFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfirmationCityActivityTest {

    @Test
    public void acceptTakesTheCalledCityOrderAndNotifiesItsCreator() throws Exception {
        String me = signIn("7011111111", true, "Водитель");
        String customer = user("7022222222", false, "Клиент");
        order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        ConfirmationCityActivity confirmation = callAndComeBack(main, 0, DriverActiveFragment.class);
        assertEquals(List.of("Клиент", "Откуда : Абая 1", "Куда : Тауке хана 5", "Цена : 700"),
                texts(confirmation.findViewById(android.R.id.content)).subList(1, 5));

        failing(NO_SERVER, () -> confirmation.findViewById(R.id.button12).performClick());
        assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(confirmation.isFinishing());

        confirmation.findViewById(R.id.button12).performClick();
        waitFor("the order taken", confirmation::isFinishing);
        assertEquals("Заказ успешно создано", ShadowToast.getTextOfLatestToast());
        assertEquals("false", prefs().getString("call", ""));
        assertEquals("false", prefs().getString("location", ""));
        assertEquals(0, array("/order/get/all", "typeOrderId", "1", "needCarId", "1", "regionId", "16").length());
        JSONArray taken = array("/order/get/all/byReceiverId", "receiverId", me, "typeOrderId", "1", "needCarId", "1");
        assertEquals("Абая 1", taken.getJSONObject(0).getString("fromA"));
        assertEquals(List.of("Заказ успешно создано. Пожалуйста подождите!"), messagesTo(customer));
    }

    @Test
    public void showsTheOrderOfTheLastCalledKindAndCancelKeepsItOpen() throws Exception {
        signIn("7011111111", true, "Водитель");
        String customer = user("7022222222", false, "Клиент");
        order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700");
        order(customer, "0", "2", "Склад", "Рынок", "3000");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        callAndComeBack(main, 0, DriverActiveFragment.class).finish();

        ConfirmationCityActivity confirmation = callAndComeBack(main, 2, DriverCargoActiveFragment.class);
        assertEquals("cargo", prefs().getString("location", ""));
        assertTrue(texts(confirmation.findViewById(android.R.id.content)).contains("Откуда : Склад"));

        confirmation.findViewById(R.id.button13).performClick();
        assertTrue(confirmation.isFinishing());
        assertEquals("false", prefs().getString("call", ""));
        assertEquals("false", prefs().getString("location", ""));
        assertEquals(1, array("/order/get/all", "typeOrderId", "0", "needCarId", "2", "regionId", "16").length());
    }

    /** Opens the drawer section, calls its first order, and returns to MainActivity as after the call. */
    private static ConfirmationCityActivity callAndComeBack(ActivityController<MainActivity> main, int section,
            Class<? extends Fragment> kind) {
        MainActivity activity = main.get();
        openSection(activity, section);
        ListView list = waitForRows(activity, kind, R.id.listView, 1);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("the call dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+77022222222", shadowOf(activity).getNextStartedActivity().getData().toString());

        main.pause().resume();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationCityActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ConfirmationCityActivity.class, next).setup().get();
    }

    /** The messages the local server keeps for a user; no endpoint reads them back. */
    @SuppressWarnings("unchecked")
    private static List<String> messagesTo(String userId) throws Exception {
        Field running = LocalApplication.class.getDeclaredField("running");
        running.setAccessible(true);
        Object server = running.get(null);
        Field messages = server.getClass().getDeclaredField("messages");
        messages.setAccessible(true);
        return ((Map<String, List<String>>) messages.get(server)).get(userId);
    }
}
