/*
 * Emits network availability into a ProducerScope<Boolean>, starting with the current state and
 * then following updates from the default-network callback.
 */
package co.solvaza.library.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

internal suspend fun ProducerScope<Boolean>.networkFlowProducer(context: Context) {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val callback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // The value sent is whatever runOnMain passes to its block; onLost sends false
            // directly.
            NetworkUtil.runOnMain {
                trySend(it)
            }
        }

        override fun onLost(network: Network) {
            trySend(false)
        }
    }
    // Sent before registering, so collectors get a value even if no callback fires.
    trySend(NetworkUtil.isNetworkAvailable(context))
    connectivityManager.registerDefaultNetworkCallback(callback)
    // Suspends until the channel closes, then unregisters the callback.
    awaitClose {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
