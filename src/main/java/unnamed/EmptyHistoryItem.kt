package unnamed

/**
 * The row shown in place of the list when the chosen category has no entries.
 */
class EmptyHistoryItem : HistoryListItem {
    override fun equals(other: Any?): Boolean = other is EmptyHistoryItem

    override fun hashCode(): Int = EmptyHistoryItem::class.hashCode()
}
