package com.obnevio.shortcut

import android.util.Log
import com.evernote.android.room.types.ItemType
import com.evernote.publicinterface.ScannableUris
import com.evernote.ui.EvernoteFragmentActivity
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The shortcut list's presenter. start reads the account's shortcuts (the detailed_shortcuts
 * query, personal and linked rows) off the main thread and hands them to the screen, or shows the
 * empty view when there are none. destroy drops a load that has not finished.
 */
class ScanLauncher(
        private val activity: EvernoteFragmentActivity,
        private val view: PreviewClickListener
) : FileCheckListener {

    private var disposable: Disposable? = null

    override fun start() {
        disposable?.dispose()
        disposable = Single.fromCallable { loadShortcuts() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    if (data.isEmpty()) {
                        view.showEmptyView()
                    } else {
                        view.showShortcuts(data)
                    }
                }, { e ->
                    Log.e(TAG, "loading the shortcuts failed", e)
                })
    }

    override fun destroy() {
        disposable?.dispose()
        disposable = null
    }

    /**
     * Columns of detailed_shortcuts: 1 shortcut_type, 2 identifier, 3 notebook guid (the
     * remote_notebooks guid for linked rows), 4 shortcut_title, 7 business_id, 8 is linked (1),
     * 10 the linked notebook's notebook_guid.
     */
    private fun loadShortcuts(): ArrayList<ShortcutItem> {
        val data = ArrayList<ShortcutItem>()
        val cursor = activity.account.getTagProvider()
                .query(ScannableUris.Shortcuts.detailedShortcutsUri, null, null, null, null)
        cursor?.use {
            while (it.moveToNext()) {
                // Rows of an unknown type are skipped.
                val type = ItemType.fromValue(it.getString(1)) ?: continue
                data.add(ShortcutItem(
                        type,
                        it.getString(2),
                        it.getString(4),
                        it.getString(3),
                        it.getInt(8) == 1,
                        it.getString(10),
                        it.getInt(7)))
            }
        }
        return data
    }

    companion object {
        private const val TAG = "ScanLauncher"
    }
}
