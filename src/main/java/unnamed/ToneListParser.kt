package unnamed

object ToneListParser {
    /**
     * An empty or malformed value gives no tones.
     */
    fun parse(json: String): List<String> = parseJsonOrNull<List<String>>(json) ?: emptyList()
}
