package unnamed

/**
 * Bundled values used when a remote value is empty.
 */
object DefaultRemoteConfig {
    // No update is asked for until the remote config says so.
    fun forceUpdateJson(): String =
        """{"isShowPopup":false,"isForceUpdate":false,"isRequire":false,"type":"to","version":1,"endVersion":1,"url":""}"""
}
