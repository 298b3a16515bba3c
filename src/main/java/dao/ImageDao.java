package dao;

import androidx.room.Dao;

/**
 * Data access for the image_data table of ImageDatabase; nothing queries it yet.
 */
@Dao
public interface ImageDao {
}
