/*
 * Stand-in for the Facebook SDK's SharePhotoContent, under its minified name v2.k_2; its builder
 * a_2 has n addPhoto and p build.
 */
package v2;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public final List<j_2> photos;

    private k_2(List<j_2> photos) {
        this.photos = photos;
    }

    public static class a_2 {
        private final List<j_2> photos = new ArrayList<>();

        public a_2 n(j_2 photo) {
            photos.add(photo);
            return this;
        }

        public k_2 p() {
            return new k_2(new ArrayList<>(photos));
        }
    }
}
