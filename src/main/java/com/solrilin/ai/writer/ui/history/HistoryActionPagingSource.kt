package com.solrilin.ai.writer.ui.history

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.solrilin.ai.writer.models.Endpoint
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.HistoryItemBuilder
import unnamed.HistoryListItem
import unnamed.HistoryUseCase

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
            // Keys are page numbers; the first load has no key and starts at page 0.
            val nextPageNumber = params.key ?: 0
            withContext(Dispatchers.IO) {
                // The row offset is page times loadSize, e.g. page 3 with loadSize 20 starts at
                // row 60.
                val history = historyUseCase.getHistories(
                    nextPageNumber * params.loadSize,
                    params.loadSize,
                    featureType?.key
                )
                // The selection flags are read once per load, so a change affects only pages
                // loaded afterwards.
                val items = itemBuilder.build(history, isSelectable.get(), isSelectAll.get())
                LoadResult.Page(
                    data = items,
                    prevKey = if (nextPageNumber == 0) null else nextPageNumber - 1,
                    nextKey = if (history.isEmpty()) null else nextPageNumber + 1
                )
            }
        } catch (e: Exception) {
            // Any load failure becomes an error result instead of propagating.
            return LoadResult.Error(e)
        }
    }

    override fun getRefreshKey(state: PagingState<Int, HistoryListItem>): Int? {
        return state.anchorPosition?.let {
            val anchorPage = state.closestPageToPosition(it)
            // Recovers the anchor page's own number from its neighbour key, e.g. prevKey 2 gives
            // 3.
            anchorPage?.prevKey?.plus(1) ?: anchorPage?.nextKey?.minus(1)
        }
    }
}
