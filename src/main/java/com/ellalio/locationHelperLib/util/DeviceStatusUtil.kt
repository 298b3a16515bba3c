/*
 * Answers the status checks the modules report. Each function reads one permission, system
 * setting, power, battery or network value from the given Context on demand and keeps no state.
 * toWritableMap and toWritableArray call each other recursively to copy a Gson tree of any depth
 * into React Native maps and arrays.
 */
package com.ellalio.locationHelperLib.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/**
 * Reads the device's permissions, settings, battery and network state, and turns JSON into the
 * maps that React Native sends to JS.
 */
object DeviceStatusUtil {

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True when either fine or coarse location is granted, so approximate-only access also counts.
     */
    fun isLocationPermissionGranted(context: Context) =
        isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) || isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    // Before API 29 the foreground grant covers the background too.
    fun isBackgroundLocationPermissionGranted(context: Context) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else isLocationPermissionGranted(context)

    /**
     * From API 33 notifications need a runtime permission; before that there is none, so the app's
     * notification switch is read instead.
     */
    fun isNotificationPermissionGranted(context: Context) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) isGranted(context, Manifest.permission.POST_NOTIFICATIONS)
        else NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isPowerSavingMode(context: Context) =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode

    /**
     * LocationManagerCompat reads the device-wide location switch across API levels.
     */
    fun isLocationEnabled(context: Context) =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /**
     * A missing setting reads as the default 0, so it counts as disabled.
     */
    fun isAutomaticTimeEnabled(context: Context) =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME, 0) == 1

    fun isAutoTimeZoneEnabled(context: Context) =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME_ZONE, 0) == 1

    // Before API 30 there is no auto-revoke; from 30 on, a whitelisted app is exempt from it.
    fun isAutoRevokeDisabled(context: Context) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R || context.packageManager.isAutoRevokeWhitelisted

    /** The active connection's type: "wifi", "cellular", "ethernet", "other", or "none" when offline. */
    @Suppress("DEPRECATION")
    fun getNetworkInfo(context: Context): String {
        // Null when there is no active network.
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        return when {
            // A network that exists but is not connected, such as one still connecting, also
            // counts as "none".
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            info.type == ConnectivityManager.TYPE_MOBILE -> "cellular"
            info.type == ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "other"
        }
    }

    /**
     * The remaining charge as a percentage of full capacity.
     */
    fun getBatteryLevel(context: Context) =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    /** JSON nulls are left out. */
    fun toWritableMap(json: JsonObject): WritableMap {
        val map = Arguments.createMap()
        // A JSON null matches none of the branches below, which is how its key gets skipped.
        for ((key, value) in json.entrySet()) {
            when {
                // Nested objects and arrays recurse, so the result mirrors the tree at any depth.
                value.isJsonObject -> map.putMap(key, toWritableMap(value.asJsonObject))
                value.isJsonArray -> map.putArray(key, toWritableArray(value.asJsonArray))
                value.isJsonPrimitive -> {
                    val primitive: JsonPrimitive = value.asJsonPrimitive
                    when {
                        // Booleans are tested first. Every other number becomes a double, because
                        // JS has one number type: 42 is stored as 42.0, and a long above 2^53
                        // loses precision, so 9007199254740993 becomes 9007199254740992.
                        primitive.isBoolean -> map.putBoolean(key, primitive.asBoolean)
                        primitive.isNumber -> map.putDouble(key, primitive.asDouble)
                        else -> map.putString(key, primitive.asString)
                    }
                }
            }
        }
        return map
    }

    private fun toWritableArray(json: JsonArray): WritableArray {
        val array = Arguments.createArray()
        // Nulls inside an array are dropped too, so later elements shift down: [1, null, 2]
        // becomes [1.0, 2.0].
        for (value in json) {
            when {
                value.isJsonObject -> array.pushMap(toWritableMap(value.asJsonObject))
                value.isJsonArray -> array.pushArray(toWritableArray(value.asJsonArray))
                value.isJsonPrimitive -> {
                    val primitive: JsonPrimitive = value.asJsonPrimitive
                    when {
                        primitive.isBoolean -> array.pushBoolean(primitive.asBoolean)
                        primitive.isNumber -> array.pushDouble(primitive.asDouble)
                        else -> array.pushString(primitive.asString)
                    }
                }
            }
        }
        return array
    }
}
