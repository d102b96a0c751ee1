/*
 * Stand-in for the Facebook SDK's SharePhoto, under its minified name v2.j_2; its builder a_2 has
 * k setBitmap and d build.
 */
package v2;

import android.graphics.Bitmap;

public class j_2 {
    public final Bitmap bitmap;

    private j_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class a_2 {
        private Bitmap bitmap;

        public a_2 k(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public j_2 d() {
            return new j_2(bitmap);
        }
    }
}
