/*
 * Shows recent scanned documents in a vertical RecyclerView. When the view is created, the
 * fragment registers with the event bus and asks MagicPresenter for the document list in the
 * stored sort order. DocumentListCallback then puts the result into the adapter. A sticky Message
 * carrying the save-finish action string makes the fragment pass the adapter's current documents
 * to updateDocumentList and empty the list on success. Bus registration starts in onCreateView and
 * ends in onDestroy, which also drops the sticky Message.
 */
package com.obnevio.scannable

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.LoadCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.UpdateCallback
import com.evernote.android.multishotcamera.database.Document
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import app.logging.LogForest
import scanner.dialog.OrderTypePreference

class ScannerRecentFragment : Fragment() {

    private var recyclerView: RecyclerView? = null

    private var adapter: RecentAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        RxBus.get().register(this)
        return inflater.inflate(R.layout.amsc_scanner_recent_fargment, container, false).also {
            recyclerView = it.findViewById(R.id.amsc_recent_file_list)
            adapter = RecentAdapter(requireContext())
            recyclerView?.adapter = adapter
            recyclerView?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            // The load is asynchronous, so results reach whatever adapter the fragment holds when
            // the callback runs.
            MagicPresenter.getInstance(requireActivity().application).getDocumentList(OrderTypePreference.getStoredOrderType(),
                    DocumentListCallback(this))
        }
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        // Removing the sticky Message keeps a later subscriber from receiving this already-handled
        // save-finished event.
        RxBus.get().removeStickyEvent(Message::class.java)
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun onReceivePostStickyEvent(msg: Message) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "onReceivePostStickyEvent: $msg")
        }
        // Only the save-finish action string is acted on; any other Message is just logged.
        when (msg.obj) {
            "com.obnevio.scannable.action.SAVE_NOTE_FINISH" -> {
                MagicPresenter.getInstance(requireActivity().application)
                    .updateDocumentList(adapter!!.documents, callback = object: UpdateCallback {
                    override fun onSuccess() {
                        // A new empty list replaces the one handed to updateDocumentList rather
                        // than clearing that list in place.
                        adapter!!.documents = ArrayList(0)
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the documents loaded from the database in the list.
     */
    private class DocumentListCallback(private val fragment: ScannerRecentFragment) : LoadCallback {
        override fun onResponse(documents: List<Document>) {
            // If no adapter exists yet, the loaded documents are dropped.
            val adapter = fragment.adapter ?: return
            adapter.documents = documents
            adapter.notifyDataSetChanged()
        }
    }

}
