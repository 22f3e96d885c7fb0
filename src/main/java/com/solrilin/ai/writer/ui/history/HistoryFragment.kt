/*
 * Shows saved history entries as one list, with category header rows from one adapter followed by
 * paged history rows from another, joined in a ConcatAdapter. Choosing a category clears selection
 * mode and reloads both the categories and the paged entries for that category. Selection mode and
 * select-all live in the view model and are mirrored to the parent activity through fragment
 * results; the activity answers with select-all and delete requests. Tapping an entry opens its
 * feature screen with the entry id, and isNavigateToFeature tells the next setupView to reload
 * only the entries of the kept category instead of starting over.
 */
package com.solrilin.ai.writer.ui.history

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.bases.QuotaFragment
import com.solrilin.ai.writer.databinding.FragmentHistoryV2Binding
import com.solrilin.ai.writer.ext.navigateBack
import com.solrilin.ai.writer.ext.navigateTo
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.ui.history.adapters.CategoryHistoryContainerAdapter
import com.solrilin.ai.writer.ui.history.adapters.HistoryAdapter
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.onClick

class HistoryFragment : QuotaFragment<FragmentHistoryV2Binding>(FragmentHistoryV2Binding::class.java) {

    /**
     * Scoped to the fragment rather than its view, so isNavigateToFeature and the selection flags
     * set before navigating are still there when the view is rebuilt on return.
     */
    private val viewModel by viewModel<HistoryViewModel>()
    private var concatAdapter: ConcatAdapter? = null
    /**
     * Lazy and held by the fragment, so the adapter and its selected category outlive view
     * recreation; setupView relies on this to read getItemSelected() after returning from a
     * feature screen.
     */
    private val categoryHistoryContainerAdapter by lazy {
        CategoryHistoryContainerAdapter()
    }
    private val historyAdapter by lazy {
        HistoryAdapter()
    }

    /**
     * Returns before any wiring when the fragment has no context.
     */
    override fun setupView(savedInstanceState: Bundle?) {
        val context = this.context ?: return
        onFragmentResultListener()
        concatAdapter = ConcatAdapter(categoryHistoryContainerAdapter, historyAdapter)

        getViewbinding()?.run {
            // Passing isVisibleBtn = false leaves the Edit button as it is; the load-state
            // collector then shows or hides it once the new page has loaded.
            categoryHistoryContainerAdapter.onItemClickListener = { item ->
                onResetCheckView(isVisibleBtn = false)
                viewModel.getCategoryHistoryItems(item.type)
                viewModel.getHistoryPagingItems(item.name)
            }
            historyAdapter.apply {
                // Keeps the view model flag and the parent's select-all menu in step with checks
                // made row by row.
                isAllSelectedListener = { isSelectAll ->
                    viewModel.isSelectAll.set(isSelectAll)
                    // send selected state to parent activity
                    requireActivity().supportFragmentManager.setFragmentResult(
                        "HISTORY_TO_PARENT_ACT_SELECT_ALL_REQUEST_KEY",
                        bundleOf("HISTORY_TO_PARENT_ACT_SELECT_ALL_BUNDLE_KEY" to isSelectAll))
                }
                // Changing adapter items while the RecyclerView computes layout would throw, so a
                // check change arriving during layout is dropped.
                onCheckChangeListener = { id, isSelected ->
                    //avoid calling when rcvHistory is computing layout in RecyclerView
                    if (!rcvHistory.isComputingLayout) {
                        historyAdapter.changeSelectedStateItem(itemId = id, isChecked = isSelected)
                    }
                }
                // Each endpoint maps to its own navigation action and bundle key carrying the
                // entry id; SHORTEN and EXPAND share one screen and are told apart by the endpoint
                // key.
                onItemClickListener = { item ->
                    when (item.endpoint) {
                        Endpoint.EMAIL -> {
                            val args = Bundle()
                            args.putLong(KEY_BUNDLE_HISTORY_TO_EMAIL, item.id)
                            navigateTo(destination = R.id.action_historyFragment_to_emailFragment, bundle = args)
                        }
                        Endpoint.WRITING -> {
                            val args = Bundle()
                            args.putLong(KEY_BUNDLE_HISTORY_TO_WRITING, item.id)
                            navigateTo(destination = R.id.action_historyFragment_to_writingFragment, bundle = args)
                        }
                        Endpoint.REPHRASE -> {
                            val args = Bundle()
                            args.putLong(KEY_BUNDLE_HISTORY_TO_REPHRASE, item.id)
                            navigateTo(destination = R.id.action_historyFragment_to_rephraseFragment, bundle = args)
                        }
                        Endpoint.SHORTEN,
                        Endpoint.EXPAND -> {
                            val args = Bundle()
                            args.putLong(KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN, item.id)
                            args.putString(KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN_TYPE, item.endpoint.key)
                            navigateTo(destination = R.id.action_historyFragment_to_expandShortenFragment, bundle = args)
                        }
                        else -> {}
                    }
                    viewModel.isNavigateToFeature = true
                    onResetCheckView()
                    historyAdapter.changeSelectableStateItems(false)
                }
            }

            rcvHistory.run {
                adapter = concatAdapter
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                itemAnimator = null
            }

            headerView.binding.run {
                // The new selectable state returned by the toggle drives the header's look.
                tvRight.setOnClickListener {
                    headerView.setSelectionMode(toggleSelectableView())
                }
                icLeft.onClick {
                    navigateBack()
                }
            }
        }

        // First visit loads categories with 0 and unfiltered entries; a return from a feature
        // screen reloads entries for the category still selected in the adapter, or null when none
        // is.
        if (!viewModel.isNavigateToFeature) {
            viewModel.getCategoryHistoryItems(0)
            viewModel.getHistoryPagingItems()
        } else {
            viewModel.getHistoryPagingItems(categoryHistoryContainerAdapter.getItemSelected()?.name)
        }

        // Cleared so a later view rebuild not caused by a tap starts with the first-visit load.
        viewModel.isNavigateToFeature = false
    }

