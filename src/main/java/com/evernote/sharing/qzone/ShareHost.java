/*
 * Contract through which sharing code reaches its host. It supplies the account and auth token,
 * the note's guid, title, content and attachments, the activity, dialog display by id, and a
 * readable and writable share URL.
 */
package com.evernote.sharing.qzone;

import android.app.Activity;

import com.evernote.client.Account2;
import com.evernote.note.composer.Attachment;

import java.io.IOException;
import java.util.ArrayList;

public interface ShareHost
{
    boolean isBusiness();

    String getAuthToken() throws IOException;

    String getNoteContent() throws IOException;

    String getNoteGuid();

    void betterShowDialog(int id);

    Account2 getAccount();

    Activity getActivity();

    String getShareUrl();

    void setShareUrl(String shareUrl);

    String getTitle();

    ArrayList<Attachment> getAttachments();
}
