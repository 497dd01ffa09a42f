/*
 * Turns an incoming Intent into a NoteDraft and then checks that draft against the current
 * account. parseIntent copies the plain extras and, only when an account is present, resolves the
 * notebook, source URL, title, body, reminders and attachments, while extractText and
 * addAttachmentSize add to the draft's running size. validateNote reads the account without a null
 * check, so validateAccount must pass first; each returns 0 on success or a numeric code for the
 * check that failed.
 */
package app.notes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.ServiceLocator;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import account3.NotebookRestrictions;
import app.note.persist.DraftNote;
import logging2.TagLogger;

/**
 * Builds a note draft from an Intent and validates it.
 * The draft may contain text and/or file attachments.
 */
public class IntentNoteParser {

	protected static final TagLogger LOG =
			TagLogger.forClass(IntentNoteParser.class);

	/**
	 * Accepts 1 to 255 characters with no control characters and no whitespace or separator at
	 * either end; line and paragraph separators are also barred inside, while ordinary spaces are
	 * allowed there.
	 */
	protected static final Pattern TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

	protected Account2 account;
	protected Context context;

	public IntentNoteParser(Context context) {
		this.context = context;
		this.account = ServiceLocator.accountManager().getCurrentAccount();
	}

	/**
	 * Evaluate attachment and append its size
	 * to the given note draft.
	 */
	protected void addAttachmentSize(Uri uri, NoteDraft draft) {
		long size = FileUtils2.getUriSize(context, uri);
		// Each attachment adds its byte size plus 4 KiB, so a 10,000-byte file raises the size by
		// 14,096.
		draft.size += size + (4 * 1024);
	}

	protected String extractText(Intent intent, NoteDraft draft) {
		CharSequence charSequence = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
		if (charSequence == null) {
			charSequence = "";
		}
		// The size counts the length of the converted ENML, not the raw text; a missing EXTRA_TEXT
		// becomes an empty body.
		String text = RichTextComposer.toEnml(charSequence);
		draft.size += text.length();
		return text;
	}

	/**
	 * Parse note intent and create new note draft.
	 */
	public NoteDraft parseIntent(Intent intent) {

		NoteDraft result = new NoteDraft();
		result.action = intent.getAction();
		result.noteGuid = intent.getStringExtra("note_guid");
		result.noteGuid = EvernoteService.findUpdatedGuid(account, result.noteGuid, 0);

		result.contentClass = intent.getStringExtra("CONTENT_CLASS");
		result.noteAppDataKey = intent.getStringExtra("NOTEAPPDATA_KEY");
		result.noteAppDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");

		result.enmlUri = intent.getParcelableExtra("EXTRA_ENML");
		result.sourceApp = intent.getStringExtra("SOURCE_APP");
		result.author = intent.getStringExtra("AUTHOR");
		// Absent coordinates default to 0.0, so latitude and longitude are never null after
		// parsing.
		result.latitude = intent.getDoubleExtra("LATITUDE", 0.0);
		result.longitude = intent.getDoubleExtra("LONGITUDE", 0.0);
		result.tags = intent.getStringArrayListExtra("TAG_NAME_LIST");

		// Without an account the notebook, title, body, reminders and attachments stay null and
		// the size keeps its starting 4096.
		if (account != null) {
			result.linked = isLinkedNotebook(intent);
			result.notebookGuid = resolveNotebookGuid(intent, result.linked);
			result.sourceUrl = parseSourceUrl(intent);

			String title = intent.getStringExtra(Intent.EXTRA_TITLE);

			result.title = title;
			result.notebookName = resolveNotebookName(result.linked, result.notebookGuid);

			result.body = extractText(intent, result);

			result.reminderOrder = parseReminderOrder(intent);
			result.reminderTime = parseReminderTime(intent);
			result.reminderComplete = parseReminderComplete(intent);

			result.resources = parseAttachments(intent, result);
		}

		return result;
	}

	public boolean isLinkedNotebook(Intent intent) {

		String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
		if (TextUtils.isEmpty(linkedNotebookGuid)) {
			linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
		}
		return !TextUtils.isEmpty(linkedNotebookGuid);
	}

	/**
	 * Resolve note notebook guid.
	 * If no notebook is given, the account's
	 * notebook is used once sync is ready.
	 */
	protected String resolveNotebookGuid(Intent intent, boolean linked) {

		String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
		if (TextUtils.isEmpty(linkedNotebookGuid)) {
			linkedNotebookGuid = intent.getStringExtra("linked_notebook_guid");
		}
		String notebookGuid = intent.getStringExtra("NOTEBOOK_GUID");

		// Precedence: linked notebook guid, then an explicit NOTEBOOK_GUID, then, once sync is
		// ready, the user notebook for an expired account or the default notebook otherwise; null
		// if none applies.
		if (linked) {
			return linkedNotebookGuid;
		}
		else if (!TextUtils.isEmpty(notebookGuid)) {
			return notebookGuid;
		} else if (account.isSyncReady()) {
			if (account.isExpired())
				return account.getAccountInfo().getUserNotebook();
			else
				return account.getAccountInfo().getDefaultNotebookGuid();
		}
		return null;
	}

