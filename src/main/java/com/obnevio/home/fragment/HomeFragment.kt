/*
 * Hosts the home screen: a NoteListFragment inside a collapsible app bar with a header view. When
 * a notebook is picked, switchNotebook receives it as a bus event and points the note list at it.
 * When a notebook upload broadcast arrives, the notebook shown may be given a new guid, and
 * followNotebookGuid keeps the home and the note list on that notebook. The show, hide and
 * orientation methods resize the container to 360 dp in landscape when a side fragment is shown,
 * and to full width otherwise. onOffsetChanged records the app bar's state, which getScrollState
 * hands out.
 */
package com.obnevio.home.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.evernote.ui.NoteListFragment
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.evernote.util.UpdateGuidFetcher
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.base.BaseFragment
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.home.view.HomeHeaderView
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.evernote.util.DimensionUtil
import com.evernote.util.ActivityTracker
import io.reactivex.android.schedulers.AndroidSchedulers
import lib.common.notebook.util.NotebookHelper
import org.jetbrains.anko.AnkoLogger
import kotlin.math.abs

/**
 * 主页
 */
class HomeFragment : BaseFragment(), AnkoLogger, AppBarLayout.OnOffsetChangedListener {

    private var noteListFragment: NoteListFragment? = null
    private lateinit var mAppBarLayout: AppBarLayout
    private var containerLayout: CoordinatorLayout? = null

    /**
     * The intent of the notebook the home was switched to, its guid under KEY.
     */
    private var notebookIntent: Intent? = null

    /**
     * Every sync broadcast goes to the note list first. The upload action also starts the guid
     * follow, and the method returns false in every case.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        getNoteListFragment().handleBroadcast(context, intent)
        if ("com.obnevio.scannable.action.NOTEBOOK_UPLOADED" == intent?.action) {
            followNotebookGuid()
        }
        return false
    }

    override fun addSyncIntentFilter(intentFilter: IntentFilter) {
        // SYNC_DONE causes no handling here beyond the note list's own.
        intentFilter.addAction("com.obnevio.scannable.action.NOTEBOOK_UPLOADED")
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_DONE")
    }

    /**
     * A notebook made on this device gets a new guid with its first upload: the home follows it, as the notebooks
     * screen's pending selection does, so it stays on the notebook and new notes go into it.
     */
    private fun followNotebookGuid() {
        // Nothing is followed when no notebook has been switched to, or when its intent carries no
        // KEY.
        val intent = notebookIntent ?: return
        val guid = intent.getStringExtra("KEY") ?: return
        // The reply is applied on the main thread only if it is non-empty, differs from the old
        // guid and notebookIntent is still the same object. A reply that lands after a newer
        // switch therefore cannot move the home back to an older notebook.
        UpdateGuidFetcher.getInstance().getUpdateGuidObservable2(ServiceLocator.defaultAccount(), guid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { newGuid ->
                    if (!TextUtils.isEmpty(newGuid) && newGuid != guid && intent === notebookIntent) {
                        NotebookHelper.switchTo(newGuid)
                        // A copy with the new KEY replaces the field, so later identity checks
                        // compare against the copy and the old intent object is left unchanged.
                        notebookIntent = Intent(intent).putExtra("KEY", newGuid)
                        getNoteListFragment().updateIntent(notebookIntent)
                    }
                }
    }

    fun collapseAppBar() {
        mAppBarLayout.setExpanded(false)
    }

    fun setLandscapeLayout() {
        // With no container yet, which is the case before onCreateView, nothing happens. The
        // container fills the width when no side fragment is current, or is 360 dp wide when one
        // is, and that fragment is then shown again in the landscape note container.
        containerLayout?.let { container ->
            container.layoutParams = LinearLayout.LayoutParams(
                    if (getCurrentFragment() == null) {
                        LinearLayout.LayoutParams.MATCH_PARENT
                    } else {
                        DimensionUtil.dpToPx(requireActivity(), 360f)
                    },
                    LinearLayout.LayoutParams.MATCH_PARENT)
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
            getCurrentFragment()?.let {
                showFragment(it, R.id.mTableLandNoteContainer)
            }
        }
    }

    fun setPortraitLayout() {
        // Portrait always gives the container the full width, whether or not a side fragment is
        // current.
        containerLayout?.let { container ->
            container.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
        }
    }

    fun expandAppBar() {
        mAppBarLayout.setExpanded(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is registered from onCreate to onDestroy, so bus events still arrive while
        // its view is destroyed.
        RxBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        containerLayout = view.findViewById(R.id.mHomeMainContainer)
        mAppBarLayout = view.findViewById(R.id.mAppBarLayout)
        // Each app bar move calls onOffsetChanged, which keeps scrollState current.
        mAppBarLayout.addOnOffsetChangedListener(this)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).refresh()
        }
    }

