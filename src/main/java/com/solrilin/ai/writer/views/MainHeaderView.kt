/*
 * Header bar whose layout is fixed by a type attribute read once at inflation. HOME shows a
 * left-aligned title with the right and history icons, SETTING hides the right-side actions, and
 * HISTORY shows a centered title, a navigate-up icon and a green rounded Select button. After
 * construction, callers can toggle whether the actions respond, show or hide the right icon, and
 * for HISTORY only switch the Select/Done label.
 */
package com.solrilin.ai.writer.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databinding.LayoutHeaderViewBinding
import unnamed.BackgroundDrawableFactory
import unnamed.disable
import unnamed.enable
import unnamed.gone
import unnamed.visible

class MainHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var binding: LayoutHeaderViewBinding
    /**
     * Assigned in init, so it is set before setSelectionMode reads it.
     */
    lateinit var headerType: HeaderType

    init {
        binding = LayoutHeaderViewBinding.inflate(LayoutInflater.from(context), this, true)

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.MainHeaderView, 0, 0)

        try {
            // A missing type attribute falls back to HOME's value; fromValue maps the stored int
            // back to a HeaderType.
            headerType = HeaderType.fromValue(
                ta.getInt(
                    R.styleable.MainHeaderView_type,
                    HeaderType.HOME.value
                )
            )
            when (headerType) {
                HeaderType.HOME -> {
                    binding.tvTitle.visible()
                    binding.tvTitle.text = context.getString(R.string.home)
                    binding.tvTitleCenter.gone()
                    binding.icRight.visibility = VISIBLE
                    binding.icHistory.visibility = VISIBLE
                    binding.tvRight.visibility = GONE
                    binding.icLeft.apply {
                        disable()
                        setImageResource(R.drawable.ic_writing_app)
                    }
                }

                // This branch leaves the visibility of both titles and the left icon as the layout
                // declares them.
                HeaderType.SETTING -> {
                    binding.tvTitle.text = context.getString(R.string.setting)

                    listOf(binding.icRight, binding.tvRight).forEach {
                        it.visibility = GONE
                    }
                    binding.icHistory.visibility = GONE
                }

                HeaderType.HISTORY -> {
                    binding.tvTitleCenter.visible()
                    binding.tvTitleCenter.text = context.getString(R.string.history)
                    binding.tvTitle.gone()
                    binding.icRight.visibility = View.GONE
                    binding.icLeft.apply {
                        enable()
                        setImageResource(R.drawable.ic_navigate_up)
                    }
                    binding.tvRight.apply {
                        this.text = context.getString(R.string.select)
                        this.visibility = VISIBLE
                        // The corner radius is the space_16 dimension converted to pixels.
                        background = BackgroundDrawableFactory.createRoundedDrawable(
                            ContextCompat.getColor(context, R.color.color_button_green),
                            radius = context.resources.getDimensionPixelOffset(R.dimen.space_16).toFloat()
                        )
                    }
                    binding.icHistory.visibility = GONE
                }
            }
        } finally {
            // Runs even if fromValue or a view call throws, so the typed array is always recycled.
            ta.recycle()
        }
    }

    /**
     * The history and right icons change together; disabling clears both isEnabled and
     * isClickable, and enabling restores both.
     */
    fun setActionsDisabled(isDisable: Boolean) {
        listOf(binding.icHistory, binding.icRight).forEach {
            it.isEnabled = !isDisable
            it.isClickable = !isDisable
        }
    }

    fun hideRightIcon() {
        binding.icRight.visibility = GONE
    }

    fun showRightIcon() {
        binding.icRight.visibility = VISIBLE
    }

    /**
     * Does nothing unless the header was built as HISTORY; true shows the Done label, false
     * restores Select.
     */
    fun setSelectionMode(isSelectable: Boolean) {
        if (headerType != HeaderType.HISTORY) return
        if (isSelectable.not()) {
            binding.tvRight.text = context.getString(R.string.select)
        } else {
            binding.tvRight.text = context.getString(R.string.done)
        }
    }
}
