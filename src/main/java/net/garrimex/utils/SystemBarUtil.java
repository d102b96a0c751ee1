/*
 * Sets up system-bar appearance and edge-to-edge layout for an activity. prepare picks light or
 * dark bar appearance from the result of Styles.isLightColor: on API 30 and up through
 * WindowInsetsController, below that through decor flags from getFlags. setStatusBarInsets then
 * lets the window draw behind the bars and installs a decor insets listener. That listener sizes
 * both placeholders through setSystemBarInsets and sets the root container's margins. When the
 * "garrimex_immersive" meta-data check passes, prepare finally overwrites the decor visibility
 * with immersive flags.
 */
package net.garrimex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.star.sdk.data.ri1;

import net.garrimex.common.c;

public class SystemBarUtil {

    /**
     * Type codes for setSystemBarInsets that pick which inset edge sets the placeholder height and
     * which color pair is used.
     */
    public static final int SYSTEM_BAR_STATUS = 1;
    public static final int SYSTEM_BAR_NAVIGATION = 2;

    // Clears the light-bar flags when the configured color is light, sets them otherwise
    private static int getFlags(Window window, boolean lightStatusBar) {
        // Starts from the decor view's current flags so unrelated bits survive. The navigation
        // flag is toggled only from O (API 26), and below M (API 23) the flags come back
        // unchanged.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (lightStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                flags |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        return flags;
    }

    public static void prepare(Activity activity, View rootContainer, View statusBarPlaceHolder, View navigationBarPlaceholder) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        int systemUiVisibility;
        int sdkIntVersion = Build.VERSION.SDK_INT;
        // Color.parseColor throws IllegalArgumentException on an unparseable string, and this
        // happens before the window is touched.
        boolean lightStatusBar = Styles.isLightColor(Color.parseColor(c.a.i));

        // Above 29 means API 30 and up, the first level where Window.getInsetsController exists.
        if (sdkIntVersion > 29) {
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                int lightBarsMask = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
                // With both bits in the mask, a light color passes appearance 0, which clears both
                // light appearances, and any other color sets both, matching getFlags.
                int appearanceLightStatusBars = !lightStatusBar ?
                        lightBarsMask : 0;
                insetsController.setSystemBarsAppearance(appearanceLightStatusBars,
                        lightBarsMask);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(getFlags(window, lightStatusBar));
        }

        // Runs before the immersive step and changes nothing unless all three views are non-null.
        setStatusBarInsets(activity, rootContainer, statusBarPlaceHolder, navigationBarPlaceholder);

        boolean immersive = MetaDataUtil.check(activity, "garrimex_immersive");
        if (immersive) {
            // setSystemUiVisibility replaces the whole flag set, so below API 30 the light-bar
            // bits applied earlier are dropped when immersive is on.
            systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

    }

    @SuppressLint("InlinedApi")
    private static void setStatusBarInsets(final Activity activity, View rootContainer, final View statusBarPlaceHolder, final View navigationBarPlaceholder) {
        // All three views are required because the listener dereferences each one.
        if (rootContainer == null || statusBarPlaceHolder == null || navigationBarPlaceholder == null) {
            return;
        }

        try {
            Window window = activity.getWindow();
            // Content extends under the bars, so the inset values reach the listener to be applied
            // as margins and placeholder heights.
            WindowCompat.setDecorFitsSystemWindows(window, false);

            WindowManager.LayoutParams attributes = window.getAttributes();
            // The window draws bar backgrounds itself rather than a translucent status overlay.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The cutout mode constant only exists from P (API 28).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ri1.a(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }

            // attributes was changed in place, and setAttributes pushes those changes back to the
            // window.
            window.setAttributes(attributes);

            // Size the placeholders and offset the root container by the system bar and cutout insets
            ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
                    Insets systemBarInsets = insets.getInsets(
                            WindowInsetsCompat.Type.e()
                                    | WindowInsetsCompat.Type.a()
                                    | WindowInsetsCompat.Type.b()
                    );

                    setSystemBarInsets(activity, systemBarInsets, statusBarPlaceHolder, SYSTEM_BAR_STATUS);
                    setSystemBarInsets(activity, systemBarInsets, navigationBarPlaceholder, SYSTEM_BAR_NAVIGATION);

                    // The cast requires the root container to have MarginLayoutParams.
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootContainer.getLayoutParams();
                    // All four margins equal the combined insets, e.g. top 63 and bottom 42 push
                    // the content 63 px down and 42 px up.
                    lp.leftMargin = systemBarInsets.left;
                    lp.topMargin = systemBarInsets.top;
                    lp.rightMargin = systemBarInsets.right;
                    lp.bottomMargin = systemBarInsets.bottom;
                    rootContainer.setLayoutParams(lp);

                    // CONSUMED stops these insets from reaching child views, so only this listener
                    // applies them.
                    return WindowInsetsCompat.CONSUMED;
                }
            });
        } catch (Exception e) {
        }
    }

    private static void setSystemBarInsets(Context context, Insets insets, View placeHolder, int type) {
        placeHolder.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) placeHolder.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        if (type == SYSTEM_BAR_STATUS) {
            // Example: insets top 63 and bottom 42 give a 63 px status placeholder and a 42 px
            // navigation placeholder, and any other type code gets height 0.
            params.height = insets.top;
        } else if (type == SYSTEM_BAR_NAVIGATION) {
            params.height = insets.bottom;
        } else {
            params.height = 0;
        }

        // Left and right margins track the side insets, for example in landscape, so the
        // placeholder stays clear of a side bar or cutout.
        params.setMargins(insets.left, 0, insets.right, 0);

        placeHolder.setLayoutParams(params);

        // An unknown type code keeps 0, which is fully transparent.
        int color = 0;
        if (type == SYSTEM_BAR_STATUS) {
            color = Styles.getColorWithAlpha(c.a.b, c.a.c);
        } else if (type == SYSTEM_BAR_NAVIGATION) {
            color = Styles.getColorWithAlpha(c.a.g, c.a.h);
        }
        placeHolder.setBackgroundColor(color);
    }

}
