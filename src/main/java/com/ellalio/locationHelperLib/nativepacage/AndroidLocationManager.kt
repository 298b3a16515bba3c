/*
 * Exposes location features to React Native JavaScript as a native module. startLocationManager
 * copies the caller's credentials and device details into the location_prefs shared preferences,
 * then starts LocationTrackingService with a start action. stopLocationService clears the tracking
 * flag and sends a stop action. The isStarted field, shared by those two methods, keeps repeat
 * start calls from starting the service again. getCurrentPosition answers one-off requests through
 * callbacks and getSettingsInformation reports device status through a promise. sendLocationUpdate
 * and sendMessageOnly push geolocationDidChange events back to JavaScript, and outside code
 * reaches them through the companion's instance.
 */
package com.ellalio.locationHelperLib.nativepacage

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ellalio.locationHelperLib.model.DeviceInfo
import com.ellalio.locationHelperLib.model.LocationPing
import com.ellalio.locationHelperLib.service.LocationTrackingService
import com.ellalio.locationHelperLib.util.DeviceStatusUtil

class AndroidLocationManager(reactContext: ReactApplicationContext)  : ReactContextBaseJavaModule(reactContext)
{
    val TAG = "fatTag"  + AndroidLocationManager::class.java.simpleName

    /**
     * Preferences file written by startLocationManager and stopLocationService; it holds the
     * configuration and the tracking flag under fixed key names.
     */
    val sharedPrefs = reactApplicationContext.getSharedPreferences("location_prefs", Context.MODE_PRIVATE)
    /**
     * One editor is created with the module and reused by every startLocationManager call; each
     * apply there commits whatever was put since the previous apply.
     */
    val sharedPrefsEditor = sharedPrefs.edit()


    /**
     * Last values passed to startLocationManager; they stay null until its first call, and a later
     * call that omits a key sets that field back to null.
     */
    var userId: String? = null
    var token: String? = null
    var orgId: String? = null
    var deviceInfo: ReadableMap? = null
    var baseUrl: String? = null

    /**
     * In-memory guard only: it starts false in every new module, even when
     * location_tracking_enabled in preferences is still true.
     */
    var isStarted = false

    init {
        // Publishes this module so code outside React can reach its emit methods; a newer module
        // replaces an older one here.
        instance = this
    }

    companion object {
        /** The module most recently created, which LocationTrackingService sends its fixes to. */
        @Volatile
        var instance: AndroidLocationManager? = null
    }

    override fun getName(): String {
        return AndroidLocationManager::class.java.simpleName
    }

    /**
     * Empty because events go out through the device event emitter whatever JavaScript registers;
     * the methods exist for a NativeEventEmitter built on this module to call.
     */
    @ReactMethod
    fun addListener(eventName: String?) {
    }

    @ReactMethod
    fun removeListeners(count: Int?) {
    }

    /**
     * Sends map to every JavaScript listener subscribed to eventName; a null map sends the event
     * with no payload.
     */
    fun emitEvent(eventName: String, map: WritableMap?) {
        reactApplicationContext
            .getJSModule<DeviceEventManagerModule.RCTDeviceEventEmitter>(
                DeviceEventManagerModule.RCTDeviceEventEmitter::class.java
            )
            .emit(eventName, map)
    }

    @ReactMethod
    private fun getSettingsInformation(promise: Promise) {
        Log.e(TAG, "getSettingsInformation() called")
        // Each status value comes from DeviceStatusUtil and the promise is resolved once with a
        // flat map; this method never calls reject. Permission checks become "granted" or "denied"
        // strings, the other values keep the type the helper returns, and batteryUnrestricted is a
        // fixed "granted".
        val hasLocationPermission = DeviceStatusUtil.isLocationPermissionGranted(reactApplicationContext)
        val hasBackgroundLocationPermission = DeviceStatusUtil.isBackgroundLocationPermissionGranted(reactApplicationContext)
        val hasNotificationPermission = DeviceStatusUtil.isNotificationPermissionGranted(reactApplicationContext)
        val isPowerSaveMode = DeviceStatusUtil.isPowerSavingMode(reactApplicationContext)
        val isLocationEnabled = DeviceStatusUtil.isLocationEnabled(reactApplicationContext)
        val isAutomaticTimeEnabled = DeviceStatusUtil.isAutomaticTimeEnabled(reactApplicationContext)
        val isAutoTimeZoneEnabled = DeviceStatusUtil.isAutoTimeZoneEnabled(reactApplicationContext)

        val json = JsonObject()
            json.addProperty("netinfo", DeviceStatusUtil.getNetworkInfo(reactApplicationContext))
            json.addProperty("locationPermission", if (hasLocationPermission) "granted" else "denied")
            json.addProperty("backgroundLocationPermission", if (hasBackgroundLocationPermission) "granted" else "denied")
            json.addProperty("notificationPermission", if (hasNotificationPermission) "granted" else "denied")
            json.addProperty("powerSavingMode", isPowerSaveMode)
            json.addProperty("batteryUnrestricted", "granted")
            json.addProperty("isAutomaticTimeEnabled", isAutomaticTimeEnabled)
            json.addProperty("isAutoTimeZoneEnabled", isAutoTimeZoneEnabled)
        json.addProperty("isAutoRevokeDisabled", DeviceStatusUtil.isAutoRevokeDisabled(reactApplicationContext))
        json.addProperty("isLocationEnabled", isLocationEnabled)


        Log.e(TAG, "Device Status: $json")
        promise.resolve(DeviceStatusUtil.toWritableMap(json))
    }

