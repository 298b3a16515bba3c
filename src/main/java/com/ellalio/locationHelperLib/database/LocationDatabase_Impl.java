package com.ellalio.locationHelperLib.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import dao.LocationDao;
import dao.LocationDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p1.g_2;
import p1.t_2;

import t1.i_2;
import t1.j_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDatabase_Impl extends LocationDatabase {
  private volatile LocationDao _locationDao;

  @Override
  @NonNull
  protected j_2 h(@NonNull final g_2 config) {
    // The identity hash passed after the callback must equal the value written into
    // room_master_table, or the stored and expected hashes differ.
    final t_2 _openHelper = new t_2(config, new t_2.b_2(2) {
      // Creates the schema and stores the identity hash
      @Override
      public void a(@NonNull final i_2 db) {
        // Every column is NOT NULL and matches an entry in the expected-column map, so a change
        // here needs the same change in that map.
        db.v("CREATE TABLE IF NOT EXISTS `locations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accuracy` INTEGER NOT NULL, `altitude` REAL NOT NULL, `altitudeAccuracy` REAL NOT NULL, `battery` INTEGER NOT NULL, `connectionType` TEXT NOT NULL, `gps` INTEGER NOT NULL, `heading` INTEGER NOT NULL, `isOffline` INTEGER NOT NULL, `ist` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `mocked` INTEGER NOT NULL, `provider` TEXT NOT NULL, `speed` INTEGER NOT NULL, `time` INTEGER NOT NULL, `uniqueId` TEXT NOT NULL)");
        db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 keeps a single row; INSERT OR REPLACE overwrites it on a rerun instead
        // of adding a duplicate.
        db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ec74a9d48140f50cc00211b292357f1')");
      }

      // Drops the schema and notifies the registered callbacks
      @Override
      public void b(@NonNull final i_2 db) {
        db.v("DROP TABLE IF EXISTS `locations`");
        // A null list means no callbacks are registered, and the drop still happens.
        if (LocationDatabase_Impl.this.l != null) {
          for (int _i = 0, _size = LocationDatabase_Impl.this.l.size(); _i < _size; _i++) {
            LocationDatabase_Impl.this.l.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(@NonNull final i_2 db) {
        if (LocationDatabase_Impl.this.l != null) {
          for (int _i = 0, _size = LocationDatabase_Impl.this.l.size(); _i < _size; _i++) {
            LocationDatabase_Impl.this.l.get(_i).a(db);
          }
        }
      }

      // Keeps the opened database and notifies the registered callbacks
      @Override
      public void d(@NonNull final i_2 db) {
        // The field is assigned before w(db) and the callbacks run.
        LocationDatabase_Impl.this.e = db;
        LocationDatabase_Impl.this.w(db);
        if (LocationDatabase_Impl.this.l != null) {
          for (int _i = 0, _size = LocationDatabase_Impl.this.l.size(); _i < _size; _i++) {
            LocationDatabase_Impl.this.l.get(_i).c(db);
          }
        }
      }

      @Override
      public void f(@NonNull final i_2 db) {
        r1.b_2.a(db);
      }

      @Override
      public void e(@NonNull final i_2 db) {
      }

      // Compares the existing table with the expected schema
      @Override
      @NonNull
      public t_2.c_2 g(
          @NonNull final i_2 db) {
        // The capacity 17 matches the 17 columns in the CREATE statement. Each entry must mirror
        // that column's name, type and NOT NULL flag, or the check below fails.
        final HashMap<String, r1.e_2.a_2> _columnsLocations = new HashMap<String, r1.e_2.a_2>(17);
        // Only id carries 1 in the fourth argument, matching its PRIMARY KEY in the CREATE
        // statement; every other column carries 0.
        _columnsLocations.put("id", new r1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsLocations.put("accuracy", new r1.e_2.a_2("accuracy", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("altitude", new r1.e_2.a_2("altitude", "REAL", true, 0, null, 1));
        _columnsLocations.put("altitudeAccuracy", new r1.e_2.a_2("altitudeAccuracy", "REAL", true, 0, null, 1));
        _columnsLocations.put("battery", new r1.e_2.a_2("battery", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("connectionType", new r1.e_2.a_2("connectionType", "TEXT", true, 0, null, 1));
        _columnsLocations.put("gps", new r1.e_2.a_2("gps", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("heading", new r1.e_2.a_2("heading", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("isOffline", new r1.e_2.a_2("isOffline", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("ist", new r1.e_2.a_2("ist", "TEXT", true, 0, null, 1));
        _columnsLocations.put("latitude", new r1.e_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsLocations.put("longitude", new r1.e_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsLocations.put("mocked", new r1.e_2.a_2("mocked", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("provider", new r1.e_2.a_2("provider", "TEXT", true, 0, null, 1));
        _columnsLocations.put("speed", new r1.e_2.a_2("speed", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("time", new r1.e_2.a_2("time", "INTEGER", true, 0, null, 1));
        _columnsLocations.put("uniqueId", new r1.e_2.a_2("uniqueId", "TEXT", true, 0, null, 1));
        // Both sets are empty because the table declares no foreign keys or indices. Adding either
        // in SQL needs a matching entry here.
        final HashSet<r1.e_2.c_2> _foreignKeysLocations = new HashSet<r1.e_2.c_2>(0);
        final HashSet<r1.e_2.e_3> _indicesLocations = new HashSet<r1.e_2.e_3>(0);
        final r1.e_2 _infoLocations = new r1.e_2("locations", _columnsLocations, _foreignKeysLocations, _indicesLocations);
        final r1.e_2 _existingLocations = r1.e_2.a(db, "locations");
        // A mismatch returns false with both the expected and the found description, so the
        // message shows which column differs.
        if (!_infoLocations.equals(_existingLocations)) {
          return new t_2.c_2(false, "locations(com.ellalio.locationHelperLib.data.Ping).\n"
                  + " Expected:\n" + _infoLocations + "\n"
                  + " Found:\n" + _existingLocations);
        }
        return new t_2.c_2(true, null);
      }
    },
    "5ec74a9d48140f50cc00211b292357f1", "39ca7ef8212b628d4f5348b9dc66802d");
    final j_2.b_2 _sqliteBuilder = j_2.b_2.a(config.context)
        .d(config.name)
        .c(_openHelper)
        .b();
    final j_2 _helper = config.sqliteOpenHelperFactory.a(_sqliteBuilder);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the locations table is tracked; there are no shadow tables or views to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "locations");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // LocationDao is keyed to whatever LocationDao_Impl.getDependencies() returns.
    _typeConvertersMap.put(LocationDao.class, LocationDao_Impl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends q1.a_2>> p() {
    // Returns a new empty set on every call, so no auto-migration specs are declared.
    final HashSet<Class<? extends q1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends q1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<q1.b_2> j(
      @NonNull final Map<Class<? extends q1.a_2>, q1.a_2> autoMigrationSpecs) {
    // Returns a new empty list, so no automatic migrations run.
    final List<q1.b_2> _autoMigrations = new ArrayList<q1.b_2>();
    return _autoMigrations;
  }

  @Override
  public LocationDao getLocationDao() {
    // Double-checked locking: the volatile field lets this unlocked read see a fully built
    // instance. The second check inside the lock ensures only one LocationDao_Impl is ever
    // created.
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
