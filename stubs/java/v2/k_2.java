/*
 * Stand-in for the Facebook SDK's SharePhotoContent, under its minified name v2.k_2; its builder
 * a_2 has n addPhoto and p build.
 */
package v2;

public class k_2 {
    private k_2() {
    }

    public static class a_2 {
        public a_2 n(j_2 photo) {
            return this;
        }

        public k_2 p() {
            return new k_2();
        }
    }
}
