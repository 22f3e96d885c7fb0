/*
 * Sends every screen-switch quota call to QuotaManager under one fixed type name.
 */
package unnamed

/**
 * The screen-switch quota that the feature screens count.
 */
object QuotaHelper {
    private const val SCREEN_SWITCH = "screenSwitch"

    /**
     * Drops the Boolean result; tryConsume returns it.
     */
    fun consume(quotaManager: QuotaManager) {
        quotaManager.consumeQuota(SCREEN_SWITCH)
    }

    fun tryConsume(quotaManager: QuotaManager): Boolean = quotaManager.consumeQuota(SCREEN_SWITCH)

    fun countUsage(quotaManager: QuotaManager): Int = quotaManager.getRemaining(SCREEN_SWITCH)

    fun reset(quotaManager: QuotaManager) {
        quotaManager.resetQuota(SCREEN_SWITCH)
    }
}
