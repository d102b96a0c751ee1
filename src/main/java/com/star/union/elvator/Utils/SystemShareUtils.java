/*
 * Shares a picture, given by its URI string, through the system share sheet.
 */
package com.star.union.elvator.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SystemShareUtils {
    public static void startSystemShare(Activity activity, String uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
