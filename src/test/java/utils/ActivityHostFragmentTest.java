package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static support.TestSupport.texts;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import kz.talrolor.shymdriver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import splashscreen.RulesActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityHostFragmentTest {

    public static class RulesHostFragment extends ActivityHostFragment {
        @Override
        protected Class<? extends Activity> getActivityClass() {
            return RulesActivity.class;
        }
    }

    private FeatureFlags deviceFlags;

    /** SDK 35's activity launch asks the package manager about SDK sandbox activities; Robolectric's can't answer. */
    @Before
    public void noSdkSandboxActivities() {
        deviceFlags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(deviceFlags);
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    @After
    public void restoreFlags() {
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", deviceFlags);
    }

    @Test
    public void showsTheHostedActivitysWindowAsItsView() {
        // no screen of the app hosts one, so the fragment is hosted alone
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RulesHostFragment fragment = new RulesHostFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        View view = fragment.getView();
        assertSame(fragment.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), view);
        assertTrue(view.isShown());
        CheckBox box = (CheckBox) view.findViewById(R.id.checkBox);
        assertEquals("Я согласен", box.getText().toString());
        assertTrue(texts(view).get(0).startsWith("Правила пользования."));

        view.findViewById(R.id.button6).performClick();
        assertEquals("Если хотите перейдти на другую страницу согласитесь нашими правилами.",
                ShadowToast.getTextOfLatestToast());
    }
}
