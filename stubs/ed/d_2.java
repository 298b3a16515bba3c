// Stand-in for ML Kit's face detector, under the names the code uses: ML Kit isn't served by any
// registry reachable here. It finds at most one face: the box around the pixels that differ from
// the image's corner pixel, none when there are none; the listener gets the list at once.
package ed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import p9.h_2;

public final class d_2 {
    private final e_2 options;

    d_2(e_2 options) {
        this.options = options;
    }

    public Detection l(cd.a_2 image) {
        Bitmap bitmap = image.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Rect box = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (pixels[y * width + x] != pixels[0]) {
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        List<a_2> faces = new ArrayList<>();
        if (box != null) {
            faces.add(new a_2(box, options.tracking ? 0 : null));
        }
        return new Detection(faces);
    }

    public static final class Detection {
        private final List<a_2> faces;

        Detection(List<a_2> faces) {
            this.faces = faces;
        }

        public void g(h_2<List<a_2>> listener) {
            listener.b(faces);
        }
    }
}
