package com.solrilin.ai.writer.bases

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.content.Context
import co.solvaza.library.views.BaseApplication
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.models.CompletionParamBuilder
import com.solrilin.ai.writer.models.CompletionResponse
import com.solrilin.ai.writer.models.History
import com.solrilin.ai.writer.models.ResponseResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import retrofit2.HttpException
import unnamed.HistoryUseCase
import unnamed.Logger2

abstract class BaseViewModel(
    private val historyUseCase: HistoryUseCase,
    private val completionUseCase: CompletionUseCase,
) : ViewModel() {
    var isPackedPriceLoadedEmpty = false

    var isRequested = false

    var isTriggerRequested = false

    var isPurchased = false

    /**
     * Reads never see null. After a clear, the getter yields an empty string.
     */
    var voiceRecordingContent: String? = null
        get() = field ?: ""

    fun clearRecordingVoiceContent() {
        voiceRecordingContent = null
    }

    private var isAllowInterAds = true

    /**
     * This collector keeps the shared flow subscribed for the view model's whole life, so the
     * 5-second WhileSubscribed timeout never stops it.
     */
    private val _completionStateFlow = completionUseCase.results.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000L),
        ResponseResource.ResponseResourceDefault
    )

    private val _historyStateFlow = MutableStateFlow<History?>(null)

    val completionStateFlow: StateFlow<ResponseResource<CompletionResponse>>
        get() = _completionStateFlow

    val historyStateFlow: StateFlow<History?>
        get() = _historyStateFlow.asStateFlow()

    private fun requested() {
        isRequested = true
        // requestDone only clears isRequested, so isTriggerRequested stays true after the first
        // request.
        isTriggerRequested = true
    }

    fun requestDone() {
        isRequested = false
    }

    private var reloadConfigCount = 0

    init {
        viewModelScope.launch {
            // Listen to http 401 error, reload remote config
            _completionStateFlow.map {
                it.getThrowableOrNull()
            }.collect { throwable ->
                if (throwable is HttpException && throwable.code() == 401 && reloadConfigCount < MAX_RELOAD_REMOTE_CONFIG) {
                    reloadConfigCount++
                    reloadRemoteConfig()
                }
            }
        }
    }

    /**
     * The application (MainApplication, a BaseApplication) is the Context that Koin was started
     * with; without Koin, or with another kind of application, there is nothing to reload.
     */
    private fun reloadRemoteConfig() {
        val app = GlobalContext.getOrNull()?.getOrNull<Context>() as? BaseApplication
        app?.reloadRemoteConfig()
    }

    fun setCompletionParam(completionParam: CompletionParamBuilder) {
        viewModelScope.launch {
            requested()
            completionUseCase.submitParams(completionParam)
        }
    }

    fun getHistory(historyId: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            val history = historyUseCase.loadHistory(historyId)
            _historyStateFlow.emit(history)
        }
    }

    fun saveHistory(resultOutput: String): Long {
        // Returns -1 if no params have been submitted yet. Otherwise the id is returned before the
        // insert finishes.
        val history = completionUseCase.currentParams?.toHistory(resultOutput) ?: return -1L
        viewModelScope.launch {
            historyUseCase.insertHistory(history)
                .flowOn(Dispatchers.IO)
                .catch {
                    Logger2.log("saveHistory $it")
                }.collect {
                    Logger2.log("saveHistory $it")
                }
        }

        return history.id
    }

    companion object {
        const val MAX_RELOAD_REMOTE_CONFIG = 3
    }

    /**
     * The callback runs once per view model unless force is true, since nothing shown sets the
     * flag back to true.
     */
    fun validToShowInterAds(force: Boolean = false, callback: () -> Unit) {
        if (isAllowInterAds || force) {
            callback()
            isAllowInterAds = false
        }
    }
}
