/*
 * Turns system network callbacks into Boolean online values sent into a producer scope.
 */
package org.dalrelia.biblioteca.data

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import kotlinx.coroutines.channels.ProducerScope

internal class OnlineCallback(private val scope: ProducerScope<Boolean>, private val manager: ConnectivityManager) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        // Each event re-reads the active network rather than the one passed in, and trySend drops
        // the value instead of suspending when the channel cannot take it.
        scope.trySend(manager.isOnline())
    }

    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        scope.trySend(manager.isOnline())
    }

    override fun onLost(network: Network) {
        scope.trySend(manager.isOnline())
    }
}

// Connected only when the active network has been validated.
internal fun ConnectivityManager.isOnline(): Boolean {
    // With no active network there are no capabilities, which counts as offline.
    val capabilities = getNetworkCapabilities(activeNetwork)
    return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}
