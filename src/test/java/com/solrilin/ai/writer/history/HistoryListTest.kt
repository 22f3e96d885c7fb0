/*
 * Drives the History list as the screen would, without the fragment, over an in-memory database
 * built fresh for each test. setUp builds the use case, view model and adapters and starts two
 * collectors that push the view model's flows into the adapters. openScreen then sets the chip
 * handler and starts the first loads. Each test saves entries, waits for the adapter to show them,
 * and checks rows, chips, selection and deletion through the adapters' own views. The last test
 * calls the paging source directly to check how its keys step through rows.
 */
package com.solrilin.ai.writer.history

import com.solrilin.ai.writer.waitFor
import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.paging.PagingSource
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.solrilin.ai.writer.R
import com.solrilin.ai.writer.databases.AiWriterDatabase
import com.solrilin.ai.writer.domain.CompletionUseCase
import com.solrilin.ai.writer.logic.applyRemoteConfigDefaults
import com.solrilin.ai.writer.models.CompletionMessageParam
import com.solrilin.ai.writer.models.Endpoint
import com.solrilin.ai.writer.services.AiWriterRemoteService
import com.solrilin.ai.writer.services.AiWriterRepository
import com.solrilin.ai.writer.ui.history.HistoryActionPagingSource
import com.solrilin.ai.writer.ui.history.HistoryViewModel
import com.solrilin.ai.writer.ui.history.adapters.CategoryHistoryAdapter
import com.solrilin.ai.writer.ui.history.adapters.CategoryHistoryContainerAdapter
import com.solrilin.ai.writer.ui.history.adapters.HistoryAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppRemoteConfig
import unnamed.EmptyHistoryItem
import unnamed.HistoryItem
import unnamed.HistoryItemBuilder
import unnamed.HistoryListItem
import unnamed.HistoryUseCase

