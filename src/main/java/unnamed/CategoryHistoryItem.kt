package unnamed

import androidx.annotation.StringRes
import com.solrilin.ai.writer.models.Endpoint

/**
 * One chip of the history category row.
 *
 * [type] is the chip's position in the row (what `HistoryItemBuilder.build(position)` takes back),
 * [name] the feature whose entries it lists, null for "All". Expand and shorten share one chip
 * ([Endpoint.EXPAND]), whose list holds the entries of both.
 */
data class CategoryHistoryItem(
    @StringRes val title: Int,
    val isSelected: Boolean,
    val type: Int,
    val name: Endpoint?,
)
