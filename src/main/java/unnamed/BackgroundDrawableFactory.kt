package unnamed

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt

/**
 * Solid rounded-rectangle backgrounds for chips and header buttons.
 */
object BackgroundDrawableFactory {
    /** 16dp, the chips' corner radius, in pixels. */
    private val defaultRadius: Float
        get() = 16f * Resources.getSystem().displayMetrics.density

    /**
     * A new drawable on every call, so views never share (and recolour) one instance.
     */
    fun create(@ColorInt color: Int, radius: Float = defaultRadius): Drawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius
            setColor(color)
        }

    /** The name the home feature chips use; the default radius. */
    fun createBackground(@ColorInt color: Int): Drawable = create(color)

    /** The name the header uses. */
    fun createRoundedDrawable(@ColorInt color: Int, radius: Float = defaultRadius): Drawable =
        create(color, radius)
}
