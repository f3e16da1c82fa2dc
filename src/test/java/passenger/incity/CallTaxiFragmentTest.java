/*
 * Robolectric test for the city order form, opened with openTab(0, 0, …). It presses send after
 * each field is filled and checks the toast each time: the address toast while either address is
 * missing, then the price toast. Once a real price is given, it checks that the order is stored as
 * type 1 needing car 1 in region 16 and that the form is cleared.
 */
package passenger.incity;

import static org.junit.Assert.*;
import static support.TestSupport.*;

import android.view.View;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class CallTaxiFragmentTest {

    @Test
    public void needsFromToAndPriceThenPlacesACityOrderAndClearsTheForm() throws Exception {
        String me = signIn("7033333333", false, "Клиент");
        View form = openTab(0, 0, CallTaxiFragment.class).getView();
        View send = form.findViewById(R.id.button2);
        send.performClick();
        assertEquals("Укажите адрес", ShadowToast.getTextOfLatestToast());
        EditText from = type(form, R.id.editText3, "Абая 1");
        send.performClick();
        assertEquals("Укажите адрес", ShadowToast.getTextOfLatestToast());
        type(form, R.id.editText4, "Рынок");
        // A price of a single space counts as missing, so the price toast still appears with both
        // addresses filled.
        EditText price = type(form, R.id.editText5, " ");
        send.performClick();
        assertEquals("Укажите цену", ShadowToast.getTextOfLatestToast());

        price.setText("800");
        send.performClick();
        // Both the from field and the price field must empty, which shows the form was reset after
        // the order was accepted.
        waitFor("form cleared", () -> from.length() == 0 && price.length() == 0);
        JSONObject order = array("/order/get/all", "typeOrderId", "1", "needCarId", "1", "regionId", "16").getJSONObject(0);
        assertEquals(me + " Абая 1 Рынок 800", order.getString("createrId") + " " + order.getString("fromA")
                + " " + order.getString("toB") + " " + order.getString("price"));
    }
}
