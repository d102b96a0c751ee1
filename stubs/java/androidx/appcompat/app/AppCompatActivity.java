/*
 * Stand-in for androidx.appcompat's AppCompatActivity: a FragmentActivity with no compat theming.
 */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
