/*
 * Stand-in for androidx.fragment's Fragment: no fragment manager is stood in, so a fragment is
 * never attached and has no activity.
 */
package androidx.fragment.app;

import android.app.Activity;

public class Fragment {
    public final Activity getActivity() {
        return null;
    }
}
