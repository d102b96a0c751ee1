/*
 * Stand-in for the Facebook SDK's ShareLinkContent, under its minified name v2.g_2; its builder
 * a_2 has h setContentUrl and n build.
 */
package v2;

import android.net.Uri;

public class g_2 {
    public final Uri contentUrl;

    private g_2(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    public static class a_2 {
        private Uri contentUrl;

        public a_2 h(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public g_2 n() {
            return new g_2(contentUrl);
        }
    }
}
