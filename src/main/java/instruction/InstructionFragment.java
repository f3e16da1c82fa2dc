/*
 * An empty support-library Fragment that adds nothing to its base class.
 */
package instruction;

import android.support.v4.app.Fragment;

public class InstructionFragment extends Fragment {
}
