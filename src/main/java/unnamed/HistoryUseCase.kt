package unnamed

import com.solrilin.ai.writer.models.History
import com.solrilin.ai.writer.models.ResponseResource
import com.solrilin.ai.writer.services.AiWriterRepository
import kotlinx.coroutines.flow.Flow

/**
 * The history jobs of the screens, each handed to the repository.
 */
class HistoryUseCase(private val repository: AiWriterRepository) {
    /**
     * Null when no entry has that id, or when the read fails (the failure is logged).
     */
    fun loadHistory(id: Long): History? =
        runCatching { repository.getHistoryById(id) }.onFailure { Logger2.log("loadHistory $it") }.getOrNull()

    fun insertHistory(history: History): Flow<Long> = repository.insertFlow(history)

    fun getHistories(start: Int, limit: Int, featureType: String?): List<History> =
        repository.getHistories(start, limit, featureType)

    fun deleteByIds(ids: List<Long>): Flow<ResponseResource<Boolean>> = repository.deleteByIds(ids)
}
