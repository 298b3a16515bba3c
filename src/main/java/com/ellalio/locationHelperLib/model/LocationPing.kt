package com.ellalio.locationHelperLib.model

import com.ellalio.locationHelperLib.database.LocationDataEntity

/**
 * A stored fix as it is handed to JS: one row of the locations table.
 */
typealias LocationPing = LocationDataEntity
