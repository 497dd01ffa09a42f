/*
 * Acts as a no-argument callback that, when invoked or when upgrade is called directly, schedules
 * background work for ShortcutItem through WorkRequestFactory with update-current set.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import com.evernote.util.background.android.core.work.WorkRequestFactory

internal class FirebaseExperimentUpgradeAction internal constructor(private val context: Context) : () -> Unit {

    override fun invoke() {
        upgrade()
    }

    internal fun upgrade() {
        WorkRequestFactory.create(context, ShortcutItem::class.java)
                .builder()
                .setUpdateCurrent(true)
                .schedule()
    }
}
