/*
 * Shows a one-time refresh spinner on the note list and records touch positions on its empty view.
 * showFirstLoading reads a stored flag and sets it before touching any view. It then starts the
 * fragment's refresh and clears the spinner after five seconds on the main thread. The touch
 * listener only updates lastTouchY and passes every event on.
 */
package ui.refresh

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.PreferenceStore
import com.evernote.R
import com.evernote.ui.NoteListFragment
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RefreshController : AnkoLogger {

    /**
     * Holds the y of the last ACTION_DOWN and is reset to 0 on ACTION_UP.
     */
    private var lastTouchY = 0f

    // Only records the touch position; the event is never consumed.
    private fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.y
            MotionEvent.ACTION_UP -> lastTouchY = 0f
        }
        return false
    }

    fun attachEmptyTouchListener(context: Context?, fragment: Fragment, emptyViewGroup: ViewGroup) {
        emptyViewGroup.setOnTouchListener { v, event -> onTouch(v, event) }
    }

    fun showFirstLoading(fragment: NoteListFragment) {
        val isShown = PreferenceStore.getBoolean2("sp_is_shown_loading_for_first", false)

        info {
            "showLoadingMoment:::" + isShown
        }

        if (isShown) return
        // The flag is saved before the layout checks. If swl is not a SwipeRefreshLayout or is
        // already refreshing, the spinner is still never shown on a later call.
        PreferenceStore.writeBoolean("sp_is_shown_loading_for_first", true)

        val swl = fragment.rootView.findViewById<View>(R.id.swl)
        if (swl is SwipeRefreshLayout) {
            if (!swl.isRefreshing) {
                swl.isRefreshing = true
                fragment.onRefresh()

                // The timer emits 0 once after five seconds. stopRefreshing ignores that value and
                // clears the spinner only if it is still running.
                io.reactivex.Observable.timer(5L, TimeUnit.SECONDS)
                    .doOnError { logError(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { stopRefreshing(swl, it) }
            }
        }
    }

    private fun logError(e: Throwable?) {
        val tag = loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "${e ?: "null"}")
        }
    }

    private fun stopRefreshing(swipeRefreshLayout: SwipeRefreshLayout, timeout: Long?) {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }
}
