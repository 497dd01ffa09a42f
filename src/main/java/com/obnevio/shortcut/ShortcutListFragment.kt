/*
 * Shows the account's shortcuts in a RecyclerView and lets the user pick some of them in an
 * action-mode edit mode, then share a single notebook or delete the picked ones. In onViewCreated
 * a ScanLauncher is built with this fragment as its listener and kept as presenter until
 * onDestroy; the list arrives through showShortcuts or showEmptyView. The fragment's own items and
 * selectedItems lists are the shared state: setItemSelected keeps them in step,
 * updateBottomButtons enables the bottom bar from them, and exitEditMode clears the selection.
 * Deletion starts one task per picked item, and DeletionCallback counts the replies so edit mode
 * ends only after the last one.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.room.types.ItemType
import com.evernote.messaging.MessageComposerIntent
import com.evernote.share.model.ShareObjectType
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.evernote.util.DrawableUtils
import com.evernote.util.ShortcutUtil
import com.obnevio.base.BaseFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.scannable.R

import kotlin.jvm.internal.Ref

class ShortcutListFragment : BaseFragment(), PreviewClickListener {

    /**
     * Mirrors whether action-mode editing is on; the adapter gets it at construction and again
     * through setEditMode.
     */
    private var editMode = false
    private var editMenuItem: MenuItem? = null
    private lateinit var adapter: ShortcutListAdapter
    /**
     * The list the adapter is given in setData; showShortcuts replaces its contents and each
     * finished deletion removes one entry.
     */
    private val items = arrayListOf<ShortcutItem>()
    /**
     * Items picked in edit mode, in the order they were picked; exitEditMode empties it.
     */
    private val selectedItems = ArrayList<ShortcutItem>()

    /**
     * Both buttons are assigned in onCreateActionMode, so updateBottomButtons can only run once an
     * action mode has been created.
     */
    private lateinit var shareButton: TextView
    private lateinit var removeButton: TextView
    /**
     * Kept so that onDestroy and a later onViewCreated can destroy the launcher that was started.
     */
    private lateinit var presenter: FileCheckListener

    override fun getFragmentName(): String = TAG

    override val title: String
        get() = this.resources.getString(R.string.shortcuts)

    override fun getMenuResId() = R.menu.redesign_menu_shortcut

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.redesign_fragment_shortcut, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar: Toolbar = requireView().findViewById(R.id.shortcut_toolbar)
        initToolbar(toolbar)
        updateNavigationIcon()
        this.toolbar.setNavigationOnClickListener(FolderSelectListener(this))

        requireView().findViewById<RecyclerView>(R.id.shortcut_list).layoutManager = LinearLayoutManager(mActivity)
        adapter = ShortcutListAdapter(mActivity, this, this.editMode)
        requireView().findViewById<RecyclerView>(R.id.shortcut_list).adapter = adapter

        // When the view is created again for the same fragment, the earlier launcher is destroyed
        // first so only one stays active.
        if (::presenter.isInitialized) {
            presenter.destroy()
        }
        val launcher = ScanLauncher(mActivity, this)
        // Stored before start() so presenter already refers to the running launcher when it
        // begins.
        presenter = launcher
        launcher.start()
    }

    /**
     * Edit is honoured only when there are items; with an empty list the method returns false and
     * the item stays gray from updateEditMenuItem.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item != null) {
            when (item.itemId) {
                R.id.shortcut_edit -> {
                    if (items.isNotEmpty()) {
                        enterEditMode()
                        return true
                    }
                }
                else -> return super.onOptionsItemSelected(item)
            }
            return false
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun onOptionsMenuCreated(menu: Menu?) {
        // The menu item is looked up and tinted at once, so its colour matches the current list as
        // soon as the menu exists.
        menu?.let { menu ->
            editMenuItem = menu.findItem(R.id.shortcut_edit)
            updateEditMenuItem()
        }
    }

    /**
     * The data is copied into items rather than kept, so the adapter and the deletion callbacks
     * always work on the fragment's own list.
     */
    override fun showShortcuts(data: ArrayList<ShortcutItem>) {
        items.clear()
        items.addAll(data)
        adapter.setData(items)
        updateEditMenuItem()
    }

    /**
     * Shows the holder, image and title while hiding the icon and text, then grays the edit item
     * because there is nothing to edit.
     */
    override fun showEmptyView() {
        requireView().findViewById<LinearLayout>(R.id.empty_list_holder).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_icon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_text).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).setImageResource(com.obnevio.scannable.R.drawable.redesign_shortcut_empty)
        requireView().findViewById<TextView>(R.id.empty_list_title).text = getString(R.string.redesign_empty_shortcut)
        if (editMenuItem != null) {
            updateEditMenuItem()
        }
    }

    /**
     * Only an icon that is already set is changed: inside MainActivity it is removed, elsewhere it
     * becomes the back arrow that FolderSelectListener handles.
     */
    private fun updateNavigationIcon() {
        if (this.toolbar.navigationIcon != null) {
            if (mActivity is MainActivity) {
                this.toolbar.navigationIcon = null
            } else {
                this.toolbar.navigationIcon = this.resources.getDrawable(R.drawable.ic_back_green)
            }
        }
    }

    /**
     * Entry point from outside the menu; unlike the Edit item it does not check whether items is
     * empty, and it always reports that it handled the request.
     */
    override fun startEditMode(): Boolean {
        editMode = true
        enterEditMode()
        return true
    }

    private fun enterEditMode() {
        editMode = true
        adapter.setEditMode(editMode)
        // The action mode is started before updateBottomButtons, since the buttons it tints are
        // assigned in onCreateActionMode.
        this.toolbar.startActionMode(actionModeCallback)
        updateBottomButtons()
    }

    /**
     * Position indexes items directly and the call is ignored while items is empty; after picking
     * positions 0 and 2 the selection holds two entries and the title shows 2.
     */
    override fun setItemSelected(position: Int, select: Boolean) {
        if (items.isNotEmpty()) {
            val item = items[position]
            if (select) {
                item.setSelected(true)
                selectedItems.add(item)
            } else {
                selectedItems.remove(item)
                item.setSelected(false)
            }
            items[position] = item
            updateBottomButtons()
            mActivity.setActionModeTitle(getString(R.string.selected_n, selectedItems.size))
        }
    }

    private fun updateEditMenuItem() {
        editMenuItem?.let {
            val emptyList = items.isEmpty()
            val title = it.title.toString()
            // Gray when there is nothing to edit, green otherwise; only the colour changes and the
            // title text is kept.
            @ColorRes val color = if (emptyList) R.color.gray_cc else R.color.redesign_color_green
            tintMenuItemTitle(resources.getColor(color), title, it)
        }
    }

    private val actionModeCallback = object : ActionMode.Callback {
        // Inflates the same menu as the toolbar, so shortcut_edit exists here too;
        // onPrepareActionMode retitles it and onActionItemClicked uses it to leave.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mActivity.setActionMode(mode)
            mode.menuInflater.inflate(R.menu.redesign_menu_shortcut, menu)
            mode.title = resources.getString(R.string.selected_n, selectedItems.size)
            // The bottom bar goes to MainActivity's custom bottom view, or otherwise into the
            // placeholder, which is emptied first so it never holds two bars.
            val bottomMenu = layoutInflater.inflate(R.layout.redesign_shortcut_multi_select_layout, null)
            bottomMenu.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            shareButton = bottomMenu.findViewById(R.id.btn_shortcut_share)
            removeButton = bottomMenu.findViewById(R.id.btn_shortcut_remove)
            removeButton.setOnClickListener {
                deleteSelectedItems()
            }

            if (mActivity is MainActivity) {
                (mActivity as MainActivity).showCustomBottomView(bottomMenu)
            } else {
                if (requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).childCount > 0) {
                    requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).removeAllViews()
                }
                if (bottomMenu.parent != null) {
                    (bottomMenu.parent as ViewGroup).removeView(bottomMenu)
                }
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).addView(bottomMenu)
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).visibility = View.VISIBLE
            }

            // Sharing also ends edit mode, so the selection is cleared after the share screen is
            // started.
            shareButton.setOnClickListener {
                shareNotebook()
                exitEditMode()
            }

            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Inside the action mode the edit item reads "done" in green.
            tintMenuItemTitle(resources.getColor(R.color.redesign_color_green), resources.getString(R.string.done), menu.findItem(R.id.shortcut_edit))
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.shortcut_edit -> {
                    exitEditMode()
                }
            }
            // Returns false even after the done item has been handled.
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Closing the action mode by any route also resets the edit state and the bottom bar.
            exitEditMode()
        }

    }

    private fun tintMenuItemTitle(@ColorInt color: Int, title: String, menuItem: MenuItem) {
        // An empty title leaves the item untouched; otherwise a colour span covers the whole text,
        // for a four-letter title from 0 to 4.
        if (TextUtils.isEmpty(title)) {
            return
        }

        val builder = SpannableStringBuilder(title)
        builder.setSpan(ForegroundColorSpan(color),
                0,
                title.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        menuItem.title = builder
    }

    private fun updateBottomButtons() {
        val shareIcon = this.resources.getDrawable(R.drawable.redesign_vd_shortcut_share)
        // Share needs exactly one selected item and it must be a notebook; a notebook plus a stack
        // (size 2) disables share but keeps remove enabled.
        val shareAvailable = selectedItems.size == 1 && selectedItems[0].getType() == ItemType.NOTEBOOK
        if (shareAvailable) {
            DrawableUtils.applyColorFilter(shareIcon, resources.getColor(R.color.redesign_shortcut_color_clickable), false)
        } else {
            DrawableUtils.applyColorFilter(shareIcon, resources.getColor(R.color.gray_cc), false)
        }
        shareButton.setCompoundDrawablesWithIntrinsicBounds(null, shareIcon, null, null)
        shareButton.isClickable = shareAvailable
        shareButton.isEnabled = shareAvailable

        val removeIcon = this.resources.getDrawable(R.drawable.redesign_vd_shortcut_remove)
        // Remove needs at least one selected item.
        val removeAvailable = selectedItems.size > 0
        if (removeAvailable) {
            DrawableUtils.applyColorFilter(removeIcon, resources.getColor(R.color.redesign_shortcut_color_clickable), false)
        } else {
            DrawableUtils.applyColorFilter(removeIcon, resources.getColor(R.color.gray_cc), false)
        }
        removeButton.setCompoundDrawablesWithIntrinsicBounds(null, removeIcon, null, null)
        removeButton.isClickable = removeAvailable
        removeButton.isEnabled = removeAvailable
    }

    /**
     * Tears down the bottom bar, clears every selection and either redraws the list out of edit
     * mode or, when nothing is left, shows the empty view.
     */
    private fun exitEditMode() {
        mActivity.dismissActionMode()
        updateNavigationIcon()
        if (mActivity is MainActivity) {
            (mActivity as MainActivity).hideBottomMenuContainer()
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).removeAllViews()
            }
            requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).visibility = View.GONE
        }
        editMode = false
        if (items.isNotEmpty()) {
            if (selectedItems.isNotEmpty()) {
                selectedItems.clear()
            }
            items.forEach {
                if (it.isSelected()) {
                    it.setSelected(false)
                }
            }
            adapter.setEditMode(editMode)
            adapter.setData(items)
        } else {
            showEmptyView()
        }
    }

    private fun shareNotebook() {
        // Repeats the share conditions of updateBottomButtons, so a click without exactly one
        // selected notebook starts nothing.
        if (selectedItems.size == 1) {
            val item = selectedItems[0]
            if (item.getType() == ItemType.NOTEBOOK) {
                val builder = MessageComposerIntent.Builder(mActivity)
                builder.setSharing(true)
                builder.setObjectType(ShareObjectType.NOTEBOOK.value)
                builder.setObjectGuid(item.getNotebookGuid())
                builder.setObjectTitle(item.getName())
                builder.setLinked(item.isLinked())
                // The share is marked as a business one only when the business id is positive.
                builder.setBusiness(item.getBusinessId() > 0)
                val intent = builder.build()
                mActivity.startActivity(intent)
            }
        }
    }

    private fun deleteSelectedItems() {
        if (selectedItems.isNotEmpty()) {
            // The selection is copied because each DeletionCallback removes its item from
            // selectedItems; the copy keeps the batch size fixed for the count check.
            val tmpItems = ArrayList<ShortcutItem>()
            tmpItems.addAll(selectedItems)
            // One counter is shared by all callbacks of the batch: with three items picked, three
            // tasks start and the third reply sees 3 equal to the batch size.
            val count = Ref.IntRef()
            count.element = 0
            tmpItems.forEach {
                // Only linked shortcuts other than notebooks and stacks pass their linked notebook guid
                val linkedNotebookGuid = if (it.getType() == ItemType.NOTEBOOK
                        || it.getType() == ItemType.STACK
                        || !it.isLinked()) null
                else it.getLinkedNotebookGuid()

                ShortcutDeletionTask(
                        mActivity,
                        account,
                        it.getType(),
                        it.getIdentifier(),
                        linkedNotebookGuid,
                        false,
                        DeletionCallback(
                                this@ShortcutListFragment,
                                it,
                                count,
                                tmpItems))
                        .execute()
            }
        }
    }

    /**
     * The toolbar's navigation icon is the back arrow outside MainActivity, so a tap goes back.
     */
    private class FolderSelectListener(private val fragment: ShortcutListFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.mActivity.onBackPressed()
        }
    }

    /**
     * Told when one deletion task of deleteSelectedItems has finished: its item leaves the list
     * and the selection. When every task of the batch has reported, edit mode ends, which shows
     * the remaining items, or the empty view if none are left.
     */
    private class DeletionCallback(
            private val fragment: ShortcutListFragment,
            private val item: ShortcutItem,
            private val count: Ref.IntRef,
            private val batch: ArrayList<ShortcutItem>
    ) : ShortcutUtil.ShortcutUpdateListener {
        override fun onShortcutsUpdated() {
            // The counter is raised on every reply, so if one task never reports, edit mode stays
            // on.
            count.element++
            fragment.items.remove(item)
            fragment.selectedItems.remove(item)
            if (count.element == batch.size) {
                fragment.exitEditMode()
                fragment.updateEditMenuItem()
            }
        }
    }

    companion object {
        /**
         * The fully qualified class name, returned by getFragmentName.
         */
        private val TAG: String = ShortcutListFragment::class.java.name
    }

}
