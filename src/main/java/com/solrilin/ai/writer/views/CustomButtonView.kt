/*
 * Renders a button from a ButtonState: the constructor inflates the bound layout into this frame,
 * and each applyState call repaints the background, title size, left icon or loading indicator,
 * and title text. Anything a given state does not touch keeps what the previous call or the layout
 * left, such as text size when neither size flag is set.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.LayoutCustomButtonViewBinding
import com.solrilin.ai.writer.utils.CustomTypefaceSpan
import unnamed.ButtonState
import unnamed.DeviceUtils

class CustomButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var binding: LayoutCustomButtonViewBinding

    init {
        binding = LayoutCustomButtonViewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Only the three listed colors swap the container drawable; any other value leaves the current
     * background in place.
     */
    private fun setBackgroundColor(grammarButtonColor: GrammarButtonColor) {
        when (grammarButtonColor) {
            GrammarButtonColor.GREEN -> binding.container.background =
                ContextCompat.getDrawable(context, R.drawable.bg_ripple_button_green)

            GrammarButtonColor.BLUE -> binding.container.background =
                ContextCompat.getDrawable(context, R.drawable.bg_ripple_button_blue)

            GrammarButtonColor.DARK_WITH_BORDER -> binding.container.background =
                ContextCompat.getDrawable(context, R.drawable.bg_ripple_button_primary_radius_16_border_divider)

            else -> Unit
        }
    }

    fun applyState(param: ButtonState) {
        setBackgroundColor(param.color)
        val tvTitle = binding.tvTitle

        if (param.isSmallText) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        // Checked after isSmallText, so when both flags are set the adaptive size wins: 14sp on a
        // small screen, otherwise 16sp.
        if (param.isAdaptiveTextSize) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (DeviceUtils.isSmallScreen(tvTitle.context)) 14f else 16f)
        }

        val res = param.iconRes
        // The left slot stays visible while loading even without an icon, which gives the loading
        // indicator its place.
        binding.viewLeft.visibility = if (param.isLoading || res != null) VISIBLE else GONE
        // When not loading and iconRes is null, icLeft keeps its previous visibility, but viewLeft
        // has already been hidden above.
        if (!param.isLoading) {
            res?.toInt()?.let {
                binding.icLeft.apply {
                    visibility = VISIBLE
                    binding.icLoading.visibility = View.GONE
                    setImageResource(it)
                }
            }
        }
        binding.icLoading.visibility = if (param.isLoading) VISIBLE else View.GONE
        if (param.isLoading) {
            binding.icLeft.visibility = GONE
        }

        binding.tvTitle.text = param.title

        // Replaces the plain text set above with a span covering the whole title; the font is
        // loaded from assets on every call.
        if (param.isBoldTitle) {
            val typeface = Typeface.createFromAsset(context?.assets, "fonts/NotoSansDisplay-Bold.ttf")
            val spanText = SpannableString(param.title)
            spanText.setSpan(CustomTypefaceSpan(typeface = typeface), 0, param.title?.length ?: 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            binding.tvTitle.text = spanText
        }
    }
}
