package passenger.outcity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kz.talrolor.shymdriver.R;

import utils.Url;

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
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        form.findViewById(R.id.button2).performClick();
        assertEquals("Нет интернета", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Шымкент", from.getText().toString());

        shadowOf(network).setActiveNetworkInfo(online);
        form.findViewById(R.id.button2).performClick();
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
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
        empty.start();
        String base = Url.baseUrl;
        try {
            for (String url : new String[] {"http://127.0.0.1:1", "http://127.0.0.1:" + empty.getAddress().getPort()}) {
                Url.baseUrl = url;
                form.findViewById(R.id.button2).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                waitFor("dialog closed", () -> !dialog.isShowing());
                assertEquals("Ошибка соединения", ShadowToast.getTextOfLatestToast());
                assertEquals("9000", price.getText().toString());
            }
        } finally {
            Url.baseUrl = base;
            empty.stop(0);
        }
    }
}
