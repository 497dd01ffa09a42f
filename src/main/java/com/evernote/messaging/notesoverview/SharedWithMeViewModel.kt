package com.evernote.messaging.notesoverview

import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.messaging.MessageAttachmentItem
import com.evernote.messaging.SharedByContact
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Function3
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The notes and notebooks others shared with the account in messages, read from the messages
 * tables, then filtered, sorted and grouped as the user asks. They are read again on Refresh.
 */
class SharedWithMeViewModel(
        private val account: Account2,
        private val ioScheduler: Scheduler
) : ObservableViewModel<SharedWithMeState, SharedWithMeUiEvent>() {

    // The order last chosen, for the sort dialog.
    @Volatile
    private var sortOrder = GroupSort.DEFAULT

    private class LoadResult(val items: List<MessageAttachmentItem>, val failed: Boolean)

    fun observeState(): Observable<SharedWithMeState> = states()

    fun currentOrder(): GroupSort = sortOrder

    override fun onCreated() {
        val events = getEventObservable().share()

        val loads = events.ofType(SharedWithMeUiEvent.Refresh::class.java)
                .map { Unit }
                .startWith(Unit)
                .switchMap {
                    Observable.fromCallable { LoadResult(loadItems(), false) }
                            .subscribeOn(ioScheduler)
                            .onErrorReturnItem(LoadResult(emptyList(), true))
                }

        // NO_FILTER is the same as clearing the filter.
        val filters = events.filter { it is SharedWithMeUiEvent.FilterSelected || it is SharedWithMeUiEvent.ClearFilter }
                .map { event ->
                    val item = (event as? SharedWithMeUiEvent.FilterSelected)?.filterItem
                    FilterBar(if (item?.type == SharedWithMeFilterFragment.FilterType.NO_FILTER) null else item)
                }
                .startWith(FilterBar(null))

        val sorts = events.filter { it is SharedWithMeUiEvent.SortOrderSelected || it is SharedWithMeUiEvent.SortOrderClicked }
                .map { event ->
                    when (event) {
                        is SharedWithMeUiEvent.SortOrderSelected -> event.sortOrder
                        is SharedWithMeUiEvent.SortOrderClicked -> event.sortOrder.copy(isReversed = !event.sortOrder.isReversed)
                        else -> sortOrder
                    }
                }
                .startWith(GroupSort.DEFAULT)
                .doOnNext { sortOrder = it }

        events.ofType(SharedWithMeUiEvent.ItemClicked::class.java)
                .takeUntilDestroyed()
                .subscribe { Tracker.trackEvent("SHARING_NOTE", "Share_with_me_page", if (it.item.isNotebook) "open_notebook" else "open_note", null) }

        Observable.combineLatest(loads, filters, sorts, Function3<LoadResult, FilterBar, GroupSort, SharedWithMeState> { load, filter, sort ->
            buildState(load, filter, sort)
        }).bindState()
    }

    private fun buildState(load: LoadResult, filter: FilterBar, sort: GroupSort): SharedWithMeState {
        val filterItem = filter.filterBarItem
        val shown = load.items.filter { item ->
            when (filterItem?.type) {
                SharedWithMeFilterFragment.FilterType.NOTES -> !item.isNotebook
                SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> item.isNotebook
                SharedWithMeFilterFragment.FilterType.SHARED_BY -> item.sharedBy.identityId == filterItem.sharedBy?.identityId
                else -> true
            }
        }.sortedWith(sort.comparator())

        return SharedWithMeState(
                group(shown, sort),
                sort,
                filter,
                load.items.isEmpty(),
                load.items.isNotEmpty() && shown.isEmpty(),
                load.failed
        )
    }

    /**
     * Consecutive items with the same key share a group: the month shared, the first letter of
     * the title, or the sender.
     */
    private fun group(items: List<MessageAttachmentItem>, sort: GroupSort): List<AdapterGroup> {
        val monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        val groups = ArrayList<AdapterGroup>()
        for (item in items) {
            val title = when (sort.orderType) {
                GroupSort.OrderType.BY_DATE_ADDED -> monthFormat.format(Date(item.sharedAt))
                GroupSort.OrderType.BY_TITLE -> item.title.take(1).uppercase(Locale.getDefault())
                GroupSort.OrderType.BY_SENDER_NAME -> item.sharedBy.name
            }
            val last = groups.lastOrNull()
            if (last != null && last.title == title) {
                groups[groups.size - 1] = last.copy(items = last.items + item)
            } else {
                groups.add(AdapterGroup(title, listOf(item)))
            }
        }
        return groups
    }

    /**
     * Every note and notebook attached to a received message, with the sender and the sending
     * time. An item shared in several messages is listed once, for its latest message.
     */
    private fun loadItems(): List<MessageAttachmentItem> {
        val items = LinkedHashMap<String, MessageAttachmentItem>()
        account.getDatabaseHelper().readableDatabase.rawQuery(
                "SELECT a.guid, a.type, a.title, a.shard_id, m.sent_at, m.sender_id, i.name, i.photo_url" +
                        " FROM message_attachments a" +
                        " LEFT JOIN messages m ON a.message_id = m.message_id AND a.message_thread_id = m.message_thread_id" +
                        " LEFT JOIN identities i ON m.sender_id = i.identity_id" +
                        " WHERE a.guid IS NOT NULL" +
                        " ORDER BY m.sent_at DESC", null).use { cursor ->
            while (cursor.moveToNext()) {
                val guid = cursor.getString(0)
                if (items.containsKey(guid)) {
                    continue
                }
                items[guid] = MessageAttachmentItem(
                        guid,
                        cursor.getInt(1),
                        cursor.getString(2) ?: "",
                        cursor.getString(3),
                        SharedByContact(cursor.getInt(5), cursor.getString(6) ?: "", cursor.getString(7)),
                        cursor.getLong(4)
                )
            }
        }
        return items.values.toList()
    }
}
