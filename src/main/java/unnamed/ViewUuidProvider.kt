package unnamed

/**
 * A screen's id on RxBus: its subscriptions are kept and dropped under it.
 */
interface ViewUuidProvider {
    val viewUUID: Int
}
