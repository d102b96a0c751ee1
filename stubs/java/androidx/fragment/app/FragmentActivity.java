/*
 * Stand-in for androidx.fragment's FragmentActivity: a plain Activity (no fragment host).
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
