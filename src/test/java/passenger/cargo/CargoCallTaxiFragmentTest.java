/*
 * Robolectric tests for the cargo order form, which the tests open with openTab(2, 0, …). Each
 * test signs in a client and fills the from, to and price fields before pressing the send button.
 * The first test checks that a missing price is refused, then that a priced order reaches the
 * server's order list and the form is emptied. The second test makes the send fail in two ways and
 * checks that the dialog closes and the typed values stay.
 */
package passenger.cargo;

import static org.junit.Assert.*;
import static support.TestSupport.*;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class CargoCallTaxiFragmentTest {

    @Test
    public void needsAPriceThenPlacesACargoOrderAndClearsTheForm() throws Exception {
        String me = signIn("7033333333", false, "Клиент");
        View form = openTab(2, 0, CargoCallTaxiFragment.class).getView();
        type(form, R.id.editText3, "Склад");
        type(form, R.id.editText4, "Рынок");
        form.findViewById(R.id.button2).performClick();
        // Both addresses are filled, so the price is the only check that can refuse this click.
        assertEquals("Укажите цену", ShadowToast.getTextOfLatestToast());

        EditText price = type(form, R.id.editText5, "12000");
        form.findViewById(R.id.button2).performClick();
        // The price field empties only after the order goes through, so this wait is how the test
        // knows the request has finished before it queries the server.
        waitFor("form cleared", () -> price.length() == 0);
        // Cargo orders are looked up as type 0 needing car 2 in region 16, the same pair the other
        // cargo tests use, and the new order is the first element.
        JSONObject order = array("/order/get/all", "typeOrderId", "0", "needCarId", "2", "regionId", "16").getJSONObject(0);
        assertEquals(me + " Склад 12000", order.getString("createrId") + " " + order.getString("fromA") + " " + order.getString("price"));
    }

    @Test
    public void aFailureOrAnEmptyAnswerClosesTheDialogWithAnError() throws Exception {
        signIn("7033333333", false, "Клиент");
        View form = openTab(2, 0, CargoCallTaxiFragment.class).getView();
        type(form, R.id.editText3, "Склад");
        type(form, R.id.editText4, "Рынок");
        EditText price = type(form, R.id.editText5, "12000");
        // The loop runs the same click against NO_SERVER and against emptyAnswers(). Both runs
        // must close the progress dialog, show the connection-error toast and leave the typed
        // price in place.
        for (String base : new String[] {NO_SERVER, emptyAnswers()}) {
            failing(base, () -> form.findViewById(R.id.button2).performClick());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
            assertEquals("12000", price.getText().toString());
        }
    }
}