    /**
     * Turns each LocationPing into a JSON object with the same field names, keeps list order, and
     * sends them with message as one geolocationDidChange event; an empty list still emits, with
     * an empty pings array.
     */
    public fun sendLocationUpdate(message: String, pings: List<LocationPing>) {
        val pingsArray = JsonArray()
        for (ping in pings) {
            val obj = JsonObject()
            obj.addProperty("id", ping.id)
            obj.addProperty("accuracy", ping.accuracy)
            obj.addProperty("altitude", ping.altitude)
            obj.addProperty("altitudeAccuracy", ping.altitudeAccuracy)
            obj.addProperty("battery", ping.battery)
            obj.addProperty("connectionType", ping.connectionType)
            obj.addProperty("gps", ping.gps)
            obj.addProperty("heading", ping.heading)
            obj.addProperty("isOffline", ping.isOffline)
            obj.addProperty("ist", ping.ist)
            obj.addProperty("latitude", ping.latitude)
            obj.addProperty("longitude", ping.longitude)
            obj.addProperty("mocked", ping.mocked)
            obj.addProperty("provider", ping.provider)
            obj.addProperty("speed", ping.speed)
            obj.addProperty("time", ping.time)
            pingsArray.add(obj)
        }
        val jsonObject = JsonObject().apply {
            addProperty("message", message)
            add("pings", pingsArray)
        }
        emitEvent("geolocationDidChange", DeviceStatusUtil.toWritableMap(jsonObject))
    }

