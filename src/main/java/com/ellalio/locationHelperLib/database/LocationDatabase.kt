/*
 * Provides one process-wide Room database, named location_database, that holds LocationDataEntity
 * rows in schema version 2. getDatabase builds it lazily and registers the 1→2 migration, so an
 * existing version 1 file is upgraded in place.
 */
package com.ellalio.locationHelperLib.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import dao.LocationDao

@Database(entities = [LocationDataEntity::class], version = 2, exportSchema = false)
abstract class LocationDatabase : RoomDatabase() {

    abstract fun getLocationDao(): LocationDao

    companion object {
        @Volatile
        private var INSTANCE: LocationDatabase? = null

        /**
         * Adds uniqueId as a non-null text column; the '' default lets rows already in a version 1
         * table satisfy NOT NULL.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE locations ADD COLUMN uniqueId TEXT DEFAULT '' NOT NULL")
            }
        }

        fun getDatabase(context: Context): LocationDatabase {
            // Double-checked locking: the unlocked read serves the common case, and the second
            // read inside synchronized stops two threads from each building an instance. @Volatile
            // makes the published instance visible to every thread.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    LocationDatabase::class.java,
                    "location_database"
                )
                    .addMigrations(MIGRATION_1_2)
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
