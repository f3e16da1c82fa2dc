/*
 * Checks the splash screen's routing. After exactly three seconds it starts the policy screen for
 * a new user, or the main screen when isLogged is "true". Offline it shows the no-internet dialog
 * instead of routing. The route helper advances the main looper by a given time and reports which
 * screen, if any, was started.
 */
package splashscreen;

import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.prefs;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import navigationdrawer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The screen the splash has started once the wait is over, or null. */
    private static String route(SplashScreenActivity splash, Duration wait) {
        // Time only moves as far as idleFor advances it, so calls add up on the same splash.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Null means nothing was started yet.
        return next == null ? null : next.getComponent().getClassName();
    }

    private static SplashScreenActivity splash() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void afterThreeSecondsOpensMainWhenLoggedInElseTheConsentScreens() {
        SplashScreenActivity fresh = splash();
        // At 2.9 s nothing has started; the next 100 ms brings the total to 3 s, and the policy
        // screen follows.
        assertNull(route(fresh, Duration.ofMillis(2900)));
        assertEquals(PolicyActivity.class.getName(), route(fresh, Duration.ofMillis(100)));
        assertTrue(fresh.isFinishing());
        // A second splash is created and destroyed at once, to check that its wake lock is
        // released with it.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().destroy();
        assertFalse("the wake lock goes with the screen", ShadowPowerManager.getLatestWakeLock().isHeld());

        // With isLogged "true", the same three-second wait leads to the main screen and skips the
        // consent.
        prefs().edit().putString("isLogged", "true").commit();
        assertEquals(MainActivity.class.getName(), route(splash(), Duration.ofSeconds(3)));
    }

    @Test
    public void offlineShowsTheNoInternetDialogInsteadOfRouting() {
        // isLogged is set so that a route would lead somewhere if the network check did not stop
        // it.
        prefs().edit().putString("isLogged", "true").commit();
        ConnectivityManager connectivity =
                (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // Even after the full wait nothing is started; the dialog takes the place of the route.
        assertNull(route(splash(), Duration.ofSeconds(3)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Нет интернета", shadowOf(dialog).getMessage().toString());
    }
}
