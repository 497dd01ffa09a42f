/*
 * On each process start, registers itself with the AccountHost component, then installs the
 * injected AccountArgumentResolver as both the activity factory and the fragment factory in
 * ComponentFinder.
 */
package com.evernote.android.account

import account2.AccountHost
import accountpicker.AccountArgumentResolver
import android.content.Context
import app.component.ComponentFinder
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import javax.inject.Inject

class AccountAppStartedReceiver : ProcessStartedReceiver() {

    @Inject
    lateinit var accountInterceptor: AccountArgumentResolver

    override fun onProcessStarted(context: Context, process: AppProcess) {
        ComponentFinder.findComponent(context, AccountHost::class.java).registerAppStartedReceiver(this)

        // accountInterceptor is lateinit, so reading it here throws if nothing has injected it
        // yet.
        ComponentFinder.addActivityFactory(accountInterceptor)
        ComponentFinder.addFragmentFactory(accountInterceptor)
    }
}
