package unnamed

object ItemStoreConfigParser {
    /**
     * The in-app item JSON is handed on as it is; AppRemoteConfig.iapItems holds the bundled list.
     */
    fun parse(json: String): String = json.trim()
}
