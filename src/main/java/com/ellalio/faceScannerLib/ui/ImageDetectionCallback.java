/*
 * Handles ML Kit results for an image picked in onActivityResult, the same way as
 * FrameDetectionCallback but without the lock timer. No faces only clears processing through
 * updateResults, and faces go to an ImageResultRunnable.
 */
package com.ellalio.faceScannerLib.ui;

import java.util.LinkedList;
import java.util.List;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;

class ImageDetectionCallback implements OnSuccessListener<List<Face>> {
    final DetectorActivity activity;
    final long frameTime;

    ImageDetectionCallback(DetectorActivity activity, long frameTime) {
        this.activity = activity;
        this.frameTime = frameTime;
    }

    @Override
    public void onSuccess(List<Face> result) {
        if (result.size() == 0) {
            activity.updateResults(frameTime, new LinkedList<classifier.FaceClassifier.Recognition>());
        } else {
            activity.runInBackground(new ImageResultRunnable(this, result));
        }
    }
}
