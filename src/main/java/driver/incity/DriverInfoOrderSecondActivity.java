package driver.incity;

import android.app.Activity;

/**
 * Named by an intent that nothing starts yet.
 */
public class DriverInfoOrderSecondActivity extends Activity {
}
