/*
 * Calls the location helper's React Native modules through Host and checks their effects on
 * Robolectric shadows: the settings report, a one-off position, background tracking and stopping.
 * startLocationManager saves the device info and asks for LocationTrackingService. While no module
 * instance is set, each fix is stored in LocationDatabase. Once an instance is set, the next fix
 * is sent as an event together with the stored ones, and the table is emptied. The database is
 * read on its own thread and polled, because rows are written asynchronously.
 */
package com.ellalio.locationHelperLib;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.ellalio.locationHelperLib.database.LocationDataEntity;
import com.ellalio.locationHelperLib.database.LocationDatabase;
import com.ellalio.locationHelperLib.nativepacage.AndroidLocationManager;
import com.ellalio.locationHelperLib.service.LocationTrackingService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import example.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every read of the location database goes through this single worker thread.
     */
    private final ExecutorService database = Executors.newSingleThreadExecutor();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void settingsInformationReportsPermissionsAndSettings() throws Exception {
        // Only fine location is granted, so notificationPermission stays "denied". Values that
        // depend on device state (network, location, time zone) are only checked for presence.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Map<?, ?> info = (Map<?, ?>) host.promise("AndroidLocationManager", "getSettingsInformation");
        assertEquals("granted", info.get("locationPermission"));
        assertEquals("denied", info.get("notificationPermission"));
        assertEquals(false, info.get("powerSavingMode"));
        assertEquals(false, info.get("isAutoRevokeDisabled"));
        assertTrue(info.containsKey("netinfo") && info.containsKey("isLocationEnabled") && info.containsKey("isAutoTimeZoneEnabled"));
    }

    @Test
    public void currentPositionNeedsPermissionAndComesFromTheLocationManager() throws Exception {
        Host.Result success = new Host.Result();
        Host.Result error = new Host.Result();
        // Without the permission, the error callback receives the code and then the message,
        // recorded as a two-element list.
        host.call("AndroidLocationManager", "getCurrentPosition", success, error);
        assertEquals("[PERMISSION_DENIED, Location permission not granted]", String.valueOf(error.value));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.call("AndroidLocationManager", "getCurrentPosition", success, error);
        // The fix is delivered when the main looper is idled. Altitude 12.5 is not among these
        // arguments, so it comes from the location Host.fix builds.
        shadowOf(locationManager).simulateLocation(Host.fix(52.5, 13.4, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> position = (Map<?, ?>) success.value;
        assertEquals(52.5, position.get("latitude"));
        assertEquals(13.4, position.get("longitude"));
        assertEquals(12.5, position.get("altitude"));
        assertEquals(false, position.get("mocked"));
    }

    @Test
    public void trackingStoresEachFixAndSendsThePings() throws Exception {
        // Drops the cached database instance so it is rebuilt for this test's application.
        ReflectionHelpers.setStaticField(LocationDatabase.class, "INSTANCE", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WritableMap deviceInfo = Arguments.createMap();
        deviceInfo.putString("uniqueId", "device-7");
        WritableMap options = Arguments.createMap();
        options.putString("userId", "user-1");
        options.putMap("deviceInfo", deviceInfo);
        host.call("AndroidLocationManager", "startLocationManager", options);
        // The device info is stored in location_prefs before the service runs, and the stored fix
        // below carries its uniqueId.
        assertTrue(app.getSharedPreferences("location_prefs", Context.MODE_PRIVATE).getString("device_info", "").contains("device-7"));

        // The module only asks for the service to start. The test builds the service from the
        // captured intent itself and requires it to show a foreground notification.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("start_location_service", start.getAction());
        ServiceController<LocationTrackingService> service =
                Robolectric.buildService(LocationTrackingService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);

        AndroidLocationManager module = AndroidLocationManager.Companion.getInstance();
        // With no module instance the fix cannot be sent, so it must wait in the database;
        // storedFixes(1) polls until exactly one row is there.
        AndroidLocationManager.Companion.setInstance(null);
        shadowOf(locationManager).simulateLocation(Host.fix(52.5, 13.4, 0));
        List<LocationDataEntity> waiting = storedFixes(1);
        assertEquals("device-7", waiting.get(0).getUniqueId());
        assertEquals(52.5, waiting.get(0).getLatitude(), 0);

        AndroidLocationManager.Companion.setInstance(module);
        // With the instance restored, the next fix is sent. The update event must contain both the
        // waiting fix (52.5) and the new one (52.6), and the table must then be empty.
        shadowOf(locationManager).simulateLocation(Host.fix(52.6, 13.5, 10_000_000_000L));
        // Waits up to about 10 seconds for two events: the start notice and the location update.
        for (int i = 0; i < 1000 && host.events.size() < 2; i++) {
            Thread.sleep(10);
        }
        assertTrue(host.events.get(0).contains("Location tracking started"));
        String update = host.events.get(1);
        assertTrue(update, update.contains("latitude=52.5") && update.contains("latitude=52.6"));
        assertEquals(0, storedFixes(0).size());
    }

    @Test
    public void stopSavesTheFlagAndStopsTheService() throws Exception {
        // Stopping writes location_tracking_enabled as false and sends the stop action, and a
        // service given that intent stops itself.
        host.call("AndroidLocationManager", "stopLocationService");
        assertEquals(false, app.getSharedPreferences("location_prefs", Context.MODE_PRIVATE).getBoolean("location_tracking_enabled", true));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("stop_location_service", stop.getAction());
        LocationTrackingService service = Robolectric.buildService(LocationTrackingService.class, stop).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Polls every 10 ms for up to about 10 seconds until the table holds exactly count rows. It
     * returns the last read even if the count never matched, so the caller's assertions report the
     * mismatch.
     */
    private List<LocationDataEntity> storedFixes(int count) throws Exception {
        List<LocationDataEntity> stored = null;
        for (int i = 0; i < 1000 && (stored == null || stored.size() != count); i++) {
            Thread.sleep(10);
            stored = database.submit(
                    () -> LocationDatabase.Companion.getDatabase(app).getLocationDao().getAll()).get();
        }
        return stored;
    }
}
