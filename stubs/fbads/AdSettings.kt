// Stand-in for Facebook Audience Network's AdSettings (com.facebook.android:audience-network-sdk),
// which resolves in no served version. Only the member the app calls: it keeps the data
// processing options that the AppLovin setup hands it.
package com.facebook.ads

object AdSettings {
    private var dataProcessingOptions: Array<String> = arrayOf()

    @JvmStatic
    fun setDataProcessingOptions(options: Array<String>) {
        dataProcessingOptions = options
    }
}
