/*
 * Pastes the system clipboard into the note as HTML and delivers the result through a callback.
 * Unless plain text is requested, clipboard HTML is sanitized on a background thread, and any
 * attachments it yields become JSON resource maps. Otherwise non-empty plain text goes through
 * link conversion and is rewritten by convertToHtml. The fragment's progress dialog is shown
 * before either task and hidden after the callback or on cancel.
 */
package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.SanitizeClipboardTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.note.composer.Attachment;
import com.evernote.PrefKeys.TestPrefKeys;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.JsonBuilder;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import logging2.TagLogger;

import org.json.JSONArray;

public class ClipboardHandler
{
    protected static final TagLogger LOG = TagLogger.forClass(ClipboardHandler.class);

    protected final NewNoteFragment noteFragment;
    private final Context context;

    public ClipboardHandler(Context context, NewNoteFragment noteFragment)
    {
        this.context = context;
        this.noteFragment = noteFragment;
    }

    /**
     * Reads only the first item of the primary clip. An empty clipboard yields empty text and null
     * HTML, which makes pasteClipboard do nothing.
     */
    private ClipboardContent getClipboardContent()
    {
        final ClipboardManager clipboardManager = SystemServices.getClipboardManager(context);

        CharSequence plainText;
        CharSequence html;

        if (!clipboardManager.hasPrimaryClip()) {
            return new ClipboardContent("", null);
        }

        final ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
        // With test prefs on and the forced-content pref not matching x, the pref value replaces
        // the clip's HTML while the clip's text is kept.
        if (ServiceLocator.features().areTestPrefsEnabled() && !TestPrefKeys.forceHtmlPasteContent.matches("x")) {
            plainText = item.getText();
            html = TestPrefKeys.forceHtmlPasteContent.getValue();
        } else {
            plainText = item.getText();
            html = item.getHtmlText();
        }

        return new ClipboardContent(plainText, html);
    }

    @SuppressLint("StaticFieldLeak")
    public void pasteClipboard(boolean plainText, final ResultCallback callback)
    {
        final ClipboardContent content = getClipboardContent();

        // Clipboard contents are logged only when the feature flag allows it.
        if (ServiceLocator.features().isClipboardLoggingEnabled()) {
            LOG.debug(content);
        }

        // A plain-text request skips HTML even when the clip has it.
        if (!plainText && content.hasHtml()) {
            noteFragment.showProgressDialog();
            SanitizeClipboardTask asyncTask = new SanitizeClipboardTask(noteFragment.getAccount(), content.html.toString())
            {
                @Override
                protected void onCancelled()
                {
                    ClipboardHandler.this.noteFragment.hideProgressDialog();
                }

                @Override
                protected void onPostExecute(SanitizeClipboardTask.SanitizeResult result)
                {
                    PasteResult pasteResult = new PasteResult();
                    pasteResult.text = result.getHtml();
                    // attachments stays null when the sanitizer returns none; null attachments and
                    // null maps are skipped with a warning rather than failing the paste.
                    if (result.getAttachments() != null && !result.getAttachments().isEmpty()) {
                        pasteResult.attachments = new JSONArray();
                        for (Attachment a : result.getAttachments()) {
                            if (a == null) {
                                SanitizeClipboardTask.LOG.warn("pasteClipboardContent/onPostExecute - attachment is null");
                                continue;
                            }
                            JsonBuilder json = a.toResourceMap();
                            if (json != null) {
                                pasteResult.attachments.put(json.build());
                            } else {
                                SanitizeClipboardTask.LOG.warn("pasteClipboardContent/onPostExecute - jsonBuilder is null");
                            }
                        }
                    }

                    callback.onResult(pasteResult);
                    ClipboardHandler.this.noteFragment.hideProgressDialog();
                }
            };
            // Runs on the shared thread pool rather than queuing behind the default serial
            // executor.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        // Reached only when HTML was not used; if the text is empty too, no dialog is shown and no
        // callback is made.
        if (!TextUtils.isEmpty(content.plainText)) {
            noteFragment.showProgressDialog();

            EvernoteLinkConversionAsyncTask asyncTask = new EvernoteLinkConversionAsyncTask(noteFragment.getAccount(),
                    context, new TaskCallback<SpannableStringBuilder>()
            {
                private void hideProgress()
                {
                    ClipboardHandler.this.noteFragment.hideProgressDialog();
                }

                @Override
                public void cancel()
                {
                    hideProgress();
                }

                @Override
                public void complete(Exception errorMessage, SpannableStringBuilder result)
                {
                    PasteResult text = new PasteResult();
                    text.text = ClipboardHandler.this.convertToHtml(result);

                    callback.onResult(text);
                    hideProgress();
                }
            });
            asyncTask.convertLinks(content.plainText);
        }
    }

    /**
     * Turns spanned text into a flat HTML fragment with br line breaks and no paragraph tags. The
     * first replacement removes newline runs inside a paragraph, with the \G branch continuing
     * within the same one. The second turns each opening p and each remaining newline into br, and
     * the third drops closing p. One leading and one trailing br are then cut. For example <p
     * dir="ltr">a<br>\nb</p>\n becomes <br>a<br>b<br> and finally a<br>b.
     */
    protected String convertToHtml(Spanned html)
    {
        String result = Html.toHtml(html);
        result = result.replaceAll("(?s)((?:<p[^>]*>|\\G(?!\\A))(?:(?!<\\/p[^>]*>).)*?)[\\n\\r]+", "$1");
        result = result.replaceAll("(?:<p[^>]*>)|\n", "<br>");
        result = result.replaceAll("</p[^>]*>", "").trim();

        if (result.startsWith("<br>")) {
            result = result.replaceFirst("<br>", "");
        }
        if (result.endsWith("<br>")) {
            result = result.substring(0, result.length() - 4);
        }

        return result;
    }

    /**
     * Snapshot of the clip's text and HTML; either may be null.
     */
    private static class ClipboardContent
    {
        public final CharSequence plainText;
        public final CharSequence html;

        protected ClipboardContent(CharSequence plainText, CharSequence html)
        {
            this.plainText = plainText;
            this.html = html;
        }

        public boolean hasHtml()
        {
            // Null and empty HTML both count as absent.
            return !TextUtils.isEmpty(html);
        }

        @Override
        public String toString()
        {
            return "ClipboardContent{" +
                    "plainText=" + plainText +
                    ", html=" + html +
                    '}';
        }
    }

    public interface ResultCallback
    {
        void onResult(PasteResult result);
    }

    /**
     * text holds HTML for the editor; attachments is null unless the sanitized paste produced
     * resource maps.
     */
    public static class PasteResult
    {
        public String text;
        public JSONArray attachments;
    }
}
