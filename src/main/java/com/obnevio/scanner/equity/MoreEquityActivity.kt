/*
 * Shows the list of member benefits. onCreate sets up a vertical RecyclerView with a
 * MoreEquityAdapter and shows loading dialog 828. It then posts a JSON request carrying the
 * account's auth token to the member function list endpoint. The reply goes to
 * NavigationClickListener, which removes the dialog, parses the body into an EquityResponse,
 * inserts two local rows through addSpecialEntities and hands the list to the adapter. The adapter
 * is assigned before the request runs, so the callback can always reach it. If reading the token
 * throws, the error is logged and the request still goes out with auth left at its initial value.
 */
package com.obnevio.scanner.equity

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ServiceLocator
import app.net.http.UserAgentInterceptor
import com.google.gson.Gson
import com.obnevio.scannable.R
import com.obnevio.scanner.model.EntityBean
import com.obnevio.scanner.model.EquityResponse
import com.obnevio.scanner.model.Free
import com.obnevio.scanner.model.NoFree
import com.obnevio.scanner.model.Values
import com.obnevio.scanner.request.RequestParams
import com.obnevio.wallet.WalletOrderHistoryActivity

import kotlinx.android.synthetic.main.activity_more_equity.*
import app.logging.LogForest
import http.HttpClient
import callback.ResponseCallback

/**
 * 权益列表页
 */
class MoreEquityActivity : EvernoteFragmentActivity() {

    /**
     * Assigned in onCreate before the request is executed; reading it earlier throws
     * UninitializedPropertyAccessException because it is lateinit.
     */
    private lateinit var adapter: MoreEquityAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_equity)
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        rv_more_equity.layoutManager = layoutManager
        adapter = MoreEquityAdapter(this)
        rv_more_equity.adapter = adapter
        // One listener class serves both buttons: type 0 closes the screen and type 1 opens the
        // wallet order history.
        back_button.setOnClickListener(ClickListener(0, this))
        goto_purchase_history.setOnClickListener(ClickListener(1, this))
        // The same id is passed to betterRemoveDialog in both onSuccess and onFailure, so the
        // dialog is closed whichever way the request ends.
        betterShowDialog(828)

        // Only overwritten when the account lookup succeeds; any exception from the three calls
        // below falls through to the log and keeps this value.
        var auth = ""
        try {
            val accountManager = ServiceLocator.accountManager()
            val info = accountManager.activeOrDefault.getAccountInfo()
            auth = info.authToken
        } catch (e: Exception) {
            // 3 = debug level
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Got Exception in doPost while building request e = " + e.message)
            }
        }
        val params = RequestParams(1)
        val builder = HttpClient.getInstance().post()
        builder.url(account.getAccountInfo().serviceUrl + "/third/scanner/scanner/app/memberFunctionList")
        builder.addHeader("auth", auth)
        builder.addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
        builder.json(true)
        builder.content(Gson().toJson(params, RequestParams::class.java))
        // The reply is handled by NavigationClickListener, which holds this activity to reach its
        // adapter and dialog.
        builder.execute(NavigationClickListener(this))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * The type given at construction selects the action; values other than 0 and 1 throw on click.
     */
    class ClickListener internal constructor(private val type: Int, private val activity: MoreEquityActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                0 -> activity.finish()
                1 -> WalletOrderHistoryActivity.launch(activity)
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Reply of the member-function list: the two local rows are added and the list is shown. The
     * loading dialog is removed on both paths.
     */
    class NavigationClickListener internal constructor(private val activity: MoreEquityActivity) : ResponseCallback {
        override fun onSuccess(statusCode: Int, body: String?) {
            // Removed before parsing, so the dialog closes even when the body cannot be read.
            activity.betterRemoveDialog(828)
            try {
                // A null or malformed body, or a missing entity list, throws inside this try; the
                // exception is only logged, and the adapter keeps its earlier items, which means
                // only the header row.
                val equityResponse = Gson().fromJson(body, EquityResponse::class.java)
                // Mutates equityResponse.entity in place. It must run before setItems, because the
                // adapter keeps this same list instance.
                addSpecialEntities(activity, equityResponse)
                getAdapter(activity).setItems(equityResponse.entity)
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "handle equity error: $e")
                }
            }
        }

        /**
         * Only the dialog is removed; the list stays at its initial state showing just the header
         * row.
         */
        override fun onFailure(statusCode: Int, message: String?) {
            activity.betterRemoveDialog(828)
        }
    }

    companion object {

        /**
         * Gives the nested callback access to the private adapter field.
         */
        @JvmStatic
        fun getAdapter(activity: MoreEquityActivity): MoreEquityAdapter {
            return activity.adapter
        }

        /**
         * Inserts the e-signature and passcode lock entries in front of the note size entry.
         */
        @JvmStatic
        fun addSpecialEntities(activity: MoreEquityActivity, equityResponse: EquityResponse) {
            val entityList: MutableList<EntityBean> = equityResponse.entity
            // Example: for the server list [A, noteSize, B] the loop finds index 1. E-signature
            // goes in at 1 and passcode at 2, giving [A, esig, passcode, noteSize, B]. With no
            // match in a three-item list, they land at 3 and 4.
            val noteSize = activity.getString(R.string.scanner_equity_note_with_resource_size)
            // The entry is found by comparing the server name with the localized string. If
            // nothing matches, the two rows are added at the end of the list.
            var index = -1
            for (i in entityList.indices) {
                if (entityList[i].name == noteSize) {
                    index = i
                    break
                }
            }
            if (index == -1) {
                index = entityList.size
            }
            val esignature = activity.getString(R.string.scanner_equity_esignature)
            // Both added rows use free "false" and non-free "true". The adapter accepts these as
            // boolean text and draws them as icons.
            var freeValue: Free = Free("false")
            var norFreeValue = NoFree("true")
            entityList.add(index, EntityBean(esignature, Values(freeValue, norFreeValue)))
            // Moves the insert point past the new row so that passcode lands directly after
            // e-signature and before the matched entry.
            index++
            val passCodelLock = activity.getString(R.string.scanner_equity_passcode_lock)
            freeValue = Free("false")
            norFreeValue = NoFree("true")
            entityList.add(index, EntityBean(passCodelLock, Values(freeValue, norFreeValue)))
        }
    }
}
