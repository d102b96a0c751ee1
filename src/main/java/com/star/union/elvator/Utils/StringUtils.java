/*
 * Shows HTML text in a TextView with its links clickable; a tapped link opens in the browser.
 */
package com.star.union.elvator.Utils;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class StringUtils {
    public static void setLinkClick(Context context, String html, TextView textView) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
