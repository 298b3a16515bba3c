/*
 * Runs processDetectedFaces for a picked image on the background thread, then calls
 * requestAddFace, which sets addRequested so the next processed frame also runs with add set.
 */
package com.ellalio.faceScannerLib.ui;

import com.google.mlkit.vision.face.Face;

import java.util.List;

class ImageResultRunnable implements Runnable {
    final ImageDetectionCallback owner;
    final List<Face> faces;

    ImageResultRunnable(ImageDetectionCallback owner, List<Face> faces) {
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
