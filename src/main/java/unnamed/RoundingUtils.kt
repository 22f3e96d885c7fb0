/*
 * Rounds a Float to the nearest Int, with halves going up: 2.5 gives 3 and -2.5 gives -2.
 */
package unnamed

import kotlin.math.roundToInt

object RoundingUtils {
    /**
     * NaN throws IllegalArgumentException.
     */
    fun roundToInt(value: Float): Int = value.roundToInt()
}
