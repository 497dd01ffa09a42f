/*
 * Shows a screen with a vertical list of renewal steps and a back button that closes it. onCreate
 * inflates the layout, gives the RecyclerView a vertical LinearLayoutManager and a RenewalAdapter,
 * then wires the back button to finish().
 */
package com.obnevio.scanner.renewal

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.scannable.R

class RenewalActivity : EvernoteFragmentActivity() {

    companion object {}

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the findViewById calls below look up views inside
        // it.
        setContentView(R.layout.activity_renewal)
        val layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.rv_renewal).layoutManager = layoutManager
        val adapter = RenewalAdapter(this)
        findViewById<RecyclerView>(R.id.rv_renewal).adapter = adapter
        findViewById<ImageView>(R.id.back_button).setOnClickListener { onBackButtonClick(it) }

    }

    private fun onBackButtonClick(view: View) {
        finish()
    }
}
