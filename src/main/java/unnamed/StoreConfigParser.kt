package unnamed

object StoreConfigParser {
    /**
     * The direct-store JSON is handed on as it is, without surrounding white space.
     */
    fun parse(json: String): String = json.trim()
}
