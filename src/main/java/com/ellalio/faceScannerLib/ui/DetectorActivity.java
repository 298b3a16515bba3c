/*
 * Runs a camera screen that checks a live face against one registered face embedding and reports
 * the outcome to React Native. onCreate validates the intent extras, builds the ML Kit detector
 * and the shared classifier, then decodes the Base64 embedding and registers it. Each preview
 * frame flows through processImage, an ML Kit callback and a background runnable into
 * processDetectedFaces. That method crops the first face to 112x112, classifies it and sends
 * either a success result carrying the face image or, after repeated misses, a failure.
 * isProcessing admits one frame at a time, and lockTimer turns a long run of faceless frames into
 * a timeout result. Every exit goes through sendResultToRn, which resolves the shared promise at
 * most once and finishes the activity.
 */
package com.ellalio.faceScannerLib.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.ellalio.faceScannerLib.R;
import com.ellalio.faceScannerLib.ReactScannerPack;
import com.ellalio.faceScannerLib.customView.OverlayView;
import com.ellalio.faceScannerLib.database.DatabaseHelper;
import com.ellalio.faceScannerLib.model.AttendenceModel;
import com.ellalio.faceScannerLib.model.UserListModel;
import com.ellalio.faceScannerLib.model.UserRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Camera screen that detects a face, matches it against the registered face and
 * returns the result to React Native.
 */
public class DetectorActivity extends CameraActivity {

    /**
     * Request code checked in onActivityResult; a picked image is run through the same detection
     * path as a camera frame.
     */
    public static final int PICK_IMAGE = 1;

    /**
     * Size requested through getDesiredPreviewSize; onPreviewSizeChosen works from the size it is
     * handed rather than from this constant.
     */
    private static final Size PREVIEW_SIZE = new Size(640, 480);
    // Which detection model to use.
    private static final DetectorType DETECTOR_TYPE = DetectorType.TF_OD_API;
    private final String logTag = "fatTag" + DetectorActivity.class.getSimpleName();
    /**
     * Singleton shared across activity instances; it holds the classifier, the attendance flags
     * and the user list, so the classifier built once in onCreate is reused by later sessions.
     */
    helper.AppState state = helper.AppState.getInstance();
    /**
     * Null whenever no timeout is pending; it is package-visible so FrameDetectionCallback can
     * test it before calling startLockTimer, and it is cancelled on any detected face, on a sent
     * result and in onStop.
     */
    CountDownTimer lockTimer;
    /**
     * Filled from the launching intent in onCreate; faceInfo holds the Base64 serialized embedding
     * that deserializeFromBase64 decodes.
     */
    String userId;
    String token;
    String orgId;
    String faceInfo;
    String fullName;
    private String lastFaceText = "";
    private String lastStatusText = "";
    ConstraintLayout internetIssueLayout;
    ImageView backArrow;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * The delayed onFaceMismatch call posted on mainHandler; faceMismatchPending keeps at most one
     * of these queued.
     */
    private Runnable pendingRunnable;
    private tracking.FaceTracker faceTracker;
    private ImageView fabAdd;


    helper.LoaderDialog loader;
    private Dialog confirmDialog;
    OverlayView trackingOverlay;
    private Integer sensorOrientation;

    private ConstraintLayout errorLayout;
    private FrameLayout container;
    private long detectionTimeMs;
    private ImageView previewImage;

    /**
     * previewBitmap holds the full-size camera frame, downscaledBitmap the half-size upright copy
     * given to ML Kit, and overlayBitmap a per-face copy of the downscaled frame.
     */
    private Bitmap previewBitmap = null;
    private Bitmap downscaledBitmap = null;
    private Bitmap overlayBitmap = null;

    /**
     * True from the moment a frame is accepted until updateResults clears it, and processImage
     * drops frames while it is set; onPause and the attendance dialog timer also clear it.
     */
    private boolean isProcessing = false;
    /**
     * Set by requestAddFace and handed to processDetectedFaces as its add argument by the result
     * runnables.
     */
    boolean addRequested = false;
    /**
     * Increases once per camera frame and once per picked image, and is used as the timestamp
     * passed through the callbacks to the tracker.
     */
    private long frameCount = 0;
    /**
     * frameToCropTransform maps preview pixels onto downscaledBitmap, and cropToFrameTransform is
     * its inverse, used to carry ML Kit boxes back to preview pixels.
     */
    private Matrix frameToCropTransform;
    private Matrix cropToFrameTransform;
    /**
     * rotatedBitmap is the preview turned upright at full resolution and serves as the source for
     * face crops; faceBitmap is the 112x112 classifier input, redrawn for every face.
     */
    private Bitmap rotatedBitmap = null;
    private Bitmap faceBitmap = null;
    private env.BorderedText borderedText;

    viewmodel.FaceViewModel viewModel;
    private FaceDetector faceProcessor;
    private classifier.AssetLoader assetLoader;
    Dialog attendanceDialog;
    helper.FeedbackPlayer feedback;
    private String currentName = "";
    DatabaseHelper database;
    /**
     * elapsedRealtime of the last faceless frame, compared by FrameDetectionCallback to decide
     * when to start the lock timer.
     */
    long lastEmptyFrameTime = 0;
    int blinkCount = 0;
    boolean flag = false;
    float lowerThreshold = 0.40f;
    float upperThreshold = 0.80f;
    /**
     * ML Kit tracking id of the face being followed; when a different id appears it is cleared, so
     * the following frame adopts the new face.
     */
    Integer trackedFaceId = null;
    int failureCount = 0;
    /**
     * Colour of the next recognition box: green when the first result's id is "0", red for any
     * other id or after a mismatch.
     */
    Integer boxColor = Color.BLUE;
    /**
     * Created while the activity is being constructed on the main thread, so the delayed mismatch
     * callbacks run on the main looper.
     */
    private Handler mainHandler = new Handler();
    private boolean faceMismatchPending = false;
    /**
     * Once a mismatch has been reported this stays true for the rest of the activity, and every
     * later recognition is built with id "1".
     */
    private boolean showingError = false;
    enum DetectorType {
        TF_OD_API,
    }

