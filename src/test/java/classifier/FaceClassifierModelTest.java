/*
 * Tests the face classifier's nearest-match lookup and two ImageUtils helpers under Robolectric.
 * The first test registers embeddings taken from plain-colour images, checks that a close colour
 * matches the right name, and then checks that reset forgets every registration. The other two
 * tests map one corner through a rotation matrix and convert a tiny NV21 frame to ARGB.
 */
package classifier;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import env.ImageUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceClassifierModelTest {

    /**
     * Builds a solid-colour 112x112 bitmap, matching the input size passed to create.
     */
    private static Bitmap face(int color) {
        Bitmap bitmap = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void theNearestRegisteredFaceWinsAndResetForgetsThemAll() throws Exception {
        FaceClassifier classifier = FaceClassifierModel.create(
                RuntimeEnvironment.getApplication().getAssets(), "mobile_face_net.tflite", "labelmap.txt", 112, false);
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            FaceClassifier.Recognition known = new FaceClassifier.Recognition("0", "", -1f, new RectF(), "", "");
            // The first result from a recognition run with true supplies the embedding in
            // getExtra, and register stores it under the colour's name.
            known.setExtra(classifier.recognizeImage(face(color), true).get(0).getExtra());
            classifier.register(color == Color.RED ? "red" : "blue", known);
        }
        // rgb(0, 0, 245) is close to pure blue, so the nearest stored face should be "blue" at a
        // distance under 1. A run with false returns no extra.
        List<FaceClassifier.Recognition> found = classifier.recognizeImage(face(Color.rgb(0, 0, 245)), false);
        assertEquals("blue", found.get(0).getTitle());
        assertTrue(found.get(0).getDistance() < 1f);
        assertNull(found.get(0).getExtra());

        classifier.reset();
        // After reset nothing is registered, so the result is the "?" title with a distance of
        // Float.MAX_VALUE.
        FaceClassifier.Recognition unknown = classifier.recognizeImage(face(Color.BLUE), false).get(0);
        assertEquals("?", unknown.getTitle());
        assertEquals(Float.MAX_VALUE, unknown.getDistance(), 0f);
    }

    @Test
    public void transformationMatrixRotatesAboutTheCentreAndScales() {
        // Maps a 640x480 source into a 240x320 destination with a 90-degree rotation about the
        // centre. The source origin should land at (240, 0), which is the destination's top-right
        // corner.
        Matrix matrix = ImageUtils.getTransformationMatrix(640, 480, 240, 320, 90, false);
        float[] corner = {0, 0};
        matrix.mapPoints(corner);
        assertEquals(240f, corner[0], 0.01f);
        assertEquals(0f, corner[1], 0.01f);
    }

    @Test
    public void nv21GreyAndRedConvertToArgb() {
        // Holds eight luma bytes for the 4x2 frame, then one chroma pair for each 2x2 block.
        // argb[0] falls in the first block and argb[2] in the second.
        byte[] nv21 = {(byte) 235, (byte) 235, 81, 81, (byte) 235, (byte) 235, 81, 81, (byte) 128, (byte) 128, (byte) 240, 90};
        int[] argb = new int[8];
        ImageUtils.convertYUV420SPToARGB8888(nv21, 4, 2, argb);
        assertTrue(Color.red(argb[0]) > 250 && Color.green(argb[0]) > 250 && Color.blue(argb[0]) > 250);
        assertTrue(Color.red(argb[2]) > 240 && Color.green(argb[2]) < 20 && Color.blue(argb[2]) < 20);
    }
}
