package unnamed

import android.content.res.Resources
import android.util.TypedValue

object DimensionUtils {
    fun dpToPx(dp: Int, resources: Resources): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics)

    fun pxToDp(resources: Resources, px: Int): Float = px / resources.displayMetrics.density
}