    /**
     * Decodes the picked image into a mutable bitmap. An IOException is thrown when the descriptor
     * cannot be opened, and null is returned when BitmapFactory cannot decode the data.
     */
    private Bitmap loadBitmapFromUri(Uri uri) throws IOException {
        // Get the content resolver
        ContentResolver contentResolver = getContentResolver();

        // Open a file descriptor from the Uri
        ParcelFileDescriptor parcelFileDescriptor =
                contentResolver.openFileDescriptor(uri, "r");

        // Decode the file descriptor to a mutable Bitmap, as the detection pipeline draws on it
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);

        // Close the file descriptor
        parcelFileDescriptor.close();

        return bitmap;
    }

    public static Handler handler;

    /**
     * Replaces the static handler every time onCreate reaches this point. A message whose what is
     * 1524 sends a failure result and finishes, and any other message is ignored.
     */
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1524) {
                    Log.d(logTag, "handleMessage: 1524");
                    JsonObject json = new JsonObject();
                    json.addProperty("message", "FINISH : 1524");
                    json.addProperty("success", false);
                    sendResultToRn(json);
                }
                return false;
            }
        });
    }

    /**
     * Only sets addRequested; the flag is consumed when the next detected frame is processed.
     */
    private void onAddClick(View view) {
        requestAddFace();
    }

    /**
     * In attendance mode this sends the "Finish" result through finishWithBackResult; otherwise it
     * sends "Close". Both results report failure and both finish the activity.
     */
    private void onBackClick(View view) {
        if (state.isAttendence) {
            finishWithBackResult();
        } else {
            Log.d(logTag, "onCreate: oncick back");
            JsonObject json = new JsonObject();
            json.addProperty("message", "Close");
            json.addProperty("success", false);
            sendResultToRn(json);
        }
    }

    /**
     * Runs on the main thread one second after a frame whose distance exceeded 0.9. errorCount
     * climbs from 0 to 5 over five calls, and the sixth call resets it and sends FACE NOT MATCH. A
     * match in between resets the count, so six mismatches without a match are needed.
     */
    private void onFaceMismatch(classifier.FaceClassifier.Recognition avg) {
        Log.e(logTag, "onFacesDetected : Face not matched. Showing error.");
        boxColor = Color.RED;
        showingError = true;
        faceMismatchPending = false;
        if (errorCount == 5) {
            errorCount = 0;
            sendFaceMatchResult(avg, null);
        } else {
            errorCount++;
        }
    }

    private void showLoader() {
        Log.d(logTag, "sendrequest: ShowLoader()");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tfe_od_camera_connection_fragment_tracking;
    }

    @Override
    protected Size getDesiredPreviewSize() {
        return PREVIEW_SIZE;
    }

    /**
     * Sizes every buffer from the chosen preview. For example, a 640x480 preview with
     * sensorOrientation 90 swaps to crop 480x640, which gives a 240x320 downscaledBitmap and a
     * 480x640 rotatedBitmap.
     */
    @Override
    public void onPreviewSizeChosen(final Size size, final int rotation) {
        float TEXT_SIZE_DIP = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        borderedText = new env.BorderedText(TEXT_SIZE_DIP);
        borderedText.setTypeface(Typeface.MONOSPACE);

        faceTracker = new tracking.FaceTracker(this);

        previewWidth = size.getWidth();
        previewHeight = size.getHeight();

        sensorOrientation = rotation - getScreenOrientation();

        Log.d(logTag, "onPreviewSizeChosen: Camera orientation relative to screen canvas: "
                        + sensorOrientation
        );

        Log.d(logTag, "onPreviewSizeChosen: Initializing at size :" + new Size(previewWidth, previewHeight));

        previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

        int cropW;

        int cropH;

        // A 90 or 270 degree sensor turns the landscape preview into a portrait frame, so width
        // and height swap for the upright bitmaps.
        if (sensorOrientation == 90 || sensorOrientation == 270) {
            cropH = previewWidth;
            cropW = previewHeight;
        } else {
            cropW = previewWidth;
            cropH = previewHeight;
        }

        // ML Kit runs on a half-resolution frame, so its boxes come back in half-size coordinates
        // and must be mapped back through cropToFrameTransform.
        int halfW = (int) (cropW / 2.0);
        int halfH = (int) (cropH / 2.0);

        downscaledBitmap = Bitmap.createBitmap(halfW, halfH, Bitmap.Config.ARGB_8888);

        rotatedBitmap = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);

        // 112 matches the input size passed to FaceClassifierModel.create in onCreate.
        faceBitmap = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);

        // The mapping both halves the frame and rotates it by sensorOrientation, which is why the
        // frame later reaches ML Kit with rotation 0.
        frameToCropTransform =
                env.ImageUtils.getTransformationMatrix(
                        previewWidth, previewHeight,
                        halfW, halfH,
                        sensorOrientation, false);
        cropToFrameTransform = new Matrix();
        frameToCropTransform.invert(cropToFrameTransform);

        env.ImageUtils.getTransformationMatrix(
                previewWidth, previewHeight,
                cropW, cropH,
                sensorOrientation, false);

        trackingOverlay = findViewById(R.id.tracking_overlay);
        // The overlay redraws the tracker's boxes on every invalidate and adds debug drawing when
        // isDebug() is true.
        trackingOverlay.addCallback(
                new OverlayView.DrawCallback() {
                    @Override
                    public void draw(final Canvas canvas) {

                        faceTracker.draw(canvas);

                        if (isDebug()) {
                            faceTracker.drawDebug(canvas);
                        }

                    }
                });

        // Gives the tracker the preview size and orientation that the boxes from
        // processDetectedFaces are expressed in.
        faceTracker.setFrameConfiguration(previewWidth, previewHeight, sensorOrientation);
    }

    /**
     * Converts one camera frame and starts asynchronous face detection. The overlay is invalidated
     * even for skipped frames, and currTimestamp ties the ML Kit result back to this frame.
     */
    @Override
    protected void processImage() {
        ++frameCount;
        final long currTimestamp = frameCount;
        trackingOverlay.postInvalidate();

        // Skip this frame while the previous one is still being processed.
        if (isProcessing) {
            // readyForNextImage is called on both paths, so a dropped frame is still handed back
            // before returning.
            readyForNextImage();
            return;
        }
        isProcessing = true;

        // The RGB data is copied into previewBitmap before readyForNextImage is called, so the
        // rest of the pipeline works from this copy.
        previewBitmap.setPixels(getRgbBytes(), 0, previewWidth, 0, 0, previewWidth, previewHeight);
        readyForNextImage();

        new Canvas(downscaledBitmap)
                .drawBitmap(previewBitmap, frameToCropTransform, null);

        InputImage frame = InputImage.fromBitmap(downscaledBitmap, 0);

        // Only a success listener is attached; isProcessing is cleared later by updateResults
        // along the callback path.
        faceProcessor.process(frame).addOnSuccessListener(new FrameDetectionCallback(this, currTimestamp));
    }

    @Override
    protected void onNumThreadsChanged(final int numThreads) {
        // Classifier thread and NNAPI settings are applied on the background thread through
        // runInBackground.
        runInBackground(() -> setDetectorThreads(numThreads));
    }

    private void setDetectorThreads(int numThreads) {
        state.detector.setNumThreads(numThreads);
    }

    @Override
    protected void onUseNnapiChanged(final boolean useNnapi) {
        runInBackground(() -> setDetectorUseNnapi(useNnapi));
    }

    private void setDetectorUseNnapi(boolean useNnapi) {
        state.detector.setUseNnapi(useNnapi);
    }

    /**
     * Called when the 30 second lock timer finishes. root is only logged, and a timeout failure is
     * sent, which finishes the activity.
     */
    public void lockPhone(View root) {
        Log.d(logTag, "lockPhone: " + root);
        JsonObject json = new JsonObject();
        json.addProperty("message", "TIME OUT TO DETECT");
        json.addProperty("success", false);
        sendResultToRn(json);
    }

    /**
     * A picked image replaces downscaledBitmap and goes to ML Kit with ImageDetectionCallback.
     * frameCount is bumped first so the image gets its own timestamp.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            Uri selectedImage = data.getData();
            Log.e("Uri", "onActivityResult: " + selectedImage);
            try {
                downscaledBitmap = loadBitmapFromUri(selectedImage);
                Log.e("Bitmap", "onActivityResult: " + downscaledBitmap);

            } catch (IOException e) {
                e.printStackTrace();
            }
            ++frameCount;
            final long currTimestamp = frameCount;
            if (downscaledBitmap != null) {
                InputImage frame = InputImage.fromBitmap(downscaledBitmap, 0);
                faceProcessor.process(frame).addOnSuccessListener(new ImageDetectionCallback(this, currTimestamp));
            }

        }
    }

    /**
     * Attendance mode turns the back key into a "Finish" result; otherwise the default back
     * behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (state.isAttendence) {
            finishWithBackResult();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each failed precondition sends a failure result and returns before the views are found, so
     * later steps assume the name, faceInfo, asset loader and embedding are all present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A classifier kept from an earlier session is reset before this session registers its
        // face.
        classifier.FaceClassifier detector = state.detector;
        if (detector != null) {
            detector.reset();
        }

        // Created here but registered only in onResume and unregistered in onPause.
        connectivityReceiver = new ConnectivityReceiver();

        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        token = intent.getStringExtra("token");
        orgId = intent.getStringExtra("orgId");
        faceInfo = intent.getStringExtra("faceInfo");
        fullName = intent.getStringExtra("fullName");

        if (fullName != null && !fullName.isEmpty()) {
            currentName = fullName;
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("message", "Name is Empty");
            json.addProperty("success", false);
            sendResultToRn(json);
            return;
        }

        if (faceInfo == null || faceInfo.isEmpty()) {
            JsonObject json = new JsonObject();
            json.addProperty("message", "Your Face is not register.");
            json.addProperty("success", false);
            sendResultToRn(json);
            return;
        }


        container = findViewById(R.id.container);
        errorLayout = findViewById(R.id.llErrorLayout);
        errorLayout.setVisibility(View.GONE);

        loader = new helper.LoaderDialog(this);
        // With both flags true, the add button is hidden, back reports "Finish", and updateResults
        // skips the add-face dialog and the frame info.
        state.isAttendence = true;
        state.isAttend = true;
        feedback = new helper.FeedbackPlayer(this);
        observeViewModel();
        initHandler();
        previewImage = findViewById(R.id.img);
        fabAdd = findViewById(R.id.fab_add);
        backArrow = findViewById(R.id.backarrow);
        internetIssueLayout = findViewById(R.id.internetIssue);
        fabAdd.setOnClickListener(this::onAddClick);
        backArrow.setOnClickListener(this::onBackClick);
        if (state.isAttendence) {
            fabAdd.setVisibility(View.GONE);
        } else {
            fabAdd.setVisibility(View.VISIBLE);
        }

        database = new DatabaseHelper(getApplication());

        // Classification mode ALL provides the eye-open probabilities read in
        // processDetectedFaces, and enableTracking provides the tracking ids that trackedFaceId
        // compares.
        FaceDetectorOptions options =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                        .enableTracking()
                        .build();

        FaceDetectorOptions highAccuracyOpts =
                new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE)
                        .build();

        try {
            assetLoader = new classifier.AssetLoader(getAssets());
        } catch (IOException e) {
            JsonObject json = new JsonObject();
            json.addProperty("message", "Fail to prepare lib");
            json.addProperty("success", false);
            sendResultToRn(json);
            return;
        }

        faceProcessor = FaceDetection.getClient(options);

        // The classifier is built once and kept in the shared state with a 112 pixel input size;
        // if creation fails, the error is only logged and shown as a toast.
        if (state.detector == null) {
            Log.d(logTag, "onCreate: let me init...");
            try {
                state.detector =
                        classifier.FaceClassifierModel.create(
                                getAssets(),
                                "mobile_face_net.tflite",
                                "file:///android_asset/labelmap.txt",
                                112,
                                false);

                Log.d(logTag, "onCreate: init complete");
            } catch (final IOException e) {
                Log.d(logTag, "onCreate: ERROR:" + e.getLocalizedMessage());
                e.printStackTrace();
                Toast.makeText(
                        getApplicationContext(), "Classifier could not be initialized", Toast.LENGTH_SHORT).show();
            }
        }

        currentName = fullName;

        // Id "0" is the value processDetectedFaces checks to colour a matched box green.
        classifier.FaceClassifier.Recognition registered =
                new classifier.FaceClassifier.Recognition("0", "", -1f, new RectF(), userId, fullName);

        // Returns null for anything that is not a Base64 serialized float array, and that case
        // ends the activity with "Fail to load your face.".
        Object faceData = deserializeFromBase64(faceInfo);

        if (faceData == null) {
            JsonObject json = new JsonObject();
            json.addProperty("message", "Fail to load your face.");
            json.addProperty("success", false);
            sendResultToRn(json);
            return;
        }

        registered.setExtra(faceData);
        registered.setColor(Color.GREEN);
        state.detector.register(fullName, registered);

        if (state.isNetworkAvailable(this)) {
            JsonObject json = new JsonObject();
            json.addProperty("limit", Integer.MAX_VALUE);
            json.addProperty("currentPage", 1);
            json.addProperty("user", userId);
            json.addProperty("orgId", orgId);
            Log.d(logTag, "onCreate: call user list.....");
        }
        Log.d(logTag, "onCreate: done...");
    }

    /**
     * Clearing isProcessing lets frames flow again after resume even if a detection was still in
     * flight. unregisterReceiver pairs with the registration made in onResume.
     */
    @Override
    public synchronized void onPause() {
        isProcessing = false;
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        // The receiver then toggles the internet issue banner on every connectivity broadcast.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Writes the object with Java serialization through Base64OutputStream using NO_PADDING and
     * NO_WRAP, the same flags deserializeFromBase64 reads with. close() flushes the Base64 tail
     * before the text is taken, and null is returned on IOException.
     */
    public static String serializeToBase64(Serializable obj) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new Base64OutputStream(byteArrayOutputStream,
                    android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP));
            objectOutputStream.writeObject(obj);
            objectOutputStream.close();
            return byteArrayOutputStream.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    final void requestAddFace() {
        Log.d(logTag, "onAddClick: clicked:");
        addRequested = true;
    }

    /**
     * Runs on the background thread for frames that contain faces. It maps the first face's box
     * through downscaled, preview and rotated coordinates, crops it, classifies it and hands the
     * recognition to updateResults.
     */
    @SuppressLint("SetTextI18n")
    final void processDetectedFaces(
            long currTimestamp, final List<Face> faces, boolean add) {

        // Skip detection while the error layout is shown.
        if (errorLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        Log.e(logTag, "onFacesDetected: faces => " + faces.size() + ", add => " + add + ", time => " + currTimestamp);
        // A frame with a face cancels any pending timeout, and the next pair of faceless frames
        // starts a fresh one.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }

        overlayBitmap = Bitmap.createBitmap(downscaledBitmap);
        Canvas canvas = new Canvas(overlayBitmap);
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.0f);

        switch (DETECTOR_TYPE) {
            case TF_OD_API:
            default:
                break;
        }

        List<classifier.FaceClassifier.Recognition> mappedRecognitions = new LinkedList<>();

        // Rotates the preview about its centre into rotatedBitmap without scaling, so face boxes
        // mapped through matrix index rotatedBitmap pixels.
        Matrix matrix = createTransform(previewBitmap.getWidth(),
                previewBitmap.getHeight(), rotatedBitmap.getWidth(), rotatedBitmap.getHeight(),
                sensorOrientation);
        final Canvas rotatedCanvas = new Canvas(rotatedBitmap);
        rotatedCanvas.drawBitmap(previewBitmap, matrix, null);
        Canvas faceCanvas = new Canvas(faceBitmap);

        if (!faces.isEmpty()) {
            Face face = faces.get(0); // Only the first face is used
            if (trackedFaceId == null) {
                trackedFaceId = face.getTrackingId();
            }
            // When the tracking id changes, no recognition is built for this frame; the list stays
            // empty and the next frame adopts the new id.
            if (!Objects.equals(face.getTrackingId(), trackedFaceId)) {
                Log.d(logTag, "onFacesDetected: blinkCount reset");
                trackedFaceId = null;
                blinkCount = 0;
            } else {
            float leftEyeOpen;
            // A missing or failing eye probability is recorded as -1.
            try {
                if (face.getLeftEyeOpenProbability() != null) {
                    leftEyeOpen = face.getLeftEyeOpenProbability();
                } else {
                    leftEyeOpen = -1f;
                }
            } catch (Exception e) {
                leftEyeOpen = -1f;
            }
            float rightEyeOpen;
            try {
                if (face.getRightEyeOpenProbability() != null) {
                    rightEyeOpen = face.getRightEyeOpenProbability();
                } else {
                    rightEyeOpen = -1f;
                }
            } catch (Exception e) {
                rightEyeOpen = -1f;
            }

            boolean eyesClosed = leftEyeOpen < lowerThreshold && rightEyeOpen < lowerThreshold;
            boolean eyesOpen = leftEyeOpen > upperThreshold && rightEyeOpen > upperThreshold;

                Log.d(logTag, "onFacesDetected: Running detection on face " + currTimestamp
                );
                Log.d(logTag, "onFacesDetected: FACE:" + face.toString()
                );
                // The box goes from half-size detector coordinates to preview pixels through
                // cropToFrameTransform, then to upright pixels through matrix. boundingBox keeps
                // the preview version for drawing.
                RectF boundingBox = new RectF(face.getBoundingBox());
                cropToFrameTransform.mapRect(boundingBox);
                RectF finalBounds = new RectF(boundingBox);
                matrix.mapRect(finalBounds);

                // The crop is stretched to 112x112 without keeping its aspect ratio. For example,
                // a 224x280 box gives scaleX 0.5 and scaleY 0.4.
                float scaleX = 112 / finalBounds.width();
                float scaleY = 112 / finalBounds.height();

                Matrix faceTransform = new Matrix();
                // Translating first moves the box corner to the origin, so the scale that follows
                // maps the box exactly onto faceBitmap's 112x112 area.
                faceTransform.postTranslate(-finalBounds.left, -finalBounds.top);
                faceTransform.postScale(scaleX, scaleY);
                faceCanvas.drawBitmap(rotatedBitmap, faceTransform, null);


                // A clamped copy of the same region is kept as the recognition's crop; cropBitmap
                // throws when the box lies entirely outside the frame.
                Bitmap resizedBitmap = cropBitmap(rotatedBitmap, finalBounds);
                long startTime = SystemClock.uptimeMillis();
                Log.v(logTag, "onFacesDetected: face is real."
                );
                List<classifier.FaceClassifier.Recognition> results = state.detector.recognizeImage(faceBitmap, true);
                detectionTimeMs = SystemClock.uptimeMillis() - startTime;
                String result = "";

                float conf = -1f;
                Log.d(logTag, "onFacesDetected: results.size():" + results.size()
                );
                // With no results, conf stays -1 and result stays empty, so neither the match path
                // nor the mismatch path runs for this frame.
                if (results.size() > 0) {
                    classifier.FaceClassifier.Recognition nearest = results.get(0);
                    conf = nearest.getDistance();
                    Log.d(logTag, "onFacesDetected: conf:" + conf);
                    // A distance of 0.9 or less counts as a match; for example 0.62 sends the
                    // success result, while 1.05 takes the mismatch path.
                    if (conf <= 0.9f) {
                        Log.d(logTag, "onFacesDetected: 0.7f....");
                        errorCount = 0;
                        result = nearest.getTitle();
                        if (nearest.getId().equals("0")) {
                            boxColor = Color.GREEN;
                        } else {
                            boxColor = Color.RED;
                        }
                        // A match sends the 112x112 face image as Base64 and finishes the
                        // activity.
                        sendFaceMatchResult(nearest, faceBitmap);
                    } else {
                        // Only one mismatch is queued at a time and the flag is cleared when it
                        // fires, so at most one mismatch counts per second and failure takes at
                        // least about six seconds of non-matching frames.
                        if (!faceMismatchPending) {
                            faceMismatchPending = true;
                            pendingRunnable = () -> onFaceMismatch(nearest);
                            mainHandler.postDelayed(pendingRunnable, 1000);
                        }
                    }
                }

                // When getCameraFacing() returns 0, the box is mirrored about the preview centre.
                // The flip is across the horizontal axis for 90 or 270 degree orientations and
                // across the vertical axis otherwise, because boundingBox is still in unrotated
                // preview coordinates.
                if (getCameraFacing() == 0) {
                    Matrix flip = new Matrix();
                    if (sensorOrientation == 90 || sensorOrientation == 270) {
                        flip.postScale(1, -1, previewWidth / 2.0f, previewHeight / 2.0f);
                    } else {
                        flip.postScale(-1, 1, previewWidth / 2.0f, previewHeight / 2.0f);
                    }
                    flip.mapRect(boundingBox);
                }
                String id = "0";
                if (showingError) {
                    id = "1";
                }
                final classifier.FaceClassifier.Recognition recognition =
                        new classifier.FaceClassifier.Recognition(id, result, conf, boundingBox, "", "");

                recognition.setColor(boxColor);
                recognition.setLocation(boundingBox);
                recognition.setExtra(null);
                recognition.setCrop(resizedBitmap);

                mappedRecognitions.add(recognition);
        }
        }
        // Called even when no recognition was built, so isProcessing is always cleared for this
        // frame.
        updateResults(currTimestamp, mappedRecognitions);
    }

    private void finishWithBackResult() {
        Log.d(logTag, "openPasswordActivity:");
        JsonObject json = new JsonObject();
        json.addProperty("message", "Finish");
        json.addProperty("success", false);
        sendResultToRn(json);
    }

    /**
     * A null bitmap means failure and produces "FACE NOT MATCH"; otherwise the face image goes out
     * as Base64 with success true. Cancelling lockTimer first keeps a timeout from firing after a
     * result has been sent.
     */
    private void sendFaceMatchResult(final classifier.FaceClassifier.Recognition result, Bitmap bitmap) {
        Log.d(logTag, "sendrequest: ");
        runOnUiThread(this::showLoader);
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }

        JsonObject json = new JsonObject();

        if (bitmap == null) {
            json.addProperty("message", "FACE NOT MATCH");
            json.addProperty("success", false);
        } else {
            json.addProperty("data", state.bitmapToBase64(bitmap));
            json.addProperty("success", true);
        }
        sendResultToRn(json);
        state.isAttendence = false;

        addRequested = false;
    }


    /**
     * Converts the JSON to a React Native map, resolves the shared promise if one is still
     * waiting, and always finishes the activity.
     */
    private void sendResultToRn(JsonObject json) {
        Log.d(logTag, "setMessageToRectNative: message:" + json);
        WritableMap params = toWritableMap(json);
        // The promise can be resolved only once.
        if (ReactScannerPack.promiseForScanner != null) {
            // The static reference is cleared after resolving, so any later result only finishes
            // its activity.
            ReactScannerPack.promiseForScanner.resolve(params);
            ReactScannerPack.promiseForScanner = null;
        }
        finish();
    }

    /**
     * Attaches four lifecycle-bound observers. The shared user list is cleared first so that rows
     * from an earlier session are not registered again.
     */
    private void observeViewModel() {
        viewModel = new ViewModelProvider(this).get(viewmodel.FaceViewModel.class);
        state.mainList.clear();
        viewModel.getUserList().observe(this, new Observer<UserListModel>() {
            @Override
            public void onChanged(UserListModel res) {
                if (res != null) {
                    Log.e(logTag, "onChanged: " + res.getStatusCode());
                    Log.e(logTag, "onChanged: " + res.getData());
                    // Each row with a face registers its embedding under the row's full name, and
                    // the row for userId also sets currentName. The current user's row without a
                    // face shows the error layout, which stops recognition.
                    if (res.getData().getRows().size() > 0) {
                        state.mainList.addAll(res.getData().getRows());
                        for (int i = 0; i < state.mainList.size(); i++) {
                            UserRow userRow = state.mainList.get(i);
                            if (userRow.isFace()) {
                                if (userRow.getUser().equalsIgnoreCase(userId)) {
                                    currentName = userRow.getFirstName() + " " + userRow.getLastName();
                                }
                                Object faceData;
                                classifier.FaceClassifier.Recognition registered =
                                        new classifier.FaceClassifier.Recognition("0", "", -1f, new RectF(), userRow.get_id(), userRow.getFirstName() + " " + userRow.getLastName());
                                Log.d(logTag, "onChanged: Acme: data:" + userRow.getFaceInfo());
                                Log.d(logTag, "onChanged: Acme: fromRN:" + faceInfo);

                                faceData = deserializeFromBase64(userRow.getFaceInfo());
                                registered.setExtra(faceData);
                                registered.setColor(Color.GREEN);

                                state.detector.register(userRow.getFirstName() + " " + userRow.getLastName(), registered);
                            } else {
                                if (userRow.getUser().equalsIgnoreCase(userId)) {

                                    showErrorLayout(res.getData().getMessage());
                                }
                            }
                        }
                        loader.hideLoader();
                    } else {

                        showErrorLayout(res.getData().getMessage());
                        loader.hideLoader();
                    }
                }
            }

        });

        // An error code is shown as a toast and a confirm dialog whose OK button sends the code as
        // a failure result.
        viewModel.getErrorCode().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer error) {
                if (error != null) {
                    Log.e(logTag, "onChanged: " + error);
                    String errorMsg = "ERROR CODE : " + error;
                    Toast.makeText(DetectorActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    loader.hideLoader();
                    showConfirmDialog(errorMsg,
                            new ConfirmAction() {
                                @Override
                                public void call() {
                                    JsonObject json = new JsonObject();
                                    json.addProperty("message", errorMsg);
                                    json.addProperty("success", false);
                                    sendResultToRn(json);
                                }
                            });
                }
            }

        });
        // Only statusCode 200 with error false sends "Added"; a missing key throws and is caught,
        // so nothing is sent.
        viewModel.getAddFaceResponse().observe(this, new Observer<JsonObject>() {
            @Override
            public void onChanged(JsonObject response) {
                try {
                    if (response != null && response.get("statusCode").getAsInt() == 200) {
                        if (!response.get("error").getAsBoolean()) {
                            Log.d(logTag, "onChanged: ===>Added");
                            Toast.makeText(DetectorActivity.this, "Added", Toast.LENGTH_SHORT).show();

                            JsonObject json = new JsonObject();
                            json.addProperty("message", "Added");
                            json.addProperty("success", false);
                            sendResultToRn(json);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        // A 200 status opens the success dialog and any other status the failure dialog, while a
        // null response only sets isAttendence back to true.
        viewModel.getAttendance().observe(this, new Observer<AttendenceModel>() {
            @Override
            public void onChanged(AttendenceModel response) {
                loader.hideLoader();
                try {
                    if (response != null) {
                        if (response.getStatusCode() == 200) {

                            showAttendanceDialog(true, response);
                        } else {


                            showAttendanceDialog(false, response);
                        }
                    } else {
                        state.isAttendence = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }

    /**
     * Shows the face crop with state.clickedData's name. Add sends the Base64 embedding from
     * result.getExtra() when the network is available and otherwise shows the internet issue
     * message, and the dialog closes either way.
     */
    private void showAddFaceDialog(classifier.FaceClassifier.Recognition result) {
        final Dialog dialog = new Dialog(DetectorActivity.this, R.style.Theme_Transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.image_edit_dialog_new);
        ImageView dlgImage = dialog.findViewById(R.id.dlg_image);
        ImageView btnAdd = dialog.findViewById(R.id.btnAdd);
        ImageView backarrow = dialog.findViewById(R.id.backarrow);
        EditText dlgInput = dialog.findViewById(R.id.dlg_input);
        dlgImage.setImageBitmap(result.getCrop());
        dlgInput.setText(state.clickedData.getFirstName() + " " + state.clickedData.getLastName());

        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (state.isNetworkAvailable(DetectorActivity.this)) {
                    JsonObject json = new JsonObject();
                    Log.e(logTag, "Add Face: ");
                    json.addProperty("user", state.clickedData.getUser());
                    json.addProperty("faceInfo", serializeToBase64((Serializable) result.getExtra()));
                    json.addProperty("removeFace", false);
                    json.addProperty("orgId", orgId);
                    Log.e(logTag, "onClick: " + json);
                    viewModel.addFace(json);
                } else {
                    showConfirmDialog(getString(R.string.internetissue), null);
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Shows a single OK button; pressing it dismisses the dialog and then runs action if one was
     * given. Each call replaces confirmDialog.
     */
    private void showConfirmDialog(String str, ConfirmAction action) {
        confirmDialog = new Dialog(DetectorActivity.this, R.style.Theme_Transparent);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.conformation_dialog);

        TextView no = confirmDialog.findViewById(R.id.btnNo);
        TextView yes = confirmDialog.findViewById(R.id.btnYes);

        TextView txt = confirmDialog.findViewById(R.id.txtuserName);
        txt.setText(str);
        no.setVisibility(View.GONE);
        yes.setText("OK");
        yes.setBackgroundResource(R.drawable.yes_button_bg_internet);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (action != null)
                    action.call();
            }
        });

        confirmDialog.show();
    }

    /**
     * A visible error layout makes processDetectedFaces return at once, so recognition pauses
     * while the message is shown; the internet banner follows the current network state.
     */
    private void showErrorLayout(String error) {
        if (state.isNetworkAvailable(this)) {
            internetIssueLayout.setVisibility(View.GONE);
        } else {
            internetIssueLayout.setVisibility(View.VISIBLE);
        }
        errorLayout.setVisibility(View.VISIBLE);
        TextView description = findViewById(R.id.txtDesc);
        ImageView icon = findViewById(R.id.success);
        View time = findViewById(R.id.txtTime);
        time.setVisibility(View.GONE);
        TextView message = findViewById(R.id.txtMessage);
        icon.setImageResource(R.drawable.ic_close);
        message.setText(error);
        description.setText("" + currentName);
        feedback.playError();
    }

    /**
     * The window flags let the dialog appear over the lock screen and keep the screen on. A 1
     * second timer then closes the dialog, reopens processing and, only on success, sends
     * ACTION_DONE and finishes.
     */
    private void showAttendanceDialog(boolean status, AttendenceModel response) {
        attendanceDialog = new Dialog(DetectorActivity.this, R.style.Theme_Transparent);
        attendanceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        attendanceDialog.setContentView(R.layout.take_attendence_dialog);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        TextView description = attendanceDialog.findViewById(R.id.txtDesc);
        ImageView icon = attendanceDialog.findViewById(R.id.success);
        TextView time = attendanceDialog.findViewById(R.id.txtTime);
        TextView message = attendanceDialog.findViewById(R.id.txtMessage);
        if (status) {
            time.setText(state.formatTime(response.getData().getSentDate()));

            message.setText(response.getData().getType());
            // "DUPLICATE" gets the error sound and icon, "OUT" gets the success icon with red
            // text, and any other type gets green text.
            if (response.getData().getType() != null) {
                if (response.getData().getType().equals("DUPLICATE")) {
                    feedback.playError();
                    icon.setImageResource(R.drawable.ic_close);
                    message.setTextColor(getResources().getColor(R.color.red));
                } else if (response.getData().getType().equals("OUT")) {
                    feedback.playSuccess();
                    message.setTextColor(getResources().getColor(R.color.red));
                    icon.setImageResource(R.drawable.ic_success);
                } else {
                    feedback.playSuccess();
                    message.setTextColor(getResources().getColor(R.color.green));
                    icon.setImageResource(R.drawable.ic_success);
                }
                description.setText("" + currentName);
            } else
                Toast.makeText(DetectorActivity.this, "Missing Data!", Toast.LENGTH_SHORT).show();

        } else {

            icon.setImageResource(R.drawable.ic_close);
            // On failure, the server's error text is shown, or a fixed fallback message when that
            // text is empty.
            if (!response.getErr().isEmpty()) {
                description.setText(response.getErr());
            } else {
                description.setText("Something went's wrong!");
            }

        }

        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                state.isAttendence = true;
                isProcessing = false;
                attendanceDialog.dismiss();
                if (status) {
                    JsonObject json = new JsonObject();
                    json.addProperty("message", "ACTION_DONE");
                    json.addProperty("success", false);
                    sendResultToRn(json);
                }
            }
        }.start();
        attendanceDialog.show();

    }

    /**
     * Count of mismatches reported by onFaceMismatch since the last match.
     */
    int errorCount = 0;

    /**
     * Receives connectivity broadcasts while the activity is resumed.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {

        private boolean isNetworkConnected(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                return networkInfo != null && networkInfo.isConnected();
            }
            return false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The banner can be null when onCreate returned before finding its views, because the
            // receiver is registered in onResume regardless.
            if (internetIssueLayout != null) {
                internetIssueLayout.setVisibility(isNetworkConnected(context) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Any failure returns null: malformed Base64, a class other than the allowed float arrays, or
     * a null string, which throws when getBytes is called.
     */
    public static Object deserializeFromBase64(String base64String) {
        try {
            byte[] bytes = base64String.getBytes();
            ObjectInputStream ois = new ObjectInputStream(
                    new Base64InputStream(
                            new ByteArrayInputStream(bytes),
                            android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP)
            ) {
                // Only a face embedding (float[][]) is read; any other class is refused.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!desc.getName().equals("[[F") && !desc.getName().equals("[F")) {
                        throw new InvalidClassException(desc.getName(), "not a face embedding");
                    }
                    return super.resolveClass(desc);
                }
            };
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Restarts a 30 second countdown, ticking once per second only for logging, and its finish
     * sends the timeout result through lockPhone.
     */
    final void startLockTimer() {

        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        Log.e(logTag, "startTimer: ");
        lockTimer = new CountDownTimer(30 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e(logTag, "onTick: " + TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                Log.e(logTag, "onFinish: ");


                lockPhone(container);
            }
        }.start();
    }

    /**
     * Action run after the confirm dialog's OK button is pressed.
     */
    interface ConfirmAction {
        void call();
    }

    /**
     * Cancelling here keeps the timeout from sending a result while the screen is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
    }

    /**
     * Feeds the tracker, redraws the overlay and clears isProcessing so the next frame can be
     * accepted. The add-face dialog and frame info run only when isAttend is false, and the dialog
     * only for a recognition that carries an extra.
     */
    final void updateResults(long currTimestamp, final List<classifier.FaceClassifier.Recognition> mappedRecognitions) {

        faceTracker.trackResults(mappedRecognitions, currTimestamp);

        trackingOverlay.postInvalidate();
        isProcessing = false;
        if (!state.isAttend) {
            if (mappedRecognitions.size() > 0) {
                Log.d(logTag, "updateResults: Adding results");
                final classifier.FaceClassifier.Recognition first = mappedRecognitions.get(0);
                if (first.getExtra() != null) {
                    showAddFaceDialog(first);
                }
            }

            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            showFrameInfo(previewWidth + "x" + previewHeight);
                            showCropInfo(downscaledBitmap.getWidth() + "x" + downscaledBitmap.getHeight());
                            showInference(detectionTimeMs + "ms");
                        }
                    });
        }
    }

    /**
     * Mirrors toWritableMap for arrays. Numbers are pushed as doubles, so 200 becomes 200.0, and
     * JSON null elements are dropped because they match no branch.
     */
    private WritableArray toWritableArray(JsonArray jsonArray) {
        WritableArray writableArray = Arguments.createArray();

        for (JsonElement element : jsonArray) {
            if (element.isJsonPrimitive()) {
                JsonPrimitive jsonPrimitive = element.getAsJsonPrimitive();
                if (jsonPrimitive.isBoolean()) {
                    writableArray.pushBoolean(jsonPrimitive.getAsBoolean());
                } else if (jsonPrimitive.isNumber()) {
                    writableArray.pushDouble(jsonPrimitive.getAsDouble());
                } else if (jsonPrimitive.isString()) {
                    writableArray.pushString(jsonPrimitive.getAsString());
                }
            } else if (element.isJsonObject()) {
                JsonObject jsonObject = element.getAsJsonObject();
                writableArray.pushMap(toWritableMap(jsonObject));
            } else if (element.isJsonArray()) {
                JsonArray nestedArray = element.getAsJsonArray();
                writableArray.pushArray(toWritableArray(nestedArray));
            }
        }
        return writableArray;
    }

    /**
     * Copies each key by type and recurses into nested objects and arrays. For example,
     * {"success":false,"message":"Close"} becomes a map with one boolean and one string, and null
     * values are skipped.
     */
    private WritableMap toWritableMap(JsonObject jsonObject) {
        WritableMap writableMap = Arguments.createMap();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive()) {
                JsonPrimitive jsonPrimitive = value.getAsJsonPrimitive();
                if (jsonPrimitive.isBoolean()) {
                    writableMap.putBoolean(entry.getKey(), jsonPrimitive.getAsBoolean());
                } else if (jsonPrimitive.isNumber()) {
                    writableMap.putDouble(entry.getKey(), jsonPrimitive.getAsDouble());
                } else if (jsonPrimitive.isString()) {
                    writableMap.putString(entry.getKey(), jsonPrimitive.getAsString());
                }
            } else if (value.isJsonObject()) {
                JsonObject nestedObject = value.getAsJsonObject();
                writableMap.putMap(entry.getKey(), toWritableMap(nestedObject));
            } else if (value.isJsonArray()) {
                JsonArray nestedArray = value.getAsJsonArray();
                writableMap.putArray(entry.getKey(), toWritableArray(nestedArray));
            }
        }
        return writableMap;
    }

    /**
     * Rotation only, with no scaling. For a 640x480 source, 90 degrees and a 480x640 destination,
     * it translates by (-320,-240), rotates, then translates by (240,320). A rotation of 0 gives
     * the identity matrix.
     */
    private Matrix createTransform(
            final int srcWidth,
            final int srcHeight,
            final int dstWidth,
            final int dstHeight,
            final int applyRotation) {

        Matrix matrix = new Matrix();
        if (applyRotation != 0) {
            if (applyRotation % 90 != 0) {
                Log.d(logTag, "createTransform: Rotation of %d % 90 != 0" + applyRotation);
            }

            // Translate so center of image is at origin.
            matrix.postTranslate(-srcWidth / 2.0f, -srcHeight / 2.0f);

            // Rotate around origin.
            matrix.postRotate(applyRotation);
        }

        if (applyRotation != 0) {

            // Translate back from origin centered reference to destination frame.
            matrix.postTranslate(dstWidth / 2.0f, dstHeight / 2.0f);
        }
        return matrix;
    }

    /**
     * Left and top are clamped at 0, and width and height are trimmed at the right and bottom
     * edges. For example, a box (400,600)-(520,700) on a 480x640 bitmap yields an 80x40 crop from
     * (400,600), with the float values truncated to int.
     */
    public static Bitmap cropBitmap(Bitmap originalBitmap, RectF boundingBox) {
        // Ensure the coordinates are within bounds
        float x = Math.max(0, boundingBox.left);
        float y = Math.max(0, boundingBox.top);
        float width = boundingBox.width();
        float height = boundingBox.height();

        // Ensure the crop area does not go beyond the image boundaries
        if (x + width > originalBitmap.getWidth()) {
            width = originalBitmap.getWidth() - x;
        }
        if (y + height > originalBitmap.getHeight()) {
            height = originalBitmap.getHeight() - y;
        }

        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid crop dimensions.");
        }
        // Create a new bitmap from the cropped area
        return Bitmap.createBitmap(originalBitmap, (int) x, (int) y, (int) width, (int) height);
    }
}
