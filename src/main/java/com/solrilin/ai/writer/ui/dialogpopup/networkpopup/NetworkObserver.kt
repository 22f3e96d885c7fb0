/*
 * Turns connectivity changes into Available/Unavailable values on networkAvailableSharedFlow. The
 * default-network callback is registered in onStart and removed in onStop, so changes arrive only
 * while started. proactiveNetworkCheck adds the current state on demand. The flow has no replay,
 * so a value sent with no collector is lost.
 */
package com.solrilin.ai.writer.ui.dialogpopup.networkpopup

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import co.solvaza.library.utils.NetworkUtil
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Reports the network going and coming back while its lifecycle is started, and on demand.
 */
class NetworkObserver(private val context: Context, private val lifecycle: Lifecycle) : DefaultLifecycleObserver {
    /**
     * The one spare slot lets the callback's tryEmit succeed without suspending while a collector
     * is busy; when the slot is full, that change is dropped.
     */
    private val availability = MutableSharedFlow<NetworkAvailability>(extraBufferCapacity = 1)
    val networkAvailableSharedFlow: SharedFlow<NetworkAvailability> = availability

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            availability.tryEmit(NetworkAvailability.Available)
        }

        override fun onLost(network: Network) {
            availability.tryEmit(NetworkAvailability.Unavailable)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // A network that is already up gets onAvailable soon after registering, so each start
        // reports it.
        context.getSystemService(ConnectivityManager::class.java)?.registerDefaultNetworkCallback(callback)
    }

    override fun onStop(owner: LifecycleOwner) {
        context.getSystemService(ConnectivityManager::class.java)?.unregisterNetworkCallback(callback)
    }

    // Reports the current state now, e.g. before a request.
    fun proactiveNetworkCheck(context: Context) {
        val state = if (NetworkUtil.isNetworkAvailable(context)) NetworkAvailability.Available else NetworkAvailability.Unavailable
        // emit suspends rather than drops, so it runs in the lifecycle's scope and is cancelled on
        // destroy.
        lifecycle.coroutineScope.launch { availability.emit(state) }
    }
}
