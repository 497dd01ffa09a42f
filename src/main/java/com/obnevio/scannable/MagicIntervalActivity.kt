/*
 * Screen for choosing the PIN-lock timeout. Row labels come from one string array and values from
 * a second array with the same order. The row whose value equals the stored timeout starts
 * checked. Picking a row returns the value as an int together with its label. Back returns
 * RESULT_OK with no extras. Both ways close with the slide-out animation.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.evernote.android.multishotcamera.R
import com.evernote.client.tracker.Tracker
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.pinlock.PinLockHelper

class MagicIntervalActivity : BetterFragmentActivity() {

    /**
     * Keeps this screen behind the PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    private fun exit() {
        // No extras here, so a caller can tell "no change" only by the missing "pin_time_out"
        // extra.
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.amsc_interval_back).setOnClickListener { onBackClick() }

        // Entry i of this array labels value i of the next, so both arrays must keep the same
        // length and order.
        val intervals = resources.getStringArray(R.array.pin_lock_timeout_entry)
        val timeOutList = resources.getStringArray(R.array.pin_lock_timeout_value)
        val intervalList = findViewById<ListView>(R.id.interval_list)
        intervalList?.adapter = ArrayAdapter(
                this,
                R.layout.amsc_item_interval_list,
                intervals
        )
        val timeOut = PinLockHelper.getTimeOut()
        // Matching is by equality with the value strings.
        intervalList?.setItemChecked(timeOutList.indexOf(timeOut), true)
        intervalList?.setOnItemClickListener { parent, view, position, id ->
            onIntervalSelected(timeOutList, intervals, parent, view, position, id)
        }
    }

    private fun onBackClick() {
        Tracker.trackEvent("setting", "click_return", "return_superior_menu")
        exit()
    }

    private fun onIntervalSelected(
        timeOutList: Array<String>,
        intervals: Array<String>,
        parent: AdapterView<*>,
        view: View,
        position: Int,
        id: Long
    ) {
        val intent = Intent()
        // Each value string must be an integer, or toInt throws NumberFormatException.
        intent.putExtra("pin_time_out", timeOutList[position].toInt())
        intent.putExtra("pin_time_desc", intervals[position])
        setResult(Activity.RESULT_OK, intent)
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    override fun onBackPressed() {
        exit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_interval)
        initView()
    }

    companion object
}
