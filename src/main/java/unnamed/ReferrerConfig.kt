package unnamed

import co.solvaza.library.objects.MyPair

/** Install-referrer keywords: a JSON string array; "" skips the referrer lookup. */
object ReferrerConfig {
    private val keywords: MyPair<String, Any> = MyPair("referrerKeywords", "")

    fun keywords(): MyPair<String, Any> = keywords
}
