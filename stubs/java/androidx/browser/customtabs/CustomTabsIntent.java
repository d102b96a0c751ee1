/*
 * Stand-in for androidx.browser's CustomTabsIntent: opens the URL as a plain VIEW intent, which a
 * browser answers.
 */
package androidx.browser.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {
    public final Intent intent = new Intent(Intent.ACTION_VIEW);

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {
        public CustomTabsIntent build() {
            return new CustomTabsIntent();
        }
    }
}
