/*
 * Runs splash timing: startLoading posts true to loadEvent after a 500 ms delay on the main
 * dispatcher, and the two guard methods run their callbacks only once each.
 */
package com.solrilin.ai.writer.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.solvaza.library.objects.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashViewModel : ViewModel() {
    var loadEvent = SingleLiveEvent<Boolean>()

    private var isLaunch = false
    private var isLoaded = false

    fun startLoading() {
        viewModelScope.launch(Dispatchers.Main) {
            delay(500)
            loadEvent.postValue(true)
        }
    }

    fun validToLaunchDsThenGoHomeScreen(callback: () -> Unit) {
        if (isLaunch) return

        callback()
        // The flag is set after the callback returns, so a callback that throws leaves the guard
        // open for another try.
        isLaunch = true
    }

    fun validToStartLoading(callback: () -> Unit) {
        if (isLoaded) return

        callback()
        isLoaded = true
    }
}
