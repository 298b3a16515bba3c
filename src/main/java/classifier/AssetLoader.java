/*
 * Gives the face classifier its model bytes from the app's assets, checking in the constructor
 * that the fixed model and label files both exist so a missing asset fails when the loader is
 * made, not when a model is loaded.
 */
package classifier;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the face model from the app's assets.
 */
public class AssetLoader {
    static final String MODEL_FILE = "mobile_face_net.tflite";
    static final String LABEL_FILE = "labelmap.txt";

    private final AssetManager assets;

    /** Throws IOException when the model or its label map can't be opened. */
    public AssetLoader(AssetManager assets) throws IOException {
        this.assets = assets;
        // Each file is opened and closed at once only to prove it can be opened; nothing is read
        // here.
        assets.open(MODEL_FILE).close();
        assets.open(LABEL_FILE).close();
    }

    /**
     * Takes any file name, not only MODEL_FILE, and returns the whole file in a direct buffer in
     * native byte order.
     */
    ByteBuffer loadModel(String fileName) throws IOException {
        try (InputStream in = assets.open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // The loop ends when read returns -1 at end of stream; with a non-empty chunk, read
            // never returns 0.
            for (int n; (n = in.read(chunk)) > 0; ) {
                bytes.write(chunk, 0, n);
            }
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
            // The rewind puts the position back to 0 after put, so a reader of the buffer sees the
            // model from its first byte.
            model.put(bytes.toByteArray()).rewind();
            return model;
        }
    }
}
