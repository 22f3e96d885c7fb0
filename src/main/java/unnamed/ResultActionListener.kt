package unnamed

/**
 * Listener type of ResultActionView.
 */
interface ResultActionListener
