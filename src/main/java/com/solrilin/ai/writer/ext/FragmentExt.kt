/*
 * Fragment helpers that wrap navigation calls in try/catch so failures go to AppLogger instead of
 * crashing, run callbacks after a delay or on the main looper, and collect flows into a callback.
 * The timing and flow helpers use two different scopes. onDelay and bindWithFlow use the view
 * lifecycle scope, so they stop when the view is destroyed. bindWithStateFlow uses the fragment's
 * own lifecycleScope, gated by repeatOnLifecycle.
 */
package com.solrilin.ai.writer.ext

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.DebugLogger

// Điều hướng an toàn
fun Fragment.navigateTo(
    destination: Int,
    bundle: Bundle? = null,
    option: NavOptions? = null,
    navigatorExtras: Navigator.Extras? = null
) {
    // findNavController throws when the fragment has no NavHost, and navigate throws for a
    // destination that cannot be reached from the current one; both cases end up in the catch.
    try {
        findNavController().navigate(destination, bundle, option, navigatorExtras)
    } catch (e: Exception) {
        AppLogger.logException(e)
    }
}

fun Fragment.navigateUp2() {
    try {
        findNavController().navigateUp()
    } catch (e: Exception) {
        AppLogger.logException(e)
    }
}

fun Fragment.navigateBack() {
    try {
        findNavController().popBackStack()
    } catch (e: Exception) {
        AppLogger.logException(e)
    }
}

// Hàm delay an toàn với lifecycleScope
fun Fragment.onDelay(millis: Long = 2000, callback: () -> Unit) {
    // Reading viewLifecycleOwner throws if the fragment has no view yet. If the view is destroyed
    // before millis pass, the coroutine is cancelled and callback never runs.
    viewLifecycleOwner.lifecycleScope.launch {
        delay(millis)
        callback()
    }
}

// Hàm gọi UI an toàn dùng Handler
fun Fragment.postToMainThread(callback: () -> Unit) {
    // post always queues the callback, even when already on the main thread. It is not tied to any
    // lifecycle, so it can run after the view is gone.
    Handler(Looper.getMainLooper()).post {
        callback()
    }
}

// Hàm chạy callback và nuốt lỗi nếu xảy ra
fun Fragment.invokeSafely(callback: () -> Unit) {
    try {
        callback()
    } catch (e: Exception) {
    }
}

fun <T> Fragment.bindWithFlow(
    flow: Flow<T>,
    collector: (T) -> Unit
) {
    // Collection runs from now until the view is destroyed, whether or not the fragment is
    // started, and each call starts another collector.
    flow.onEach { collector(it) }.launchIn(viewLifecycleOwner.lifecycleScope)
}

// Thu thập StateFlow khi lifecycle ở trạng thái state, ghi log mỗi giá trị
fun <T> Fragment.bindWithStateFlow(state: Lifecycle.State, flow: StateFlow<T>, collector: (T) -> Unit) {
    // Collection stops whenever the lifecycle falls below state and restarts when it comes back.
    // StateFlow then redelivers its current value to collector.
    lifecycleScope.launch {
        repeatOnLifecycle(state) {
            flow.collectLatest {
                DebugLogger.log("LOG_STATE_FLOW", "Id:${this@bindWithStateFlow::class.java.getName()} " +"$it")
                collector(it)
            }
        }
    }
}
