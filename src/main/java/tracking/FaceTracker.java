/*
 * Keeps the detections of the most recent frame and draws them over the camera preview. Call
 * setFrameConfiguration with the frame size and sensor rotation before drawing, because each draw
 * maps boxes from frame to canvas coordinates through frameToCanvas. All public methods lock on
 * the instance, so a new result list never replaces the faces partway through a draw.
 */
package tracking;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import classifier.FaceClassifier;
import env.ImageUtils;

/**
 * Keeps the faces of the latest frame and draws their boxes over the camera preview.
 */
public class FaceTracker {
    private final List<FaceClassifier.Recognition> trackedFaces = new ArrayList<>();
    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint();
    private int frameWidth;
    private int frameHeight;
    private int sensorOrientation;

    public FaceTracker(Context context) {
        // 4 dp in pixels for the box outline; labels use four times that size, 16 dp.
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(stroke);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(stroke * 4);
    }

    public synchronized void setFrameConfiguration(int width, int height, int sensorOrientation) {
        this.frameWidth = width;
        this.frameHeight = height;
        this.sensorOrientation = sensorOrientation;
    }

    public synchronized void trackResults(List<FaceClassifier.Recognition> results, long timestamp) {
        // Replaces the previous frame's faces instead of adding to them.
        trackedFaces.clear();
        for (FaceClassifier.Recognition result : results) {
            // Detections with an empty box, meaning zero or negative width or height, are dropped.
            if (!result.getLocation().isEmpty()) {
                trackedFaces.add(result);
            }
        }
    }

    /** Each face's box in its colour, mapped from the frame onto the canvas. */
    public synchronized void draw(Canvas canvas) {
        Matrix frameToCanvas = frameToCanvas(canvas);
        for (FaceClassifier.Recognition face : trackedFaces) {
            RectF box = face.getLocation();
            frameToCanvas.mapRect(box);
            // A face with no colour set is drawn blue.
            boxPaint.setColor(face.getColor() == null ? Color.BLUE : face.getColor());
            canvas.drawRect(box, boxPaint);
        }
    }

    /** Each face's title and distance beside its box. */
    public synchronized void drawDebug(Canvas canvas) {
        Matrix frameToCanvas = frameToCanvas(canvas);
        for (FaceClassifier.Recognition face : trackedFaces) {
            RectF box = face.getLocation();
            frameToCanvas.mapRect(box);
            // The text baseline sits on the box's top edge, so the label appears just above the
            // box.
            canvas.drawText(face.getTitle() + " " + face.getDistance(), box.left, box.top, textPaint);
        }
    }

    private Matrix frameToCanvas(Canvas canvas) {
        // A 90 or 270 degree sensor swaps the frame's width and height on screen.
        boolean rotated = sensorOrientation % 180 == 90;
        int width = rotated ? frameHeight : frameWidth;
        int height = rotated ? frameWidth : frameHeight;
        // The smaller factor fits the whole frame inside the canvas: a 640x480 frame at 90 degrees
        // on a 1080x1920 canvas gives min(2.25, 3) = 2.25 and a 1080x1440 target anchored at the
        // top-left.
        float scale = Math.min(canvas.getWidth() / (float) width, canvas.getHeight() / (float) height);
        // The target already has the frame's aspect ratio, so the separate axis scales come out
        // equal up to integer rounding.
        return ImageUtils.getTransformationMatrix(frameWidth, frameHeight,
                (int) (scale * width), (int) (scale * height), sensorOrientation, false);
    }
}
