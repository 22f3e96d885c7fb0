/*
 * Room access to the histories table: insert, lookup and delete by id, and paged reads using LIMIT
 * and OFFSET ordered by id descending.
 */
package unnamed

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.solrilin.ai.writer.models.History

/**
 * Pages list the newest entries first.
 */
@Dao
interface HistoryDao {
    /**
     * Returns the row id that SQLite assigns to the new entry.
     */
    @Insert
    fun insert(history: History): Long

    @Query("SELECT * FROM histories WHERE id = :id")
    fun getById(id: Long): History

    @Query("DELETE FROM histories WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Room expands the list into the IN clause, so an empty list matches no row.
     */
    @Query("DELETE FROM histories WHERE id IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    /**
     * A null featureType lists every entry.
     */
    @Query("SELECT * FROM histories WHERE :featureType IS NULL OR action = :featureType ORDER BY id DESC LIMIT :limit OFFSET :start")
    fun getHistoriesByFeatureType(limit: Int, start: Int, featureType: String?): List<History>

    /**
     * Filters by a set of action values. start is the number of rows to skip, so page n of size
     * limit passes start = n × limit, e.g. page 2 of 20 skips 40.
     */
    @Query("SELECT * FROM histories WHERE action IN (:featureTypes) ORDER BY id DESC LIMIT :limit OFFSET :start")
    fun getHistoriesByFeatureTypes(limit: Int, start: Int, featureTypes: List<String>): List<History>
}
