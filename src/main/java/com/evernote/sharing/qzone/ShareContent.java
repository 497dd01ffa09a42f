/*
 * Contract for shareable content with title, body, progress updates and reset.
 */
package com.evernote.sharing.qzone;

public interface ShareContent
{
    String getTitle();

    String getContent();

    void setProgress(int progress);

    void reset();
}
