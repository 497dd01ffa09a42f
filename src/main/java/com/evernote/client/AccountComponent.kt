/*
 * Declares the per-account dependency component, one object that combines many listener and
 * provider interfaces and also returns the account's sync manager. Its Builder receives an
 * Account2 through setAccount, and build then produces the component for that account.
 */
package com.evernote.client

import accountpicker.AccountListener
import app.db.IntegrationListener
import app.di.TemplateMenuProvider
import com.evernote.android.ce.formdialogrequest.FormDialogRequestComponentProvider
import com.evernote.messages.ComponentProvider
import com.evernote.messages.card.InjectorProvider
import com.evernote.note.composer.richtext.RichTextComposerListener
import com.evernote.sync.TemporaryAuthTokenSourceHolder

interface AccountComponent :
    AccountListener,
    IntegrationListener,
    InjectorProvider,
    RichTextComposerListener,
    TemplateMenuProvider,
    FormDialogRequestComponentProvider,
    ComponentProvider,
    TemporaryAuthTokenSourceHolder {

    fun getSyncManager(): AccountSyncManager

    interface Builder {
        fun setAccount(account: Account2): Builder
        fun build(): AccountComponent
    }
}
