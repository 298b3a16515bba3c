/*
 * Implements LocationDao against the RoomDatabase it is given. The insert adapter and the delete
 * statement are built once in the constructor and reused, while getAll prepares a fresh query on
 * each call. Each method first checks that it is not called inside a suspending transaction.
 * insert and deleteUpTo each run in their own transaction.
 */
package dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ellalio.locationHelperLib.database.LocationDataEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationDataEntity> __insertionAdapterOfLocationDataEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUpTo;

  public LocationDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationDataEntity = new EntityInsertionAdapter<LocationDataEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next key, while a
        // non-zero id is inserted as given. OR ABORT makes a duplicate id fail the statement with
        // a constraint exception.
        return "INSERT OR ABORT INTO `locations` (`id`,`accuracy`,`altitude`,`altitudeAccuracy`,`battery`,`connectionType`,`gps`,`heading`,`isOffline`,`ist`,`latitude`,`longitude`,`mocked`,`provider`,`speed`,`time`,`uniqueId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement, final LocationDataEntity entity) {
        // Parameters are bound by position and must follow the column list above, from 1 for id to
        // 17 for uniqueId.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getAccuracy());
        statement.bindDouble(3, entity.getAltitude());
        statement.bindDouble(4, entity.getAltitudeAccuracy());
        statement.bindLong(5, entity.getBattery());
        statement.bindString(6, entity.getConnectionType());
        // Booleans are stored as 1 or 0; getAll turns them back into booleans with != 0.
        statement.bindLong(7, entity.getGps() ? 1 : 0);
        statement.bindLong(8, entity.getHeading());
        statement.bindLong(9, entity.isOffline() ? 1 : 0);
        statement.bindString(10, entity.getIst());
        statement.bindDouble(11, entity.getLatitude());
        statement.bindDouble(12, entity.getLongitude());
        statement.bindLong(13, entity.getMocked() ? 1 : 0);
        statement.bindString(14, entity.getProvider());
        statement.bindLong(15, entity.getSpeed());
        statement.bindLong(16, entity.getTime());
        statement.bindString(17, entity.getUniqueId());
      }
    };
    this.__preparedStmtOfDeleteUpTo = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM locations WHERE id <= ?";
      }
    };
  }

  @Override
  public long insert(final LocationDataEntity location) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigned, or the given id when a non-zero one was set.
      final long _result = __insertionAdapterOfLocationDataEntity.insertAndReturnId(location);
      // Without this mark endTransaction rolls the insert back, which is what happens when the
      // insert throws.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LocationDataEntity> getAll() {
    // Taken from a shared pool with no bound arguments and returned to it in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM locations ORDER BY id", 0);
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal, so rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized to the row count; an empty table gives an empty list.
      final List<LocationDataEntity> _result = new ArrayList<LocationDataEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Columns are looked up by name, so their order in SELECT * does not matter; a missing
        // column throws IllegalArgumentException.
        _result.add(new LocationDataEntity(
            _cursor.getLong(_cursor.getColumnIndexOrThrow("id")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("accuracy")),
            _cursor.getDouble(_cursor.getColumnIndexOrThrow("altitude")),
            _cursor.getDouble(_cursor.getColumnIndexOrThrow("altitudeAccuracy")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("battery")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("connectionType")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("gps")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("heading")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("isOffline")) != 0,
            _cursor.getString(_cursor.getColumnIndexOrThrow("ist")),
            _cursor.getDouble(_cursor.getColumnIndexOrThrow("latitude")),
            _cursor.getDouble(_cursor.getColumnIndexOrThrow("longitude")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("mocked")) != 0,
            _cursor.getString(_cursor.getColumnIndexOrThrow("provider")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("speed")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("time")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("uniqueId"))));
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteUpTo(final long lastId) {
    __db.assertNotSuspendingTransaction();
    // The one shared DELETE statement is reused; acquire and release bracket each use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUpTo.acquire();
    _stmt.bindLong(1, lastId);
    try {
      // The transaction makes the delete all or nothing: either every matching row goes or none
      // does.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteUpTo.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
