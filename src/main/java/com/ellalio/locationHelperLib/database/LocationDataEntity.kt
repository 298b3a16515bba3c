package com.ellalio.locationHelperLib.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One location fix with the device state when it was taken; a row of the locations table.
 */
@Entity(tableName = "locations")
data class LocationDataEntity(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val accuracy: Int,
    val altitude: Double,
    val altitudeAccuracy: Double,
    val battery: Int,
    val connectionType: String,
    val gps: Boolean,
    val heading: Int,
    val isOffline: Boolean,
    val ist: String,
    val latitude: Double,
    val longitude: Double,
    val mocked: Boolean,
    val provider: String,
    val speed: Int,
    val time: Long,
    val uniqueId: String
)
