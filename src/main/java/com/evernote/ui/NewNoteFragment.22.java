package com.evernote.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.asynctask.Task;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.MimeResolver;
import com.evernote.util.SystemServices;
import com.evernote.util.ToastUtils;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;
import logging2.TagLogger;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    /**
     * A title is 1 to 255 characters. The first and last characters may not be control characters
     * or any space or separator, and the up to 253 characters between them may not be control
     * characters or line or paragraph separators, so inner spaces are allowed. For example, "a b"
     * matches, but " a" and "a " do not.
     */
    protected final static Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    public Attachment attachment;
    public TextComposer composer;
    protected Context appContext = Evernote.getAppContext();
    protected final Object lock = new Object();
    protected boolean isReadOnly;
    protected RichTextComposer.StringCallback composerListener;
    protected WebView webView;
    protected int acquireCount;
    protected boolean canShowMenu;
    protected boolean editorFocused;
    protected boolean attachmentDuplicate;
    protected CountDownLatch initLatch2 = new CountDownLatch(1);
    private int retryCount = 0;
    private Intent pendingIntent2;

    private final JSEditBlock jsEditBlock = new JSEditBlock();

    private class ClipMenuAdapter extends BaseAdapter {

        public final NameValueGroup menuHelper;

        public final NameValueGroup.NameValueEntry copyItem = new NameValueGroup.NameValueEntry("copy", ((EvernoteFragmentActivity) mActivity).getString(2131887562));

        public final NameValueGroup.NameValueEntry settingsItem = new NameValueGroup.NameValueEntry("richlink_settings", ((EvernoteFragmentActivity) mActivity).getString(2131889833));

        public final ArrayList<NameValueGroup.NameValueEntry> items = new ArrayList<>();

        public ClipMenuAdapter(final NameValueGroup menuHelper) {
            this.menuHelper = menuHelper;
            items.add(copyItem);
            items.add(settingsItem);
        }

        public void performAction(int position) {
            // Keys other than the two built-in entries are passed on to composerListener, if one
            // is set, and are ignored otherwise.
            switch (items.get(position).key) {
                case "richlink_settings":
                    Intent prefsIntent = new Intent(appContext, EvernotePreferenceActivity.class);
                    prefsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotesPreferenceFragment.class.getName());
                    startActivity(prefsIntent);
                    break;

                case "copy":
                    // This stays false if there is no clipboard or the write threw, and in either
                    // case the failure toast is shown instead of the success one.
                    boolean copied = false;
                    ClipboardManager clipboard = SystemServices.getClipboard(appContext);
                    if (clipboard != null) {
                        try {
                            clipboard.setText(menuHelper.name);
                            ToastUtils.show(2131887386, 0);
                            copied = true;
                        } catch (NullPointerException e) {
                            // could fail on clipboard write
                        }
                    }
                    if (!copied) {
                        ToastUtils.show(2131888872, 0);
                    }
                    break;

                default:
                    if (composerListener != null) {
                        composerListener.onValue(items.get(position).key);
                    }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Rows carry no item object or id, so callers must act on the position through
         * performAction.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A recycled row is reused, and the inflated layout's root must be a TextView for the
            // cast below to hold.
            if (itemView == null) {
                itemView = View.inflate(mActivity, 2131559218, null);
            }
            TextView textView = (TextView) itemView;
            textView.setText(items.get(position).value);
            return itemView;
        }
    }

    public abstract class InitTaskCallback implements Task<Boolean> {

        protected InitTaskCallback() {}

        @Override
        public void complete(Exception exception, Boolean data) {
            // If the fragment is detached, it leaves drafts and returns before touching the
            // progress dialog or showing any error.
            if (!isAttachedToActivity()) {
                exitDrafts2(true);
                return;
            }
            hideProgressDialog();
            if (exception != null) {
                LOG.error("Failed to initialize note", exception);
                if (exception instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(2131888644, 0).untracked().show();
                    exitNote();
                }
            } else if (data) {
                onReady();
            }
        }

        @Override
        public void cancel() {
            complete(new RuntimeException("init task cancelled"), null);
        }

        protected abstract void onReady();
    }

    private class AttachOptionsAdapter extends BaseAdapter {
        public final ArrayList<Integer> itemIds = new ArrayList<>();

        public void clearItems() {
            itemIds.clear();
        }

        public void handleAction(int position) {
            // Web focus in the editor is cleared before any action runs, whichever row was picked.
            if (composer instanceof RichTextComposerCe) {
                LOG.debug("bridge clearfocus");
                ((RichTextComposerCe) composer).clearWebFocus();
            }

            // items are identified by the string resource id of their label
            switch (itemIds.get(position)) {
                case 2131889026:
                case 2131890381:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentView", 0L);
                    viewAttachment3(attachment);
                    ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    break;
                case 2131887764:
                    composer.addAttachment(attachment);
                    ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    break;
                case 2131889531:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentRemove", 0L);
                    // With no attachment, nothing is removed and the dialog stays open.
                    if (attachment != null) {
                        removeAttachment(attachment);
                        ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    }
                    break;
                case 2131887761:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEdit", 0L);
                    viewAttachment2(attachment);
                    break;
                case 2131888413:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "pdfEditMarkup", 0L);
                    handleAttachment(attachment, true);
                    break;
                case 2131890243:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEditMarkup", 0L);
                    handleMarkupImage2(attachment);
                    break;
                case 2131887762:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEditDuplicate", 0L);
                    // The duplicate flag is set before the edit starts. Apart from that flag and
                    // the extra event, this is the same as the plain edit action.
                    attachmentDuplicate = true;
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEdit", 0L);
                    viewAttachment2(attachment);
                    break;
                case 2131887752:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "download", 0L);
                    exportResource(getAccount(), attachment.getUri().toString(), getNoteGuid2(), handler);
                    break;
                case 2131886080:
                    if (attachment != null) {
                        ClipboardManager clipboard = SystemServices.getClipboard(appContext);

                        String clipData;

                        // Images are copied as an img element carrying attachment_type. Other
                        // files are copied as an object element whose filename and filesize
                        // attributes appear only when those values are non-null. For example,
                        // "a.pdf" with size 1024 gives filename="a.pdf" filesize="1024".
                        if (MimeResolver.isAnyImageMimeType(attachment.mimeType)) {
                            String attachData = "<img hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" attachment_type=\"%s\"></img>";

                            clipData = String.format(attachData, attachment.getHash(), attachment.mimeType, attachment.getUri(), Integer.toString(attachment.attachmentType));
                        } else {
                            StringBuilder accBuilde = new StringBuilder("");
                            if (attachment.fileName != null) {
                                accBuilde.append("filename=\"").append(attachment.fileName).append("\"");
                            }

                            if (attachment.fileSize != null) {
                                accBuilde.append(" filesize=\"").append(attachment.fileSize).append("\"");
                            }

                            String attachData = "<object hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" %s></object>";
                            clipData = String.format(attachData, attachment.getHash(), attachment.mimeType, attachment.getUri(), accBuilde.toString());
                        }

                        // The clip's plain text is the attachment URI, and its HTML is the markup
                        // built above.
                        ClipData clip = ClipData.newHtmlText(appContext.getString(2131887090), attachment.getUri().toString(), clipData);

                        clipboard.setPrimaryClip(clip);
                        Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentCopy", 0L);

                    }
                    break;
                case com.evernote.android.multishotcamera.R.string.ocr_extract_text:
                    attachFile2(attachment);
                    Tracker.trackEvent("note", "click_ocr_btn", "photo_option");
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getCount() {
            return itemIds.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(mActivity, 2131559218, null);
            }

            TextView tv = (TextView) view;

            int textId = itemIds.get(pos);

            if (textId == com.evernote.android.multishotcamera.R.string.ocr_extract_text) {
                int color = ((EvernoteFragmentActivity) mActivity).getResources().getColor(com.evernote.android.multishotcamera.R.color.ocr_color_green);
                String menuText = ((EvernoteFragmentActivity) mActivity).getString(textId);
                String messageNewText = ((EvernoteFragmentActivity) mActivity).getString(com.evernote.android.multishotcamera.R.string.ocr_new);
                // From the "new" marker text to the end, the label is drawn in the OCR green,
                // while the part before it keeps the default color.
                int idx = menuText.indexOf(messageNewText);
                SpannableStringBuilder s = new SpannableStringBuilder(menuText);
                s.setSpan(0, 0, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(color), idx, menuText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(s);
            } else {
                tv.setText(textId);
            }

            return view;
        }
    }

    private interface ResultCallback {
        void onResult(boolean result);
    }
}
