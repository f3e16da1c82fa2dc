/*
 * Checks the two consent screens in order. On each, "Далее" (button6) does nothing but show a
 * toast while the box is unticked; once ticked it finishes the screen and starts the next one.
 * Policy leads to Rules, and Rules leads to the SMS sign-in screen.
 */
package splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import kz.talrolor.shymdriver.R;

import oath.OATHActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    /** Taps "Далее" unticked (a toast, nothing opened), then ticked; returns the screen opened. */
    private static Intent consent(Activity screen) {
        // The first tap is made unticked, to check that nothing is started then.
        screen.findViewById(R.id.button6).performClick();
        assertEquals("Если хотите перейдти на другую страницу согласитесь нашими правилами.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.button6).performClick();
        // The screen finishes itself, so going back does not return to the consent.
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void policyThenRulesOpenTheNextScreenOnlyWithTheirBoxTicked() {
        Intent rules = consent(Robolectric.buildActivity(PolicyActivity.class).setup().get());
        assertEquals(RulesActivity.class.getName(), rules.getComponent().getClassName());

        // Rules is built from the intent Policy started, as it is in the real flow.
        Intent oath = consent(Robolectric.buildActivity(RulesActivity.class, rules).setup().get());
        assertEquals(OATHActivity.class.getName(), oath.getComponent().getClassName());
    }
}