/**
 * The History screen's list, driven as HistoryFragment drives it: HistoryViewModel's pager and
 * category row, shown through HistoryAdapter and the category adapters, over a real Room
 * AiWriterDatabase (in memory, one per test).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryListTest {
    private lateinit var app: Application
    private lateinit var database: AiWriterDatabase
    private lateinit var histories: HistoryUseCase
    private lateinit var builder: HistoryItemBuilder
    private lateinit var viewModel: HistoryViewModel
    private lateinit var parent: FrameLayout
    /**
     * Owns the view model, so clearing it in tearDown clears the view model.
     */
    private val store = ViewModelStore()
    private val uiScope: CoroutineScope = MainScope()
    private val historyAdapter = HistoryAdapter()
    private val containerAdapter = CategoryHistoryContainerAdapter()
    /**
     * Read from remote config in setUp, after the defaults are applied, so tests size their data
     * from the value in use.
     */
    private var pageSize = 0

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Must run before historyPageSize is read, or the page size would not be the default the
        // first test asserts.
        applyRemoteConfigDefaults(app)
        pageSize = AppRemoteConfig.instance.historyPageSize
        database = Room.inMemoryDatabaseBuilder(app, AiWriterDatabase::class.java).build()
        // Any remote completion call throws, so every row these tests see comes from saved history
        // alone.
        val noServer = object : AiWriterRemoteService {
            override suspend fun completionsWithPathV2(endPoint: String, param: CompletionMessageParam) =
                throw UnsupportedOperationException()
        }
        val repository = AiWriterRepository(noServer, database.historyDao())
        histories = HistoryUseCase(repository)
        builder = HistoryItemBuilder(app)
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                HistoryViewModel(builder, histories, CompletionUseCase(repository)) as T
        }
        // Going through ViewModelProvider ties the view model to store, so store.clear() in
        // tearDown ends it.
        viewModel = ViewModelProvider(store, factory)[HistoryViewModel::class.java]
        parent = FrameLayout(ContextThemeWrapper(app, R.style.Theme_App))

        // As HistoryFragment wires them: the category row and the list follow the view model.
        uiScope.launch { viewModel.historyItemsFlow.collectLatest { historyAdapter.submitData(it) } }
        uiScope.launch {
            viewModel.categoryContainerHistoryItemFlow.collectLatest { containerAdapter.submitItem(it) }
        }
        // Feeds each check box change back into the adapter's selection state, without which
        // clicking a check box would not mark the row selected.
        historyAdapter.onCheckChangeListener = { id, isChecked ->
            historyAdapter.changeSelectedStateItem(itemId = id, isChecked = isChecked)
        }
    }

    @After
    fun tearDown() {
        // Stops the collectors before the database closes, so no late load reads a closed
        // database.
        uiScope.cancel()
        store.clear()
        database.close()
    }

    private fun save(endpoint: Endpoint, input: String): Long = histories.saveEntry(endpoint, input)


    /**
     * The rows the adapter has loaded so far, whether or not they were ever bound.
     */
    private fun rows(): List<HistoryListItem> = historyAdapter.snapshot().items

    /**
     * Fails with a cast error if an empty row is present, so use it only where every row is an
     * entry.
     */
    private fun questions(): List<String> = rows().map { (it as HistoryItem).question }

    /** Creates and binds the row's view as the RecyclerView would; binding also asks for pages. */
    private fun bindRow(position: Int): RecyclerView.ViewHolder {
        val holder = historyAdapter.createViewHolder(parent, historyAdapter.getItemViewType(position))
        historyAdapter.bindViewHolder(holder, position)
        return holder
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    /** Taps the chip with this title in the category row, as a user would. */
    private fun tapChip(title: Int) {
        // The container adapter is bound at position 0 only, where its one row holds the nested
        // chip list.
        val container = containerAdapter.createViewHolder(parent, 0)
        containerAdapter.bindViewHolder(container, 0)
        val chips = container.itemView.findViewById<RecyclerView>(R.id.rcv_category_history_container)!!
            .adapter as CategoryHistoryAdapter
        // Finds the chip by binding each position in turn and comparing its shown title to the
        // string resource. The first match wins.
        val position = (0 until chips.itemCount).first { position ->
            val chip = chips.createViewHolder(parent, 0)
            chips.bindViewHolder(chip, position)
            text(chip.itemView, R.id.tv_title) == app.getString(title)
        }
        // Clicks a newly bound holder at the found position, since the probe holders are thrown
        // away; the click runs the handler set in openScreen.
        val chip = chips.createViewHolder(parent, 0)
        chips.bindViewHolder(chip, position)
        chip.itemView.performClick()
    }

    private fun openScreen() {
        // HistoryFragment.setupView: the chip handler first, then the first loads.
        containerAdapter.onItemClickListener = { item ->
            viewModel.getCategoryHistoryItems(item.type)
            viewModel.getHistoryPagingItems(item.name)
        }
        // Category 0 and no endpoint give the whole list with the first chip selected, as the test
        // with chips asserts.
        viewModel.getCategoryHistoryItems(0)
        viewModel.getHistoryPagingItems()
    }

    @Test
    fun entriesListNewestFirstInPagesOfTheRemotePageSize() {
        assertEquals(16, pageSize)
        val endpoints = listOf(Endpoint.WRITING, Endpoint.REPHRASE, Endpoint.EXPAND, Endpoint.SHORTEN, Endpoint.EMAIL)
        // With a page size of 16 this saves 21 entries, q0 to q20, cycling through the five
        // endpoints so every category has rows.
        val count = pageSize + 5
        repeat(count) { save(endpoints[it % endpoints.size], "q$it") }

        openScreen()
        waitFor("the first page") { historyAdapter.itemCount > 0 }
        assertEquals("one page first", pageSize, historyAdapter.itemCount)
        // The first page is the 16 newest, q20 down to q5; the 5 oldest wait for the second page.
        assertEquals((count - 1 downTo count - pageSize).map { "q$it" }, questions())

        // The newest row as shown: its feature and its text.
        val first = bindRow(0).itemView
        assertEquals("q${count - 1}", text(first, R.id.tv_question))
        // The test expects the saved answer to be "result of " followed by the input.
        assertEquals("result of q${count - 1}", text(first, R.id.tv_answer))
        // Entry 20 was saved with 20 % 5 = 0, so WRITING, which shows as the essay title.
        assertEquals(app.getString(R.string.essay), text(first, R.id.tv_type))

        // Reaching the last row loads the next page, which holds the rest.
        bindRow(historyAdapter.itemCount - 1)
        waitFor("the second page") { historyAdapter.itemCount == count }
        assertEquals((count - 1 downTo 0).map { "q$it" }, questions())
        // Every id is distinct, so the second page neither repeats nor skips a row of the first.
        assertEquals(count, rows().map { (it as HistoryItem).id }.toSet().size)
    }

    @Test
    fun aFeatureChipShowsOnlyItsOwnEntriesExpandWithShorten() {
        save(Endpoint.WRITING, "w1")
        save(Endpoint.EXPAND, "e1")
        save(Endpoint.REPHRASE, "r1")
        save(Endpoint.SHORTEN, "s1")
        save(Endpoint.WRITING, "w2")
        save(Endpoint.EMAIL, "m1")

        openScreen()
        waitFor("the list") { historyAdapter.itemCount == 6 }
        val row = viewModel.categoryContainerHistoryItemFlow.value!!
        assertEquals(
            listOf(R.string.all, R.string.essay, R.string.paraphrase, R.string.expand_shorten, R.string.email),
            row.items.map { it.title }
        )
        assertEquals(R.string.all, containerAdapter.getItemSelected()!!.title)

        tapChip(R.string.expand_shorten)
        // The expand/shorten chip filters on both EXPAND and SHORTEN entries, newest first, so s1
        // comes before e1.
        waitFor("the expand/shorten list") { questions() == listOf("s1", "e1") }
        // The selected chip's name is EXPAND even though its list holds SHORTEN entries too.
        assertEquals(Endpoint.EXPAND, containerAdapter.getItemSelected()!!.name)
        assertEquals(listOf(Endpoint.SHORTEN, Endpoint.EXPAND), rows().map { (it as HistoryItem).endpoint })

        tapChip(R.string.essay)
        waitFor("the essay list") { questions() == listOf("w2", "w1") }
        assertEquals(R.string.essay, containerAdapter.getItemSelected()!!.title)

        tapChip(R.string.all)
        waitFor("the whole list") { questions() == listOf("m1", "w2", "s1", "r1", "e1", "w1") }
    }

    @Test
    fun aCategoryWithoutEntriesGivesTheEmptyRow() {
        save(Endpoint.WRITING, "w1")
        openScreen()
        // Waits for the one real entry, so the later empty row is known to come from the email
        // filter and not from a load still in flight.
        waitFor("the list") { historyAdapter.itemCount == 1 && !historyAdapter.isContainEmptyHistoryItem() }

        tapChip(R.string.email)
        waitFor("the email list") { historyAdapter.isContainEmptyHistoryItem() }
        // A category with no entries shows a single EmptyHistoryItem, not an empty list.
        assertEquals(listOf<HistoryListItem>(EmptyHistoryItem()), rows())
        assertEquals(HistoryAdapter.ITEM_TYPE_RESULT_EMPTY, historyAdapter.getItemViewType(0))
        val empty = bindRow(0).itemView
        assertEquals(app.getString(R.string.no_history), text(empty, R.id.tv_title))

        tapChip(R.string.essay)
        // Leaving an empty category must replace the empty row with real rows again.
        waitFor("the essay list") { !historyAdapter.isContainEmptyHistoryItem() && historyAdapter.itemCount == 1 }
        assertEquals(listOf("w1"), questions())
    }

    @Test
    fun selectingTwoAndDeletingLeavesTheOthers() {
        (1..5).forEach { save(Endpoint.WRITING, "w$it") }
        openScreen()
        waitFor("the list") { historyAdapter.itemCount == 5 }
        var allSelected: Boolean? = null
        // Records the adapter's latest answer to whether every row is selected.
        historyAdapter.isAllSelectedListener = { allSelected = it }

        // "Select": every row turns into a row with a check box.
        assertTrue(viewModel.toggleSelectable())
        historyAdapter.changeSelectableStateItems(true)
        assertEquals(HistoryAdapter.ITEM_TYPE_SELECTABLE_ITEM, historyAdapter.getItemViewType(0))
        val second = bindRow(1).itemView.findViewById<CheckBox>(R.id.check_box)!!
        val fourth = bindRow(3).itemView.findViewById<CheckBox>(R.id.check_box)!!
        assertFalse(second.isChecked)
        second.performClick()
        fourth.performClick()
        assertEquals(false, allSelected)
        val selected = historyAdapter.getSelectedItems()
        // Rows list newest first (w5 to w1), so positions 1 and 3 are w4 and w2, and
        // getSelectedItems keeps that list order.
        assertEquals(listOf("w4", "w2"), selected.map { it.question })
        // A rebound row shows its selection.
        assertTrue(bindRow(1).itemView.findViewById<CheckBox>(R.id.check_box)!!.isChecked)
        assertFalse(bindRow(0).itemView.findViewById<CheckBox>(R.id.check_box)!!.isChecked)

        // MainActivity's delete: the fragment deletes the selected ids and reloads on success.
        val results = mutableListOf<Boolean?>()
        // deleteResultLiveData only delivers to an active observer; observeForever keeps every
        // value in results without a lifecycle.
        viewModel.deleteResultLiveData.observeForever { results.add(it) }
        viewModel.deleteByIds(selected.map { it.id })
        waitFor("the delete") { results.contains(true) }
        viewModel.toggleSelectable()
        // Reloads with the selected chip's name, so the list stays in the current category after
        // the delete.
        viewModel.getHistoryPagingItems(containerAdapter.getItemSelected()?.name)
        waitFor("the reloaded list") { historyAdapter.itemCount == 3 }
        assertEquals(listOf("w5", "w3", "w1"), questions())
        // Leaving selection mode and reloading clears both the check box rows and every selection
        // mark.
        assertTrue(rows().all { !(it as HistoryItem).isSelectable && !it.isSelected })
        // Read off the main thread straight through the use case, so the check covers the database
        // and not just the adapter.
        val stored = runBlocking(Dispatchers.IO) { histories.getHistories(0, 10, null) }
        assertEquals(listOf("w5", "w3", "w1"), stored.map { it.paragraphInput })
    }

    @Test
    fun pagingSourceKeysAreRowOffsets() = runBlocking {
        (0 until 10).forEach { save(Endpoint.REPHRASE, "r$it") }
        // Filtered to REPHRASE with all ten entries in that feature, so keys map straight onto r9
        // down to r0.
        val source = HistoryActionPagingSource(histories, builder, Endpoint.REPHRASE)

        fun List<HistoryListItem>.inputs() = map { (it as HistoryItem).question }
        // A first load bigger than a page, then pages: no row is skipped or repeated.
        val first = source.load(PagingSource.LoadParams.Refresh(null, 4, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("r9", "r8", "r7", "r6"), first.data.inputs())
        assertNull(first.prevKey)
        assertEquals(4, first.nextKey)
        // Key 4, load size 3: offsets 4 to 6, prevKey 4 and nextKey 4 + 3 = 7.
        val second = source.load(PagingSource.LoadParams.Append(first.nextKey!!, 3, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("r5", "r4", "r3"), second.data.inputs())
        assertEquals(4, second.prevKey)
        assertEquals(7, second.nextKey)
        // Key 7 asks for 5 rows but only offsets 7 to 9 exist; the shorter result ends paging.
        val last = source.load(PagingSource.LoadParams.Append(second.nextKey!!, 5, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("r2", "r1", "r0"), last.data.inputs())
        assertNull("a short page is the last", last.nextKey)

        // A refresh in the middle, then the rows before it.
        val middle = source.load(PagingSource.LoadParams.Refresh(5, 2, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("r4", "r3"), middle.data.inputs())
        // The prepend returns offsets 2 to 4 (r7, r6, r5), ending right where the middle page
        // starts; its prevKey 2 is its own start and its nextKey 5 is the middle page's start.
        val before = source.load(PagingSource.LoadParams.Prepend(middle.prevKey!!, 3, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("r6", "r5"), before.data.inputs().takeLast(2))
        assertEquals(listOf("r7", "r6", "r5"), before.data.inputs())
        assertEquals(2, before.prevKey)
        assertEquals(5, before.nextKey)
    }
}
