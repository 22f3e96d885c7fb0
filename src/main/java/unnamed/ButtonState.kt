/*
 * Holds the fixed display settings that CustomButtonView.applyState reads for one button. The
 * constructor is private, so every state comes from ButtonState.Builder: a caller chains setters,
 * each storing one value and returning the same builder, then calls build to copy the stored
 * values into a new ButtonState. Any value left unset keeps the builder's default.
 */
package unnamed

import androidx.annotation.DrawableRes
import com.solrilin.ai.writer.views.GrammarButtonColor

/**
 * What CustomButtonView.applyState shows: title, colour, icon or spinner, text size and weight.
 */
class ButtonState private constructor(
    val title: CharSequence?,
    val color: GrammarButtonColor,
    val isFilled: Boolean,
    val isBoldTitle: Boolean,
    val isLoading: Boolean,
    val isSmallText: Boolean,
    val isAdaptiveTextSize: Boolean,
    @DrawableRes val iconRes: Int?,
    val isPromoted: Boolean,
    val isEnabled: Boolean,
    val isClickable: Boolean,
    val isShowArrow: Boolean
) {
    /**
     * A new builder describes an enabled, clickable, unfilled, non-bold button in
     * GrammarButtonColor.DEFAULT with no title, icon, spinner or arrow. Because build only reads
     * these fields and never resets them, a reused builder carries its earlier settings forward.
     */
    class Builder {
        private var title: CharSequence? = null
        private var color = GrammarButtonColor.DEFAULT
        private var filled = false
        private var bold = false
        private var loading = false
        private var smallText = false
        private var iconRes: Int? = null
        private var promoted = false
        private var enabled = true
        private var clickable = true
        private var showArrow = false

        fun text(text: CharSequence?) = apply { title = text }
        fun color(color: GrammarButtonColor) = apply { this.color = color }
        fun filled(filled: Boolean) = apply { this.filled = filled }
        fun bold(bold: Boolean) = apply { this.bold = bold }
        fun loading(loading: Boolean) = apply { this.loading = loading }
        fun smallText(smallText: Boolean) = apply { this.smallText = smallText }
        fun icon(@DrawableRes iconRes: Int?) = apply { this.iconRes = iconRes }
        fun promoted(promoted: Boolean) = apply { this.promoted = promoted }
        fun enabled(enabled: Boolean) = apply { this.enabled = enabled }
        fun clickable(clickable: Boolean) = apply { this.clickable = clickable }
        fun showArrow(showArrow: Boolean) = apply { this.showArrow = showArrow }

        /**
         * Passes false for isAdaptiveTextSize because no setter stores it, so every state built
         * here has that flag off.
         */
        fun build() = ButtonState(
            title, color, filled, bold, loading, smallText, false, iconRes,
            promoted, enabled, clickable, showArrow
        )
    }
}
