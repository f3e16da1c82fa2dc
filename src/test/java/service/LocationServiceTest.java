/*
 * Robolectric tests for the location service. startAt() sets a last known GPS fix, lets
 * MainActivity start the service, then creates that service from the captured intent and runs its
 * start command. A passenger's view of driver coordinates shows what the service sent. A driver's
 * position must arrive at once and again after a minute, and a passenger's position must never be
 * stored.
 */
package service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.koushikdutta.ion.Ion;

import java.time.Duration;

import navigationdrawer.MainActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** The last known GPS fix, and the service run from the intent MainActivity starts it with. */
    private static void startAt(double latitude) {
        at(latitude);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The service is built from the intent MainActivity really started, so it receives the
        // same extras as in the app.
        Robolectric.buildService(LocationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    private static void at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(69.6);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static JSONArray driversSeenBy(String userId) {
        return array("/user/getDriverCoords", "regionId", "16", "createrId", userId);
    }

    @Test
    public void sendsADriversPositionAtOnceAndThenEveryMinute() throws Exception {
        String me = signIn("7011111111", true, "Водитель");
        String passenger = user("7033333333", false, "Клиент");
        startAt(42.31);
        // The first position must appear without the clock being moved, so it is sent at start-up
        // and not only on the minute.
        waitFor("first position", () -> driversSeenBy(passenger).length() == 1);
        assertEquals(me, driversSeenBy(passenger).getJSONObject(0).getString("userId"));
        assertEquals(42.31, driversSeenBy(passenger).getJSONObject(0).getDouble("latitude"), 1e-9);

        at(42.35);
        // The fix is moved to 42.35 before one minute passes. The wait then looks for the new
        // latitude, which proves a second send took place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("next position", () -> driversSeenBy(passenger).optJSONObject(0).optDouble("latitude") == 42.35);
    }

    @Test
    public void doesNotSendAPassengersPosition() {
        String me = signIn("7033333333", false, "Клиент");
        String other = user("7011111111", true, "Водитель");
        startAt(42.31);
        // Sixty-one seconds cover the start-up send and one minute tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The wait ends only when Ion has no requests left in flight, so nothing the service sent
        // can still arrive after the check below.
        waitFor("no request in flight", () -> Ion.getDefault(RuntimeEnvironment.getApplication())
                .getPendingRequestCount(RuntimeEnvironment.getApplication()) == 0);
        // The user is turned into a driver only now, so that any position stored earlier would
        // show in the driver list. An empty answer therefore means nothing was sent.
        call("/user/setUserType", "id", me, "isPassenger", "0");
        assertEquals(0, driversSeenBy(other).length());
    }
}
