/*
 * An empty support-library Fragment that declares nothing beyond its base class.
 */
package rating;

import android.support.v4.app.Fragment;

public class MyRatingFragment extends Fragment {
}
