package unnamed

/**
 * The whole category row, shown as the first item above the history list.
 */
data class CategoryHistoryContainerItem(
    val items: List<CategoryHistoryItem>,
)
