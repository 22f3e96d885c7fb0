/*
 * Shows one feature's icon, title and description in an inflated layout, filled from a FeatureItem
 * by setFeatureItem.
 */
package com.solrilin.ai.writer.ui.homefeature.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.solrilin.ai.writer.databinding.LayoutFeatureItemViewBinding
import unnamed.FeatureItem

class FeatureItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private var binding: LayoutFeatureItemViewBinding

    init {
        val inflater = LayoutInflater.from(context)
        binding = LayoutFeatureItemViewBinding.inflate(inflater, this, true)
    }

    /**
     * Each call overwrites all three views, so a reused view shows only the latest item.
     */
    fun setFeatureItem(item: FeatureItem) = binding.run {
        ivFeatureIcon.setImageResource(item.iconRes)
        tvFeatureTitle.setText(item.title)
        tvFeatureDescription.setText(item.description)
    }
}
