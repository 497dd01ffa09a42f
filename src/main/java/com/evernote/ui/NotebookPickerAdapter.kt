/*
 * Drives a RecyclerView notebook picker built on an expandable-list adapter, whose base class
 * flattens the groups into rows: a header, notebook groups whose child rows are sub-notebooks, and
 * a footer. Binding reads the single selected guid to style rows. A check change on a row reaches
 * onChildCheckChanged, which toggles that guid, refreshes every row showing the old or new
 * notebook and reports the result to the callback. Expand and collapse events are recorded by
 * group guid in expandedGuids, so updateData can re-expand the same groups after swapping in new
 * data and letting DiffUtil animate the change. Share counts load asynchronously per row and are
 * disposed when a holder is rebound to another notebook.
 */
package com.evernote.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.evernote.android.state.State
import com.evernote.client.Account2
import com.evernote.util.ViewUtils
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangeListener
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableList
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import app.logging.LogForest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotebookPickerAdapter(
    val context: BetterFragmentActivity,
    val account: Account2,
    private val recyclerView: RecyclerView,
    private val notebookOnClickListener: StringCallback,
    private val inflater: LayoutInflater,
    groups: List<ExpandableNotebookItem>
) : MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, NotebookViewHolder>(groups),
    GroupExpandCollapseListener,
    OnChildCheckChangeListener {

    /**
     * Saved and restored by the state saver under the key "SelectedGuid"; null means nothing is
     * selected, and onChildCheckChanged sets it back to null when the selected row is checked
     * again.
     */
    @State
    private var selectedGuid: String? = null

    /**
     * Whether the most recently checked notebook is a cooperation space; it is written only in
     * onChildCheckChanged and stays false before any check.
     */
    var lastChecked: Boolean? = false
        private set

    /**
     * Last resolved name of the selected notebook; bindHeader shows it again when the selected
     * guid cannot be found among visible rows.
     */
    var headerText: String = ""

    /**
     * Guids of notebook groups the user has expanded, kept across updateData so the same groups
     * reopen after new data is set.
     */
    private val expandedGuids = LinkedHashSet<String>()

    init {
        // Routes the base class's expand and collapse events back to this adapter's
        // onGroupExpanded and onGroupCollapsed(group) overloads, which maintain expandedGuids.
        setOnGroupExpandCollapseListener(this)
    }

    fun getSelectedGuid(): String? {
        return selectedGuid
    }

    /**
     * Resolves a guid through findPosition, so children of collapsed groups are not found and
     * yield null; a group match (child == -1) returns the group's own item.
     */
    fun findNotebook(guid: String): NotebookItem? {
        val pos = findPosition(guid)
        return when {
            pos == FlatPosition.EMPTY -> {
                null
            }
            pos.child == -1 -> {
                (groups[pos.group] as ExpandableNotebooks).groupItem
            }
            else -> {
                groups[pos.group].items[pos.child] as NotebookItem
            }
        }
    }

    fun setSelectedGuid(selectedGuid: String?) {
        this.selectedGuid = selectedGuid
    }

    /**
     * Narrows the base class list so callers can use notebook-specific members without casting;
     * this holds only if every group passed in is an ExpandableNotebookItem.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getGroups(): MutableList<ExpandableNotebookItem> {
        return super.getGroups() as MutableList<ExpandableNotebookItem>
    }

    /**
     * Both enabled kinds draw at full opacity and only DISABLED is faded to 0.35; whether a row is
     * clickable is decided separately, from ENABLED alone.
     */
    private fun selectionAlpha(selectionType: SelectionType) = when (selectionType) {
        SelectionType.ENABLED, SelectionType.ENABLED_NOT_SELECTABLE ->
            1f
        SelectionType.DISABLED ->
            0.35f
    }

    /**
     * Walks the groups in display order, keeping pos as the flattened row index, and returns the
     * first group or child whose guid or remoteGuid matches. A notebook group takes one row, plus
     * one row per child only when it is expanded; any other group counts as items.size + 1 rows.
     * Example: a header with no items, an expanded group A with two children and a group B give
     * rows 0, 1, 2, 3 and 4, so B's guid yields FlatPosition(2, -1, 4).
     */
    private fun findPosition(guid: String): FlatPosition {
        var pos = 0
        for ((groupPos, g) in groups.withIndex()) {
            if (g is ExpandableNotebooks) {
                if (g.groupItem.guid == guid || g.groupItem.remoteGuid == guid
                ) {
                    return FlatPosition(groupPos, -1, pos)
                } else {
                    // pos now points past the group row, so pos - 1 is the group's own flattened
                    // position, which is what the expansion check uses.
                    pos++
                    if (isGroupExpanded(pos - 1)) {
                        for ((childPos, i) in g.items.withIndex()) {
                            val nItem = (i as NotebookItem)
                            if (nItem.guid == guid || nItem.remoteGuid == guid
                            ) {
                                return FlatPosition(groupPos, childPos, pos)
                            }
                            pos++
                        }
                    }
                }
            } else {
                pos += g.items.size + 1
            }
        }
        return FlatPosition.EMPTY
    }

    /**
     * Same walk as findPosition, but it collects every match, since one notebook can appear in
     * more than one row, for example once by guid and once by remoteGuid.
     */
    private fun findAllPositions(guid: String): ArrayList<FlatPosition> {
        val out = ArrayList<FlatPosition>()

        var pos = 0
        for ((groupPos, g) in groups.withIndex()) {
            if (g is ExpandableNotebooks) {
                if (g.groupItem.guid == guid || g.groupItem.remoteGuid == guid
                ) {
                    out.add(FlatPosition(groupPos, -1, pos))
                }
                pos++

                if (isGroupExpanded(pos - 1)) {
                    for ((childPos, i) in g.items.withIndex()) {
                        val nItem = (i as NotebookItem)
                        if (nItem.guid == guid || nItem.remoteGuid == guid
                        ) {
                            out.add(FlatPosition(groupPos, childPos, pos))
                        }
                        pos++
                    }
                }
            } else {
                pos += g.items.size + 1
            }
        }

        return out
    }

    /**
     * positionStart is the first inserted child row, so positionStart - 1 is the group row whose
     * holder is told to expand. Nothing is notified for a group with no children. The outer
     * listener is this adapter itself, which then records the group's guid.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        (recyclerView.findViewHolderForLayoutPosition(positionStart - 1) as? NotebookGroupViewHolder)?.expand()

        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount)

            expandCollapseListener?.let {
                // This holds a group index, not a flat position; the row at positionStart is the
                // group's first child, so it maps back to the expanded group.
                val flatPosition = expandableList.getUnflattenedPosition(positionStart).groupPos
                it.onGroupExpanded(groups[flatPosition])
            }
        }
    }

    /**
     * Mirrors onGroupExpanded; the group is looked up from positionStart - 1 because that is the
     * group's own row.
     */
    override fun onGroupCollapsed(positionStart: Int, itemCount: Int) {
        (recyclerView.findViewHolderForLayoutPosition(positionStart - 1) as? NotebookGroupViewHolder)?.collapse()

        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount)

            expandCollapseListener?.let {
                val flatPosition = expandableList.getUnflattenedPosition(positionStart - 1).groupPos
                it.onGroupCollapsed(groups[flatPosition])
            }
        }
    }

    /**
     * Queues a rebind of every visible row showing this guid, so their checked styling is
     * recomputed from selectedGuid; negative flat positions are skipped.
     */
    private fun notifyGuidChanged(guid: String) {
        val p = findAllPositions(guid)
        p.forEach {
            if (it.flatPos >= 0) {
                notifyItemChanged(it.flatPos)
            }
        }
    }

    /**
     * The view's tag is the NotebookItem stored at bind time. Rows of the new and old guid are
     * queued for rebind before selectedGuid changes; RecyclerView rebinds them on a later layout
     * pass, after the assignment below. Example: with A selected, checking A again clears the
     * selection and reports null, while checking B sets B and reports B.
     */
    override fun onChildCheckChanged(view: View, checked: Boolean, flatPos: Int) {
        applyCheckedStyle(view, checked)
        val selected = view.findViewById<ImageView>(R.id.selected)

        selected.visibility = View.VISIBLE

        var checkedGuid = (view.tag as NotebookItem).guid
        lastChecked = (view.tag as NotebookItem).isCooperationSpace

        if (checkedGuid != null) {
            notifyGuidChanged(checkedGuid)
        }

        val oldGuid = getSelectedGuid()
        if (oldGuid != null) {
            notifyGuidChanged(oldGuid)
        }

        // priority 3 is the debug level
        val log = LogForest
        // The message reads getSelectedGuid() before the assignment below, so it prints the
        // previous selection.
        if (log.isLoggable(3, null)) {
            log.log(3, null, null,
                "onChildCheckChanged new checked guid = $checkedGuid old guid = " +
                        "${getSelectedGuid()} flatPos=$flatPos")
        }
        // Checking the notebook that is already selected acts as a deselect.
        if (selectedGuid == checkedGuid) {
            checkedGuid = null
        }

        selectedGuid = checkedGuid

        // The listener receives the new selection, which may be null.
        notebookOnClickListener.onString(selectedGuid)
    }

    /**
     * Invoked through the listener set in init; the group guid must be non-null or the !! throws.
     */
    override fun onGroupExpanded(group: ExpandableGroup<*>?) {
        if (group is ExpandableNotebooks) {
            expandedGuids.add(group.groupItem.guid!!)
        }
    }

    override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
        if (group is ExpandableNotebooks) {
            expandedGuids.remove(group.groupItem.guid!!)
        }
    }

    private fun applyAlpha(
        alpha: Float,
        vararg views: View
    ) {
        views.forEach { view ->
            view.alpha = alpha
        }
    }

    /**
     * Binds a child notebook row: besides the text, it resets the share-count subscription when
     * the holder switches notebooks, fades and disables the row by selection type, and derives the
     * checked state from selectedGuid.
     */
    override fun onBindChildViewHolder(
        holder: NotebookViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        val notebook = group.items[childIndex] as NotebookItem

        holder.apply {
            fun setPaddingLeft(view: View, leftValue: Int) {
                ViewUtils.setPaddingLeft(view, leftValue)
            }
            setPaddingLeft(
                container,
                context.resources.getDimensionPixelSize(R.dimen.amsc_item_margin_default)
            )
            title.text = notebook.name

            // The tag tells whether this holder already shows this notebook; if it does not, the
            // pending share-count load belongs to the old notebook and is disposed so it cannot
            // write its count into this row.
            if (itemView.tag != notebook) {
                itemView.tag = notebook
                disposable?.dispose()
                disposable = null
            }

            itemView.isEnabled = (notebook.notebookItemSelectionType == SelectionType.ENABLED)
            val alpha = selectionAlpha(notebook.notebookItemSelectionType)
            applyAlpha(alpha, icon, title, noteCount, shareIcon, description, checkedIcon, downArrow)

            // A row is checked when the selection equals its guid, or equals its remoteGuid unless
            // it is a cooperation space. For example, selection "r1" checks a non-cooperation item
            // with remoteGuid "r1" but not a cooperation item with the same remoteGuid.
            val checked = getSelectedGuid() != null &&
                    (getSelectedGuid() == notebook.guid ||
                            getSelectedGuid() == notebook.remoteGuid && !notebook.isCooperationSpace)

            // Unlike the checked style, the marker needs an exact guid match.
            selectionMarker.visibility = if (notebook.guid.equals(getSelectedGuid())) View.VISIBLE else View.GONE
            applyCheckedStyle(itemView, checked)
            bindChecked(flatPosition, checked)
            bindListener(this@NotebookPickerAdapter)

            // A new load starts only after the reset above. The share views stay hidden until the
            // count arrives on the main thread, and rebinding the same notebook keeps the current
            // subscription and the count already shown.
            if (disposable == null) {
                shareIcon.visibility = View.GONE
                description.visibility = View.GONE

                disposable = account.notebookProvider.getShareCountCached(notebook.guid, (notebook.isBusiness || notebook.isRemote))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { count: Int ->
                        bindCount(this, count)
                    }
            }

            icon.setImageResource(R.drawable.ic_notebook_status_normal)
            checkedIcon.visibility = View.GONE

            // A zero count hides the label instead of showing "0".
            if (notebook.noteCount > 0) {
                noteCount.text = context.getString(R.string.chosen_note_count,
                    notebook.noteCount.toString()
                )
                noteCount.visibility = View.VISIBLE
            } else {
                noteCount.visibility = View.GONE
            }
        }
    }

    /**
     * A count above zero shows the share icon and the number; zero or a negative count hides both.
     */
    private fun bindCount(holder: NotebookViewHolder, count: Int) {
        if (count > 0) {
            holder.description.text = count.toString()
            holder.shareIcon.visibility = View.VISIBLE
            holder.description.visibility = View.VISIBLE
        } else {
            holder.shareIcon.visibility = View.GONE
            holder.description.visibility = View.GONE
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): NotebookViewHolder {
        val v = inflater.inflate(R.layout.expandable_notebook_view_holder, parent, false)
        return NotebookViewHolder(v)
    }

    /**
     * Fills the header with the account kind and the selected notebook's name, and leaves the name
     * view as it is when nothing is selected. A selected guid not found among visible rows, such
     * as a child of a collapsed group, falls back to the cached headerText. Otherwise the name
     * comes from the item, then from the notebook provider, then an empty string, and is cached.
     */
    private fun bindHeader(
        holder: HeaderGroupViewHolder,
        groupFlatPosition: Int,
        header: ExpandableHeader
    ) {
        holder.defaultNbType.text = context.getString(
            if (context.account.isExpired) R.string.amsc_notebook_business else R.string.amsc_notebook_private)

        holder.checkedIcon.visibility = View.VISIBLE

        selectedGuid?.let { guid ->
            val notebook: NotebookItem? = findNotebook(guid)

            if (notebook == null) {
                holder.defaultNbName.text = headerText
            } else {
                val ws: Boolean = (notebook.isRemote || notebook.isBusiness)
                (notebook.name ?: context.account.notebookProvider.getNotebookName(guid, ws) ?: "").let {
                    headerText = it
                    holder.defaultNbName.text = headerText
                }
            }
        }
    }

    private fun onGroupClick(holder: NotebookGroupViewHolder, v: View) {
        holder.toggle()
    }

    /**
     * Wires the footer's remove button to the listener carried by the footer group.
     */
    private fun bindFooter(holder: FooterGroupViewHolder, footer: RemoveFromSpaceFooter) {
        holder.footerView.findViewById<TextView>(R.id.remove_from_space).setOnClickListener(footer.listener)
    }

    /**
     * Binds a notebook group row like a child row (tag reset, alpha, checked rule, share count).
     * It adds a workspace icon, a down arrow shown only when the group has children, and a click
     * on the arrow area that toggles expansion.
     */
    private fun bindNotebookGroup(
        holder: NotebookGroupViewHolder,
        groupFlatPosition: Int,
        notebooks: ExpandableNotebooks
    ) {
        holder.title.text = notebooks.title

        if (holder.itemView.tag != notebooks.groupItem) {
            holder.itemView.tag = notebooks.groupItem
            holder.disposable?.dispose()
            holder.disposable = null
        }

        holder.itemView.isEnabled = notebooks.groupItem.notebookItemSelectionType == SelectionType.ENABLED
        val alpha = selectionAlpha(notebooks.groupItem.notebookItemSelectionType)
        applyAlpha(alpha, holder.icon, holder.title, holder.noteCount, holder.shareIcon, holder.description, holder.downArrowContainer, holder.downArrow)

        val selected = getSelectedGuid()
        val checked = selected != null && (selected == notebooks.groupItem.guid ||
                selected == notebooks.groupItem.remoteGuid &&
                !notebooks.groupItem.isCooperationSpace)

        applyCheckedStyle(holder.itemView, checked)
        holder.bindChecked(groupFlatPosition, checked)
        holder.bindListener(this)

        if (holder.disposable == null) {
            holder.shareIcon.visibility = View.GONE
            holder.description.visibility = View.GONE

            holder.disposable = account.notebookProvider.getShareCountCached(notebooks.groupItem.guid,
                (notebooks.groupItem.isBusiness || notebooks.groupItem.isRemote))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { count ->
                    bindGroupCount(holder, count)
                }
        }
        holder.icon.setImageResource(
            if (notebooks.groupItem.isWorkspaceGuid) {
                R.drawable.amsc_ic_library_shared
            } else {
                R.drawable.ic_notebook_status_normal
            }
        )

        // Because this depends on whether the group has children, DiffCallback treats a change in
        // emptiness as changed content.
        holder.downArrow.visibility = if (notebooks.items.isEmpty()) View.GONE else View.VISIBLE
        holder.downArrowContainer.setOnClickListener { v -> onGroupClick(holder, v) }

        if (notebooks.groupItem.noteCount > 0) {
            holder.noteCount.text = context.getString(
                R.string.chosen_note_count,
                notebooks.groupItem.noteCount.toString()
            )
            holder.noteCount.visibility = View.VISIBLE
        } else {
            holder.noteCount.visibility = View.GONE
        }
    }

    private fun bindGroupCount(holder: NotebookGroupViewHolder, count: Int) {
        if (count > 0) {
            holder.description.text = count.toString()
            holder.shareIcon.visibility = View.VISIBLE
            holder.description.visibility = View.VISIBLE
        } else {
            holder.shareIcon.visibility = View.GONE
            holder.description.visibility = View.GONE
        }
    }

    /**
     * Dispatches by group class; each cast holds because onCreateGroupViewHolder builds the
     * matching holder for the view type that getGroupViewType gives each class. Unknown groups are
     * left unbound.
     */
    override fun onBindGroupViewHolder(
        holder: GroupViewHolder,
        groupFlatPosition: Int,
        group: ExpandableGroup<*>
    ) {
        when (group) {
            is ExpandableNotebooks         -> bindNotebookGroup(holder as NotebookGroupViewHolder, groupFlatPosition, group)
            is ExpandableHeader            -> bindHeader(holder as HeaderGroupViewHolder, groupFlatPosition, group)
            is RemoveFromSpaceFooter       -> bindFooter(holder as FooterGroupViewHolder, group)
            else                           -> { }
        }
    }

    override fun getGroupViewType(position: Int, group: ExpandableGroup<*>?): Int {
        return when (group) {
            is ExpandableHeader            -> TYPE_HEADER
            is ExpandableNotebooks         -> TYPE_MULTILINE_TASK_NAME
            is RemoveFromSpaceFooter       -> TYPE_FOOTER
            else                           -> throw NotImplementedError()
        }
    }

    /**
     * Every type returned by getGroupViewType must be listed here, so the base class treats the
     * row as a group rather than a child.
     */
    override fun isGroup(viewType: Int): Boolean {
        return viewType == TYPE_HEADER ||
                viewType == TYPE_MULTILINE_TASK_NAME ||
                viewType == TYPE_FOOTER
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return when (viewType) {
            TYPE_HEADER ->  HeaderGroupViewHolder(inflater.inflate(R.layout.expandable_header_notebook_picker_view_holder, parent, false))
            TYPE_MULTILINE_TASK_NAME -> NotebookGroupViewHolder(inflater.inflate(R.layout.expandable_notebook_view_holder, parent, false))
            TYPE_FOOTER -> FooterGroupViewHolder(inflater.inflate(R.layout.expandable_footer_notebook_picker_view_holder, parent, false))
            else -> throw NotImplementedError()
        }
    }

    /**
     * Looks up the title and "selected" views by id, so it works on any row view containing those
     * ids; checked rows get the alert colour and a visible marker.
     */
    private fun applyCheckedStyle(itemView: View, checked: Boolean) {
        itemView.findViewById<TextView>(R.id.title)
                .setTextColor(context.resources.getColor(
                        if (checked) R.color.amsc_ruby_alert
                        else R.color.amsc_black_40))
        itemView.findViewById<ImageView>(R.id.selected)
                .visibility = (if (checked) View.VISIBLE else View.GONE)
    }

    /**
     * Replaces all groups and animates the difference. The previous flattened list is taken before
     * setGroups. Groups whose guids are in expandedGuids are then marked expanded directly, so
     * their children count as visible rows, and only after that is the diff computed.
     */
    fun updateData(newData: List<ExpandableGroup<*>>) {
        val old = expandableList

        setGroups(newData)

        for ((index, g) in expandableList.groups.withIndex()) {
            if (g is ExpandableNotebooks) {
                if (expandedGuids.contains(g.groupItem.guid)) {
                    expandableList.expandedGroupIndexes[index] = true
                }
            }
        }

        DiffUtil.calculateDiff(DiffCallback(old, expandableList)).dispatchUpdatesTo(this)
    }

    /**
     * View types for the three group kinds.
     */
    companion object {
        private const val TYPE_HEADER = 101
        private const val TYPE_MULTILINE_TASK_NAME = 102
        private const val TYPE_FOOTER = 103
    }

    /**
     * Compares two flattened lists row by row for DiffUtil, identifying rows by kind and, for
     * notebook rows, by guid.
     */
    class DiffCallback(private val oldList: ExpandableList,
                       private val newList: ExpandableList) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.visibleItemCount

        override fun getNewListSize() = newList.visibleItemCount

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldType = itemType(oldList, oldItemPosition)
            val newType = itemType(newList, newItemPosition)

            if (oldType != newType) {
                return false
            }
            when (oldType) {
                ExpandableListPosition.CHILD,
                TYPE_MULTILINE_TASK_NAME -> {
                    val oldItem = notebookItemAt(oldList, oldItemPosition)
                    val newItem = notebookItemAt(newList, newItemPosition)

                    return oldItem.guid == newItem.guid
                }
                // A header never counts as the same item, so every update replaces it and it
                // rebinds its text.
                TYPE_HEADER              -> return false
                // The footer always counts as one unchanged item.
                TYPE_FOOTER              -> return true

                else                     -> throw NotImplementedError("Missing type $oldType")
            }
        }

        /**
         * Returns ExpandableListPosition.CHILD for child rows and one of the TYPE_ constants for
         * group rows, so that the callers can compare row kinds as a single value.
         */
        fun itemType(list: ExpandableList, position: Int): Int {
            val pos = list.getUnflattenedPosition(position)
            val item = list.getExpandableGroup(pos) as ExpandableNotebookItem
            return when (pos.type) {
                ExpandableListPosition.CHILD -> ExpandableListPosition.CHILD
                ExpandableListPosition.GROUP -> when (item) {
                    is ExpandableHeader      -> TYPE_HEADER
                    is ExpandableNotebooks   -> TYPE_MULTILINE_TASK_NAME
                    is RemoveFromSpaceFooter -> TYPE_FOOTER
                }
                else -> throw NotImplementedError("Missing ExpandableListPosition type ${pos.type}")
            }
        }

        /**
         * Both row kinds map to a NotebookItem: the group's own item for a group row, the indexed
         * child otherwise; the row must belong to an ExpandableNotebooks group.
         */
        private fun notebookItemAt(list: ExpandableList, position: Int): NotebookItem {
            val pos = list.getUnflattenedPosition(position)
            val item = list.getExpandableGroup(pos) as ExpandableNotebookItem
            return if (pos.type == ExpandableListPosition.GROUP) {
                (item as ExpandableNotebooks).groupItem
            } else {
                ((item as ExpandableNotebooks).items[pos.childPos] as NotebookItem)
            }
        }

        private fun expandableItemAt(list: ExpandableList, position: Int): ExpandableNotebookItem {
            val pos = list.getUnflattenedPosition(position)
            val item = list.getExpandableGroup(pos)
            return item as ExpandableNotebookItem
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldType = itemType(oldList, oldItemPosition)
            val newType = itemType(newList, newItemPosition)

            if (oldType != newType) {
                return false
            }
            when (oldType) {
                ExpandableListPosition.CHILD -> {
                    val oldItem = notebookItemAt(oldList, oldItemPosition)
                    val newItem = notebookItemAt(newList, newItemPosition)

                    return isSameContent(oldItem, newItem)
                }
                TYPE_MULTILINE_TASK_NAME -> {
                    val oldGroup = expandableItemAt(oldList, oldItemPosition)
                    val newGroup = expandableItemAt(newList, newItemPosition)
                    // A group gaining its first child or losing its last changes whether its down
                    // arrow shows, so that change alone counts as changed content.
                    if (oldGroup.items.isEmpty() != newGroup.items.isEmpty()) {
                        return false
                    }

                    val oldItem = notebookItemAt(oldList, oldItemPosition)
                    val newItem = notebookItemAt(newList, newItemPosition)

                    return isSameContent(oldItem, newItem)
                }
                TYPE_HEADER              -> return false
                TYPE_FOOTER              -> return true
                else                     -> throw NotImplementedError("Missing type $oldType")
            }
        }

        /**
         * Only name, note count and selection type are compared; share counts and checked state
         * are refreshed by the subscription and by notifyGuidChanged.
         */
        private fun isSameContent(oldItem: NotebookItem, newItem: NotebookItem) =
            oldItem.name == newItem.name &&
                    oldItem.noteCount == newItem.noteCount &&
                    oldItem.notebookItemSelectionType == newItem.notebookItemSelectionType
    }
}
