// Stand-in for ML Kit's face detector options, under the names the code uses (see ed.d_2): the
// stand-in heeds only whether tracking is on.
package ed;

public final class e_2 {
    final boolean tracking;

    e_2(boolean tracking) {
        this.tracking = tracking;
    }

    public static final class a_2 {
        private boolean tracking;

        public a_2 c(int classificationMode) {
            return this;
        }

        public a_2 d(int contourMode) {
            return this;
        }

        public a_2 e(int landmarkMode) {
            return this;
        }

        public a_2 f(int performanceMode) {
            return this;
        }

        public a_2 b() {
            tracking = true;
            return this;
        }

        public e_2 a() {
            return new e_2(tracking);
        }
    }
}
