package passenger.incity;

import android.app.Activity;

/**
 * Named by an intent that nothing starts yet.
 */
public class SearchMapActivity extends Activity {
}
