// Stand-in for ML Kit's face detection entry point, under the name the code uses (see ed.d_2).
package ed;

public final class c_2 {
    private c_2() {
    }

    public static d_2 a(e_2 options) {
        return new d_2(options);
    }
}
