/*
 * Robolectric tests for the intercity order form, opened with openTab(1, 0, …). The first test
 * sends with no active network and checks for the no-internet alert with the form untouched. It
 * then restores the network and checks that the order is stored as type 2 needing car 1. The
 * second test makes the send fail in two ways and checks the dialog, the toast and the kept price.
 */
package passenger.outcity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class OutcityCallTaxiFragmentTest {

    @Test
    public void offlineSaysNoInternetOnlinePlacesAnIntercityOrder() throws Exception {
        signIn("7033333333", false, "Клиент");
        View form = openTab(1, 0, OutcityCallTaxiFragment.class).getView();
        EditText from = type(form, R.id.editText3, "Шымкент");
        type(form, R.id.editText4, "Алматы");
        type(form, R.id.editText5, "9000");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be put back later, because the second half
        // of the test needs the app online again.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the form shows the no-internet alert instead of sending, and the
        // from field keeps its text.
        shadowOf(network).setActiveNetworkInfo(null);
        form.findViewById(R.id.button2).performClick();
        assertEquals("Нет интернета", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Шымкент", from.getText().toString());

        shadowOf(network).setActiveNetworkInfo(online);
        form.findViewById(R.id.button2).performClick();
        // The from field emptying is the sign that the order was accepted. Only after that does
        // the test query the server for it.
        waitFor("form cleared", () -> from.length() == 0);
        assertEquals("Алматы", array("/order/get/all", "typeOrderId", "2", "needCarId", "1", "regionId", "16")
                .getJSONObject(0).getString("toB"));
    }

    @Test
    public void aFailureOrAnEmptyAnswerClosesTheDialogWithAnError() throws Exception {
        signIn("7033333333", false, "Клиент");
        View form = openTab(1, 0, OutcityCallTaxiFragment.class).getView();
        type(form, R.id.editText3, "Шымкент");
        type(form, R.id.editText4, "Алматы");
        EditText price = type(form, R.id.editText5, "9000");
        // As in the cargo form test, the click runs once against an unreachable base and once
        // against empty answers. Each run must end with the dialog closed, the connection-error
        // toast and the price kept.
        for (String base : new String[] {NO_SERVER, emptyAnswers()}) {
            failing(base, () -> form.findViewById(R.id.button2).performClick());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
            assertEquals("9000", price.getText().toString());
        }
    }
}
