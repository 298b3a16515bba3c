/*
 * Provides two independent helpers for camera frames: one turns an NV21 byte buffer into ARGB ints
 * with fixed-point arithmetic, the other builds a Matrix that rotates and scales a frame to a
 * target size.
 */
package env;

import android.graphics.Matrix;

/**
 * Image conversions for camera frames.
 */
public final class ImageUtils {
    // The largest value of a colour channel before it is scaled down from 18 bits to 8.
    private static final int MAX_CHANNEL_VALUE = 262143;

    private ImageUtils() {
    }

    /**
     * Converts an NV21 frame (a full Y plane, then V and U interleaved for each 2x2 block) to
     * ARGB pixels.
     */
    public static void convertYUV420SPToARGB8888(byte[] input, int width, int height, int[] output) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Luma rows j and j+1 share one chroma row: with width 4 and height 4, rows 0 and 1
            // read chroma from offset 16, and rows 2 and 3 from offset 20.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // A V,U pair is read at each even column and reused for the next column, so two
                // neighbouring pixels share chroma.
                if ((i & 1) == 0) {
                    v = (0xff & input[uvp++]) - 128;
                    u = (0xff & input[uvp++]) - 128;
                }
                output[j * width + i] = yuvToRgb(0xff & input[j * width + i], u, v);
            }
        }
    }

    // BT.601 in fixed point, 10 fractional bits.
    private static int yuvToRgb(int y, int u, int v) {
        // Luma below 16 is treated as black. For y = 235 with no chroma, 1192 * 219 = 261048,
        // which the shifts reduce to 254.
        int y1192 = 1192 * Math.max(y - 16, 0);
        int r = clamp(y1192 + 1634 * v);
        int g = clamp(y1192 - 833 * v - 400 * u);
        int b = clamp(y1192 + 2066 * u);
        // Each shift moves bits 10 to 17 of a channel into its own byte, which amounts to dividing
        // by 1024; alpha is always opaque.
        return 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), MAX_CHANNEL_VALUE);
    }

    /**
     * A matrix that rotates a source frame by a multiple of 90 degrees about its centre and scales
     * it to the destination size, keeping its aspect ratio (and cropping) when asked.
     */
    public static Matrix getTransformationMatrix(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                 int applyRotation, boolean maintainAspectRatio) {
        Matrix matrix = new Matrix();
        if (applyRotation != 0) {
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);
            matrix.postRotate(applyRotation);
        }
        // True for 90 and 270 degrees and their negatives, where the output width comes from the
        // source height.
        boolean transpose = (Math.abs(applyRotation) + 90) % 180 == 0;
        int inWidth = transpose ? srcHeight : srcWidth;
        int inHeight = transpose ? srcWidth : srcHeight;
        if (inWidth != dstWidth || inHeight != dstHeight) {
            float scaleX = dstWidth / (float) inWidth;
            float scaleY = dstHeight / (float) inHeight;
            if (maintainAspectRatio) {
                // The larger factor fills the destination and crops the overflow on one axis:
                // 640x480 into 300x300 uses 0.625, giving 400x300.
                float scale = Math.max(scaleX, scaleY);
                matrix.postScale(scale, scale);
            } else {
                matrix.postScale(scaleX, scaleY);
            }
        }
        // Only a rotated matrix is re-centred on the destination, so its crop is centred; with no
        // rotation, scaling is about the top-left corner and overflow falls at the right or
        // bottom.
        if (applyRotation != 0) {
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }
        return matrix;
    }
}
