// Stand-in for ML Kit's face detector: ML Kit isn't served by any registry reachable here. It
// finds at most one face: the box around the pixels that differ from the image's corner pixel,
// none when there are none. The Task comes from play-services-tasks, so success listeners run on
// the main thread, as ML Kit's do.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public final class FaceDetector {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /**
     * Rotation is ignored, and the one box bounds the pixels unlike the top-left one; with
     * tracking on the id is always 0, not a per-face id.
     */
    public Task<List<Face>> process(InputImage image) {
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
        List<Face> faces = new ArrayList<>();
        if (box != null) {
            faces.add(new Face(box, options.tracking ? 0 : null));
        }
        return Tasks.forResult(faces);
    }
}
