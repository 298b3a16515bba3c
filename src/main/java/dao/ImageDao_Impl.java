/*
 * Implements ImageDao over the given RoomDatabase; with no queries declared, it only keeps the
 * database and reports that no converters are needed.
 */
package dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class ImageDao_Impl implements ImageDao {
    private final RoomDatabase database;

    public ImageDao_Impl(RoomDatabase database) {
        this.database = database;
    }

    // No type converters are used.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
