// Stand-in for TensorFlow Lite's Interpreter, which is served only with Android's native
// libraries that don't load here. It accepts any non-empty model and computes the embedding from
// the input tensor itself: the mean of each colour channel over a grid of square cells of the
// input image, so that the same face gives a near-zero distance and another a large one.
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public final class Interpreter {

    /**
     * Only checks that the buffer isn't empty; TensorFlow Lite parses and validates the model, but
     * these bytes are never read.
     */
    public Interpreter(ByteBuffer model, Options options) {
        if (model.capacity() == 0) {
            throw new IllegalArgumentException("The model is empty.");
        }
    }

    /** input: float32 pixels of a square image, 3 channels each; output: float[1][grid * grid * 3]. */
    public void run(Object input, Object output) {
        ByteBuffer bytes = (ByteBuffer) input;
        FloatBuffer pixels = bytes.duplicate().order(bytes.order()).rewind().asFloatBuffer();
        float[] embedding = ((float[][]) output)[0];
        int side = (int) Math.sqrt(pixels.limit() / 3);
        int grid = (int) Math.sqrt(embedding.length / 3);
        int cell = side / grid;
        java.util.Arrays.fill(embedding, 0f);
        for (int y = 0; y < grid * cell; y++) {
            for (int x = 0; x < grid * cell; x++) {
                for (int c = 0; c < 3; c++) {
                    embedding[((y / cell) * grid + x / cell) * 3 + c] += pixels.get((y * side + x) * 3 + c);
                }
            }
        }
        for (int i = 0; i < embedding.length; i++) {
            embedding[i] /= cell * cell;
        }
    }

    public static final class Options {
        /**
         * The thread count and NNAPI settings are ignored.
         */
        public Options setNumThreads(int numThreads) {
            return this;
        }

        public Options setUseNNAPI(boolean useNnapi) {
            return this;
        }
    }
}
