package unnamed

/**
 * Tagged debug log, written through Logger.
 */
object Logger3 {
    fun log(tag: String, message: String) = Logger.log(tag, message)
}
