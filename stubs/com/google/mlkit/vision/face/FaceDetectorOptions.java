// Stand-in for ML Kit's face detector options (see FaceDetector): the stand-in heeds only whether
// tracking is on.
package com.google.mlkit.vision.face;

public final class FaceDetectorOptions {
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int LANDMARK_MODE_NONE = 1;
    public static final int PERFORMANCE_MODE_FAST = 1;

    final boolean tracking;

    FaceDetectorOptions(boolean tracking) {
        this.tracking = tracking;
    }

    public static final class Builder {
        private boolean tracking;

        /**
         * This setter and the next three ignore their argument, which ML Kit applies to detection.
         */
        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public Builder setContourMode(int contourMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder enableTracking() {
            tracking = true;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(tracking);
        }
    }
}