    override fun setupDataObserver() {
        viewModel.run {
            // Null emissions are skipped, so the adapter keeps its last category items.
            categoryContainerHistoryItemFlow.onEach { item ->
                // submit history container with category header items to the adapter
                if (item != null) {
                    categoryHistoryContainerAdapter.submitItem(item)
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

            historyItemsFlow.onEach { pagingData ->
                historyAdapter.submitData(viewLifecycleOwner.lifecycle, pagingData)
            }.launchIn(viewLifecycleOwner.lifecycleScope)

            // Only a true result reloads; null and false leave the list and selection as they are.
            deleteResultLiveData.observe(viewLifecycleOwner) { isSuccess: Boolean? ->
                if (isSuccess == null) {
                    // ignore this event
                    return@observe
                }

                if (isSuccess == false) {
                    // ignore this event
                    return@observe
                }
                val selectedItem = categoryHistoryContainerAdapter.getItemSelected()

                // Toggling with isNotifyAdapter = false flips the selection flag and bottom bar
                // without touching the rows, since the list is reloaded on the next line.
                getViewbinding()?.headerView?.setSelectionMode(toggleSelectableView(false))
                viewModel.getHistoryPagingItems(selectedItem?.name)
                Toast.makeText(context, getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops a check still in progress when newer load states arrive; checks
            // during a refresh load are skipped so the empty row is judged only on loaded data.
            historyAdapter.loadStateFlow.collectLatest { loadStates ->
                // The paging source gives the empty row itself for a category without entries.
                // While it is shown there is nothing to select or scroll: Edit is hidden.
                if (loadStates.refresh is LoadState.Loading) return@collectLatest
                val isEmpty = historyAdapter.isContainEmptyHistoryItem()
                getViewbinding()?.headerView?.binding?.tvRight?.isVisible = !isEmpty
                getViewbinding()?.rcvHistory?.enableVerticalScroll(!isEmpty)
            }
        }
    }

    /**
     * Listeners sit on the activity's fragment manager with this fragment as lifecycle owner, so
     * they stop when the fragment is destroyed; a failure such as no attached activity is
     * swallowed.
     */
    private fun onFragmentResultListener() {
        try {
            requireActivity().supportFragmentManager.run {
                /**
                 * When the user clicks the Select All menu item, this event receive parent activity fragment result
                 * to change the selected state of all checkbox items in current fragment
                 */
                setFragmentResultListener(
                    "PARENT_ACT_TO_HISTORY_SELECT_ALL_REQUEST_KEY",
                    this@HistoryFragment
                ) { _: String, _: Bundle ->
                    if (!viewModel.isSelectable.get()) {
                        return@setFragmentResultListener
                    }
                    // toggleSelectAll returns the new state, which is applied to every row and
                    // echoed back so the parent's menu matches.
                    val status = viewModel.toggleSelectAll()
                    historyAdapter.changeSelectedStateItems(status)
                    // send selected state to parent activity
                    setFragmentResult(
                        "HISTORY_TO_PARENT_ACT_SELECT_ALL_REQUEST_KEY",
                        bundleOf("HISTORY_TO_PARENT_ACT_SELECT_ALL_BUNDLE_KEY" to status))
                }

                setFragmentResultListener(
                    "PARENT_ACT_TO_HISTORY_DELETE_REQUEST_KEY",
                    this@HistoryFragment
                ) { _, _ ->
                    val selectedItems = historyAdapter.getSelectedItems().map { item -> item.id }
                    viewModel.deleteByIds(selectedItems)
                }
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * This function is used to reset the state of the current fragment
     */
    private fun onResetCheckView(isVisibleBtn: Boolean = true) {
        // Leaves selection mode and select-all off, then tells the parent to drop its selectable
        // bottom bar.
        viewModel.isSelectable.set(false)
        viewModel.isSelectAll.set(false)
        updateSelectableBottomBar(false)
        getViewbinding()?.headerView?.let {
            it.binding.run {
                if (isVisibleBtn) {
                    tvRight.visibility = View.VISIBLE
                }
            }
            it.setSelectionMode(false)
        }
    }

    /**
     * This function is used to toggle between normal and selectable mode
     */
    private fun toggleSelectableView(isNotifyAdapter: Boolean = true): Boolean {
        // The view model owns the flag; the returned value is the state after the toggle.
        val isSelectable = viewModel.toggleSelectable()
        if (isNotifyAdapter) {
            historyAdapter.changeSelectableStateItems(isSelectable)
        }
        updateSelectableBottomBar(isSelectable)
        return isSelectable
    }

    /**
     * This function is used to update the bottom navigation bar
     */
    private fun updateSelectableBottomBar(isSelectable: Boolean) {
        // Any failure while sending, such as no attached activity, is swallowed.
        try {
            requireActivity().supportFragmentManager.setFragmentResult(
                "HISTORY_TO_PARENT_ACT_SELECTABLE_REQUEST_KEY",
                bundleOf("HISTORY_TO_PARENT_ACT_SELECTABLE_BUNDLE_KEY" to isSelectable))
        } catch (ignore: Exception) {
        }
    }

    override fun onDestroyView() {
        // Runs before super so the header is still reachable and the parent bar and view model
        // flags are cleared whenever the view goes away.
        onResetCheckView()
        super.onDestroyView()
    }

    companion object {
        // Bundle key to navigate to EmailFragment
        const val KEY_BUNDLE_HISTORY_TO_EMAIL = "KEY_BUNDLE_HISTORY_TO_EMAIL"

        // Bundle key to navigate to WritingFragment
        const val KEY_BUNDLE_HISTORY_TO_WRITING = "KEY_BUNDLE_HISTORY_TO_WRITING"

        // Bundle key to navigate to RephraseFragment
        const val KEY_BUNDLE_HISTORY_TO_REPHRASE = "KEY_BUNDLE_HISTORY_TO_REPHRASE"

        // Bundle key to navigate to ExpandShortenFragment
        const val KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN = "KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN"
        /**
         * Holds the endpoint key so the shared screen knows whether to expand or shorten.
         */
        const val KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN_TYPE = "KEY_BUNDLE_HISTORY_TO_EXPAND_SHORTEN_TYPE"
    }
}
