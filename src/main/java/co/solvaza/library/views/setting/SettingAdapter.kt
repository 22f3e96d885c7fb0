/*
 * Fills each row with a SettingItem's icon and title. The row layout comes from the constructor
 * and is reported through layoutResourceId. onCreateViewHolder wraps a row view in a
 * SettingViewHolder, and onBindView writes the item's data into that holder.
 */
package co.solvaza.library.views.setting

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import co.solvaza.library.base.R
import co.solvaza.library.views.base.BaseRecycleAdapter
import co.solvaza.library.views.base.BaseRecycleViewHolder
import unnamed.SettingItem

class SettingAdapter(list: List<SettingItem>, private val layoutId: Int) :
    BaseRecycleAdapter<SettingItem, SettingAdapter.SettingViewHolder>(list) {
    override val layoutResourceId: Int
        get() = layoutId

    override fun onCreateViewHolder(view: View): SettingViewHolder {
        return SettingViewHolder(view)
    }

    override fun onBindView(holder: SettingViewHolder, position: Int, item: SettingItem) {
        // Both views are nullable, so if a layout lacks one of these ids, that part of the row is
        // simply not set.
        holder.iconImage?.setImageResource(item.iconResId)

        holder.nameTextView?.text = item.titleText
    }

    /**
     * Looks up the icon and title views once per holder, so binding doesn't repeat findViewById;
     * either lookup yields null if the layout lacks that id.
     */
    class SettingViewHolder(view: View) : BaseRecycleViewHolder(view) {
        val iconImage: AppCompatImageView? = view.findViewById(R.id.iconImage)
        val nameTextView: AppCompatTextView? = view.findViewById(R.id.nameTextView)
    }
}
