/*
 * Runs location tracking as a foreground service driven by two intent actions, one to start and
 * one to stop. Fixes arrive about every ten seconds on a private HandlerThread. There onLocation
 * adds battery, network, GPS and device details to each fix and inserts it through LocationDao. If
 * an AndroidLocationManager instance is alive, it then reads every pending row, sends them to it
 * and deletes them up to the last id sent. The table thus works as a queue that holds fixes until
 * a module exists. onCreate builds the client and the worker thread that both actions rely on.
 */
package com.ellalio.locationHelperLib.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.ellalio.locationHelperLib.database.LocationDataEntity
import com.ellalio.locationHelperLib.database.LocationDatabase
import com.ellalio.locationHelperLib.model.DeviceInfo
import com.ellalio.locationHelperLib.nativepacage.AndroidLocationManager
import com.ellalio.locationHelperLib.util.DeviceStatusUtil
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Foreground service that stores every location fix in LocationDatabase and hands the stored
 * fixes to the live AndroidLocationManager, which sends them to JS. While no module is alive
 * they wait in the database.
 */
class LocationTrackingService : Service() {
    private val TAG = "fatTag" + LocationTrackingService::class.java.simpleName
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var worker: HandlerThread
    /**
     * Kept in one field so removeLocationUpdates receives the same listener object that was
     * registered; a fresh lambda there would not match it.
     */
    private val listener = LocationListener { location -> onLocation(location) }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Its looper receives every location callback, which keeps the database work in onLocation
        // off the main thread.
        worker = HandlerThread("location_tracking").apply { start() }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action does nothing, and the service keeps whatever state it
        // already had.
        when (intent?.action) {
            "start_location_service" -> startTracking()
            "stop_location_service" -> stopTracking()
        }
        // START_NOT_STICKY: if the system kills the service, it is not restarted until the next
        // start intent arrives.
        return START_NOT_STICKY
    }

    private fun startTracking() {
        // Notification channels exist only from API 26; on every start the channel with this id is
        // created again, and an existing one is kept rather than duplicated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Location tracking", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Location tracking")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .build()
        // The location service type is passed from API 29, where it exists; on older versions 0 is
        // passed.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0)
        try {
            val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVAL_MILLIS).build()
            fusedLocationClient.requestLocationUpdates(request, listener, worker.looper)
        } catch (e: SecurityException) {
            Log.e(TAG, "Location permission not granted", e)
        }
        // JS is told only when a module instance is alive; otherwise nothing is sent.
        AndroidLocationManager.instance?.sendMessageOnly("Location tracking started")
    }

    private fun stopTracking() {
        // Updates are removed before the service stops, so no new fix is delivered during
        // shutdown; onDestroy repeats the removal.
        fusedLocationClient.removeLocationUpdates(listener)
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        stopSelf()
        AndroidLocationManager.instance?.sendMessageOnly("Location tracking stopped")
    }

    override fun onDestroy() {
        fusedLocationClient.removeLocationUpdates(listener)
        // quitSafely lets messages already due on the worker, such as a fix being delivered,
        // finish before the thread ends.
        worker.quitSafely()
        super.onDestroy()
    }

    /** Runs on the worker thread, as Room refuses the main thread. */
    private fun onLocation(location: Location) {
        // When device_info was never saved the string is null, Gson returns null, and uniqueId
        // falls back to an empty string.
        val deviceInfo = Gson().fromJson(
            getSharedPreferences("location_prefs", Context.MODE_PRIVATE).getString("device_info", null),
            DeviceInfo::class.java)
        // Used twice below: as the connectionType column and, compared with "none", as the
        // isOffline flag.
        val connectionType = DeviceStatusUtil.getNetworkInfo(this)
        @Suppress("DEPRECATION")
        val mocked = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else location.isFromMockProvider
        // 0.0 when the fix carries no vertical accuracy or the API is below 26.
        val altitudeAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy())
            location.verticalAccuracyMeters.toDouble() else 0.0
        val dao = LocationDatabase.getDatabase(this).getLocationDao()
        // An id of 0 lets the database assign the next key. Float readings are truncated: accuracy
        // 12.7 m stores 12, speed 3.9 m/s stores 3 and bearing 359.6 stores 359.
        dao.insert(LocationDataEntity(
            0,
            location.accuracy.toInt(),
            location.altitude,
            altitudeAccuracy,
            DeviceStatusUtil.getBatteryLevel(this),
            connectionType,
            (getSystemService(LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER),
            location.bearing.toInt(),
            connectionType == "none",
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(location.time)),
            location.latitude,
            location.longitude,
            mocked,
            location.provider ?: "",
            location.speed.toInt(),
            location.time,
            deviceInfo?.uniqueId ?: ""))
        // With no live module the new row stays in the table and goes out with a later fix.
        val module = AndroidLocationManager.instance ?: return
        // Reads every pending row in id order, including rows left by earlier fixes; onLocation
        // runs only on the single worker thread, so this service inserts nothing between this read
        // and the delete.
        val pings = dao.getAll()
        module.sendLocationUpdate("Location updated", pings)
        // Deletes through the highest id just sent: with rows 5, 6 and 7 pending, all three go to
        // JS and ids up to 7 are removed. Deleting after the send means a send that throws leaves
        // the rows in place.
        dao.deleteUpTo(pings.last().id)
    }

    companion object {
        private const val CHANNEL_ID = "location_tracking"
        private const val NOTIFICATION_ID = 7001
        /**
         * The requested interval: one fix about every ten seconds.
         */
        private const val INTERVAL_MILLIS = 10_000L
    }
}
