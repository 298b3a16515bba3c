// Stand-in for an ML Kit face (see FaceDetector): its box, the eyes' open probabilities (not
// computed here: null) and its tracking id.
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public final class Face {
    private final Rect box;
    private final Integer trackingId;

    Face(Rect box, Integer trackingId) {
        this.box = box;
        this.trackingId = trackingId;
    }

    public Rect getBoundingBox() {
        return box;
    }

    /**
     * This is null here even with CLASSIFICATION_MODE_ALL, which in ML Kit yields a probability.
     */
    public Float getLeftEyeOpenProbability() {
        return null;
    }

    public Float getRightEyeOpenProbability() {
        return null;
    }

    public Integer getTrackingId() {
        return trackingId;
    }

    @Override
    public String toString() {
        return "Face{box=" + box + ", trackingId=" + trackingId + '}';
    }
}
