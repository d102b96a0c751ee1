/*
 * Stand-in for the Facebook SDK's ShareLinkContent, under its minified name v2.g_2; its builder
 * a_2 has h setContentUrl and n build.
 */
package v2;

import android.net.Uri;

public class g_2 {
    private g_2() {
    }

    public static class a_2 {
        public a_2 h(Uri contentUrl) {
            return this;
        }

        public g_2 n() {
            return new g_2();
        }
    }
}
