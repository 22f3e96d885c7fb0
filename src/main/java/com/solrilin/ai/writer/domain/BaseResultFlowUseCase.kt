/*
 * Turns parameter submissions into a result stream: submitParams stores the params and emits a
 * trigger, and results reruns execute on the latest params, with flatMapLatest cancelling the
 * previous run's flow.
 */
package com.solrilin.ai.writer.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

abstract class BaseResultFlowUseCase<P, T> {
    abstract suspend fun execute(param: P): Flow<T>

    /**
     * With no replay, triggers emitted while nothing collects results are dropped.
     */
    private val trigger = MutableSharedFlow<Unit>()
    private val paramsState = MutableStateFlow<P?>(null)

    val results: Flow<T> = trigger
        .map { paramsState.value }
        .flatMapLatest { params ->
            if (params != null) execute(params) else flowOf()
        }

    val currentParams: P?
        get() = paramsState.value

    suspend fun refresh() {
        trigger.emit(Unit)
    }

    suspend fun submitParams(params: P) {
        paramsState.value = params
        refresh()
    }
}
