package com.solrilin.ai.writer.ui.dialogpopup.networkpopup

/**
 * Whether the device has a usable network.
 */
enum class NetworkAvailability {
    Available, Unavailable
}
