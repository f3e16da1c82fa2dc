package driver.incity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.*;

import android.widget.ListView;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class DriverActiveFragmentTest {

    @Test
    public void listsTheRegionsOpenCityOrdersOfOthers() {
        String me = signIn("7011111111", true, "Водитель");
        String customer = user("7022222222", false, "Клиент");
        order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700");
        order(customer, "1", "1", "Рыскулова 2", "Жибек жолы 9", "900");
        order(me, "1", "1", "Своя 1", "Своя 2", "100");
        order(customer, "2", "1", "Шымкент", "Алматы", "9000");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("orders", () -> {
            ListView list = (ListView) activity.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
        ListView list = (ListView) activity.findViewById(R.id.listView);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Абая 1"));
    }
}
