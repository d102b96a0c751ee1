/*
 * Shares text through the system share sheet.
 */
package com.star.union.elvator.Utils;

import android.app.Activity;
import android.content.Intent;

import com.star.union.network.utils.Logger;

public class Share {
    public static void shareText(Activity activity, int shareType, String text, String platform) {
        // shareType and platform are only logged, and the user picks the receiving app in the
        // chooser.
        Logger.d("share text, type " + shareType + ", platform " + platform);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The intent is wrapped in an untitled chooser, so the picker appears every time.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
