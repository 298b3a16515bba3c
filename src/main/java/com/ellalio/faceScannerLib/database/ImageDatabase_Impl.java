/*
 * Concrete Room database for schema version 1 with the single table `image_data`.
 * `createOpenHelper` supplies a delegate that creates, drops and validates that table and forwards
 * the create, open and destructive-migration events to registered callbacks. The DAO is built
 * lazily under a lock, `clearAllTables` deletes all rows inside a transaction, and the
 * invalidation tracker observes only `image_data`.
 */
package com.ellalio.faceScannerLib.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.ImageDao;
import dao.ImageDao_Impl;

public final class ImageDatabase_Impl extends ImageDatabase {
    /**
     * Volatile so the unlocked read in `getImageDao` sees a fully constructed DAO published by
     * another thread.
     */
    private volatile ImageDao imageDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate reports version 1. When a stored database has a different version, Room
        // migrates it or, with the destructive fallback set in `ImageDatabase`, recreates it.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `image_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userID` TEXT, `image` TEXT, `time` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 of `room_master_table` records the schema identity hash. The same hash is
                // passed to the helper below, and Room compares the two on open to detect a
                // changed schema.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd847eddc3ac260bbd21dc76beadd0baf')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `image_data`");
                // Callbacks are told only after the table is dropped, so their
                // `onDestructiveMigration` sees the empty schema.
                if (ImageDatabase_Impl.this.mCallbacks != null) {
                    int size = ImageDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ImageDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (ImageDatabase_Impl.this.mCallbacks != null) {
                    int size = ImageDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ImageDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database handle and the invalidation tracker are set up before user
                // callbacks run, so an `onOpen` callback can already query and be observed.
                ImageDatabase_Impl.this.mDatabase = db;
                ImageDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (ImageDatabase_Impl.this.mCallbacks != null) {
                    int size = ImageDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ImageDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Room drops full-text-search sync triggers before any migration so they cannot
                // fire against changing tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                HashMap<String, TableInfo.Column> columns = new HashMap<>(4);
                // Only `id` is NOT NULL and is primary-key column 1. The three TEXT columns are
                // nullable, and position 0 marks them as outside the key.
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("userID", new TableInfo.Column("userID", "TEXT", false, 0, null, 1));
                columns.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
                columns.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
                HashSet<TableInfo.Index> indices = new HashSet<>(0);
                TableInfo expected = new TableInfo("image_data", columns, foreignKeys, indices);
                TableInfo existing = TableInfo.read(db, "image_data");
                // Any difference in columns, types, nullability, keys or indices fails validation,
                // and the message carries both the expected and the found table descriptions.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "image_data(com.ellalio.faceScannerLib.database.ImageData).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d847eddc3ac260bbd21dc76beadd0baf", "b25874d56642c00d77f630d652f10ea8");
        // The helper uses the factory and database name from the configuration, with the delegate
        // above as its open callback.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    ImageDao getImageDao() {
        ImageDao dao;
        // Fast path: once the DAO exists, no lock is taken.
        if (this.imageDao != null) {
            return this.imageDao;
        }
        synchronized (this) {
            if (this.imageDao == null) {
                this.imageDao = new ImageDao_Impl(this);
            }
            dao = this.imageDao;
        }
        return dao;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, so it is committed only if
            // `setTransactionSuccessful` is reached. Otherwise `endTransaction` rolls it back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `image_data`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are registered, so only writes to `image_data` notify
        // observers.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "image_data");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No automatic migrations exist for this schema.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> typeConverters = new HashMap<>();
        typeConverters.put(ImageDao.class, ImageDao_Impl.getRequiredConverters());
        return typeConverters;
    }
}
