package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.billing.BillingUtil;
import com.evernote.cardscan.CardscanNoteFragment;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.WorkerLooper;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.ui.widget.EvernoteEditWebView;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.FileUtils2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.MimeTypes;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemServices;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.gallery.bean.AlbumFile;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.notes.nav.CeNavigation;
import note.location.NoteLocationUpdater;
import logging2.TagLogger;
import alnemex.ContentClass;
import predicate.ItemConsumer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
		extends SingleNoteFragment
		implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

	protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
	private static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1L);
	public TextComposer composer;
	protected ViewGroup contentContainer;
	private RelativeLayout editBox;
	protected String dialogMessage = null;
	protected boolean isReadOnly;
	protected boolean autoSaveEnabled = false;
	boolean dismissedTour;
	protected String contentHash;
	protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
	protected volatile Location currentLocation;
	protected LocationManager locationManager = null;
	protected boolean firstReminderPending;
	protected WebView webView;
	protected boolean canShowMenu;
	public NoteDraft draft = null;
	public Attachment attachment;
	public long baseByteCount, attachmentBaseSize, lastSaveTime;
	public boolean newNoteFlag;
	protected Context appContext = Evernote.getEvernoteApplicationContext();
	protected com.balysv.materialmenu.a materialMenu = null;
	protected boolean isEditable = false, isEditInProgress = false;
	protected boolean contentLoaded = false;
	protected int acquireCount;
	/**
	 * Both latches start at one; addAttachmentAsync logs both counts while it waits for the note
	 * to load.
	 */
	protected CountDownLatch initLatch = new CountDownLatch(1);
	protected CountDownLatch initLatch2 = new CountDownLatch(1);
	protected Menu optionsMenu;
	/**
	 * This handler runs on the WorkerLooper thread, not the main thread, so the waits in
	 * addAttachmentAsync block that thread.
	 */
	Handler uiHandler = new Handler(WorkerLooper.get());
	protected boolean addressPending = false;
	protected ComposerTitleHelper attachmentHelper = null;
	protected boolean highlightingAttachFile = false;
	protected NoteAttachmentDialog.AttachType defaultAttachmentType = NoteAttachmentDialog.AttachType.TAKE_PHOTO;
	private final JSEditBlock jsEditBlock = new JSEditBlock();
	private Bundle savedState;
	private boolean isFirstLaunch = true;
	private Location cachedLocation;
	private boolean isCameraOpen = false;
	private boolean hasMenu = false;
	private int pendingCount = 0;
	private boolean hasPendingSave = false;
	/**
	 * Guards pendingCount, which beginAction changes.
	 */
	private final Object actionLock = new Object();
	private int retryCount = 0;
	private boolean hasPendingEdits;
	private boolean headerInitialized;
	private boolean foundUpsellResource;
	private Intent pendingIntent2;

	private boolean askAllPermissionsResume;

	EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;

	private Intent attachmentIntent;
	private NoteAttachmentDialog.AttachType pendingAttachmentType = null;
	public final Object resourceLock = new Object();
	protected final NoteEditor noteEditor = createNoteEditor();

	private interface UpsellCallback {
		void onResult(boolean found);
	}

	/**
	 * Reports through the callback whether the draft or the editor content holds a resource
	 * whose MIME type is one of the search upsell types.
	 */
	private void checkForUpsellResources(final UpsellCallback callback) {
		ThreadUtils.runInBackground(new Runnable() {
			@Override
			public void run() {
				// The field is read once into a local, so a reassignment of draft during the scan
				// cannot change which draft is read.
				NoteDraft noteDraft = draft;
				if (noteDraft != null) {
					try {
						List<DraftResource> resources = noteDraft.getDraftResources();
						// A null draft, an empty resource list or an IOException ends this task
						// without calling the callback.
						if (!resources.isEmpty()) {
							for (Resource resource : resources) {
								if (MimeTypes.getSearchUpsellMimeTypes().contains(resource.mimeType)) {
									LOG.debug("showUpsellDialog - found search upsell mime type in mDraftNote resource = " + resource.mimeType);
									foundUpsellResource = true;
									ThreadUtils.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											callback.onResult(true);
										}
									});
									// Stops at the first match, so this branch calls back at most
									// once.
									break;
								}
							}
							if (!foundUpsellResource) {
								ThreadUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.onResult(false);
									}
								});
							}
							return;
						}
					} catch (IOException e) {
						LOG.debug("Error getting resources");
					}
				}
			}
		});

		if (!foundUpsellResource) {
			TextComposer textComposer = composer;
			if (textComposer != null) {
				// The editor content is checked the same way; an empty list gives no callback.
				textComposer.getResourcesAsync(new ItemConsumer<List<DraftResource>>() {
					@Override
					public void accept(List<DraftResource> resources) {
						if (!resources.isEmpty()) {
							for (Resource resource : resources) {
								if (MimeTypes.getSearchUpsellMimeTypes().contains(resource.mimeType)) {
									LOG.debug("showUpsellDialog - found search upsell mime type in mEditTextContent resource = " + resource.mimeType);
									foundUpsellResource = true;
									ThreadUtils.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											callback.onResult(true);
										}
									});
									break;
								}
							}
							if (!foundUpsellResource) {
								ThreadUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.onResult(false);
									}
								});
							}
							return;
						}
					}
				});
			}
		}
	}

	/**
	 * Registers the location listener with the GPS and network providers, if it is not registered yet.
	 */
	private void enableLocationUpdates() {
		// Registers only while isFirstLaunch holds and nothing is registered yet; isCameraOpen is
		// set once either provider accepts the listener.
		if (locationManager != null && isFirstLaunch && !isCameraOpen) {
			if (PrefKeys.gpsAndOrNetworkUseEnabled.isEnabled()) {
				try {
					// A minimum time of 0 and a distance of 0 ask for every update the provider
					// produces.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
					isCameraOpen = true;
				} catch (SecurityException e) {
					LOG.error("enableLocationReceiver() GPS Provider Security Exception::error" + e.toString(), e);
				} catch (Exception e) {
					LOG.error("enableLocationReceiver() GPS Provider::error" + e.toString(), e);
				}
				// Each provider has its own try, so a GPS failure does not stop the network
				// registration.
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
					isCameraOpen = true;
				} catch (SecurityException e) {
					LOG.error("enableLocationReceiver() Network Provider Security Exception::error" + e.toString(), e);
				} catch (Exception e) {
					// a missing network provider is not worth logging
					if (!(e instanceof IllegalArgumentException)
							|| !"provider doesn't exist: network".equals(e.getMessage().trim())) {
						LOG.error("enableLocationReceiver() Network Provider::error" + e.toString(), e);
					}
				}
			}
			// If neither provider accepted, the manager is dropped, so initLocationUpdates2 no
			// longer returns early and can try again.
			if (!isCameraOpen) {
				LOG.debug("enableLocationReceiver()::error in setting location");
				locationManager = null;
				currentLocation = null;
			}
		}
	}

	/**
	 * The draft flag and the change tracker are reset together so both see the note as unchanged.
	 */
	private void resetDraftState(NoteDraft noteDraft) {
		noteDraft.markClean();
		changeTracker.reset();
	}

	public static NewNoteFragment<?> createFragment(Account2 account, ContentClass contentClass) {
		// Contact content always gets the card scan fragment and no editor event is tracked.
		if (contentClass.equals(ContentClass.CONTACT)) {
			return new CardscanNoteFragment();
		} else if (CeNavigation.isCeEnabled()) {
			trackEditorEvent(account, true);
			return new CeNoteFragment();
		} else {
			trackEditorEvent(account, false);
			return new NativeEditorNoteFragment();
		}
	}

	private void attachFile2(Attachment attachment) {
		if (AppHelper.isPublicContentUri(attachment.getUri())) {
			onPhotoSelected(attachment.getUri());
		} else {
			viewAttachmentContent(this.attachment, false);
		}
	}

	/**
	 * Counts a pending action; the progress dialog is shown when the first one begins.
	 */
	private void beginAction() {
		// The progress dialog is shown only when the count goes from 0 to 1; later calls only
		// increment it.
		synchronized (actionLock) {
			if (pendingCount == 0) {
				showProgressDialog2(3386);
			}
			pendingCount++;
			LOG.debug("actionbegin(): " + pendingCount);
		}
	}

	/**
	 * Adds an attachment to the note editor once the note has loaded.
	 *
	 * @param attachment the content to attach
	 */
	private void addAttachmentAsync(final Attachment attachment, final String[] choices, final String[] html) {
		// The action is counted before the work is posted, so the progress dialog is already up
		// while the post waits for the note to load.
		beginAction();

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					LOG.debug("addAttachment(): Wait for note to load." + " countDown:" + initLatch.getCount() + "/" + initLatch2.getCount());
					// If the wait is interrupted, the error is logged and the attachment is still
					// added.
					awaitInitialization();
					LOG.debug("addAttachment(): Note loaded!!" + " countDown:" + initLatch.getCount() + "/" + initLatch2.getCount());
				} catch (InterruptedException e) {
					LOG.error("addAttachment(): error encountered waiting for note to load", e);
				}
				secureUriAccess2(attachment);
				attachment.getDefaultThumb();
				// endAction runs in the action passed to A, which balances the beginAction call
				// above.
				attachFile3(attachment, choices, html).C(ri.a.c())
						.w(ri.a.c())
						.x()
						.A(new ti.a() {
							@Override
							public void run() throws Exception {
								endAction();
							}
						});
			}
		});
	}

	private void showFirstReminderBannerIfRequired2() {
		// Each condition is enough to skip the banner; the pending flag is cleared only when the
		// banner will be posted.
		if (!firstReminderPending || !isResumed() || isSaveEnabled() || ReminderBanner.isShowing()
				|| !TutorialManager.INSTANCE.shouldShowFirstReminder(getAccount().info().getNoteCount()) || isBusinessNote()) {
			return;
		}
		// Cleared before posting, so one pending request shows the banner at most once.
		firstReminderPending = false;
		LOG.debug("============== showFirstReminderBannerIfRequired(): -> show banner OK");

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showFirstReminderBanner();
			}
		});
	}

	private void initExistingNoteFromSavedInstance2(Bundle savedInstanceState, boolean forceApply) {
		LOG.debug("****** initExistingNoteFromSavedInstance()::start");
		setSuppressed(false);
		mHandler.sendEmptyMessage(209);

		if (isEditable) {
			restoreComposer(savedInstanceState, forceApply);
		}

		savedState = savedInstanceState;
		executeInitTask(new ExistingNoteLoader(this));
	}

	/**
	 * Turns a uri that holds a plain path of an existing file into a file uri.
	 */
	private Uri resolveFileUri(@Nullable Uri rawUri) {
		try {
			if (rawUri != null) {
				// The uri text is treated as a file path; null, text that names no existing file,
				// and any error all return the uri unchanged.
				File file = new File(rawUri.toString());
				if (file.exists()) {
					return Uri.fromFile(file);
				}
			}
		} catch (Exception e) {
			LOG.error("Couldn't read uri " + rawUri, e);
		}
		return rawUri;
	}

	/**
	 * Sets up the first-day help content requested by the launching intent's extras.
	 */
	private void initComposer() {
		LOG.debug("showHelpDialog()");
		Bundle bundle = ((EvernoteFragmentActivity) mActivity).getIntent().getExtras();

		// The flag is set first, so the extras are acted on only once for this fragment.
		if (bundle != null && !dismissedTour) {
			dismissedTour = true;

			if (bundle.containsKey("fd_save")) {
				// The new thread only posts back to mHandler; the note text is set and the menu
				// opened on mHandler's thread.
				new Thread() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String simpleText = appContext.getString(R.string.fd_save_continue_placeholder);
								try {
									composer.setSimpleText(simpleText);
								} catch (Exception e) {
									LOG.error("Unable to set note content", e);
								}
								Tracker.trackEvent("internal_android_show", getGAName(), "/FDSaveNContinue", 0);
								// Posted so that the options menu opens on a later pass through the looper.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										((EvernoteFragmentActivity) mActivity).openOptionsMenu();
									}
								});
							}
						});
					}
				}.start();
				// Shown straight away, without waiting for the posted text.
				betterShowDialog(3390);
			}

			if (bundle.containsKey("fd_markup_list")) {
				LOG.debug("FD_NEW_LIST -- account = " + getAccount());
				Tracker.trackEvent("internal_android_show", getGAName(), "/FDMarkupList", 0);
				// Appends the hour of day, 0 to 23, for example
				// "/FDMarkupList_InactiveNotification_14".
				if (bundle.containsKey("USER_INACTIVE_NOTIFICATION")) {
					Calendar c = Calendar.getInstance();
					Tracker.trackEvent("internal_android_show", getGAName(),
							"/FDMarkupList_InactiveNotification_" + c.get(Calendar.HOUR_OF_DAY), 0);
				}

				betterShowDialog(3393);
			} else if (bundle.containsKey("fd_sublists")) {
				runWhenNoteLoaded(new Runnable() {
					@Override
					public void run() {
						// Skips the content change if the fragment has exited before the note
						// loaded.
						if (mbIsExited) {
							return;
						}

						try {
							String simpleBulletText = appContext.getString(R.string.your_tasks);
							String html = RichTextComposer.wrapEnml("<ul><li>" + simpleBulletText + "</li>\n<li></li></ul>");
							LOG.debug("showHelpDialog(): setRichText");
							composer.setRichText(html, null, null, null);
						} catch (Exception e) {
							LOG.error("Unable to set simple bullet", e);
						}
						// Waits 200 ms after setting the bullet list before showing the dialog.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showNoteDialog();
							}
						}, 200);
					}
				});
				Tracker.trackEvent("internal_android_show", getGAName(), "/FDSublists", 0);
			}
		}
	}

	private void addCheckedImages(Intent intent) {
		// Cleared first, so only an intent that is waiting for storage permission stays stored.
		pendingIntent2 = null;
		if (needsStoragePermission(intent)) {
			// Kept so the images can be added after the permission is granted.
			pendingIntent2 = intent;
			PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity);

			return;
		} else {
			ArrayList<AlbumFile> pathList = intent.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
			if (pathList == null || pathList.size() == 0) {
				return;
			}
			final ArrayList<IntentUriUtil.SharedItem> sharedItems = oe.b_2.a();
			for (AlbumFile item : pathList) {
				IntentUriUtil.SharedItem tempItem = new IntentUriUtil.SharedItem();
				tempItem.uri = Uri.parse(item.getPath());
				tempItem.mimeType = item.getMimeType();
				sharedItems.add(tempItem);
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IntentUriUtil.SharedItem sharedItem : sharedItems) {
						// Each item's quota is checked against baseByteCount plus
						// attachmentBaseSize as they stand when the item is reached.
						long quotaToUse = FileUtils2.checkQuotaForUpload(appContext, getAccount().info(), sharedItem.uri,
								baseByteCount + attachmentBaseSize, isBusinessNote());
						addAttachmentFromUri(sharedItem.uri, 4, sharedItem.mimeType, quotaToUse);
					}
				}
			});
			// Called right after posting, so it runs before the posted attachments are added.
			saveIfPending();
		}

	}

	/**
	 * Uses a recent last known location if there is one, otherwise starts listening for location updates.
	 */
	private void initLocationUpdates2() {
		// Does nothing while a manager is held; enableLocationUpdates drops it when registration
		// fails.
		if (locationManager != null) {
			return;
		}

		// Cleared so that an earlier fix is not reused.
		currentLocation = null;
		try {
			if (!hasLocationPermission()) {
				return;
			}
			locationManager = SystemServices.getLocationManager(appContext);

			long now = System.currentTimeMillis();

			Location cachedGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location cachedNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// A last known fix counts only if it is younger than NoteLocationUpdater.MAX_AGE_MS.
			if (cachedGpsLocation != null && now - cachedGpsLocation.getTime() < NoteLocationUpdater.MAX_AGE_MS) {
				currentLocation = cachedGpsLocation;
			}

			// a recent network location is used if it is more accurate than the GPS one
			if (cachedNetworkLocation != null && now - cachedNetworkLocation.getTime() < NoteLocationUpdater.MAX_AGE_MS) {
				// A smaller accuracy value is a tighter fix: with GPS at 30 m and network at 20 m,
				// the network fix is kept.
				if (currentLocation == null || cachedNetworkLocation.getAccuracy() < currentLocation.getAccuracy()) {
					currentLocation = cachedNetworkLocation;
				}
			}

			// With a fresh fix, no listener is registered.
			if (currentLocation != null) {
				LOG.debug("using last known good location");
				mHandler.sendEmptyMessage(205);
			} else {
				enableLocationUpdates();
			}

		} catch (SecurityException e) {
			LOG.error("initLocationUpdates() Security Exception::error" + e.toString(), e);
		} catch (Exception e) {
			LOG.warn("Failed to initialize location updates.", e);
		}
	}

	/**
	 * Adds a pin lock grace period if the activity is pin lockable.
	 *
	 * @param bonus reason for bonus we are adding
	 */
	private void addPinLockBonus(PinLockHelper.PinLockBonus bonus) {
		// Without an activity, or when it is not pin lockable, no grace period is added.
		if (mActivity != null && ((EvernoteFragmentActivity) mActivity).isPinLockable()) {
			PinLockHelper.addBonusGracePeriod(bonus);
		}
	}

	private void showNameToast() {
		if (!TextUtils.isEmpty(reminderName)) {
			new ToastUtils.ToastBuilder(appContext.getString(R.string.new_reminder_toast_enabled_with_name, reminderName), Toast.LENGTH_SHORT)
					.untracked()
					.show();
		} else {
			new ToastUtils.ToastBuilder(appContext.getResources().getString(R.string.new_reminder_toast_enabled), Toast.LENGTH_SHORT).untracked()
					.show();
		}
	}

	/**
	 * Adds the given amount to the attachment total, and to the image total for image MIME types.
	 *
	 * @param mimeType The MIME type of the attachment
	 * @param timeStamp The amount to add
	 */
	private void addDuration(String mimeType, long timeStamp) {

		attachmentBaseSize += timeStamp;
		if (MimeTypes.isAnyImageMimeType(mimeType)) {
			lastSaveTime += timeStamp;
		}
	}

	private void loadPostItSettings() {
		if (postItInfoMap == null) {
			if (!ServiceLocator.features().isPostItSupported(mActivity)) {
				return;
			}
			if (ServiceLocator.features().isFeatureEnabled(appContext, PremiumFeatureGate.PremiumFeature.POST_IT, null)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							postItInfoMap = PostItSettingsActivity.loadPostItInfoMap(((EvernoteFragmentActivity) mActivity).getAccount());
							LOG.debug("got postit map:" + (postItInfoMap == null ? -1 : postItInfoMap.size()));
						} catch (Throwable t) {
							LOG.error("posit:getMap", t);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Shows the upgrade flow for an attachment that is too big for the note.
	 */
	@MainThread
	private void showAttachmentTooBig(Uri attachmentUri) {
		// Does nothing once the fragment is detached.
		if (!isAttachedToActivity()) {
			return;
		}
		PreferenceUtils.setPreference(mActivity, "noteAttachmentTooBigPremium", "action.tracker.upgrade_to_premium");

		boolean showBillingDialog = false;
		if (getAccount().isValid()) {
			showBillingDialog = getAccount().info().isPurchasePending();
		}
		// The billing dialog is shown when a transaction or purchase is pending, and the flow
		// still continues.
		if (getAccount().billing().isTransactionInProgress(appContext) || showBillingDialog) {
			BillingUtil.createBillingInProgressDialog(appContext).show();
		}

		// Progress is hidden, saving stopped and the keyboard closed before the upgrade screen or
		// banner appears.
		hideProgressDialog();
		stopSaving();

		KeyboardUtils.hideKeyboardInContent(mActivity);
		onEditorReady();

		// Offline, a banner is shown in place of the web upgrade page.
		if (!AppHelper.isNetworkUnreachable(mActivity)) {
			Intent intent = GnomeWebViewActivity.createNoteAttachmentIntent(mActivity, getAccount(), getNoteGuid(), attachmentUri.toString(),
					notebookGuid);
			// The result comes back with request code 6666.
			startActivityForResult(intent, 6666);
		} else {
			EvernoteBanner.show((EvernoteFragmentActivity) mActivity, this, paymentInfo);
		}
	}

	/**
	 * Decides whether permissions are to be asked for now and prepares pending tasks.
	 */
	private void askForAllPermissions(@Nullable Intent intent) {

		// Reset on every call, so only the snapshot and scannable attachment actions defer
		// permissions to resume.
		askAllPermissionsResume = false;
		PermissionManager.get();

		if (isSnapshotAction(intent)) {
			askAllPermissionsResume = true;
			return;
		}

		if (highlightingAttachFile) {
			LOG.debug("askForAllPermissions - mIsHighlightingAttachFileFlow is true so aborting asking for permissions");
			headerInitialized = true;
			return;
		}

		if (TutorialManager.INSTANCE.isInTutorial()) {
			LOG.debug("askForAllPermissions - isInTutorial() is true so aborting asking for permissions");
			headerInitialized = true;
			return;
		}

		// Accounts with fewer than 3 notes, that is 0 to 2, set headerInitialized.
		if (getAccount().info().getNoteCount() < 3) {
			headerInitialized = true;
		}

		final String action = intent == null ? null : intent.getAction();

		if ("com.obnevio.scannable.action.NEW_ATTACHMENT_NOTE".equals(action)) {
			askAllPermissionsResume = true;
			return;
		}

		if ("com.obnevio.scannable.action.NEW_VOICE_NOTE".equals(action) && ServiceLocator.features().isVoiceNoteAvailable(appContext)) {
			headerInitialized = true;
		}

		if (intent != null) {
			if (needsStoragePermission(intent)) {
				headerInitialized = true;
			}
		}

		if (PrefKeys.gpsAndOrNetworkUseEnabled.isEnabled()) {
			initLocationUpdates2();
		}

		// Message 207 is sent only when no earlier step set headerInitialized.
		if (addressPending && attachmentHelper != null && !headerInitialized) {
			mHandler.sendEmptyMessage(207);
		}
	}

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView() {
		try {
			// The web view is built once; later calls keep the existing one.
			if (webView == null) {
				webView = new EvernoteEditWebView(appContext);
				webView.setId(R.id.main_content);
				webView.setBackgroundResource(R.drawable.edit_background);
				ViewGroup webViewContent = (ViewGroup) contentContainer.findViewById(R.id.container_webview);
				webViewContent.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				webViewContent.setVisibility(View.VISIBLE);
				// Page scripts reach jsEditBlock under the name "EditBlock", which needs
				// JavaScript turned on below.
				webView.addJavascriptInterface(jsEditBlock, "EditBlock");
				webView.setWebViewClient(new NoteWebViewClient());
				WebSettings webViewSettings = webView.getSettings();
				webViewSettings.setDisplayZoomControls(false);
				webViewSettings.setJavaScriptEnabled(true);
				webViewSettings.setLoadsImagesAutomatically(true);
				webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webViewSettings.setBlockNetworkImage(false);
				webViewSettings.setBuiltInZoomControls(true);
				webViewSettings.setSupportZoom(true);
				webViewSettings.setDomStorageEnabled(true);
				// The cache path is the application's own cache directory.
				webViewSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
				webViewSettings.setAppCacheEnabled(true);
			}
		} catch (Exception e) {
			// Any failure while building the web view shows the problems_opening_note message.
			LOG.error("Failed to initialize web view", e);
			showMessageResource(R.string.problems_opening_note);
		}
	}

}
