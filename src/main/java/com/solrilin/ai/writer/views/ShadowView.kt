/*
 * Draws a rounded-rectangle shadow card as this FrameLayout's background. The init block reads the
 * ShadowView attributes into the fields. buildDrawable then turns those fields into a tinted
 * ShapeDrawable with a blurred shadow layer, wrapped in a LayerDrawable that insets it from the
 * view's edges. Per-side paddings and per-corner radii are nullable overrides that fall back to
 * the shared padding and the default radius. setShadowColor rebuilds the background after a color
 * change.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.StyleableRes
import androidx.core.content.res.getDimensionOrThrow
import com.solrilin.ai.writer.R
import unnamed.DimensionUtils
import unnamed.RoundingUtils

class ShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Fallback for both the horizontal and the vertical padding attribute when either is absent.
     */
    private val defaultPadding = DimensionUtils.dpToPx(8, context.resources)

    /**
     * These starting values are overwritten in init, whose attribute defaults are white and 1, so
     * a view without these attributes gets an opaque white shadow.
     */
    private var shadowColor: Int = Color.BLACK

    private var shadowAlpha: Float = 0.3f
    private var paddingHorizontal: Float = defaultPadding
    private var paddingVertical: Float = defaultPadding

    /**
     * Neither value is read from attributes; shadowRadius is subtracted from the vertical padding
     * to get the blur radius.
     */
    private var defaultCornerRadius: Float = DimensionUtils.dpToPx(16, context.resources)
    private var shadowRadius: Float = DimensionUtils.dpToPx(4, context.resources)
    /**
     * Null means the attribute was not set, so that side uses the shared horizontal or vertical
     * padding.
     */
    private var paddingTop: Float? = null
    private var paddingBottom: Float? = null
    private var paddingRight: Float? = null
    private var paddingLeft: Float? = null

    private var topLeftRadius: Float? = null
    private var topRightRadius: Float? = null
    private var bottomLeftRadius: Float? = null
    private var bottomRightRadius: Float? = null

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.ShadowView, 0, 0)
        shadowColor = typedArray.getInt(R.styleable.ShadowView_shadowColor, Color.WHITE)
        shadowAlpha = typedArray.getFloat(R.styleable.ShadowView_shadowAlpha, 1f)
        paddingHorizontal = typedArray.getDimension(
            R.styleable.ShadowView_shadowPaddingHorizontal,
            defaultPadding
        )
        paddingVertical =
            typedArray.getDimension(R.styleable.ShadowView_shadowPaddingVertical, defaultPadding)

        paddingTop = typedArray.getOptionalDimension(R.styleable.ShadowView_shadowPaddingTop)
        paddingBottom = typedArray.getOptionalDimension(R.styleable.ShadowView_shadowPaddingBottom)
        paddingRight = typedArray.getOptionalDimension(R.styleable.ShadowView_shadowPaddingRight)
        paddingLeft = typedArray.getOptionalDimension(R.styleable.ShadowView_shadowPaddingLeft)

        topLeftRadius = typedArray.getOptionalDimension(R.styleable.ShadowView_shadowTopLeftRadius)
        topRightRadius =
            typedArray.getOptionalDimension(R.styleable.ShadowView_shadowTopRightRadius)
        bottomLeftRadius =
            typedArray.getOptionalDimension(R.styleable.ShadowView_shadowBottomLeftRadius)
        bottomRightRadius =
            typedArray.getOptionalDimension(R.styleable.ShadowView_shadowBottomRightRadius)
        typedArray.recycle()

        background = buildDrawable()
    }

    private fun buildDrawable(): LayerDrawable {
        val shapeDrawable = ShapeDrawable().apply {
            setTint(shadowColor)
            val left = paddingLeft?.toInt() ?: paddingHorizontal.toInt()

            val right = paddingRight?.toInt() ?: paddingHorizontal.toInt()
            // The top padding here is 0, while left, right and bottom use the per-side value or
            // its fallback; paddingTop is applied only in the layer inset below.
            setPadding(Rect(left, 0, right, paddingBottom?.toInt() ?: paddingVertical.toInt()))
            // The blur radius is the vertical padding in whole pixels minus shadowRadius, so 16px
            // of padding with an 8px shadowRadius gives an 8px blur, drawn with no offset.
            paint.setShadowLayer(
                paddingVertical.toInt() - shadowRadius,
                0f,
                0f,
                withAlpha(shadowColor, shadowAlpha)
            )
            // Shadow layers are only drawn with software rendering
            setLayerType(LAYER_TYPE_SOFTWARE, paint)
            val defaultRadiusArray = defaultCornerRadius
            // RoundRectShape takes an x and a y radius per corner, in the order top-left,
            // top-right, bottom-right, bottom-left; each value is repeated to make circular
            // corners.
            val cornerRadiiArray = floatArrayOf(
                topLeftRadius ?: defaultRadiusArray,
                topLeftRadius ?: defaultRadiusArray,
                topRightRadius ?: defaultRadiusArray,
                topRightRadius ?: defaultRadiusArray,
                bottomRightRadius ?: defaultRadiusArray,
                bottomRightRadius ?: defaultRadiusArray,
                bottomLeftRadius ?: defaultRadiusArray,
                bottomLeftRadius ?: defaultRadiusArray
            )
            // A null inset and null inner radii make a filled shape rather than a ring.
            shape = RoundRectShape(cornerRadiiArray, null, null)
        }
        // Insetting the single layer by each side's padding leaves room inside the view's bounds
        // for the shadow blur to show.
        return LayerDrawable(arrayOf(shapeDrawable)).apply {
            setLayerInset(
                0,
                paddingLeft?.toInt() ?: paddingHorizontal.toInt(),
                paddingTop?.toInt() ?: paddingVertical.toInt(),
                paddingRight?.toInt() ?: paddingHorizontal.toInt(),
                paddingBottom?.toInt() ?: paddingVertical.toInt()
            )
        }
    }

    /**
     * Keeps the RGB channels and scales only the alpha; an opaque color with coef 0.3 gives 255 ×
     * 0.3 = 76.5 before rounding.
     */
    private fun withAlpha(color: Int, coef: Float): Int {
        return Color.argb(
            RoundingUtils.roundToInt(Color.alpha(color) * coef),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    // Returns null when the attribute is not set
    private fun TypedArray.getOptionalDimension(
        @StyleableRes index: Int
    ): Float? = try {
        // Any exception thrown here is turned into null.
        getDimensionOrThrow(index)
    } catch (e: Exception) {
        null
    }

    /**
     * Only the color changes; paddings, radii and alpha keep the values read at construction.
     */
    fun setShadowColor(color: Int) {
        shadowColor = color
        background = buildDrawable()
    }
}
