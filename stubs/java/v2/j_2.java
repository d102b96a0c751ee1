/*
 * Stand-in for the Facebook SDK's SharePhoto, under its minified name v2.j_2; its builder a_2 has
 * k setBitmap and d build.
 */
package v2;

import android.graphics.Bitmap;

public class j_2 {
    private j_2() {
    }

    public static class a_2 {
        public a_2 k(Bitmap bitmap) {
            return this;
        }

        public j_2 d() {
            return new j_2();
        }
    }
}
