/*
 * Uses the locations table as a queue: insert appends a fix, getAll reads the backlog by ascending
 * id, and deleteUpTo removes what was sent.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.ellalio.locationHelperLib.database.LocationDataEntity;

import java.util.List;

/**
 * The stored location fixes, oldest first.
 */
@Dao
public interface LocationDao {
    @Insert
    long insert(LocationDataEntity location);

    @Query("SELECT * FROM locations ORDER BY id")
    List<LocationDataEntity> getAll();

    @Query("DELETE FROM locations WHERE id <= :lastId")
    void deleteUpTo(long lastId);
}
