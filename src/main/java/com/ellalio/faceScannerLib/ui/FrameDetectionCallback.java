/*
 * Receives ML Kit results for a live camera frame. A faceless frame goes straight to updateResults
 * and may start the 30 second lock timer, while faces go to a FrameResultRunnable on the
 * background thread.
 */
package com.ellalio.faceScannerLib.ui;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.face.Face;

class FrameDetectionCallback implements OnSuccessListener<List<Face>> {
    final DetectorActivity activity;
    final long frameTime;

    FrameDetectionCallback(DetectorActivity activity, long frameTime) {
        this.activity = activity;
        this.frameTime = frameTime;
    }

    @Override
    public void onSuccess(List<Face> result) {
        if (result.size() == 0) {
            long distance = SystemClock.elapsedRealtime() - activity.lastEmptyFrameTime;
            // The timer starts only when no timer is running, the loader is not showing, and this
            // faceless frame follows the last one within 70 ms. For example, empty frames at 1000
            // and 1050 ms start it.
            if (activity.lockTimer == null && distance < 70) {
                if (!activity.loader.isLoading())
                    activity.startLockTimer();
            }
            activity.lastEmptyFrameTime = SystemClock.elapsedRealtime();
            activity.updateResults(frameTime, new LinkedList<classifier.FaceClassifier.Recognition>());
        } else {
            activity.runInBackground(new FrameResultRunnable(this, result));
        }
    }
}
