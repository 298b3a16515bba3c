package com.ellalio.locationHelperLib.model

/**
 * The device description that startLocationManager saves as JSON under "device_info".
 */
data class DeviceInfo(
    val deviceName: String,
    val systemVersion: String,
    val systemType: String,
    val modelNumber: String,
    val uniqueId: String,
    val appVersion: String
)
