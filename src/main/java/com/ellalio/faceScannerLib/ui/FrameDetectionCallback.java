package com.ellalio.faceScannerLib.ui;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;

import p9.h_2;

class FrameDetectionCallback implements h_2<List<ed.a_2>> {
    final DetectorActivity activity;
    final long frameTime;

    FrameDetectionCallback(DetectorActivity activity, long frameTime) {
        this.activity = activity;
        this.frameTime = frameTime;
    }

    @Override
    public void b(List<ed.a_2> result) {
        if (result.size() == 0) {
            long distance = SystemClock.elapsedRealtime() - activity.lastEmptyFrameTime;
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
