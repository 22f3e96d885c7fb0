package com.solrilin.ai.writer.ui.history

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.solrilin.ai.writer.models.Endpoint
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.EmptyHistoryItem
import unnamed.HistoryItemBuilder
import unnamed.HistoryListItem
import unnamed.HistoryUseCase

/**
 * Pages of history, newest first. Keys are row offsets, not page numbers: a page loaded from key
 * K holds the rows from K on, so pages of different sizes (the first load, a refresh) neither skip
 * nor repeat rows. A prepend key is the offset its page ends at.
 */
class HistoryActionPagingSource(
    private val historyUseCase: HistoryUseCase,
    private val itemBuilder: HistoryItemBuilder,
    private val featureType: Endpoint? = null,
    private val isSelectable: AtomicBoolean = AtomicBoolean(false),
    private val isSelectAll: AtomicBoolean = AtomicBoolean(false),
) :
    PagingSource<Int, HistoryListItem>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, HistoryListItem> {
        return try {
            val key = params.key ?: 0
            val (start, limit) = when (params) {
                is LoadParams.Prepend -> {
                    val begin = (key - params.loadSize).coerceAtLeast(0)
                    begin to key - begin
                }
                else -> key.coerceAtLeast(0) to params.loadSize
            }
            withContext(Dispatchers.IO) {
                val history = if (limit > 0) {
                    historyUseCase.getHistories(start, limit, featureType?.key)
                } else {
                    emptyList()
                }
                // The selection flags are read once per load, so a change affects only pages
                // loaded afterwards.
                val items = itemBuilder.build(history, isSelectable.get(), isSelectAll.get())
                // A category with no entries at all shows the empty row instead of a blank list.
                val data = if (items.isEmpty() && start == 0 && params !is LoadParams.Prepend) {
                    listOf(EmptyHistoryItem())
                } else {
                    items
                }
                LoadResult.Page(
                    data = data,
                    prevKey = if (start == 0) null else start,
                    // A prepended page ends where the page after it begins. Otherwise a short
                    // page is the last one.
                    nextKey = when {
                        params is LoadParams.Prepend -> key
                        history.size < limit -> null
                        else -> start + history.size
                    }
                )
            }
        } catch (e: Exception) {
            // Any load failure becomes an error result instead of propagating.
            LoadResult.Error(e)
        }
    }

    /**
     * A refresh starts at the first row of the page nearest the last position read.
     */
    override fun getRefreshKey(state: PagingState<Int, HistoryListItem>): Int? {
        return state.anchorPosition?.let { position ->
            val anchorPage = state.closestPageToPosition(position) ?: return@let null
            anchorPage.prevKey ?: 0
        }
    }
}
