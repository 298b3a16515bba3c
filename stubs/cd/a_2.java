// Stand-in for ML Kit's input image, under the name the code uses (see ed.d_2): a bitmap and its
// rotation.
package cd;

import android.graphics.Bitmap;

public final class a_2 {
    public final Bitmap bitmap;
    public final int rotation;

    private a_2(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    public static a_2 a(Bitmap bitmap, int rotation) {
        return new a_2(bitmap, rotation);
    }
}
