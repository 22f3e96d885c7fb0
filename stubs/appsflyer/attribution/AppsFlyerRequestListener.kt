// Part of the AppsFlyer stand-in (see ../AppsFlyerLib.kt): the result of logEvent.
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(error: Int, msg: String)
}
