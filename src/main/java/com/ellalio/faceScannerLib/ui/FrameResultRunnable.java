/*
 * Runs processDetectedFaces for one camera frame on the background thread with the current
 * addRequested value, then clears the flag so an add request covers at most one frame.
 */
package com.ellalio.faceScannerLib.ui;

import com.google.mlkit.vision.face.Face;

import java.util.List;

class FrameResultRunnable implements Runnable {
    final FrameDetectionCallback owner;
    final List<Face> faces;

    FrameResultRunnable(FrameDetectionCallback owner, List<Face> faces) {
        this.owner = owner;
        this.faces = faces;
    }

    @Override
    public void run() {
        owner.activity.processDetectedFaces(
                owner.frameTime, faces, owner.activity.addRequested);
        owner.activity.addRequested = false;
    }
}
