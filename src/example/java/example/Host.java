/*
 * Plays the React Native host under Robolectric so the libraries' modules can be driven without a
 * device or a JS engine. The constructor builds one ReactApplicationContext with a current
 * activity, records every device event as a string in events, and fills modules from the three
 * packages. call finds a module by its name and invokes a method by name, and promise and await
 * build on call by adding a Result and pumping loopers until it is settled. The static helpers
 * make GPS fixes, a front camera and NV21 frames with a drawn face, and push frames through a
 * DetectorActivity's camera and handlers.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.ellalio.faceScannerLib.FaceScannerPackage;
import com.ellalio.faceScannerLib.ui.DetectorActivity;
import com.ellalio.locationHelperLib.LocationHelperPackage;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sylalia.DeviceSettingsPackage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the React Native host's part under Robolectric: builds the ReactApplicationContext with a
 * current activity and an event listener, loads the three packages' modules, and calls their JS
 * methods by name as the bridge does. Also makes camera frames for the face scanner.
 */
public final class Host {
    /**
     * All modules share this context, so state one module writes to it is seen by the others.
     */
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    /**
     * Set as the context's current activity below, so activities the modules start are recorded on
     * this activity's shadow, which startScanner reads.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled in package order, and call() takes the first module whose name matches.
     */
    public final List<NativeModule> modules = new ArrayList<>();
    /**
     * A copy-on-write list, so HostExample can poll its size and iterate it while emitter calls
     * are adding to it.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public Host() {
        context.setCurrentActivity(activity);
        // Every emit(name, data) on the device event emitter is stored as "name data", so events
        // keeps the order in which they were sent.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + " " + data));
        for (ReactPackage reactPackage : new ReactPackage[]{
                new FaceScannerPackage(), new LocationHelperPackage(), new DeviceSettingsPackage()}) {
            // Each package gets the same context, so every module is bound to this host.
            modules.addAll(reactPackage.createNativeModules(context));
        }
    }

    /** What JS gets back from a promise or a callback. */
    public static final class Result implements Promise, Callback {
        /**
         * Volatile because await() polls it from the test thread while other threads may be
         * setting it; null means not yet settled.
         */
        public volatile Object value;

        @Override
        public void resolve(Object result) {
            value = result;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            // Keeps only the code, so the throwable's message never reaches the printed result.
            value = "rejected " + code;
        }

        @Override
        public void invoke(Object... args) {
            // A single argument is kept bare and any other count becomes a list, so two arguments
            // give [a, b] and none gives [].
            value = args.length == 1 ? args[0] : java.util.Arrays.asList(args);
        }
    }

    public void call(String module, String method, Object... args) throws Exception {
        for (NativeModule nativeModule : modules) {
            if (nativeModule.getName().equals(module)) {
                // Only the first module with a matching name is invoked, and the return ends the
                // search.
                JavaModuleWrapper.invoke(nativeModule, method, args);
                return;
            }
        }
        // Reached only when no loaded module has that name; the exception's message is the module
        // name.
        throw new IllegalArgumentException(module);
    }

    /** Calls a method whose last argument is a promise and returns what it settled with. */
    public Object promise(String module, String method, Object... args) throws Exception {
        Result result = new Result();
        // The copy is one element longer than args, with the extra slot left null until the Result
        // is placed in it; for args (a, b) the call receives (a, b, result).
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = result;
        call(module, method, all);
        // Runs whatever the module posted to the main looper, so a promise settled there is seen;
        // one settled later on another thread still reads as null here.
        shadowOf(Looper.getMainLooper()).idle();
        return result.value;
    }

