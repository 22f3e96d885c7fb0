package unnamed

import io.reactivex.rxjava3.functions.Consumer

/**
 * A callback for Rx subscriptions.
 */
fun interface ResultConsumer<T : Any> : Consumer<T>
