package com.ellalio.faceScannerLib.ui;

import java.util.List;

class ImageResultRunnable implements Runnable {
    final ImageDetectionCallback owner;
    final List faces;

    ImageResultRunnable(ImageDetectionCallback owner, List faces) {
        this.owner = owner;
        this.faces = faces;
    }

    @Override
    public void run() {
        owner.activity.processDetectedFaces(
                owner.frameTime, faces, owner.activity.addRequested);
        owner.activity.requestAddFace();
    }
}
