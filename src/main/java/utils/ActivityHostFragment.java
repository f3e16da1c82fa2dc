/*
 * Embeds a whole activity's window inside a fragment. Subclasses name the activity class, and
 * onCreateView starts that activity under a fixed tag through the local activity manager, then
 * returns its decor view as the fragment's view.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

    private static final String ACTIVITY_TAG = "hosted";

    protected abstract Class<? extends Activity> getActivityClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Class<? extends Activity> activityClass = getActivityClass();
        View view;

        // A null class falls back to the superclass's view.
        if (activityClass == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            Intent intent = new Intent(getActivity(), getActivityClass());
            Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
            if (w != null) {
                view = w.getDecorView();
            } else {
                view = null;
            }

            if (view != null) {
                // A view can have only one parent, so the decor view is detached from its window
                // first; adding it to the fragment container would otherwise throw.
                ViewParent parent = view.getParent();
                if (parent != null) {
                    ViewGroup v = (ViewGroup) parent;
                    v.removeView(view);
                }

                view.setVisibility(View.VISIBLE);
                view.setFocusableInTouchMode(true);

                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
            }
        }

        return view;
    }
}
