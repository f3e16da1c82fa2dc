/*
 * Checks how rows of the open-orders list show distance and age. The test fixes the locale and
 * default time zone and sets a known GPS fix. It loads one order from the server, then delivers a
 * second as a "pushorder" broadcast to customHandler and idles the main looper so it reaches the
 * list. The pushed row's age depends on createdAt being read as three hours behind device time.
 * The order just created on the server must read in seconds. Locale and TimeZone defaults are
 * JVM-wide, so they are saved in fields and restored after each test.
 */
package driver.incity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kz.talrolor.shymdriver.R;

import navigationdrawer.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.customHandler;

@RunWith(RobolectricTestRunner.class)
public class DriverActiveAdapterTest {

    /**
     * Captured when the test instance is built, before the test changes the defaults. restore puts
     * them back.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    /** Rows show the distance from the device and the order's age, createdAt being three hours behind. */
    @Test
    public void rowsShowDistanceInKilometresAndAgeFromCreatedAtPlusThreeHours() {
        // The US locale makes relative times read in English, such as "3 hours ago".
        Locale.setDefault(Locale.US);
        // A zone where the device reads about 15:30, so the server's clock reads 12:30
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(Math.floorMod(
                15 * 3600 + 1800 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() + 43200, 86400) / 60 * 60 - 43200);
        TimeZone.setDefault(TimeZone.getTimeZone(offset));
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fix is 0.01 degree of latitude from the orders' 42.3, 69.6. That is about 1.11 km,
        // the distance both rows expect.
        here.setLatitude(42.31);
        here.setLongitude(69.6);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn("7011111111", true, "Водитель");
        String customer = user("7022222222", false, "Клиент");
        order(customer, "1", "1", "Абая 1", "Тауке хана 5", "700");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the loaded order is in the list, so the pushed order joins it and the
        // adapter holds two rows.
        waitFor("the order", () -> {
            ListView list = (ListView) activity.findViewById(R.id.listView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });

        // createdAt is today at 09:00 in the test zone. Adding three hours gives 12:00, and
        // against a device clock of about 15:30 that is three and a half hours, shown as "3 hours
        // ago".
        app.sendBroadcast(new Intent(app, customHandler.class).putExtra("type", "pushorder").putExtra("orderId", "900")
                .putExtra("createrId", customer).putExtra("fromA", "Пуш 1").putExtra("toB", "Пуш 2")
                .putExtra("price", "500").putExtra("description", "").putExtra("isActive", "1")
                .putExtra("createrPhoneNumber", "7022222222").putExtra("createrAvatar", "")
                .putExtra("createrFullName", "Клиент").putExtra("createdAt", LocalDate.now(offset) + " 09:00:00")
                .putExtra("latitude", "42.3").putExtra("longitude", "69.6"));
        // Runs the receiver and the list update queued on the main thread before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The pushed order is row 0 and the loaded one row 1, so a push goes on top.
        List<String> pushed = texts(list.getAdapter().getView(0, null, list));
        List<String> listed = texts(list.getAdapter().getView(1, null, list));
        // Indexes follow the order of texts in a row view: 1 is the age, 2 the start point, 6 the
        // distance.
        assertEquals("Пуш 1", pushed.get(2));
        assertEquals("1.11 км", pushed.get(6));
        assertEquals("1.11 км", listed.get(6));
        assertEquals("3 hours ago", pushed.get(1));
        // "seconds?" also accepts "1 second ago".
        assertTrue("an order placed just now reads " + listed.get(1), listed.get(1).matches("\\d+ seconds? ago"));
    }
}
