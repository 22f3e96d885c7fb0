package unnamed

import android.content.Context
import androidx.annotation.StringRes
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.models.History

/**
 * Builds what the History screen shows: the category row and the rows of a page of entries.
 * Koin registers it with the application context.
 */
class HistoryItemBuilder(private val context: Context) {

    private class Category(@StringRes val title: Int, val endpoint: Endpoint?)

    /**
     * "All" first, then one chip per feature in the home screen's order. Expand and shorten share
     * one chip.
     */
    private val categories = listOf(
        Category(R.string.all, null),
        Category(R.string.essay, Endpoint.WRITING),
        Category(R.string.paraphrase, Endpoint.REPHRASE),
        Category(R.string.expand_shorten, Endpoint.EXPAND),
        Category(R.string.email, Endpoint.EMAIL),
    )

    /**
     * The category row with the chip at [position] selected; a position outside the row selects
     * "All".
     */
    fun build(position: Int): CategoryHistoryContainerItem {
        val selected = if (position in categories.indices) position else 0
        return CategoryHistoryContainerItem(
            items = categories.mapIndexed { index, category ->
                CategoryHistoryItem(
                    title = category.title,
                    isSelected = index == selected,
                    type = index,
                    name = category.endpoint,
                )
            }
        )
    }

    /**
     * One row per entry, in the order given. With [isSelectAll] every row starts selected.
     */
    fun build(
        histories: List<History>,
        isSelectable: Boolean,
        isSelectAll: Boolean,
    ): List<HistoryListItem> = histories.map { history ->
        val endpoint = history.endpoint
        HistoryItem(
            id = history.id,
            endpoint = endpoint,
            type = typeOf(endpoint),
            // The store keeps no date for an entry, so there is no time to show.
            time = "",
            question = history.paragraphInput.orEmpty(),
            answer = history.resultOutput.orEmpty(),
            isSelectable = isSelectable,
            isSelected = isSelectable && isSelectAll,
        )
    }

    @StringRes
    private fun typeOf(endpoint: Endpoint): Int = when (endpoint) {
        Endpoint.WRITING -> R.string.essay
        Endpoint.REPHRASE -> R.string.paraphrase
        Endpoint.EXPAND -> R.string.expand
        Endpoint.SHORTEN -> R.string.shorten
        Endpoint.EMAIL -> R.string.email
    }
}
