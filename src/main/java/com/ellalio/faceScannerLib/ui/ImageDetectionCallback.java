package com.ellalio.faceScannerLib.ui;

import java.util.LinkedList;
import java.util.List;

import p9.h_2;

class ImageDetectionCallback implements h_2<List<ed.a_2>> {
    final DetectorActivity activity;
    final long frameTime;

    ImageDetectionCallback(DetectorActivity activity, long frameTime) {
        this.activity = activity;
        this.frameTime = frameTime;
    }

    @Override
    public void b(List<ed.a_2> result) {
        if (result.size() == 0) {
            activity.updateResults(frameTime, new LinkedList<classifier.FaceClassifier.Recognition>());
        } else {
            activity.runInBackground(new ImageResultRunnable(this, result));
        }
    }
}