    private var scrollState: ScrollState = ScrollState.IDLE

    override fun onOffsetChanged(layout: AppBarLayout, verticalOffset: Int) {
        // Offset 0 means fully expanded, and an offset whose size reaches totalScrollRange means
        // collapsed. With a range of 200, an offset of -200 gives COLLAPSED and -80 gives IDLE, so
        // IDLE also covers a partly scrolled bar.
        scrollState = when {
            verticalOffset == 0 -> ScrollState.EXPANDED
            abs(verticalOffset) >= layout.totalScrollRange -> ScrollState.COLLAPSED
            else -> ScrollState.IDLE
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setAvatar()
        } catch (e: Exception) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
        }
        // The note list's title names the notebook the home shows; a tap opens the notebooks, whose
        // pick comes back through switchNotebook.
        getNoteListFragment().toolbar?.setOnClickListener { openNotebooks() }
    }

    private fun openNotebooks() {
        val intent = Intent(requireContext(), NotebookActivity::class.java)
        ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.defaultAccount())
        startActivity(intent)
        // NotebookActivity leaves with slide_out_bottom_maintab.
        requireActivity().overridePendingTransition(R.anim.slide_in_bottom_maintab, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The note list is created lazily by getNoteListFragment and added into its container once
        // the view exists.
        addFragment(getNoteListFragment(), R.id.fragment_container_home_note_list)
    }

    @RxBusSubscribe
    @Keep
    fun switchNotebook(bean: HomeRxBusBean) {
        // Only type 0 is handled, and any other type is ignored.
        if (bean.type == 0) {
            NotebookHelper.switchTo(bean.notebookGuid)
            val notebookGuid = bean.notebookGuid
            val updateable = System.currentTimeMillis()
            try {
                val account = ServiceLocator.defaultAccount()
                val helper = account.databaseHelper
                val db = helper.writableDatabase
                val values = ContentValues()
                // The current time is stored as nb_order on the picked notebook's row. The row
                // count is only logged, and is 0 when no row has that guid; a database error is
                // logged and the switch goes on.
                values.put("nb_order", updateable)
                val updated = db.update("remote_notebooks", values, "guid=?", arrayOf<String>(notebookGuid))
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "updated::$updated")
                }
            } catch (e: Throwable) {
                val tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, e.toString())
                }
            }
            // The field must be set before followNotebookGuid, which reads it and compares replies
            // against it.
            notebookIntent = bean.intent
            getNoteListFragment().updateIntent(bean.intent)
            // A row picked before the notebooks screen saw the notebook's upload still holds the old guid.
            followNotebookGuid()
            ToastUtils.show(R.string.notebook_switched, android.widget.Toast.LENGTH_SHORT)
        }
    }

    override fun hideFragment(actionId: Int) {
        // In landscape the container returns to full width before the fragment is hidden.
        if (ActivityTracker.isLandscape(context!!)) {
            containerLayout?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        super.hideFragment(actionId)
        requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
    }

    override fun showFragment(targetFragment: Fragment, reqCode: Int) {
        // In landscape the container narrows to 360 dp before the target fragment is shown beside
        // it.
        if (ActivityTracker.isLandscape(context!!)) {
            containerLayout?.layoutParams = LinearLayout.LayoutParams(
                DimensionUtil.dpToPx(
                    requireActivity(), 360f
                ), LinearLayout.LayoutParams.MATCH_PARENT
            )
        }
        super.showFragment(targetFragment, reqCode)
        requireView().findViewById<HomeHeaderView>(R.id.homeHeaderView).setCardLP()
    }

    fun getContainerLayout(): CoordinatorLayout {
        // This throws if called before onCreateView has assigned the container.
        return containerLayout!!
    }

    fun getScrollState(): ScrollState {
        return scrollState
    }

    fun getNoteListFragment(): NoteListFragment {
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "getNoteListFragment")
        }
        // The note list is created once and starts on the all-notes launch intent; switchNotebook
        // and followNotebookGuid later replace that intent through updateIntent.
        if (this.noteListFragment == null) {
            val createTag = loggerTag
            if (Log.isLoggable(createTag, Log.INFO)) {
                Log.i(createTag, "getNoteListFragment Create a new Fragment")
            }
            this.noteListFragment = NoteListFragment()
            noteListFragment?.updateIntent(NavigationManager.getLaunchAllNotesIntent(context))
        }
        return noteListFragment!!
    }
}