    //Callback for Short time data fetch
    @ReactMethod
    fun getCurrentPosition(successCallback: Callback, errorCallback: Callback) {
        Log.e(TAG, "getCurrentPosition() called")
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(reactApplicationContext)
        val cancellationTokenSource = CancellationTokenSource()
        try {
            // Either fine or coarse permission is enough to go on; only when both are missing is
            // the error callback invoked and no request made.
            val hasFine = ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val hasCoarse = ContextCompat.checkSelfPermission(reactApplicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            if (!hasFine && !hasCoarse) {
                Log.e(TAG, "Location permission not granted (callback)")
                errorCallback.invoke("PERMISSION_DENIED", "Location permission not granted")
                return
            }
            // Asks the fused provider for a fresh high-accuracy location; each outcome invokes
            // exactly one of the two callbacks, once, as a React Native callback may be invoked
            // only once.
            fusedLocationClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, cancellationTokenSource.token)
                .addOnSuccessListener { location: Location? ->
                    if (location != null) {
                        val locationMap = Arguments.createMap()
                        locationMap.putDouble("latitude", location.latitude)
                        locationMap.putDouble("longitude", location.longitude)
                        locationMap.putDouble("accuracy", location.accuracy.toDouble())
                        // A location without altitude reports 0.0 instead of leaving the key out;
                        // the timestamp is milliseconds since the epoch passed as a double, since
                        // WritableMap has no long type.
                        locationMap.putDouble("altitude", if (location.hasAltitude()) location.altitude else 0.0)
                        locationMap.putDouble("timestamp", location.time.toDouble())
                        // isMock exists from Android 12 (API 31); older releases only offer the
                        // deprecated isFromMockProvider.
                        val isMocked = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            location.isMock
                        } else {
                            @Suppress("DEPRECATION")
                            location.isFromMockProvider
                        }
                        locationMap.putBoolean("mocked", isMocked)
                        Log.e(TAG, "Callback location success: $locationMap")
                        successCallback.invoke(locationMap)
                    } else {
                        Log.e(TAG, "Location is null (callback)")
                        errorCallback.invoke("NO_LOCATION", "Location is null")
                    }
                }
                .addOnFailureListener { e: Exception ->
                    Log.e(TAG, "Location error (callback): ${e.message}", e)
                    errorCallback.invoke("LOCATION_ERROR", e.message)
                }
        } catch (e: Exception) {
            // Catches failures thrown synchronously by the permission checks or the
            // getCurrentLocation call, apart from task failures, which arrive as LOCATION_ERROR.
            Log.e(TAG, "Exception in callback location: ${e.message}", e)
            errorCallback.invoke("LOCATION_EXCEPTION", e.message)
        }
    }

    @ReactMethod
    fun startLocationManager(options : ReadableMap) {
        Log.e(TAG, "startLocationManager() called with options: $options")

        // A key absent from options gives null for these fields but an empty string for baseUrl;
        // in preferences every missing value is stored as ''.
        userId = if (options.hasKey("userId")) options.getString("userId") else null
        token = if (options.hasKey("token")) options.getString("token") else null
        orgId = if (options.hasKey("orgId")) options.getString("orgId") else null
        deviceInfo = if (options.hasKey("deviceInfo")) options.getMap("deviceInfo") else null
        baseUrl = if (options.hasKey("baseUrl")) options.getString("baseUrl") else ""

        sharedPrefsEditor.putString("auth_token", token ?: "")
        sharedPrefsEditor.putString("base_url", baseUrl ?: "")
        sharedPrefsEditor.putString("user_id", userId ?: "")
        sharedPrefsEditor.putString("org_id", orgId ?: "")

        val gson = Gson()
        // DeviceInfo is filled by position, so these six values must stay in its constructor's
        // order; without a deviceInfo map each one is ''.
        val deviceInfoJson = gson.toJson(DeviceInfo(
            deviceInfo?.getString("deviceName") ?: "",
            deviceInfo?.getString("systemVersion") ?: "" ,
            deviceInfo?.getString("systemType") ?: "",
            deviceInfo?.getString("modelNumber") ?: "",
            deviceInfo?.getString("uniqueId") ?: "",
            deviceInfo?.getString("appVersion") ?: "" ))
        sharedPrefsEditor.putString("device_info", deviceInfoJson)

        sharedPrefsEditor.apply()


        Log.e(TAG, "Configuration saved: deviceInfo=$deviceInfo")
        Log.e(TAG, "Configuration saved: AppUtility.deviceInfo=$deviceInfoJson")
        // The token is masked in the log: *** when set, null when absent.
        Log.e(TAG, "Configuration saved: AUTH_TOKEN=${if (token == null) null else "***"}, BASE_URL=$baseUrl, USER=$userId, ORG_ID=$orgId")

        val alarmManager =
            reactApplicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // On Android 12 and later, when exact alarms are not allowed, opens the system screen
        // where the user can grant them; FLAG_ACTIVITY_NEW_TASK is required to start an activity
        // from a non-activity context. This runs before the isStarted check, so each call opens it
        // again while the permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (!alarmManager.canScheduleExactAlarms())) {
            val intent = Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            reactApplicationContext.startActivity(intent)
        }


        // Checked only after preferences are saved, so a repeat call refreshes the stored token,
        // URL and device details without starting the service twice.
        if(isStarted)
        {
            Log.v(TAG, "startLocationManager() already started...:$isStarted")
            return
        }

        isStarted = true
        // A separate editor from the shared field, so this flag is applied on its own.
        sharedPrefs.edit().putBoolean("location_tracking_enabled", true).apply()
        val serviceIntent = Intent(reactApplicationContext, LocationTrackingService::class.java)
        serviceIntent.action = "start_location_service"

        // Start service based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For Android 8.0+ (API 26+), always use foreground service
            Log.e(TAG, "Starting location service in foreground mode")
            // Under Android's rules a service started this way must call startForeground within a
            // few seconds or the system stops the app.
            reactApplicationContext.startForegroundService(serviceIntent)
        } else {
            // For older Android versions
            Log.e(TAG, "Starting location service in background mode")
            reactApplicationContext.startService(serviceIntent)
        }
    }

    /**
     * Emits the same geolocationDidChange event as sendLocationUpdate but with no pings key, so
     * JavaScript handlers of that event must allow for it being absent.
     */
    public fun sendMessageOnly(message : String) {
        val jsonObject = JsonObject().apply {
            addProperty("message", message)
        }
        emitEvent("geolocationDidChange", DeviceStatusUtil.toWritableMap(jsonObject))
    }
    @ReactMethod
    private fun stopLocationService() {
        Log.e(TAG, "stopLocationService() called isStarted:$isStarted")
        // Resetting the guard and flag before signalling lets a following startLocationManager
        // call start the service again.
        isStarted = false
        sharedPrefs.edit().putBoolean("location_tracking_enabled", false).apply()
        val serviceIntent = Intent(reactApplicationContext, LocationTrackingService::class.java)
        serviceIntent.action = "stop_location_service"
        // startService delivers this intent, with its stop action, to the service's
        // onStartCommand; stopping is left to the service.
        reactApplicationContext.startService(serviceIntent)
        Log.e(TAG, "Location service stop signal sent")
    }
}
