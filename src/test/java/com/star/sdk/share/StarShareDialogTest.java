/*
 * Opens the share picker on a plain activity with two platforms. It checks that only those icons
 * show, that tapping one hands its name to the callback, and that close dismisses the dialog.
 */
package com.star.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.star.sdk.share.ui.StarShareDialog;
import com.star.union.elvator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share picker shows the given platforms and reports the one chosen. */
@RunWith(RobolectricTestRunner.class)
public class StarShareDialogTest {

    @Test
    public void showsTheGivenPlatformsAndReportsTheOneChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();

        // createDialog returns the picker itself, which show then fills with the platforms to
        // offer and the callback for a choice.
        StarShareDialog picker = new StarShareDialog(activity).createDialog();
        picker.show(Arrays.asList("vk", "twitter"), chosen::add);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Platforms left out of the list are hidden with GONE, so they take no space.
        assertEquals(View.GONE, dialog.findViewById(R.id.img_facebook).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.img_tiktok).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_twitter).getVisibility());
        dialog.findViewById(R.id.img_vk).performClick();
        // The callback received exactly one name, that of the tapped icon.
        assertEquals(Arrays.asList("vk"), chosen);

        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
