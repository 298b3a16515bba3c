/*
 * Runs a TensorFlow Lite model on a square face image to get a 192-value embedding, then compares
 * it with the embedding of every registered face and returns the name at the smallest Euclidean
 * distance. The model bytes stay in memory, so changing threads or NNAPI builds a new interpreter
 * from them with the shared options. Registered faces live in a name-keyed map that register fills
 * and reset empties.
 */
package classifier;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A FaceClassifier that runs a TensorFlow Lite face embedding model (MobileFaceNet: 192 values)
 * and takes the registered face at the smallest Euclidean distance.
 */
public class FaceClassifierModel implements FaceClassifier {
    private static final int OUTPUT_SIZE = 192;
    private static final float IMAGE_MEAN = 128.0f;
    private static final float IMAGE_STD = 128.0f;

    /**
     * Keyed by name, so registering a name again replaces the earlier face.
     */
    private final Map<String, Recognition> registered = new HashMap<>();
    private final ByteBuffer model;
    /**
     * One options object for every interpreter, so thread count and NNAPI settings stay in force
     * when either is changed.
     */
    private final Interpreter.Options options = new Interpreter.Options();
    private final int inputSize;
    private final boolean isQuantized;
    private Interpreter interpreter;

    private FaceClassifierModel(ByteBuffer model, int inputSize, boolean isQuantized) {
        this.model = model;
        this.inputSize = inputSize;
        this.isQuantized = isQuantized;
        this.interpreter = new Interpreter(model, options);
    }

    /** The label file is checked by AssetLoader; faces are named when they are registered. */
    public static FaceClassifier create(AssetManager assets, String modelFilename, String labelFilename,
                                        int inputSize, boolean isQuantized) throws IOException {
        // Only modelFilename is loaded; labelFilename goes unused, and AssetLoader's constructor
        // checks its own fixed label file.
        return new FaceClassifierModel(new AssetLoader(assets).loadModel(modelFilename), inputSize, isQuantized);
    }

    @Override
    public void register(String name, Recognition recognition) {
        registered.put(name, recognition);
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra) {
        int[] pixels = new int[inputSize * inputSize];
        // Reads inputSize by inputSize pixels from the top left, with the bitmap's own width as
        // the stride, so the bitmap must be at least that large in both dimensions.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, inputSize, inputSize);
        // Three channels per pixel, one byte each when quantized and four-byte floats otherwise;
        // for input size 112 in float mode that is 12544 times 12 = 150528 bytes.
        ByteBuffer input = ByteBuffer.allocateDirect(pixels.length * 3 * (isQuantized ? 1 : 4))
                .order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Shifts 16, 8 and 0 give red, green, then blue, leaving alpha out.
            for (int shift = 16; shift >= 0; shift -= 8) {
                int channel = (pixel >> shift) & 0xFF;
                if (isQuantized) {
                    input.put((byte) channel);
                } else {
                    // Maps a channel into [-1, 1): 0 becomes -1, 128 becomes 0 and 255 becomes
                    // 0.9921875.
                    input.putFloat((channel - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }
        float[][] embeddings = new float[1][OUTPUT_SIZE];
        interpreter.run(input, embeddings);

        // With no registered face, or none with an embedding, the answer stays "?" at
        // Float.MAX_VALUE.
        String name = "?";
        float distance = Float.MAX_VALUE;
        for (Map.Entry<String, Recognition> entry : registered.entrySet()) {
            Object known = entry.getValue().getExtra();
            // Faces registered without an embedding are skipped instead of failing the cast below.
            if (known == null) {
                continue;
            }
            // The extra must be the float[1][N] shape this method stores, and N is taken from it,
            // so an embedding of another length does not line up with the new one.
            float[] knownEmbedding = ((float[][]) known)[0];
            float sum = 0;
            for (int i = 0; i < knownEmbedding.length; i++) {
                float diff = embeddings[0][i] - knownEmbedding[i];
                sum += diff * diff;
            }
            float current = (float) Math.sqrt(sum);
            // A strict comparison, so on a tie the face met first in the map's iteration order is
            // kept.
            if (current < distance) {
                distance = current;
                name = entry.getKey();
            }
        }
        // The answer has a fixed id of "0", an empty rectangle and empty user fields.
        Recognition recognition = new Recognition("0", name, distance, new RectF(), "", "");
        if (storeExtra) {
            recognition.setExtra(embeddings);
        }
        return Collections.singletonList(recognition);
    }

    @Override
    public void reset() {
        registered.clear();
    }

    @Override
    public void setNumThreads(int numThreads) {
        interpreter = new Interpreter(model, options.setNumThreads(numThreads));
    }

    @Override
    public void setUseNnapi(boolean useNnapi) {
        interpreter = new Interpreter(model, options.setUseNNAPI(useNnapi));
    }
}
