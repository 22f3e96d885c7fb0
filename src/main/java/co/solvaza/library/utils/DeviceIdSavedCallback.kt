/*
 * Stores true under "device_id_saved" when the HTTP request succeeds. A failed request leaves the
 * preference as it was.
 */
package co.solvaza.library.utils

import co.solvaza.library.managers.BaseSharePreference
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header

internal class DeviceIdSavedCallback(
    private val preference: BaseSharePreference
) : AsyncHttpResponseHandler() {
    override fun onSuccess(statusCode: Int, headers: Array<Header?>?, responseBody: ByteArray?) {
        // Neither the status code nor the body is checked here.
        preference.storeData("device_id_saved", true)
    }

    override fun onFailure(
        statusCode: Int,
        headers: Array<Header?>?,
        responseBody: ByteArray?,
        error: Throwable?,
    ) {
        // ignore
    }
}
