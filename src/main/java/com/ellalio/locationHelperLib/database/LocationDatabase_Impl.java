/*
 * Supplies the Room implementation of LocationDatabase: it builds the SQLite open helper that
 * creates, checks and drops the one `locations` table, and hands out a single shared
 * LocationDao_Impl. createOpenHelper wraps a RoomOpenHelper delegate whose callbacks run as the
 * database is created, opened or migrated, and each callback is forwarded to the entries in
 * mCallbacks. onOpen keeps the open database and starts change tracking, and the tracker built in
 * createInvalidationTracker watches only `locations`. clearAllTables deletes every row inside a
 * transaction, off the main thread.
 */
package com.ellalio.locationHelperLib.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.LocationDao;
import dao.LocationDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDatabase_Impl extends LocationDatabase {
  // Cached DAO instance. It is volatile so that the unlocked read in getLocationDao sees an
  // instance fully built by another thread.
  private volatile LocationDao _locationDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 2 given to the delegate is the schema version. The two hash strings passed after the
    // delegate are what Room compares against room_master_table to detect a schema change.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      // Creates the schema and stores the identity hash
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column names, types and NOT NULL flags here must match the expected TableInfo in
        // onValidateSchema exactly, or validation fails on open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accuracy` INTEGER NOT NULL, `altitude` REAL NOT NULL, `altitudeAccuracy` REAL NOT NULL, `battery` INTEGER NOT NULL, `connectionType` TEXT NOT NULL, `gps` INTEGER NOT NULL, `heading` INTEGER NOT NULL, `isOffline` INTEGER NOT NULL, `ist` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `mocked` INTEGER NOT NULL, `provider` TEXT NOT NULL, `speed` INTEGER NOT NULL, `time` INTEGER NOT NULL, `uniqueId` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single fixed-key row, so running this again overwrites the
        // stored hash instead of adding another row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ec74a9d48140f50cc00211b292357f1')");
      }

      // Drops the schema and notifies the registered callbacks
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Used for destructive migration. Callbacks are told through onDestructiveMigration only
        // after the table is gone.
        db.execSQL("DROP TABLE IF EXISTS `locations`");
        if (LocationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocationDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // RoomOpenHelper runs createAllTables before this hook, so callbacks see an existing
        // schema.
        if (LocationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocationDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Keeps the opened database and notifies the registered callbacks
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The field is assigned before internalInitInvalidationTracker(db) and the callbacks run.
        LocationDatabase_Impl.this.mDatabase = db;
        LocationDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (LocationDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocationDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocationDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers before a migration alters tables. This schema
        // declares none.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares the existing table with the expected schema
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected schema: 17 columns, all NOT NULL and none with a default. `id` is the only
        // primary-key column (position 1), and every other column has 0.
        final HashMap<String, TableInfo.Column> _columnsLocations = new HashMap<String, TableInfo.Column>(17);
        _columnsLocations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLocations.put("accuracy", new TableInfo.Column("accuracy", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("altitude", new TableInfo.Column("altitude", "REAL", true, 0, null, 1));
        _columnsLocations.put("altitudeAccuracy", new TableInfo.Column("altitudeAccuracy", "REAL", true, 0, null, 1));
        _columnsLocations.put("battery", new TableInfo.Column("battery", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("connectionType", new TableInfo.Column("connectionType", "TEXT", true, 0, null, 1));
        _columnsLocations.put("gps", new TableInfo.Column("gps", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("heading", new TableInfo.Column("heading", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("isOffline", new TableInfo.Column("isOffline", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("ist", new TableInfo.Column("ist", "TEXT", true, 0, null, 1));
        _columnsLocations.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsLocations.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsLocations.put("mocked", new TableInfo.Column("mocked", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("provider", new TableInfo.Column("provider", "TEXT", true, 0, null, 1));
        _columnsLocations.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocations = new TableInfo("locations", _columnsLocations, _foreignKeysLocations, _indicesLocations);
        // Reads the live definition of `locations` from the opened database so it can be compared
        // field by field.
        final TableInfo _existingLocations = TableInfo.read(db, "locations");
        // Any difference in the column set, a type, nullability, primary-key position, foreign
        // keys or indices fails the check. For example, an extra column added by hand makes equals
        // return false.
        if (!_infoLocations.equals(_existingLocations)) {
          // Returning invalid makes Room refuse the database. The message prints both the expected
          // and the found table definitions for diagnosis.
          return new RoomOpenHelper.ValidationResult(false, "locations(com.ellalio.locationHelperLib.data.Ping).\n"
                  + " Expected:\n" + _infoLocations + "\n"
                  + " Found:\n" + _existingLocations);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    },
    "5ec74a9d48140f50cc00211b292357f1", "39ca7ef8212b628d4f5348b9dc66802d");
    // The name comes from the configuration. For SupportSQLiteOpenHelper, a null name gives an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openHelper)
        .build();
    // The factory comes from the configuration, so the caller chooses the SQLite implementation
    // behind the helper.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteBuilder);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is opened through the base class so that the invalidation tracker records
      // the delete and observers of `locations` are notified when it ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `locations`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if the DELETE throws; without setTransactionSuccessful the deletion is rolled
      // back.
      super.endTransaction();
    }
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Neither map has entries: there are no FTS shadow tables and no views, so the tracker watches
    // only the `locations` table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "locations");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the type converters that the DAO depends on, keyed by the DAO interface.
    _typeConvertersMap.put(LocationDao.class, LocationDao_Impl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migrations are declared. The same holds for the list returned by
    // getAutoMigrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public LocationDao getLocationDao() {
    // Double-checked locking: the fast path takes no lock. The second null check inside the lock
    // stops two racing threads from each creating a DAO.
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }
}
