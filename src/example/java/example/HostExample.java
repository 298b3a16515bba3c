/*
 * Plays a host app against the three packages under Robolectric and prints each call with what
 * came back, with Host doing the bridge work. run() goes in a fixed order: device settings, then
 * location, then the face scanner, and each step depends on device state the one before left
 * behind, such as the location permission being granted again. The location part simulates GPS
 * fixes and starts and stops the tracking service, reading the results and the events it emits.
 * The face scanner part registers one face, then opens scanner screens and feeds frames for a
 * match, a mismatch, an empty name, a timeout, lost connectivity and the back arrow.
 */
package example;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ellalio.faceScannerLib.R;
import com.ellalio.faceScannerLib.ui.DetectorActivity;
import com.ellalio.locationHelperLib.service.LocationTrackingService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host app's side, run under Robolectric: loads the three packages and calls every JS method
 * as an app would, printing each call and what came back. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * The same two colours draw both the registered face and the matching frame, so those two give
     * the same embedding.
     */
    private static final int SKIN = Color.rgb(230, 180, 140);
    private static final int EYES = Color.rgb(60, 40, 30);

    /**
     * Built per test instance, so the modules and the event list start empty for each run.
     */
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        for (NativeModule module : host.modules) {
            print("loaded module", module.getName());
        }
        deviceSettings();
        location();
        faceScanner();
    }

    private void deviceSettings() throws Exception {
        print("AutoRevokeChecker.isAutoRevokeEnabled()", host.promise("AutoRevokeChecker", "isAutoRevokeEnabled"));
        // The setting is written before the query so the promise has a known value to report.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        print("AutoTimeZoneModule.isAutoTimeZoneEnabled()", host.promise("AutoTimeZoneModule", "isAutoTimeZoneEnabled"));
        host.call("DateTimeSettings", "openSettings");
        // getNextStartedActivity removes the intent it returns, so each print shows only what the
        // preceding call started.
        print("DateTimeSettings.openSettings()", "started " + shadowOf(app).getNextStartedActivity());
        print("PowerSavingModeModule.isPowerSavingModeEnabled()", host.promise("PowerSavingModeModule", "isPowerSavingModeEnabled"));
        host.call("PowerSavingModeModule", "openPowerSavingSettings");
        print("PowerSavingModeModule.openPowerSavingSettings()", "started " + shadowOf(app).getNextStartedActivity());
    }

    private void location() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        print("AndroidLocationManager.getSettingsInformation()", host.promise("AndroidLocationManager", "getSettingsInformation"));

        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Host.Result success = new Host.Result();
        Host.Result error = new Host.Result();
        // success and error take the places of the two JS callbacks.
        host.call("AndroidLocationManager", "getCurrentPosition", success, error);
        shadowOf(locationManager).simulateLocation(Host.fix(48.8584, 2.2945, 0));
        // The fix is simulated after the call so a request registered by the call can receive it;
        // idling runs what the module posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        print("AndroidLocationManager.getCurrentPosition()", success.value);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The same Result objects are reused, so success.value still shows the first fix here;
        // error.value is read without idling, so only a rejection made during the call appears.
        host.call("AndroidLocationManager", "getCurrentPosition", success, error);
        print("AndroidLocationManager.getCurrentPosition() without permission", error.value);
        // Granted again because the tracking service below also needs the location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        WritableMap deviceInfo = Arguments.createMap();
        deviceInfo.putString("deviceName", "Pixel");
        deviceInfo.putString("uniqueId", "device-7");
        WritableMap options = Arguments.createMap();
        options.putString("userId", "user-1");
        options.putString("token", "secret");
        options.putMap("deviceInfo", deviceInfo);
        host.call("AndroidLocationManager", "startLocationManager", options);
        // The intent the module started for the tracking service, used below to build that
        // service.
        Intent start = shadowOf(app).getNextStartedService();
        print("AndroidLocationManager.startLocationManager()", "saved device_info "
                + app.getSharedPreferences("location_prefs", Context.MODE_PRIVATE).getString("device_info", null)
                + ", started " + start);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 87);
        ServiceController<LocationTrackingService> service =
                Robolectric.buildService(LocationTrackingService.class, start).create().startCommand(0, 1);
        print("LocationTrackingService foreground notification", shadowOf(service.get()).getLastForegroundNotification());
        for (int i = 1; i <= 2; i++) {
            // Fixes are ten seconds apart in elapsed time, so the later one is not dropped for
            // coming within the request's interval.
            shadowOf(locationManager).simulateLocation(Host.fix(48.8584 + i / 1000.0, 2.2945, i * 10_000_000_000L));
            // Waits up to ten seconds in 10 ms sleeps, without idling any looper, until the list
            // holds i + 1 events.
            for (int wait = 0; wait < 1000 && host.events.size() < i + 1; wait++) {
                Thread.sleep(10);
            }
        }
        host.call("AndroidLocationManager", "stopLocationService");
        // The intent sent by stopLocationService is delivered to the same running service as start
        // id 2, so the print shows whether that made it stop itself.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        print("AndroidLocationManager.stopLocationService()", "service stopped itself: " + shadowOf(service.get()).isStoppedBySelf());
        for (String event : host.events) {
            print("event", event);
        }
    }

    private void faceScanner() throws Exception {
        Host.addFrontCamera();
        // inputSize 112 and isQuantized false match the 112 by 112 bitmap that Host.faceInfo
        // draws.
        String faceInfo = Host.faceInfo(classifier.FaceClassifierModel.create(
                app.getAssets(), "mobile_face_net.tflite", "labelmap.txt", 112, false), SKIN, EYES);

        Host.Result match = new Host.Result();
        DetectorActivity scanner = startScanner("Ada Lovelace", faceInfo, match);
        // One frame holding the same face; await gives the scanner up to ten seconds to settle
        // match.
        Host.feed(scanner, Host.frame(SKIN, EYES));
        print("camera frame with the registered face", Host.await(match));

        Host.Result mismatch = new Host.Result();
        scanner = startScanner("Ada Lovelace", faceInfo, mismatch);
        // At most ten frames of a different face, stopping early once the scanner has settled
        // mismatch.
        for (int i = 0; i < 10 && mismatch.value == null; i++) {
            Host.feed(scanner, Host.frame(Color.rgb(90, 60, 200), Color.YELLOW));
            Host.settle(scanner);
        }
        print("camera frames with another face", mismatch.value);

        Host.Result noName = new Host.Result();
        // The activity is built as usual, and noName is read right away, so only an answer given
        // synchronously is printed.
        startScanner("", faceInfo, noName);
        print("start with an empty fullName", noName.value);

        Host.Result timeout = new Host.Result();
        scanner = startScanner("Ada Lovelace", faceInfo, timeout);
        // Two frames with no face, then 31 simulated seconds, one more than the thirty the print
        // refers to.
        Host.feed(scanner, Host.frame(0, 0));
        Host.feed(scanner, Host.frame(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        print("camera frames with no face for 30 s", timeout.value);

        Host.Result offline = new Host.Result();
        scanner = startScanner("Ada Lovelace", faceInfo, offline);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // Clearing the active network and broadcasting the change is what the scanner's receiver
        // reacts to; the real network is restored afterwards so later steps run online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        print("connection lost: internet-issue banner visible",
                scanner.findViewById(R.id.internetIssue).getVisibility() == View.VISIBLE);
        shadowOf(connectivity).setActiveNetworkInfo(connected);

        // The back arrow is clicked on the screen still open from the offline step, so its answer
        // lands in offline.
        scanner.findViewById(R.id.backarrow).performClick();
        print("back arrow", offline.value);
    }

    private DetectorActivity startScanner(String fullName, String faceInfo, Host.Result result) throws Exception {
        Intent intent = host.startScanner(fullName, faceInfo, result);
        print("ReactScannerPack.startReactFaceScanner(" + fullName + ")", "started " + intent.getComponent().getShortClassName());
        // setup() runs create, start and resume, so with CAMERA granted the camera opens in
        // onResume.
        return Robolectric.buildActivity(DetectorActivity.class, intent).setup().get();
    }
}
