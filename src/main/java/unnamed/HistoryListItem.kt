package unnamed

/**
 * A row of the history list: a past result ([HistoryItem]) or the empty-state row
 * ([EmptyHistoryItem]).
 */
interface HistoryListItem
