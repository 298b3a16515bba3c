/*
 * Shows the device camera in a texture view and feeds preview frames to a subclass one at a time.
 * onResume starts a background handler thread and opens the camera when permission is held;
 * otherwise the permission result opens it, and onPause closes the camera before ending the
 * thread. Only one NV21 buffer is given to the camera, so each frame is converted into the shared
 * ARGB array, processImage is called, and no new frame arrives until the subclass calls
 * readyForNextImage, which returns the buffer. Subclasses give the layout, the desired preview
 * size and the frame handling, and they run slow work through runInBackground.
 */
package com.ellalio.faceScannerLib.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;

import com.ellalio.faceScannerLib.R;
import com.ellalio.faceScannerLib.customView.AutoFitTextureView;

import java.io.IOException;

/**
 * A screen that shows the camera preview and hands each preview frame, as ARGB pixels, to
 * processImage(); the next frame is taken once the subclass calls readyForNextImage().
 */
@SuppressWarnings("deprecation")
public abstract class CameraActivity extends ComponentActivity
        implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    private static final String TAG = "fatTag" + CameraActivity.class.getSimpleName();
    private static final int PERMISSIONS_REQUEST = 1;

    /**
     * Zero until openCamera picks a preview size; frames are converted using these values.
     */
    protected int previewWidth = 0;
    protected int previewHeight = 0;
    private final boolean debug = false;
    private Camera camera;
    private int cameraFacing;
    /**
     * One array reused for every frame, so a subclass must be done reading it before it calls
     * readyForNextImage.
     */
    private int[] rgbBytes;
    /**
     * The buffer of the frame being processed, handed back to the camera by readyForNextImage.
     */
    private byte[] frameBytes;
    private boolean isProcessingFrame = false;
    /**
     * Exists only between onResume and onPause, so a null value also tells whether the activity is
     * resumed.
     */
    private Handler backgroundHandler;
    private HandlerThread backgroundThread;
    private AutoFitTextureView textureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getLayoutId() is called here, and the layout must contain the texture view with id
        // texture.
        setContentView(getLayoutId());
        textureView = findViewById(R.id.texture);
        if (!hasCameraPermission()) {
            // Without permission the camera is not opened until onRequestPermissionsResult gets a
            // grant.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST);
        }
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        // The thread starts before the camera opens, so background work is possible from the first
        // frame.
        backgroundThread = new HandlerThread("inference");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected synchronized void onPause() {
        // The camera closes before the thread quits, so frames stop before the handler is cleared.
        closeCamera();
        backgroundThread.quitSafely();
        backgroundThread = null;
        backgroundHandler = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The backgroundHandler check keeps a grant that arrives while paused from opening the
        // camera; onResume opens it later.
        if (requestCode == PERMISSIONS_REQUEST && hasCameraPermission() && backgroundHandler != null) {
            openCamera();
        }
    }

    private boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the front camera, or the first one when there is none, at the size nearest the desired one. */
    private void openCamera() {
        // Does nothing when a camera is already open, so onResume and a permission result can both
        // call it.
        if (camera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            // With no front camera, camera 0 is used and its info read again, since info still
            // holds the last camera's values.
            cameraId = 0;
            Camera.getCameraInfo(cameraId, info);
        }
        cameraFacing = info.facing;
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Size desired = getDesiredPreviewSize();
        Camera.Size chosen = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Picks the supported size with the smallest sum of width and height differences,
            // keeping the earlier size on a tie; for a desired 640 by 480, 640 by 480 scores 0 and
            // 1280 by 720 scores 880.
            if (chosen == null || Math.abs(size.width - desired.getWidth()) + Math.abs(size.height - desired.getHeight())
                    < Math.abs(chosen.width - desired.getWidth()) + Math.abs(chosen.height - desired.getHeight())) {
                chosen = size;
            }
        }
        parameters.setPreviewSize(chosen.width, chosen.height);
        camera.setParameters(parameters);
        previewWidth = chosen.width;
        previewHeight = chosen.height;
        rgbBytes = new int[previewWidth * previewHeight];
        // Front cameras mirror, so their angle is negated: sensor 270 on a screen at 90 gives (360
        // - 0) % 360 = 0, while a back camera at 90 on a screen at 0 gives 90.
        int degrees = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + getScreenOrientation()) % 360) % 360
                : (info.orientation - getScreenOrientation() + 360) % 360;
        camera.setDisplayOrientation(degrees);
        camera.setPreviewCallbackWithBuffer(this);
        // The single buffer holds one NV21 frame, width times height times 3 / 2 bytes, 460800 for
        // 640 by 480.
        camera.addCallbackBuffer(new byte[previewWidth * previewHeight * 3 / 2]);
        // Height and width are passed swapped, so a landscape preview size gets a portrait view.
        textureView.setAspectRatio(previewHeight, previewWidth);
        // When the surface is not yet ready, onSurfaceTextureAvailable starts the preview once it
        // is.
        if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
        // Receives the sensor's orientation, not the display angle worked out above.
        onPreviewSizeChosen(new Size(previewWidth, previewHeight), info.orientation);
    }

    private void startPreview(SurfaceTexture texture) {
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: ", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            // Clears the preview callback before release so no frame reaches this activity
            // afterwards.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The surface can become available while the camera is closed, and then the preview waits
        // for openCamera.
        if (camera != null) {
            startPreview(texture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the texture view release the surface itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    /** Each NV21 frame, while no other is being processed. */
    @Override
    public void onPreviewFrame(byte[] bytes, Camera frameCamera) {
        // A frame that arrives during processing is dropped and its buffer given straight back to
        // the camera.
        if (isProcessingFrame) {
            frameCamera.addCallbackBuffer(bytes);
            return;
        }
        isProcessingFrame = true;
        frameBytes = bytes;
        // Converts into rgbBytes at the preview size, so the frame must match the size openCamera
        // chose.
        env.ImageUtils.convertYUV420SPToARGB8888(bytes, previewWidth, previewHeight, rgbBytes);
        processImage();
    }

    protected int[] getRgbBytes() {
        return rgbBytes;
    }

    protected void readyForNextImage() {
        isProcessingFrame = false;
        // Gives the frame's buffer back so the camera can deliver the next one; nothing is
        // returned while the camera is closed.
        if (camera != null && frameBytes != null) {
            camera.addCallbackBuffer(frameBytes);
        }
    }

    protected synchronized void runInBackground(Runnable runnable) {
        // When paused the runnable is dropped without running.
        if (backgroundHandler != null) {
            backgroundHandler.post(runnable);
        }
    }

    protected int getScreenOrientation() {
        // Maps the display's rotation to degrees, taking anything other than 90, 180 or 270 as 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_90:
                return 90;
            default:
                return 0;
        }
    }

    protected int getCameraFacing() {
        return cameraFacing;
    }

    public boolean isDebug() {
        // Always false, since the field is final and set to false.
        return debug;
    }

    protected void showFrameInfo(String frameInfo) {
        Log.d(TAG, "frame: " + frameInfo);
    }

    protected void showCropInfo(String cropInfo) {
        Log.d(TAG, "crop: " + cropInfo);
    }

    protected void showInference(String inferenceTime) {
        Log.d(TAG, "inference: " + inferenceTime);
    }

    protected abstract void processImage();

    /**
     * Called at the end of every openCamera with the chosen size and the sensor orientation.
     */
    protected abstract void onPreviewSizeChosen(Size size, int rotation);

    protected abstract int getLayoutId();

    /**
     * Asked for once per openCamera, before the preview size is chosen.
     */
    protected abstract Size getDesiredPreviewSize();

    protected abstract void onNumThreadsChanged(int numThreads);

    protected abstract void onUseNnapiChanged(boolean useNnapi);
}
