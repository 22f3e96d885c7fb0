package unnamed

import androidx.annotation.StringRes
import com.solrilin.ai.writer.models.Endpoint

/**
 * One past result in the history list. [isSelectable] and [isSelected] are changed in place by the
 * adapter; equality includes them, so the paging diff sees a selection change as new content.
 */
data class HistoryItem(
    val id: Long,
    val endpoint: Endpoint,
    /** The label of the feature that made the entry. */
    @StringRes val type: Int,
    val time: String,
    val question: String,
    val answer: String,
    var isSelectable: Boolean = false,
    var isSelected: Boolean = false,
) : HistoryListItem
