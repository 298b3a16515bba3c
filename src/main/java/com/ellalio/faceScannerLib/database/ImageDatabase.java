/*
 * Room database holding the `image_data` table, reached through a lazily created process-wide
 * instance from `getInstance`.
 */
package com.ellalio.faceScannerLib.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import dao.ImageDao;

public abstract class ImageDatabase extends RoomDatabase {

    public static ImageDatabase instance;

    abstract ImageDao getImageDao();

    public static ImageDatabase getInstance(Context context) {
        if (instance == null) {
            // Built once on the first call. `fallbackToDestructiveMigration` makes Room drop and
            // recreate the tables, losing stored rows, when the schema version changes without a
            // matching migration.
            instance = Room.databaseBuilder(context, ImageDatabase.class, "image_data").fallbackToDestructiveMigration().build();
        }
        return instance;
    }

}
