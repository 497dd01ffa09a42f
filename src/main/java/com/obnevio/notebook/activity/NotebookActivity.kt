/*
 * Hosts a notebook fragment for a scan flow and decides, on close, whether to send the home screen
 * an event that opens a note. onCreate builds the fragment for the current account, gives it the
 * note-scan intent, shows it, and registers with RxBus until onDestroy. finish is the exit path.
 * It first backs out of the fragment's selection mode. Then it checks the value held in TextStore
 * against the account's notebooks, and finally closes with a slide-out animation.
 */
package com.obnevio.notebook.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.multishotcamera.R.id as ViewId
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.ServiceLocator
import com.evernote.util.UpdateGuidFetcher
import com.obnevio.base.BaseActivity
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.notebook.viewmodel.NotebookViewModel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import app.notes.nav.CeNavigation
import app.notes.nav.NotebookFragmentFactory
import app.state.TextStore
import org.jetbrains.anko.AnkoLogger
import com.obnevio.rxbus.RxBus

class NotebookActivity : BaseActivity(), AnkoLogger, View.OnClickListener {

    private lateinit var viewModel: NotebookViewModel

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        applyStatusBarColor()
        setContentView(R.layout.activity_notebook)

        val f = NotebookFragmentFactory.createNotebookFragment(ServiceLocator.accountManager().putAccountBundleExtra(Bundle(), account))
        val intent = CeNavigation.buildNoteScanIntent(this)
        // The fragment gets the intent before switchFragment shows it.
        f.handleIntent(intent)
        switchFragment(f)

        initView()
        initViewModel()

    }

    private fun initView() {
        val finishView = findViewById<TextView>(R.id.toolbar_btn_storage)
        finishView.setOnClickListener(this)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(NotebookViewModel::class.java)
    }

    private fun postHomeEvent() {
        // The value is cleared first so the nested finish call below finds it empty, skips the
        // guid check and does not post a second event.
        TextStore.value = ""
        val homeRxBusBean = HomeRxBusBean()
        homeRxBusBean.intent = CeNavigation.buildNoteIntent(this)
        RxBus.getDefault().post(homeRxBusBean)
        finish()
    }

    override fun finish() {
        // Leave the notebook fragment's current mode first instead of closing the screen.
        if (getCurrentFragment() is NotebookFragment) {
            if ((getCurrentFragment() as NotebookFragment).selectionMode != 0) {
                (getCurrentFragment() as NotebookFragment).endActionMode()
                return
            }
        }
        val instance = TextStore
        // The home event is posted only when the stored value is non-empty and names neither a
        // notebook nor a linked notebook of the account, under the guid its upload gave it; looked up under the lock
        // that the sync holds while it gives the notebook that guid and records it (SyncService.uploadNotebooks).
        if(!TextUtils.isEmpty(instance.value)) synchronized(UpdateGuidFetcher.getInstance()) {
            val account = this.account
            val guid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(account, instance.value)
            if (!account.getNotebookProvider().isNotebookReferenced(guid, false)) {
                val account1 = this.account
                if (!account1.getNotebookProvider().isNotebookReferenced(guid, true)) {
                    postHomeEvent()
                }
            }
        }
        // Calling overridePendingTransition after super.finish sets this close's animation: no
        // enter animation and a slide-out exit.
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom_maintab)
    }

    /**
     * Passes sync broadcasts to the current fragment, if there is one. It returns false whatever
     * the fragment does with them.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        val fragment = getCurrentFragment()
        if (fragment != null) {
            fragment.handleSyncEvent(context, intent)
        }
        return false
    }

    /**
     * The storage button goes through finish, so it gets the same mode exit and home-event check
     * as any other close.
     */
    override fun onClick(v: View?) {
        v?.run {
            if(id == ViewId.toolbar_btn_storage) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.getDefault().unregister(this)
    }

    override fun onFragmentViewCreated(
        fragmentManager: FragmentManager?,
        evernoteFragment: EvernoteFragment?,
        view: View?,
        bundle: Bundle?
    ) {
        super.onFragmentViewCreated(fragmentManager, evernoteFragment, view, bundle)
    }

    fun onFilterFocused(){}
    @RxBusSubscribe
    @Keep
    fun rxBusEvent(homeRxBusBean: HomeRxBusBean) {
        if(TextUtils.isEmpty(homeRxBusBean.notebookGuid)) {
            return
        }
    }
}
