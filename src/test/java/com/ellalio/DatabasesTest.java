/*
 * Opens the two app databases under Robolectric. The first test checks that ImageDatabase creates
 * its image_data table. The second writes a version-1 locations file by hand and checks that
 * LocationDatabase opens it after migration with its row intact. Each test first clears the
 * class's cached singleton by reflection, so the getter builds a fresh database for this test's
 * application instead of reusing an earlier one.
 */
package com.ellalio;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellalio.faceScannerLib.database.ImageDatabase;
import com.ellalio.locationHelperLib.database.LocationDataEntity;
import com.ellalio.locationHelperLib.database.LocationDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabasesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imageDatabaseCreatesItsTable() {
        ReflectionHelpers.setStaticField(ImageDatabase.class, "instance", null);
        // getWritableDatabase forces the file to open, which is the point where the schema gets
        // created.
        try (Cursor cursor = ImageDatabase.getInstance(app).getOpenHelper().getWritableDatabase()
                .query("SELECT name FROM sqlite_master WHERE name = 'image_data'")) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void locationDatabaseMigratesAVersionOneFileAndKeepsItsRows() throws Exception {
        File file = app.getDatabasePath("location_database");
        // getDatabasePath only names the file, and openOrCreateDatabase fails if the folder does
        // not exist yet.
        file.getParentFile().mkdirs();
        try (SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            // The version-1 schema has no uniqueId column, and the checks below expect the
            // migrated row to read it back as an empty string.
            v1.execSQL("CREATE TABLE `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accuracy` INTEGER NOT NULL, `altitude` REAL NOT NULL, `altitudeAccuracy` REAL NOT NULL, `battery` INTEGER NOT NULL, `connectionType` TEXT NOT NULL, `gps` INTEGER NOT NULL, `heading` INTEGER NOT NULL, `isOffline` INTEGER NOT NULL, `ist` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `mocked` INTEGER NOT NULL, `provider` TEXT NOT NULL, `speed` INTEGER NOT NULL, `time` INTEGER NOT NULL)");
            v1.execSQL("INSERT INTO locations VALUES (1, 5, 12.5, 0, 80, 'wifi', 1, 90, 0, '2024-01-01 10:00:00', 52.5, 13.4, 0, 'gps', 3, 1704103200000)");
            // Marking the file as version 1 makes the later open take the migration path instead
            // of creating a new schema.
            v1.setVersion(1);
        }
        ReflectionHelpers.setStaticField(LocationDatabase.class, "INSTANCE", null);
        // The query runs on a separate worker thread, and get() blocks until the rows come back.
        List<LocationDataEntity> rows = Executors.newSingleThreadExecutor().submit(
                () -> LocationDatabase.Companion.getDatabase(app).getLocationDao().getAll()).get();
        assertEquals(1, rows.size());
        assertEquals("", rows.get(0).getUniqueId());
        assertEquals("wifi", rows.get(0).getConnectionType());
        assertEquals(1704103200000L, rows.get(0).getTime());
    }
}
