package unnamed

/**
 * A quota of limit uses of one type; with a date pattern the count starts again whenever the
 * formatted date changes ("dd-MM-yyyy": every day).
 */
data class QuotaInfo(
    val type: String,
    var limit: Int,
    val pattern: String? = "dd-MM-yyyy",
)
