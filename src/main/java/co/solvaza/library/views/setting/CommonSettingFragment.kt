/*
 * Shows a list of setting rows in the binding's listSetingView, with subclasses choosing the rows,
 * the row layout and whether dividers are drawn, and handling taps. setupView reads these hooks,
 * builds a SettingAdapter from them, attaches it to the list and sends each tap back to
 * onItemSettingClick.
 */
package co.solvaza.library.views.setting

import android.os.Bundle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import co.solvaza.library.base.R
import co.solvaza.library.base.databinding.SettingFragmentBinding
import co.solvaza.library.views.base.BaseRecycleAdapter
import co.solvaza.library.views.base.CommonBaseFragment
import unnamed.SettingItem

open class CommonSettingFragment : CommonBaseFragment<SettingFragmentBinding>(
    SettingFragmentBinding::class.java
) {
    open val itemSettingLayoutId: Int
        get() = R.layout.item_setting
    open val isNeedDividerItem: Boolean
        get() = true

    /**
     * The default list is empty, so a subclass that doesn't override this gets a list with no
     * rows.
     */
    open fun getSettingsList(): ArrayList<SettingItem> {
        return arrayListOf()
    }

    open fun onItemSettingClick(position: Int, item: SettingItem) {}

    override fun setupView(savedInstanceState: Bundle?) {
        // If the binding is null, the safe call skips the whole block, so no divider, adapter or
        // click handler is set up.
        getViewbinding()?.run {
            if (isNeedDividerItem) {
                listSetingView.addItemDecoration(
                    DividerItemDecoration(
                        context, LinearLayoutManager.VERTICAL
                    )
                )
            }
            val adapter: BaseRecycleAdapter<SettingItem, SettingAdapter.SettingViewHolder> =
                SettingAdapter(getSettingsList(), itemSettingLayoutId)
            adapter.let {
                it.setRecycleView(listSetingView)

                // Passes the tapped row's position and item on unchanged, so subclasses handle
                // taps by overriding onItemSettingClick.
                it.setOnItemClick { position, item ->
                    onItemSettingClick(position, item)
                }
            }
        }
    }
}
