package unnamed

/**
 * Something that keeps the premium flag that billing reports.
 */
interface PremiumAware {
    fun setPremiumAccount(isPremiumAccount: Boolean)
}
