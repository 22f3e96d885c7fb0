/*
 * Renders the action area of a feature screen: either one main button with a tone button, or a
 * pair of left and right buttons, depending on the endpoint. updateActionLayout is the entry
 * point. It picks the layout and routes through updateSingleAction or
 * updateLayoutForLeftRightAction to restyle and show or hide the buttons. It then wires each
 * visible button's tap to a listener callback. Loading flags dim and disable the buttons that must
 * not be pressed meanwhile, so callers re-run updateActionLayout whenever a loading state changes.
 */
package com.solrilin.ai.writer.ui.homefeature.widgets

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.LayoutFeatureActionViewBinding
import com.solrilin.ai.writer.ext.orDefault
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.homefeature.widgets.FeatureActionLayoutType.DEFAULT
import com.solrilin.ai.writer.views.GrammarButtonColor
import com.solrilin.ai.writer.views.GrammarButtonColor.BLUE
import com.solrilin.ai.writer.views.GrammarButtonColor.DARK_WITH_BORDER
import com.solrilin.ai.writer.views.GrammarButtonColor.GREEN
import unnamed.ButtonGroupUtils
import unnamed.ButtonState
import unnamed.FeatureActionListener
import unnamed.disable
import unnamed.enable
import unnamed.hide
import unnamed.makeInvisible
import unnamed.setOnClick
import unnamed.show

class FeatureActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private var binding: LayoutFeatureActionViewBinding

    private val endpoint = Endpoint.WRITING

    init {
        val inflater = LayoutInflater.from(context)
        // Inflates the layout and attaches it to this view; binding is assigned here because every
        // method reads its buttons through it.
        binding = LayoutFeatureActionViewBinding.inflate(inflater, this, true)
    }

    /**
     * Receiver for all button taps; every handler calls it through a safe call, so taps do nothing
     * while it is null.
     */
    var listener: FeatureActionListener? = null

    /**
     * Styles btnAction as the single filled main button and hides the tone title;
     * updateSingleAction calls this first and may show the title again afterwards.
     */
    fun bindActionButton(
        text: SpannableString,
        isLoading: Boolean,
        isBold: Boolean,
    ) {
        binding.run {
            btnAction.applyState(
                ButtonState.Builder()
                    .text(text)
                    .filled(true)
                    .bold(isBold)
                    .loading(isLoading)
                    .build()
            )
            tvToneTitle.hide()
        }
    }

    /**
     * Shows both side buttons and styles them, then cross-locks them. Each side is dimmed to 0.3
     * alpha and made unclickable while the other side is loading, and btnTone is dimmed while
     * either side loads. For example, with left loading and right idle, btnTone ends at 0.3 and
     * disabled, left stays at full alpha showing its loading state, and right ends at 0.3 and
     * disabled.
     */
    private fun updateLeftRightActions(
        isSmallText: Boolean,
        isAllBold: Boolean,
        titleLeft: SpannableString,
        titleRight: SpannableString,
        isActionLeftLoading: Boolean,
        isActionRightLoading: Boolean,
        leftColor: GrammarButtonColor,
        rightColor: GrammarButtonColor,
        leftPromoted: Boolean,
        rightPromoted: Boolean,
        @DrawableRes iconLeft: Int?
    ) = binding.run {
        // The two checks are exact opposites, so btnTone always ends either fully dimmed or fully
        // restored.
        if (isActionLeftLoading || isActionRightLoading) {
            btnTone.apply {
                alpha = 0.3f
                isEnabled = false
                isClickable = false
            }
        }
        if (!isActionLeftLoading && !isActionRightLoading) {
            btnTone.apply {
                alpha = 1f
                isEnabled = true
                isClickable = true
            }
        }
        // Made visible here, but updateLayoutForLeftRightAction sets btnTone's visibility again
        // afterwards from isShowTone, and that later setting decides.
        btnTone.visibility = View.VISIBLE
        btnActionLeft.run {
            // Show Left button
            visibility = View.VISIBLE
            // Apply Button State
            applyState(
                ButtonState.Builder()
                    .text(titleLeft)
                    .loading(isActionLeftLoading)
                    .color(leftColor)
                    .bold(isAllBold)
                    .smallText(isSmallText)
                    .icon(iconLeft)
                    .promoted(leftPromoted)
                    .build()
            )
            // The left button's enabled state follows the right flag rather than its own, so a
            // loading button stays enabled while its partner is locked.
            if (isActionRightLoading) {
                alpha = 0.3f
                isEnabled = false
                isClickable = false
            } else {
                alpha = 1f
                isEnabled = true
                isClickable = true
            }
        }

        btnActionRight.run {
            // Show Right Button
            visibility = View.VISIBLE
            // Apply Button State
            applyState(
                ButtonState.Builder()
                    .text(titleRight)
                    .loading(isActionRightLoading)
                    .color(rightColor)
                    .bold(isAllBold)
                    .smallText(isSmallText)
                    .promoted(rightPromoted)
                    .build()
            )
            // Mirror of the left side: locked only while the left action is loading.
            if (isActionLeftLoading) {
                alpha = 0.3f
                isEnabled = false
                isClickable = false
            } else {
                alpha = 1f
                isEnabled = true
                isClickable = true
            }
        }
    }

    /**
     *  Update layout View flow
     */
    fun updateActionLayout(
        endpoint: Endpoint,
        isActionLoading: Boolean = false,
        isActionLeftLoading: Boolean = false,
        isActionRightLoading: Boolean = false,
        customSpannableString: SpannableString? = null,
        isBold: Boolean = true,
        layout: FeatureActionLayoutType = DEFAULT,
    ) = binding.run {
        // Endpoints not listed below fall into the empty else branch and leave the view as it was.
        when (endpoint) {
            // Expand and shorten share one left/right pair with the tone button shown. The tone
            // title stays hidden because the endpoint is not WRITING, and the tone tap goes to
            // onLeftRightToneClick, set inside the helper.
            Endpoint.EXPAND, Endpoint.SHORTEN -> {
                updateLayoutForLeftRightAction(
                    isShowTone = true,
                    isSmallText = false,
                    isAllBold = true,
                    titleLeft = SpannableString(context.getString(R.string.expand)),
                    titleRight = SpannableString(context.getString(R.string.shorten)),
                    isActionLeftLoading = isActionLeftLoading,
                    isActionRightLoading = isActionRightLoading,
                    leftColor = GREEN,
                    rightColor = BLUE,
                    endpoint = endpoint
                )
                btnActionLeft.setOnClick {
                    listener?.onExpandClick()
                }
                btnActionRight.setOnClick {
                    listener?.onShortenClick()
                }
            }

            // updateSingleAction hides btnTone, so it must be shown and re-enabled afterwards;
            // reversing the order would leave the tone button hidden. Here the tone button
            // triggers onParaphraseClick and the main button onRephraseClick.
            Endpoint.REPHRASE -> {
                updateSingleAction(
                    endpoint,
                    SpannableString(context.getString(R.string.paraphrase)),
                    isActionLoading,
                    isBold
                )
                btnTone.apply {
                    alpha = 1f
                    isEnabled = true
                    isClickable = true
                }
                btnTone.show()
                btnTone.setOnClick {
                    listener?.onParaphraseClick()
                }
                btnAction.show()
                btnAction.setOnClick {
                    listener?.onRephraseClick()
                }
            }

            // Same sequence as rephrase, with the tone button wired to compose and the main button
            // wired to send.
            Endpoint.EMAIL -> {
                updateSingleAction(
                    endpoint,
                    SpannableString(context.getString(R.string.compose_email)),
                    isActionLoading,
                    isBold
                )
                btnTone.apply {
                    alpha = 1f
                    isEnabled = true
                    isClickable = true
                }
                btnTone.show()
                btnTone.setOnClick {
                    listener?.onComposeEmailClick()
                }
                btnAction.show()
                btnAction.setOnClick {
                    listener?.onEmailSendClick()
                }
            }

            Endpoint.WRITING -> {
                when (layout) {
                    DEFAULT -> {
                        updateSingleAction(
                            endpoint,
                            customSpannableString.orDefault(context.getString(R.string.generate)),
                            isActionLoading,
                            isBold
                        )
                        btnAction.setOnClick {
                            listener?.onGenerateClick()
                        }

                        // Unlike the rephrase and email layouts, the tone button here follows the
                        // loading flag: it sits at 0.3 alpha and is disabled while generating.
                        if (isActionLoading) {
                            btnTone.setAlpha(0.3f)
                            btnTone.disable()
                        } else {
                            btnTone.setAlpha(1f)
                            btnTone.enable()
                        }
                        btnTone.show()
                        btnTone.setOnClick {
                            listener?.onToneClick()
                        }
                    }

                    else -> {
                        // Non-default writing layout: the left button is improve with the tone
                        // icon, and the right button regenerates. The left side is always passed
                        // as not loading, so it never shows its own loading state, and btnTone is
                        // hidden.
                        updateLayoutForLeftRightAction(
                            isShowTone = false,
                            isSmallText = false,
                            isAllBold = true,
                            titleLeft = SpannableString(context.getString(R.string.improve)),
                            titleRight = SpannableString(context.getString(R.string.regenerate)),
                            isActionLeftLoading = false,
                            isActionRightLoading = isActionRightLoading,
                            leftColor = DARK_WITH_BORDER,
                            rightColor = GREEN,
                            iconLeft = R.drawable.ic_tone,
                            endpoint = endpoint
                        )

                        // These calls run after the helper and redo the cross-locking. Left is
                        // disabled while regenerate loads. Right is disabled when
                        // isActionLeftLoading is set, even though the helper was told the left
                        // side was not loading.
                        if (isActionRightLoading)
                            btnActionLeft.disable()
                        else
                            btnActionLeft.enable()
                        btnActionLeft.setOnClick {
                            listener?.onToneClick()
                        }

                        if (isActionLeftLoading)
                            btnActionRight.disable()
                        else
                            btnActionRight.enable()
                        btnActionRight.setOnClick {
                            listener?.onGenerateClick()
                        }
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Shared setup for the two-button layouts: styles the side buttons, makes the main button
     * invisible, and sets tone title and tone button visibility from the endpoint and isShowTone.
     */
    private fun updateLayoutForLeftRightAction(
        isShowTone: Boolean,
        isSmallText: Boolean,
        isAllBold: Boolean,
        titleLeft: SpannableString,
        titleRight: SpannableString,
        isActionLeftLoading: Boolean,
        isActionRightLoading: Boolean,
        leftColor: GrammarButtonColor,
        rightColor: GrammarButtonColor,
        leftPromoted: Boolean = false,
        rightPromoted: Boolean = false,
        @DrawableRes iconLeft: Int? = null,
        endpoint: Endpoint,
    ) = binding.run {
        updateLeftRightActions(
            isSmallText = isSmallText,
            isAllBold = isAllBold,
            titleLeft = titleLeft,
            titleRight = titleRight,
            isActionLeftLoading = isActionLeftLoading,
            isActionRightLoading = isActionRightLoading,
            leftColor = leftColor,
            rightColor = rightColor,
            leftPromoted = leftPromoted,
            rightPromoted = rightPromoted,
            iconLeft = iconLeft
        )
        btnAction.makeInvisible()
        tvToneTitle.visibility = if (endpoint == Endpoint.WRITING) View.VISIBLE else View.GONE
        // Runs after updateLeftRightActions forced btnTone visible, so isShowTone decides the
        // final state.
        btnTone.visibility = if (isShowTone) View.VISIBLE else View.GONE
        btnTone.setOnClick {
            listener?.onLeftRightToneClick()
        }
    }

    /**
     * Shared setup for the one-button layouts. It binds and shows the main button and hides
     * btnTone, which callers show again when needed. It then passes the two side buttons to
     * ButtonGroupUtils.resetGroup.
     */
    private fun updateSingleAction(
        endpoint: Endpoint,
        text: SpannableString,
        isLoading: Boolean,
        isBold: Boolean,
    ) = binding.run {
        bindActionButton(
            text,
            isLoading,
            isBold
        )
        btnTone.hide()
        btnAction.show()

        // Must follow bindActionButton, which always hides the title; this line shows it again for
        // WRITING only.
        tvToneTitle.visibility = if (endpoint == Endpoint.WRITING) View.VISIBLE else View.GONE
        ButtonGroupUtils.resetGroup(
            listOf(
                btnActionLeft,
                btnActionRight
            )
        )
    }
}