    /** Waits up to ten seconds for work on other threads to settle a result. */
    public static Object await(Result result) throws InterruptedException {
        // At most 1000 rounds of 10 ms, which is the ten seconds; the main looper is idled each
        // round so work that background threads post to it also runs.
        for (int i = 0; i < 1000 && result.value == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.value;
    }

    /** JS's startReactFaceScanner call; returns the intent it started. */
    public Intent startScanner(String fullName, String faceInfo, Result result) throws Exception {
        WritableMap options = Arguments.createMap();
        options.putString("userId", "user-1");
        options.putString("token", "secret");
        options.putString("orgId", "org-1");
        options.putString("faceInfo", faceInfo);
        options.putString("fullName", fullName);
        options.putString("baseUrl", "http://127.0.0.1:1/api");
        // The Result is both the module's last argument and the object the outcome is read from.
        call("ReactScannerPack", "startReactFaceScanner", options, result);
        // Pops the next intent started from the host activity, or null when the call started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A GPS fix; elapsedNanos tells fixes apart in time, as Android drops a fix that comes sooner
     * than the request's interval after the last one.
     */
    public static Location fix(double latitude, double longitude, long elapsedNanos) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setAltitude(12.5);
        // Wall time moves with elapsed time; 10_000_000_000 ns gives a time 10 000 ms past the
        // base.
        location.setTime(1_700_000_000_000L + elapsedNanos / 1_000_000);
        location.setElapsedRealtimeNanos(elapsedNanos);
        return location;
    }

    /** A front camera whose frames come upright, as the scanner's camera. */
    public static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Facing front with orientation 0, so CameraActivity's display rotation for a portrait
        // screen comes to 0.
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(0, info);
        // With CAMERA granted, CameraActivity opens the camera in onResume rather than waiting for
        // a permission result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    }

    /** A face: a rectangle of skin colour with eyes and a mouth of another colour. */
    public static void drawFace(Canvas canvas, Rect box, int skin, int features) {
        Paint paint = new Paint();
        paint.setColor(skin);
        canvas.drawRect(box, paint);
        paint.setColor(features);
        int w = box.width();
        int h = box.height();
        // Feature positions are fractions of the box using integer division; for the 224 by 280
        // box used by frame(), the left eye spans x 244 to 289 and y 170 to 212.
        canvas.drawRect(box.left + w / 5, box.top + h / 4, box.left + 2 * w / 5, box.top + 2 * h / 5, paint);
        canvas.drawRect(box.left + 3 * w / 5, box.top + h / 4, box.left + 4 * w / 5, box.top + 2 * h / 5, paint);
        canvas.drawRect(box.left + w / 4, box.top + 2 * h / 3, box.left + 3 * w / 4, box.top + 4 * h / 5, paint);
    }

    /** A 640x480 camera frame in NV21, white, with the face when skin isn't 0. */
    public static byte[] frame(int skin, int features) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Skin 0 means no face at all, so frame(0, 0) is a plain white frame.
        if (skin != 0) {
            // A 224 by 280 face near the middle of the 640 by 480 frame.
            drawFace(canvas, new Rect(200, 100, 424, 380), skin, features);
        }
        return nv21(bitmap);
    }

    /** The face as the classifier sees it, turned into the faceInfo that JS passes to the scanner. */
    public static String faceInfo(classifier.FaceClassifier classifier, int skin, int features) {
        // 112 by 112 matches the input size HostExample gives the classifier, and recognizeImage
        // reads that many pixels from the top left.
        Bitmap face = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);
        drawFace(new Canvas(face), new Rect(0, 0, 112, 112), skin, features);
        // storeExtra is true, so the extra holds the embedding the model produced, which must be
        // Serializable for the cast to succeed.
        Object embedding = classifier.recognizeImage(face, true).get(0).getExtra();
        return DetectorActivity.serializeToBase64((Serializable) embedding);
    }

    /**
     * Builds a Y plane of width times height bytes, then one interleaved chroma plane at half
     * resolution in each direction, V before U as NV21 orders them; for 640 by 480 that is 307200
     * Y bytes and 460800 bytes in all.
     */
    static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] out = new byte[width * height * 3 / 2];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = argb[j * width + i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                // The integer luma formula maps white, r = g = b = 255, to ((220 * 255 + 128) >>
                // 8) + 16 = 235.
                out[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Only pixels with even row and column give chroma, so each 2 by 2 block shares
                // one V and U pair.
                if (j % 2 == 0 && i % 2 == 0) {
                    // Half-height rows of full width each; for j = 2 and i = 4 in a 640 by 480
                    // frame the pair sits at 307200 + 640 + 4 = 307844.
                    int uv = width * height + (j / 2) * width + i;
                    out[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    /**
     * Delivers the face detector's answer on the main thread, waits for the scanner's background
     * work on a face, then lets a second pass on the main thread.
     */
    public static void settle(DetectorActivity scanner) {
        // The order matters: the main looper runs first so work it posts to the background handler
        // exists before that looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Read through reflection, and null once the activity has paused.
        Handler background = ReflectionHelpers.getField(scanner, "backgroundHandler");
        shadowOf(background.getLooper()).idle();
        // Idles for one simulated second rather than plain idle, so main-thread posts delayed by
        // up to a second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Feeds one frame through Robolectric's camera; the detector answers on the main thread. */
    public static void feed(DetectorActivity scanner, byte[] frame) {
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        // Hands the bytes to the activity's onPreviewFrame as the camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
