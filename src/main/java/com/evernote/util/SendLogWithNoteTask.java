/*
 * Variant of the log-sharing task that builds its zip with the account, a note title and an
 * includeNote flag through Log2.createLogZip. The progress dialog, cancel and share steps are
 * inherited unchanged.
 */
package com.evernote.util;

import com.evernote.client.Account2;
import com.evernote.ui.ActivityHost;

import java.io.File;

public class SendLogWithNoteTask extends SendLogTask {

    protected boolean includeNote;
    protected String noteTitle;
    protected Account2 account;

    public SendLogWithNoteTask(Account2 account, ActivityHost baseActivity, String noteTitle,
            boolean includeNote) {
        super(baseActivity);
        this.noteTitle = noteTitle;
        this.includeNote = includeNote;
        this.account = account;
    }

    @Override
    protected File doInBackgroundInternal() {
        logBuilder.append(Log2.getDiagnosticInfo(context, true));
        logBuilder.append(Log2.lineSeparator).append(Log2.lineSeparator);
        // The diagnostic text is passed as a finished string here. The same logBuilder still
        // supplies the share intent's text afterwards.
        return Log2.createLogZip(account, context, logBuilder.toString(), noteTitle, includeNote);
    }

}
