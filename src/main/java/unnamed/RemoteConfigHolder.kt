package unnamed

import androidx.lifecycle.MutableLiveData
import co.solvaza.library.objects.RemoteConfigStatus

/**
 * Status of the remote-config load, set by RemoteConfigManager.
 */
object RemoteConfigHolder {
    val remoteConfigStatus = MutableLiveData(RemoteConfigStatus.START)
}
