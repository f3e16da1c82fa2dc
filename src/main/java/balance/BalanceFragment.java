/*
 * An empty support-library Fragment with no views or behaviour of its own.
 */
package balance;

import android.support.v4.app.Fragment;

public class BalanceFragment extends Fragment {
}
