/*
 * Robolectric tests for the city map of free drivers, opened with openTab(0, 1, …). The driver()
 * helper registers a driver on the server, sends a position, adds a car and sets the busy flag.
 * The tests read the fragment's private marker list by reflection to check titles, icons, the
 * details panel filled by onMarkerClick, and the animated move after a "pushlocation" push. The
 * second test also checks that a recreated view replaces the old markers rather than adding to
 * them.
 */
package passenger.incity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.*;

import android.os.Looper;

import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import model.CarModel;
import model.CarType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import kz.talrolor.shymdriver.R;

@RunWith(RobolectricTestRunner.class)
public class EmptyDriverCityFragmentTest {

    /**
     * Each driver gets a position at longitude 69.6 and the given latitude, and a car with the
     * given carNameId. A busy value of "0" means free and "1" means busy.
     */
    private static String driver(String phone, String name, String lat, String carNameId, String busy) {
        String id = user(phone, true, name);
        call("/user/sendCoordinate", "userId", id, "latitude", lat, "longitude", "69.6");
        call("/car/create", "carNumber", "123ABC02", "carNameId", carNameId, "carYear", "2015", "userId", id, "carModeId", "1");
        call("/car/setBusy", "userId", id, "isBusy", busy);
        return id;
    }

    /** A private field: the fragment's markers, a stand-in marker's icon, that icon's drawable. */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void driversBecomeColouredMarkersThatShowNameAndCarAndMoveOnAPushedLocation() throws Exception {
        signIn("7033333333", false, "Клиент");
        String free = driver("7044444444", "Бауыржан", "42.31", "1", "0");
        driver("7055555555", "Данияр", "42.32", "3", "1");
        // The map needs car brands and models stored locally, so the test waits until 5 models and
        // 3 types have been saved before opening the page.
        waitFor("local brands and models", () -> DataSupport.findAll(CarModel.class).size() == 5
                && DataSupport.findAll(CarType.class).size() == 3);

        EmptyDriverCityFragment page = openTab(0, 1, EmptyDriverCityFragment.class);
        List<Marker> markers = (List<Marker>) field(page, "markers");
        // The list is read live, so this wait ends as soon as the fragment has placed both
        // drivers.
        waitFor("markers", () -> markers.size() == 2);
        assertEquals("Бауыржан", markers.get(0).getTitle());
        // The free driver has the green icon and the busy one the yellow icon. The drawable id is
        // read from each marker's icon by reflection.
        assertEquals(R.drawable.driver_green, field(field(markers.get(0), "icon"), "resourceId"));
        assertEquals(R.drawable.driver_yellow, field(field(markers.get(1), "icon"), "resourceId"));

        page.onMarkerClick(markers.get(1));
        // The bottom panel shows the name, a fixed "5/10" text and the car name that carNameId 3
        // resolves to locally.
        assertEquals(List.of("Данияр", "5/10", "Hyundai Accent"), texts(page.getView().findViewById(R.id.bottomlayout)));

        // Pausing the choreographer ties animation frames to the main looper's clock, which
        // seconds() then advances.
        ShadowChoreographer.setPaused(true);
        push("pushlocation", "userId", free, "latitude", "42.35", "longitude", "69.65", "fullName", "Бауыржан",
                "phoneNumber", "7044444444", "avatar", "", "carId", "1", "carYear", "2015", "carNameId", "1",
                "carNumber", "123ABC02", "isBusy", "0", "locationUpdatedDate", "2024-05-01 10:00:00");
        // The marker starts at 42.31 and is pushed to 42.35. After 15 seconds it must be strictly
        // between 42.32 and 42.34, so it is moving and not yet there. After 20 more seconds it
        // must sit exactly on the pushed point.
        seconds(15);
        double halfway = markers.get(0).getPosition().latitude;
        assertTrue(halfway > 42.32 && halfway < 42.34);
        seconds(20);
        assertEquals(42.35, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(69.65, markers.get(0).getPosition().longitude, 1e-9);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aCarNotStoredLocallyIsLeftOutAndARecreatedViewKeepsOnlyItsOwnMarkers() throws Exception {
        signIn("7033333333", false, "Клиент");
        // carNameId 99 is not stored locally, so the car line in the panel is a single space while
        // the marker still appears.
        driver("7044444444", "Бауыржан", "42.31", "99", "0");
        EmptyDriverCityFragment page = openTab(0, 1, EmptyDriverCityFragment.class);
        List<Marker> markers = (List<Marker>) field(page, "markers");
        waitFor("marker", () -> markers.size() == 1);
        page.onMarkerClick(markers.get(0));
        assertEquals(List.of("Бауыржан", "5/10", " "), texts(page.getView().findViewById(R.id.bottomlayout)));

        Marker old = markers.get(0);
        // Detaching and attaching the fragment destroys and recreates its view on the same
        // instance, so the same markers list object is still being watched.
        page.getFragmentManager().beginTransaction().detach(page).commitNow();
        page.getFragmentManager().beginTransaction().attach(page).commitNow();
        // The list must hold exactly one marker, and it must not be the old one, so the old view's
        // marker was dropped rather than kept beside the new one.
        waitFor("only the new view's marker", () -> markers.size() == 1 && markers.get(0) != old);
    }

    /** Frame by frame, as the animation runs on a device. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
