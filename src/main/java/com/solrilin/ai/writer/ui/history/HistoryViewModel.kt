/*
 * Holds the state of a history screen: a paged list of history entries, a category container item,
 * two selection flags and one-shot delete results. getHistoryPagingItems builds a Pager whose
 * paging sources get historyUseCase, itemBuilder and the same isSelectable and isSelectAll
 * objects, so later toggles are visible to those sources. The UI reads results from
 * historyItemsFlow, categoryContainerHistoryItemFlow and deleteResultLiveData.
 */
package com.solrilin.ai.writer.ui.history

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import co.solvaza.library.objects.SingleLiveEvent
import com.solrilin.ai.writer.bases.BaseViewModel
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.models.Endpoint
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.AppRemoteConfig
import unnamed.CategoryHistoryContainerItem
import unnamed.HistoryItemBuilder
import unnamed.HistoryListItem
import unnamed.HistoryUseCase

class HistoryViewModel(
    private val itemBuilder: HistoryItemBuilder,
    private val historyUseCase: HistoryUseCase,
    completionUseCase: CompletionUseCase,
) : BaseViewModel(historyUseCase, completionUseCase) {

    /**
     * Read once when the view model is built, so the page size stays fixed for its whole life.
     */
    private val pageSizeConfig = AppRemoteConfig.instance.historyPageSize

    val categoryContainerHistoryItemFlow =
        MutableStateFlow<CategoryHistoryContainerItem?>(null)

    var isNavigateToFeature = false
    /**
     * Starts empty so collectors get a value before the first load finishes.
     */
    val historyItemsFlow = MutableStateFlow<PagingData<HistoryListItem>>(PagingData.empty())
    val deleteResultLiveData = SingleLiveEvent<Boolean>()

    var isSelectable = AtomicBoolean(false)
    var isSelectAll = AtomicBoolean(false)

    /** The collection of the list now shown; a new category's list replaces it. */
    private var pagingJob: Job? = null

    fun getHistoryPagingItems(endpoint: Endpoint? = null) {
        // Cancelling the old job also drops its cached pages, because cachedIn is scoped to that
        // job; without this, two lists could emit into historyItemsFlow in turn.
        pagingJob?.cancel()
        pagingJob = viewModelScope.launch {
            Pager(
                config = PagingConfig(
                    pageSize = pageSizeConfig,
                    enablePlaceholders = false,
                    initialLoadSize = pageSizeConfig,
                ),
                pagingSourceFactory = {
                    HistoryActionPagingSource(
                        historyUseCase,
                        itemBuilder,
                        endpoint,
                        isSelectable,
                        isSelectAll,
                    )
                }
            )
                .flow
                .cachedIn(this) // Cache the pagingData in this collection's scope
                .collectLatest { pagingData ->
                    historyItemsFlow.emit(pagingData)
                }
        }
    }

    fun getCategoryHistoryItems(position: Int = 0) {
        viewModelScope.launch {
            val result = itemBuilder.build(position)
            categoryContainerHistoryItemFlow.emit(result)
        }
    }

    /**
     * Flips the flag and returns the new value: false becomes true, and true is returned.
     */
    fun toggleSelectable(): Boolean {
        isSelectable.set(!isSelectable.get())
        return isSelectable.get()
    }

    fun toggleSelectAll(): Boolean {
        isSelectAll.set(!isSelectAll.get())
        return isSelectAll.get()
    }

    fun deleteByIds(ids: List<Long>) {
        // An empty list returns at once, so nothing is launched and no result is posted.
        if (ids.isEmpty()) {
            return
        }
        viewModelScope.launch {
            historyUseCase.deleteByIds(ids)
                .flowOn(Dispatchers.IO)
                .collect { resource ->
                    deleteResultLiveData.postValue(resource.getValueOrNull())
                }
        }
    }
}