	/**
	 * Resolve notebook name by its guid.
	 */
	protected String resolveNotebookName(boolean linked, String notebookGuid) {
		if (notebookGuid == null) {
			return null;
		}
		return account.getNotebookProvider().getNotebookName(notebookGuid, linked);
	}

	public Date parseReminderComplete(Intent intent) {
		long time = intent.getLongExtra("REMINDER_COMPLETE", 0);
		// A value of 0, which is also the default when the extra is missing, means no date.
		return time != 0 ? new Date(time) : null;
	}

	public Date parseReminderOrder(Intent intent) {
		long time = intent.getLongExtra("REMINDER_ORDER", 0);
		return time != 0 ? new Date(time) : null;
	}

	public Date parseReminderTime(Intent intent) {
		long time = intent.getLongExtra("REMINDER_TIME", 0);
		return time != 0 ? new Date(time) : null;
	}

	protected List<DraftResource> parseAttachments(Intent intent, NoteDraft result) {
		Bundle bundle = intent.getExtras();
		if ((bundle != null) && (bundle.containsKey(Intent.EXTRA_STREAM))) {
			List<DraftResource> list = new ArrayList<DraftResource>();
			LOG.info("Looking for attachments, which may generate warnings in the log; they can be safely ignored");
			// When EXTRA_STREAM holds a list, Bundle.getParcelable logs a type warning and returns
			// null, which the log message above warns about; the list path below then runs.
			Uri attachmentUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
			if (attachmentUri != null) {
				if (UriPermissionChecker.isUriAccessDenied(context, attachmentUri, 1)) {
					PermissionExplanationActivity.checkPermission(context, Permission.STORAGE, PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT);
				}
				addAttachmentSize(attachmentUri, result);
				list.add(new DraftResource(attachmentUri, null, null));
			}
			if (list.size() == 0) {
				ArrayList<Parcelable> files = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
				if (files != null) {
					for (Parcelable parcelable : files) {
						Uri uri = (Uri) parcelable;
						if (uri != null) {
							addAttachmentSize(uri, result);
							list.add(new DraftResource(uri, null, null));
						}
					}
				}
			}
			// Returns null when EXTRA_STREAM is absent, and an empty list when it is present but
			// holds no usable URI.
			return list;
		}
		return null;
	}

	public String parseSourceUrl(Intent intent) {

		String sourceUrl = intent.getStringExtra("SOURCE_URL");

		// Fallback order: SOURCE_URL extra, then the intent data string, then EXTRA_TEXT when it
		// is at most 256 characters and URI.create accepts it.
		if (TextUtils.isEmpty(sourceUrl)) {
			sourceUrl = intent.getDataString();
		}
		if (TextUtils.isEmpty(sourceUrl)) {
			CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
			if (!TextUtils.isEmpty(text) && (text.length() <= 256)) {
				try {
					// URI.create also accepts relative strings, so short text such as "notes" is
					// kept as the source URL; text containing a space throws and is skipped.
					sourceUrl = URI.create(text.toString()).toString();
				} catch (Exception e) {
					// skip invalid url
				}
			}
		}
		return sourceUrl;
	}

	/**
	 * Set account for internal use.
	 */
	public void setAccount(Account2 account) {
		this.account = account;
	}

	/**
	 * Validate account.
	 */
	public int validateAccount() {

		// Validate account.
		if (account == null) {
			return 1;
		}
		return 0; // SUCCESS
	}

	/**
	 * Validate parsed note.
	 */
	public int validateNote(NoteDraft note, DraftNote baseNote)
	{
		// Validate note.
		if (note == null) {
			return 4;
		}

		long maxNoteSize = account.getAccountInfo().getMaxNoteSize();

		if (note.linked) {
			try {

				Permissions permissions;
				// A new note is checked against its notebook's restrictions and an existing one
				// against its own note permissions; barred content updates return 8, and any
				// lookup failure returns 4.
				if (baseNote == null) {
					NotebookRestrictions restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(account, note.notebookGuid).blockingGet();
					permissions = PermissionsHelper.buildPermissions(null, restrictions, note.linked);
				}
				else {
					permissions = PermissionsHelper.getPermissions(account, note.noteGuid);
				}

				if (permissions != null && permissions.noUpdateContent) {
					return 8;
				}

			} catch (Exception e) {
				return 4;
			}
		}

		if (note.size > maxNoteSize) {
			return 5;
		}

		if (baseNote != null) {
			// When updating with text only, the size kept from the base note is its total resource
			// size minus its content length; for example 3,000,000 minus 200,000 gives 2,800,000,
			// which plus a 500,000-byte draft exceeds a 3,000,000 limit and returns 5. Failures
			// here are logged and the check is passed.
			if (note.resources == null && note.body != null) {
				try {
                    long noteInheritedSize = baseNote.getTotalResourceSize() - baseNote.getMetaInfo().getContentLength();
                    if (noteInheritedSize + note.size > maxNoteSize)
                        return 5;
				} catch (Exception e) {
					LOG.error("Error while validating updated note size!", e);
				}
			}
		}

		// Returns 6 when free external space does not exceed the draft size, including when the
		// two are equal.
		if ((double) MemoryUtils.getExternalAvailableSpace() - note.size <= 0.0) {
			return 6;
		}

		return 0; // SUCCESS
	}

}
