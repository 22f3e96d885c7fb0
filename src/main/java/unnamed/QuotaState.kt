package unnamed

/**
 * Stored as JSON under QUOTA_<type>: the uses counted on date.
 */
class QuotaState(
    val info: QuotaInfo,
    var count: Int = 0,
    var date: String? = null,
)
