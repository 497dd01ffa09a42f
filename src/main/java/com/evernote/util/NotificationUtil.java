/*
 * Builds and posts the app's status-bar notifications. These cover quota, tier and churn upsells,
 * upload and sharing results, auth errors, storage warnings, saved files, transfer progress and
 * note reminders. Most notices go through showNotification, which scales a small type id by the
 * account id in getNotificationId and sends dismiss and tap through MessageReceiver. Reminders,
 * onboarding, storage usage and progress notices call NotificationManager directly with their own
 * ids. Reminder action PendingIntents are keyed by the note guid's hash plus fixed offsets, and
 * those ids are kept in the shared pendingBundles map so that cancelReminderIntents can find them
 * later. Delayed notices are scheduled as jobs whose extras carry the account and a type id, which
 * NotificationJob passes to runNotificationJob.
 */
package com.evernote.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import account2.ServiceLevel;
import app.component.ComponentFinder;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.billing.ENPurchaseServiceException;
import com.evernote.client.Account2;
import com.evernote.client.AccountUtils;
import com.evernote.client.ReminderService;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageReceiver;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.landing.LandingActivityV7;
import com.obnevio.scannable.MagicHomeActivity;
import logging2.TagLogger;
import notifications.NotificationChannelIds;
import app.notes.nav.CeNavigation;
import app.notes.NoteLinkUtils;
import result.AccountLimitsException;
import result.ErrorCode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.common.support.PendingIntentFlags;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.Date;
import java.util.HashMap;

public class NotificationUtil {

  protected static final TagLogger log = TagLogger.forTag(NotificationUtil.class.getSimpleName());
  /**
   * Maps a reminder's request code (the hash of its note guid) to the bundle of sibling
   * PendingIntent ids written by notifyReminder. Every read and write synchronizes on the map
   * itself. It is a static in-memory map, so it is empty after the process restarts; that is why
   * cancelReminderIntents also accepts the ids as explicit extras.
   */
  protected static final HashMap<Integer, Bundle> pendingBundles = new HashMap<>();
  /**
   * Time in milliseconds of the last progress update that was actually posted. It is shared by
   * every progress id, so the 500 ms throttle in showProgressNotification counts across all of
   * them, not per notification.
   */
  static long lastShownTime;

  static {
    lastShownTime = 0L;
  }

  /**
   * Warns that the account is close to its upload quota. n is formatted into the title and i is
   * appended to the upsell context string. For example, i = 90 gives
   * "ctxt_nearquota_notification_over90". Business accounts are skipped twice: first by the passed
   * service level, then by the account info flag.
   */
  public static void notifyNearQuota(Context context,
      Account2 account,
      int n,
      int i,
      ServiceLevel serviceLevel) {
    if (serviceLevel == ServiceLevel.BUSINESS) {
      return;
    }

    if (account.getAccountInfo().isBusinessUser()) {
      log.warn("notifyQuota(): user is business, returning..");
      return;
    }

    String contentTitle = context.getString(R.string.near_quota_notification_title, Integer.toString(n));
    String contentText = null;
    Intent intent = null;
    // A PREMIUM account gets neither body text nor a tap target, only the title; every other
    // non-business level gets the upgrade text and a carousel intent. The stored preference is
    // written before the notice is built.
    if (serviceLevel != ServiceLevel.PREMIUM) {
      PreferenceUtils.setPreference(context, "notifyToIncreaseQuota",
          "action.tracker.upgrade_to_premium");
      contentText = context.getString(R.string.near_quota_upgrade_text);
      intent = NewTierCarouselActivity
          .newIntent(account, context, true, ServiceLevel.PREMIUM,
              "ctxt_nearquota_notification_over" + i);
      NewTierCarouselActivity.putHighlightedFeature(intent, "QUOTA_LEVEL");
      intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
    }

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    // Type 3 is scaled by the account id, so each account keeps its own near-quota notice and a
    // new one replaces the old.
    showNotification(context, account, 3, notification.build());
  }

  /**
   * Looks up the bracketed account label first and posts only when the Single emits on the main
   * thread. With a single account the text passes through unchanged; if the lookup fails, the
   * posted text is empty.
   */
  public static void notifyNotebookShared(final Context context,
      final Account2 account,
      String notebookGuid,
      final String contentText,
      final String contentTitle) {
    getNotebookLabel(notebookGuid, contentText).subscribe(new io.reactivex.functions.Consumer<String>() {
      @Override
      public void accept(String s)
          throws Exception {
        NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
            .withErrorChannel()
            .setContentTitle(contentTitle)
            .setContentText(s);
        // Type 77 scaled per account; a later share notice for the same account replaces this one.
        showNotification(context, account, 77, notification.build());
      }
    });
  }

  /**
   * Posts under the id scaled by getNotificationId for the account, the same id that goes into the
   * dismiss and tap intents built by setNotificationIntents.
   */
  public static void showNotification(Context context,
      Account2 account,
      int id,
      Notification notification) {
    // setNotificationIntents must run before notify, because it rewrites the notification's
    // deleteIntent and contentIntent in place and the system copies the notification when it is
    // posted.
    NotificationManager notificationManager = SystemServices.getNotificationManager(context);
    int notificationId = getNotificationId(account, id);
    setNotificationIntents(context, account, notificationId,
        notification);
    notificationManager.notify(notificationId, notification);
  }

  /**
   * Confirms a tier change. PRO and PREMIUM have their own texts, and any other level, BASIC
   * included, falls through to the plus text.
   */
  public static void notifyAccountTier(Context context,
      Account2 account2,
      ServiceLevel serviceLevel) {
    String contentTitle = context.getString(R.string.account_tier_notification_title);
    String contentText = serviceLevel == ServiceLevel.PRO ?
        context.getString(R.string.account_tier_pro_text)
        : (serviceLevel == ServiceLevel.PREMIUM ?
            context.getString(R.string.tier_notification_premium_text)
            : context.getString(R.string.account_tier_plus_text));

    Intent intent = new Intent();
    intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
    intent.setClass(context, EvernotePreferenceActivity.class);
    intent.putExtra(":android:show_fragment",
        AccountInfoPreferenceFragment.class.getName());

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    // PREMIUM posts under type 31 and every other level under 32, so the two notices can coexist
    // for one account.
    showNotification(context, account2, serviceLevel == ServiceLevel.PREMIUM ? 31 : 32,
        notification.build());
    // Clears the account's type 8 notice, the id that every branch of notifyPurchaseFailure posts
    // under, since a successful tier change supersedes an earlier purchase error.
    cancelNotification(context, getNotificationId(account2, 8));
  }

  public static void notifyNoteUpload(@NonNull final Account2 account,
      final Context context,
      String contentText,
      final String noteGuid,
      final String linkedNotebookGuid) {
    notifyNoteUploadWithTitle(account, context, contentText, noteGuid, linkedNotebookGuid,
        null);
  }

  public static void notifyNoteUploadWithTitle(@NonNull final Account2 account,
      final Context context,
      String contentText,
      final String noteGuid,
      final String linkedNotebookGuid,
      String noteTitle) {
    log.info("notifyUpload()::noteGuid=" + noteGuid +
        "::linkedNotebookGuid=" + linkedNotebookGuid);
    // The hash of the note guid travels in the view intent as "notification_id". The notice itself
    // is posted under type 1 scaled by the account id, so a newer upload result for the same
    // account replaces the previous one.
    final int notificationId = noteGuid.hashCode();
    // An empty or null title falls back to the localized "untitled note" string.
    final String notificationTitle =
        TextUtils.isEmpty(noteTitle) ? context.getString(R.string.upload_notification_untitled_note) : noteTitle;
    getNoteLabel(account, noteGuid, contentText).subscribe(new io.reactivex.functions.Consumer<String>() {
      @Override
      public void accept(String s)
          throws Exception {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The tap intent opens the note through its URI, which is built from the account, the note
        // guid and the linked notebook guid when there is one.
        intent.setData(NoteLinkUtils.buildNoteUri(account, noteGuid, linkedNotebookGuid));
        intent.putExtra("notification_id", notificationId);
        NotificationUtil.showNotification(context, account, 1,
            new ENNotificationsBuilder(context)
                .withErrorChannel()
                .withActivityIntent(intent)
                .setContentTitle(notificationTitle)
                .setContentText(s)
                .build());
      }
    });
  }

  /**
   * Nudges an inactive user. A tap opens the new-note screen with two boolean extras and the
   * account attached, so the composer knows which account and entry point it came from.
   */
  public static void notifyUserInactive(Context context, Account2 account2) {
    String contentTitle = context.getString(R.string.user_inactive_notification_title);
    String contentText = context.getString(R.string.user_inactive_notification_text);

    Intent i = new Intent(context, NewNoteActivity.class);
    i.putExtra("fd_markup_list", true);
    i.putExtra("USER_INACTIVE_NOTIFICATION", true);

    ServiceLocator.accountManager().putAccountIntentExtra(i, account2);
    log.debug(
        "notifyUserInactive - " + account2 + ", is user business? " +
            account2.getAccountInfo().isBusinessUser());

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(i)
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    // Type 13 scaled per account.
    showNotification(context, account2, 13, notification.build());
  }

  /**
   * Posted without an account, so getNotificationId returns the raw id 9. The tap is a broadcast
   * built by AppInstaller rather than an activity launch.
   */
  public static void notifyDataBackup(Context context) {
    String contentTitle = context.getString(R.string.data_backup_notification_title);
    String contentText = context.getString(R.string.data_backup_notification_text);
    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withBroadcastIntent(AppInstaller.createUpgradeIntent(context))
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setSmallIcon(R.drawable.ic_notification_normal);

    showNotification(context, null, 9, notification.build());
  }

  /**
   * Unlike its neighbours this is an instance method. Body text is set only for three
   * AccountLimitsException cases: a bad workspace name, a bad workspace description, or a denied
   * authentication token. Any other exception leaves the text null, so only the title shows.
   */
  public void notifyWorkspaceUploadFailure2(Account2 account2,
      Exception exception,
      String notebookGuid,
      String workspaceName) {
    log.info("notifyWorkspaceUploadFailure()::notebookGuid=" + notebookGuid);
    Context appContext = Evernote.getAppContext();
    // Java's remainder keeps the sign of the hash, so this lies between -999 and 999. For example,
    // a remainder of 123 with account id 2 gives the posted id 2123 after getNotificationId.
    int notificationId = notebookGuid.hashCode() % 1000;
    String contentTitle = appContext.getString(R.string.workspace_upload_failed_title,
        new Object[]{workspaceName});
    String contentText = null;
    if ((exception instanceof AccountLimitsException)) {
      AccountLimitsException limitsException = (AccountLimitsException) exception;
      if (limitsException.getErrorCode() == ErrorCode.BAD_DATA_FORMAT) {
        if ("Workspace.name".equals(limitsException.getParameter())) {
          contentText = appContext
              .getString(R.string.workspace_upload_failed_name_invalid,
                  new Object[]{workspaceName});
        } else if ("Workspace.description".equals(limitsException.getParameter())) {
          contentText = appContext
              .getString(R.string.workspace_upload_failed_description_invalid,
                  new Object[]{workspaceName});
        }
      } else {
        if ((limitsException.getErrorCode() == ErrorCode.PERMISSION_DENIED) &&
            ("authenticationToken".equals(limitsException.getParameter()))) {
          contentText = appContext
              .getString(R.string.workspace_upload_failed_permission_denied,
                  new Object[]{workspaceName});
        }
      }
    }

    ENNotificationsBuilder builder = new ENNotificationsBuilder(appContext);
    builder.withActivityIntent(CeNavigation.buildNoteIntent(appContext))
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    showNotification(appContext, account2, notificationId, builder.build());
  }

  /**
   * With only one account the original text is passed through untouched. Otherwise the value
   * emitted is the bracketed account label followed by the original text, for example
   * "[name] text". If the account lookup fails, an empty string is emitted and the error is logged.
   */
  public static io.reactivex.Single<String> getNoteLabel(@NonNull final Account2 account,
      @NonNull final String noteGuid,
      final String originalText) {
    // A single account needs no prefix, so the text is emitted at once without touching the
    // account lookup.
    if (!ServiceLocator.accountManager().hasMultipleAccounts()) {
      return io.reactivex.Single.just(originalText);
    }

    // Finds the account that owns the note, falling back to the given account, turns it into its
    // label, then builds the prefixed string. The result is delivered on the main thread so
    // subscribers can build notifications directly.
    return PermissionsHelper
        .findAccountOrFallback(noteGuid, account)
        .map(AccountUtils.ACCOUNT_LABEL)
        .map(new io.reactivex.functions.Function<String, String>() {
          @Override
          public String apply(String s)
              throws Exception {
            return "[" + s + "] " + originalText;
          }
        })
        .onErrorReturn(new io.reactivex.functions.Function<Throwable, String>() {
          @Override
          public String apply(Throwable t)
              throws Exception {
            log.error("couldn't find account for note guid " + noteGuid, t);
            return "";
          }
        })
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Works like getNoteLabel, but resolves the owning account through the default account's
   * notebook provider. Only the first role emission is used; an empty stream becomes an error and
   * then an empty string.
   */
  public static io.reactivex.Single<String> getNotebookLabel(@NonNull final String notebookGuid,
      final String originalText) {
    if (!ServiceLocator.accountManager().hasMultipleAccounts()) {
      return io.reactivex.Single.just(originalText);
    }

    // The lookup always starts from the default account's provider, whichever account the notebook
    // is being reported for.
    return ServiceLocator.defaultAccount()
        .getNotebookProvider()
        .getAccountNotebookRole(notebookGuid)
        .firstOrError()
        .map(AccountUtils.ACCOUNT_LABEL)
        .map(new io.reactivex.functions.Function<String, String>() {
          @Override
          public String apply(String s)
              throws Exception {
            return "[" + s + "] " + originalText;
          }
        })
        .onErrorReturn(new io.reactivex.functions.Function<Throwable, String>() {
          @Override
          public String apply(Throwable t)
              throws Exception {
            log.error("couldn't find account for notebook guid " + notebookGuid, t);
            return "";
          }
        })
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Replaces the notification's dismiss and tap handling so that both first reach MessageReceiver
   * with the account and the notification id. id is expected to be the already scaled id, as
   * showNotification passes it.
   */
  public static void setNotificationIntents(Context context,
      Account2 account,
      int id,
      Notification notification) {
    Intent intent = new Intent(context, MessageReceiver.class);
    intent.setAction("com.obnevio.scannable.action.NOTIFICATION_ACTION");
    // The data URI "dismiss:<id>" makes the dismiss PendingIntent distinct per notification, even
    // though every one uses request code 0; extras alone would not tell them apart.
    intent.setData(Uri.parse("dismiss:" + id));
    ServiceLocator.accountManager().putAccountIntentExtra(intent, account);

    // The delete PendingIntent is created before the intent is changed below, so the later data
    // and extra changes only affect the content PendingIntent.
    notification.deleteIntent = PendingIntent.getBroadcast(context, 0, intent,
        PendingIntentFlags.withMutability(0, true));
    PendingIntent contentIntent = notification.contentIntent;

    // Route content taps through the receiver, carrying the original intent along
    if (contentIntent != null) {
      intent.putExtra("CONTENT_TAP", contentIntent);
      // Uri.fromParts gives "content:<id>#<millis>". For example, id 2004 yields
      // content:2004#1700000000000. The timestamp fragment makes each tap intent distinct, so a
      // newer one does not match an older PendingIntent that carries a different CONTENT_TAP
      // extra.
      intent.setData(Uri
          .fromParts("content", Integer.toString(id), Long.toString(System.currentTimeMillis())));
      notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent,
          PendingIntentFlags.withMutability(0, true));
    }
  }

  /**
   * Runs a delayed notice from job extras. The account saved in the extras is preferred and the
   * current account is the fallback. Type 16 shows onboarding; type 40 posts a message card whose
   * enum ordinal is in the extras. Any other id does nothing.
   */
  protected static void runNotificationJob(Context context, int id, PersistableBundleCompat params) {
    Account2 account = ServiceLocator.accountManager().getAccountFromPrefs(params);
    if (account == null) {
      account = ServiceLocator.accountManager().getCurrentAccount();
    }

    switch (id) {
      case 16:
        notifyOnboarding(account, context, params.getBoolean("EXTRA_COMPLETED", false));
        break;
      case 40:
        // The default -1 means the ordinal was never stored, so nothing is posted.
        int ordinal = params.getInt("notificationOrdinal", -1);
        if (ordinal >= 0) {
          try {
            // An ordinal outside the enum's range throws an index exception inside the try, so it
            // is logged at debug level rather than failing the job.
            MessageManager.getInstance2()
                .postNotification(account, MessageCards.NotificationType.values()[ordinal]);
          } catch (Exception e) {
            log.debug(
                "Failed to show notification, ordinal " + ordinal + " - " + e.toString());
          }
        }
        break;
    }
  }

  /**
   * Posts the onboarding result unless the feature flag disables it for the account. Success and
   * failure use different texts, and the failure intent carries a relaunch action for the home
   * activity.
   */
  private static void notifyOnboarding(Account2 account2, Context context, boolean success) {
    if (ServiceLocator.features().isOnboardingNotificationsDisabled(account2)) {
      log.debug("Skipping onboarding notifications");
      return;
    }

    String title;
    String text;
    if (success) {
      title = context.getString(R.string.onboarding_success_notification_title);
      text = context.getString(R.string.onboarding_success_notification_text);
    } else {
      title = context.getString(R.string.onboarding_failure_notification_title);
      text = context.getString(R.string.onboarding_failure_notification_text);
    }

    Intent intent = new Intent(context, MagicHomeActivity.class);
    ServiceLocator.accountManager().putAccountIntentExtra(intent, account2);
    if (!success) {
      intent.setAction("com.obnevio.scannable.action.ONBOARDING_RELAUNCH_ACTION");
    }
    NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .setContentTitle(title)
        .setContentText(text)
        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_task));
    // Posted directly instead of through showNotification, so this notice keeps its own tap intent
    // and gets no MessageReceiver dismiss or tap routing. The id is still type 16 scaled per
    // account.
    SystemServices.getNotificationManager(context)
        .notify(getNotificationId(account2, 16), builder.build());
  }

  private static void logUpsellView(String upsellContext) {
    // Records an upsell impression under the default tracker category, using the given context
    // string as the label.
    Tracker.trackEvent(Tracker.getDefaultCategory(), "saw_upsell", upsellContext);
  }

  /**
   * Acts only when a show intent for the note is still registered. FLAG_NO_CREATE returns null
   * otherwise. It then cancels the reminder's PendingIntents using the ids cached in
   * pendingBundles. The posted notification itself is not cancelled here.
   */
  public static void updateReminder(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      Date date) {
    try {
      // The hash of the note guid is the request code that notifyReminder used for the show
      // intent; the other action intents sit at offsets from it.
      int requestCode = noteGuid.hashCode();
      PendingIntent showIntent = buildShowIntent(account2, noteGuid, linkedNotebookGuid, requestCode,
          PendingIntent.FLAG_NO_CREATE, null);
      if (showIntent == null) {
        return;
      }
      cancelReminderIntents(account2, noteGuid, linkedNotebookGuid, requestCode, null);
    } catch (Exception e) {
      log.error("updateReminderNotification:", e);
    }
  }

  /**
   * Returns null for BASIC, so callers must check before posting. The upsell impression is logged
   * when the notification is built, not when it is shown.
   */
  public static Notification buildChurnExpiredNotification(Account2 account2, Context context,
      ServiceLevel serviceLevel) {
    if (serviceLevel == ServiceLevel.BASIC) {
      return null;
    }

    // The service level picks both the tracking context and the body text. Any non-PRO,
    // non-PREMIUM level is treated as plus.
    String churnContext;
    if (serviceLevel == ServiceLevel.PRO) {
      churnContext = "ctxt_professionalChurn_notification_expired";
    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      churnContext = "ctxt_premiumChurn_notification_expired";
    } else {
      churnContext = "ctxt_plusChurn_notification_expired";
    }

    Intent intent = NewTierCarouselActivity.newIntent(account2, context, true, serviceLevel, churnContext);
    String contentTitle = context.getString(R.string.subscription_expired_notification_title);
    String contentText = serviceLevel == ServiceLevel.PRO
        ? context.getString(R.string.churn_expired_pro_text)
        : (serviceLevel == ServiceLevel.PREMIUM
            ? context.getString(R.string.churn_expired_premium_text)
            : context.getString(R.string.churn_expired_plus_text));
    logUpsellView(churnContext);

    return new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .build();
  }

  /**
   * Returns null when the account info says to suppress the expiring warning. Otherwise it mirrors
   * buildChurnExpiredNotification with the expiring contexts and texts. Unlike that method, BASIC
   * is not excluded here and gets the plus variant.
   */
  public static Notification buildChurnExpiringNotification(Account2 account2, Context context,
      ServiceLevel serviceLevel) {
    if (account2.getAccountInfo().shouldSuppressExpiringNotification()) {
      return null;
    }

    String churnContext;
    if (serviceLevel == ServiceLevel.PRO) {
      churnContext = "ctxt_professionalChurn_notification_expiring";
    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      churnContext = "ctxt_premiumChurn_notification_expiring";
    } else {
      churnContext = "ctxt_plusChurn_notification_expiring";
    }

    Intent intent = NewTierCarouselActivity.newIntent(account2, context, true, serviceLevel, churnContext);
    String contentTitle = context
        .getString(R.string.churn_expiring_notification_title);
    String contentText = serviceLevel == ServiceLevel.PRO
        ? context.getString(R.string.churn_notification_pro_text)
        : (serviceLevel == ServiceLevel.PREMIUM
            ? context.getString(R.string.churn_expiring_premium_text)
            : context.getString(R.string.churn_expiring_plus_text));
    logUpsellView(churnContext);

    return new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .build();
  }

  /**
   * Cancels a reminder for a note. An empty or null guid is ignored. The delay-action
   * PendingIntent is looked up under the note's request code without creating one, and the sibling
   * intents are cancelled only if it exists. The posted reminder, which has the raw hash as its
   * id, is removed either way.
   */
  public static void cancelReminder(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      Bundle extras) {
    if (TextUtils.isEmpty(noteGuid)) {
      return;
    }
    int requestCode = noteGuid.hashCode();
    // FLAG_NO_CREATE makes this only a lookup: it returns null instead of registering a new
    // PendingIntent.
    PendingIntent delayIntent = buildDelayIntent(account2, noteGuid, linkedNotebookGuid, requestCode,
        PendingIntent.FLAG_NO_CREATE, null);
    if (delayIntent != null) {
      cancelReminderIntents(account2, noteGuid, linkedNotebookGuid, requestCode, extras);
    }
    SystemServices.getNotificationManager(Evernote.getAppContext())
        .cancel(requestCode);
  }

  /**
   * id must already be the final posted id. Callers that used showNotification need to pass it
   * through getNotificationId first.
   */
  public static void cancelNotification(Context context, int id) {
    SystemServices.getNotificationManager(context).cancel(id);
  }

  /**
   * Cancels the show PendingIntent at requestCode and whichever of the clear, done and delay
   * PendingIntents are named in the id bundle. Each is first looked up with FLAG_NO_CREATE, so
   * missing ones are skipped without error.
   */
  public static void cancelReminderIntents(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      int requestCode,
      Bundle extras) {
    Bundle intentIds;
    // Without explicit extras, the cached bundle is taken out of pendingBundles. If nothing was
    // cached, for example after a process restart, only the show intent can be cancelled.
    if (extras == null) {
      synchronized (pendingBundles) {
        intentIds = pendingBundles.remove(Integer.valueOf(requestCode));
      }

    } else {
      // With explicit extras, for example the ids bundle carried back in an action intent, those
      // ids win. The cache entry is still removed so it cannot go stale.
      synchronized (pendingBundles) {
        pendingBundles.remove(Integer.valueOf(requestCode));
        intentIds = extras;
      }
    }

    PendingIntent pendingIntent = buildShowIntent(account2, noteGuid, linkedNotebookGuid,
        requestCode, PendingIntent.FLAG_NO_CREATE, null);
    if (pendingIntent != null) {
      pendingIntent.cancel();
      log.info("ReminderUtil:cancelPendingIntent:show cancelled for " + noteGuid);
    }

    if (intentIds != null) {
      // -1 is the absent marker. notifyReminder always writes the clear and done ids, and writes
      // the delay id only for tasks.
      int clearId = intentIds
          .getInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID",
              -1);
      if (clearId != -1) {
        pendingIntent = buildClearIntent(account2, noteGuid, linkedNotebookGuid, clearId,
            PendingIntent.FLAG_NO_CREATE, null);
        if (pendingIntent != null) {
          pendingIntent.cancel();
          log.info("ReminderUtil:cancelPendingIntent:clear cancelled for " + noteGuid);
        }
      }

      int doneId = intentIds.getInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", -1);
      if (doneId != -1) {
        pendingIntent = buildDoneIntent(account2, noteGuid, linkedNotebookGuid, doneId,
            PendingIntent.FLAG_NO_CREATE, null);
        if (pendingIntent != null) {
          pendingIntent.cancel();
          log.info("ReminderUtil:cancelPendingIntent:done cancelled for " + noteGuid);
        }
      }

      // The delay action exists only for task reminders, so its id is read only when the type flag
      // is set.
      if (intentIds.getBoolean("EXTRA_REMINDER_TYPE_FLAG")) {
        int delayId = intentIds
            .getInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID",
                -1);
        if (delayId != -1) {
          pendingIntent = buildDelayIntent(account2, noteGuid, linkedNotebookGuid, delayId,
              PendingIntent.FLAG_NO_CREATE, null);
          if (pendingIntent != null) {
            pendingIntent.cancel();
            log.info("ReminderUtil:cancelPendingIntent:delay cancelled for " + noteGuid);
          }
        }
      }
    }
  }

  /**
   * Same flow as cancelReminder, except that the guard looks for the show PendingIntent instead of
   * the delay one before cancelling siblings. The posted notification, with the raw hash as its
   * id, is removed regardless.
   */
  public static void dismissReminder(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      Bundle extras) {
    if (TextUtils.isEmpty(noteGuid)) {
      return;
    }
    int requestCode = noteGuid.hashCode();
    PendingIntent showIntent = buildShowIntent(account2, noteGuid, linkedNotebookGuid, requestCode,
        PendingIntent.FLAG_NO_CREATE, null);
    if (showIntent != null) {
      cancelReminderIntents(account2, noteGuid, linkedNotebookGuid, requestCode, extras);
    }
    SystemServices.getNotificationManager(Evernote.getAppContext())
        .cancel(requestCode);
  }

  /**
   * Posts a due reminder under the hash of its note guid, the id that the show intent and
   * cancelReminder and dismissReminder use. A tap shows the note, a swipe clears it and Done marks
   * it complete; a task reminder also gets the one-hour delay. The ids of the other intents are
   * kept in pendingBundles for cancelReminderIntents. A reminder already posted is left as it is.
   */
  public static void notifyReminder(Context context,
      @NonNull Account2 account2,
      @NonNull ReminderUtil.ReminderInfo reminder) {
    String noteGuid = reminder.getGuid();
    String linkedNotebookGuid = reminder.getLinkedNotebookGuid();
    // Request code layout: show uses the hash, clear uses +1, done +2 and delay +3. For example, a
    // hash of 5000 gives 5000, 5001, 5002 and 5003. The additions are int arithmetic, so a hash
    // near Integer.MAX_VALUE wraps to negative values.
    int requestCode = noteGuid.hashCode();
    // A reminder whose show intent is still registered is already posted (the job finds it again
    // while its minute lasts); dismissReminder and cancelReminder clear the intents.
    if (buildShowIntent(account2, noteGuid, linkedNotebookGuid, requestCode, PendingIntent.FLAG_NO_CREATE,
        null) != null) {
      return;
    }
    // Every action intent carries this bundle, so whichever action fires can hand it back to
    // cancelReminderIntents and cancel its siblings, even when the static cache is empty.
    Bundle ids = new Bundle();
    ids.putBoolean("EXTRA_REMINDER_TYPE_FLAG", reminder.isTask);
    ids.putInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", requestCode + 1);
    ids.putInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", requestCode + 2);
    if (reminder.isTask) {
      ids.putInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID", requestCode + 3);
    }
    // The ids are cached before the PendingIntents are created, so a cancel that runs in between
    // can still find them.
    synchronized (pendingBundles) {
      pendingBundles.put(requestCode, ids);
    }

    // Posted straight through NotificationManager with the raw hash as its id, not an
    // account-scaled id. Dismiss and tap therefore go to the reminder service intents below, not
    // to MessageReceiver. The channel is the per-account reminders channel.
    NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
        .setChannelId(NotificationChannelIds.INSTANCE.getRemindersId(account2))
        .setContentTitle(reminder.getTitle())
        .setContentText(ReminderUtil.formatReminderDate(context, new Date(reminder.getDueDate())))
        .setContentIntent(buildShowIntent(account2, noteGuid, linkedNotebookGuid, requestCode,
            PendingIntent.FLAG_UPDATE_CURRENT, ids))
        .setDeleteIntent(buildClearIntent(account2, noteGuid, linkedNotebookGuid, requestCode + 1,
            PendingIntent.FLAG_UPDATE_CURRENT, ids))
        .addAction(0, context.getString(com.evernote.R.string.done),
            buildDoneIntent(account2, noteGuid, linkedNotebookGuid, requestCode + 2,
                PendingIntent.FLAG_UPDATE_CURRENT, ids));
    if (reminder.isTask) {
      builder.addAction(0, context.getString(com.evernote.R.string.task_delay_one_hour),
          buildDelayIntent(account2, noteGuid, linkedNotebookGuid, requestCode + 3,
              PendingIntent.FLAG_UPDATE_CURRENT, ids));
    }
    SystemServices.getNotificationManager(context).notify(requestCode, builder.build());
  }

  /**
   * Sends a local broadcast about an auth error 400 ms later, carrying the account. If context is
   * null, the runnable only logs a warning, so no broadcast is sent.
   */
  private static void dispatchAuthErrorBroadcast(@NonNull final String caller,
      @Nullable final Context context,
      final Account2 account) {
    log.debug("dispatchAuthErrorLocalBroadcast - caller = " + caller);
    ThreadUtils.runAfterDelay(
        400L, true, new Runnable() {
          @Override
          public void run() {
            if (context != null) {
              Intent broadcastIntent = new Intent("AuthErrorBroadcastId");
              ServiceLocator.accountManager().putAccountIntentExtra(broadcastIntent, account);
              LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
            } else {
              log.warn(
                  "dispatchAuthErrorLocalBroadcast - context is null; unable to send broadcast");
            }
          }
        });
  }

  /**
   * Starts a job's extras with the account preferences and the type id that NotificationJob reads
   * back under "notification_id".
   */
  public static PersistableBundleCompat createJobBundle(Account2 act, int operation) {
    PersistableBundleCompat extras = new PersistableBundleCompat();
    ServiceLocator.accountManager().putAccountPrefsExtra(extras, act);
    extras.putInt("notification_id", operation);
    return extras;
  }

  /**
   * Writes the type id and account into the given extras, overwriting any earlier values under
   * those keys, and returns an unscheduled builder with this fixed job tag. The caller sets the
   * timing, builds and schedules it.
   */
  public static JobRequest.Builder createNotificationJob(Account2 act, PersistableBundleCompat extras, int operation) {
    extras.putInt("notification_id", operation);
    ServiceLocator.accountManager().putAccountPrefsExtra(extras, act);
    return new JobRequest.Builder("NotificationUtil.NotificationJob").setExtras(extras);
  }

  /**
   * Describes device storage as, for example, "5120 MB out of 32.00 GB available." Sizes are
   * divided by 1048576 to get MB. Any exception is logged and leaves the result empty.
   */
  public static CharSequence getStorageSpaceText(Context context) {
    StringBuilder text = new StringBuilder();
    try {
      long totalSpace = MemoryUtils.getTotalSpace();
      long availableSpace = MemoryUtils.getAvailableSpace();
      float size = (float) totalSpace / 1048576.0F;
      boolean gbFlag = false;
      // The switch to GB happens only above 1024 MB. For example, 34359738368 total bytes is 32768
      // MB, which becomes 32.00 GB, while exactly 1024 MB stays as "1024 MB". Available space is
      // always shown in whole MB.
      if ((float) totalSpace / 1048576.0F > 1024.0F) {
        size /= 1024.0F;
        gbFlag = true;
      }
      if (gbFlag) {
        String gbTemplate = context.getResources().getString(R.string.storage_available_of_gb);
        // If the resource lookup yields null, a built-in English template with the same
        // placeholders is used.
        if (gbTemplate == null) {
          gbTemplate = "%d MB out of %.2f GB available.";
        }
        text
            .append(String.format(gbTemplate, Long.valueOf(availableSpace / 1048576L), Float.valueOf(size)));
      } else {
        String mbTemplate = context.getResources().getString(R.string.storage_available_of_mb);
        if (mbTemplate == null) {
          mbTemplate = "%d MB out of %d MB available.";
        }
        text
            .append(String.format(mbTemplate, Long.valueOf(availableSpace / 1048576L), Long.valueOf((long) size)));
      }
    } catch (Exception e) {
      log.error("getMemorySizeString", e);
    }
    return text.toString();
  }

  /**
   * Calculates the notification id for this account and type.
   */
  public static int getNotificationId(Account2 acc, int notification) {
    // Type ids above 1000 are reported through rethrowOrReport, which may throw. If it does not
    // throw, the id is reduced modulo 1000; for example, 1500 becomes 500. Exactly 1000 passes
    // unchanged.
    if (notification > 1000) {
      SystemUtils.rethrowOrReport(new IllegalArgumentException("must not have ids more than max: 1000"));
      notification = notification % 1000;
    }
    // Each account gets its own block of 1000 ids. For example, account id 3 with type 4 gives
    // 3004. Without an account the type id is returned unchanged.
    if (acc != null) {
      return notification + (acc.getId() * 1000);
    }

    return notification;
  }

  /**
   * Builds the swipe-to-clear PendingIntent for a reminder. It has the same layout as the show,
   * done and delay builders but flags a user clear and has no explicit service class. Passing
   * FLAG_NO_CREATE turns the call into a lookup that may return null.
   */
  private static PendingIntent buildClearIntent(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      int requestCode,
      int flags,
      @Nullable Bundle extras) {
    Intent intent = new Intent();
    intent
        .putExtra("REMINDER_USER_CLEARED_NOTIFICATION", true);
    ServiceLocator.accountManager().putAccountIntentExtra(intent, account2);
    intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
    intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
    // The ids bundle is attached only when creating the intent. Lookups pass null, and extras do
    // not affect PendingIntent matching, so lookups still find the registered intent.
    if (extras != null) {
      intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extras);
      intent
          .putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras
              .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false));
      intent.putExtra("EXTRA_REMINDER_TYPE_FLAG",
          extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"));
    }
    // The service intent is wrapped for the reminder service's receiver and delivered as a
    // broadcast. The request code, together with the wrapped intent, decides which PendingIntent
    // this is.
    Intent receiverIntent = ReminderService.StartReminderServiceReceiver.wrapServiceIntent(intent);
    return PendingIntent.getBroadcast(Evernote.getAppContext(), requestCode, receiverIntent,
        PendingIntentFlags.withMutability(flags, true));
  }

  /**
   * Builds the one-hour delay action for task reminders, marked by the delay flag. It is otherwise
   * laid out like the other reminder intents.
   */
  private static PendingIntent buildDelayIntent(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      int requestCode,
      int flags,
      @Nullable Bundle extras) {
    Intent intent = new Intent(Evernote.getAppContext(), ReminderService.class);
    ServiceLocator.accountManager().putAccountIntentExtra(intent, account2);
    intent.putExtra("REMINDER_USER_DELAY_ONE_HOUR", true);
    intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
    intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
    if (extras != null) {
      intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extras);
      intent
          .putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras
              .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false));
      intent
          .putExtra("EXTRA_REMINDER_TYPE_FLAG",
              extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"));
    }
    Intent receiverIntent = ReminderService.StartReminderServiceReceiver.wrapServiceIntent(intent);
    return PendingIntent.getBroadcast(Evernote.getAppContext(), requestCode, receiverIntent,
        PendingIntentFlags.withMutability(flags, true));
  }

  /**
   * Builds the Done action, marked by the clicked-done flag. notifyReminder registers it at the
   * request code plus 2.
   */
  private static PendingIntent buildDoneIntent(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      int requestCode,
      int flags,
      @Nullable Bundle extras) {
    Intent intent = new Intent(Evernote.getAppContext(), ReminderService.class);
    ServiceLocator.accountManager().putAccountIntentExtra(intent, account2);
    intent.putExtra("REMINDER_USER_CLICKED_DONE", true);
    intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
    intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
    if (extras != null) {
      intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extras);
      intent
          .putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras
              .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false));
      intent
          .putExtra("EXTRA_REMINDER_TYPE_FLAG",
              extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"));
    }
    Intent receiverIntent = ReminderService.StartReminderServiceReceiver.wrapServiceIntent(intent);
    return PendingIntent.getBroadcast(Evernote.getAppContext(), requestCode, receiverIntent,
        PendingIntentFlags.withMutability(flags, true));
  }

  /**
   * Builds the tap action that shows the note. Its presence under the bare request code is what
   * notifyReminder, updateReminder, dismissReminder and cancelReminderIntents test with
   * FLAG_NO_CREATE.
   */
  private static PendingIntent buildShowIntent(@NonNull Account2 account2,
      String noteGuid,
      String linkedNotebookGuid,
      int requestCode,
      int flags,
      @Nullable Bundle extras) {
    Intent intent = new Intent(Evernote.getAppContext(), ReminderService.class);
    ServiceLocator.accountManager().putAccountIntentExtra(intent, account2);
    intent.putExtra("REMINDER_USER_SHOW_NOTE", true);
    intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid);
    intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid);
    if (extras != null) {
      intent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extras);
      intent
          .putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras
              .getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false));
      intent
          .putExtra("EXTRA_REMINDER_TYPE_FLAG",
              extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"));
    }
    Intent receiverIntent = ReminderService.StartReminderServiceReceiver.wrapServiceIntent(intent);
    return PendingIntent.getBroadcast(Evernote.getAppContext(), requestCode, receiverIntent,
        PendingIntentFlags.withMutability(flags, true));
  }

  /**
   * Reports saved files with a pluralized count. Both outcomes post under the raw id 5, which is
   * also the id showProgressNotification uses for uploads, so this notice replaces that progress
   * bar. Afterwards id 6, the download progress id, is cancelled.
   */
  public static void notifyFileSaved(Context context,
      boolean openable,
      int quantity,
      Uri uri) {
    PluralFormatter formatter = ComponentFinder.INSTANCE
        .getFromContext(context, PluralFormatterProvider.class).getFormatter();
    if (openable) {
      Intent viewIntent = null;
      if (uri != null) {
        // The MIME type comes from the URI's file extension. An unknown extension yields a null
        // type, and the view intent is still built with it.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        viewIntent = new Intent();
        viewIntent.setAction("android.intent.action.VIEW");
        viewIntent.setDataAndType(uri, mimeType);
        // Read and write grants let the app that opens the file access the URI without holding its
        // own permission.
        viewIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
            Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }

      NotificationCompat.Builder builder =
          new ENNotificationsBuilder(context)
              .setContentTitle(context.getText(com.bun.miitmdid.R.string.app_name))
              .setContentText(
                  formatter.format(R.string.file_saved_notification_tap_to_open, "N", Integer.toString(quantity)))
              .setSmallIcon(R.drawable.vd_ic_notif_succeed);
      // A tap target is added only when a URI was given; otherwise the notice just states that the
      // files were saved.
      if (viewIntent != null) {
        ((ENNotificationsBuilder) builder).withActivityIntent(viewIntent);
      }
      showNotification(context, null, 5, builder.build());
    } else {
      NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
          .setContentTitle(context.getText(com.bun.miitmdid.R.string.app_name))
          .setContentText(
              formatter.format(R.string.file_saved_notification_not_openable, "N", Integer.toString(quantity)))
          .setSmallIcon(R.drawable.vd_ic_notif_fail);

      showNotification(context, null, 5, notification.build());
    }
    cancelNotification(context, 6);
  }

  public static void notifyAuthError(Context context, Account2 account) {
    // Logs a trimmed stack trace of the caller, since auth errors can be raised from many places.
    log.debug(
        "notifyAuthError/AUTH_ERROR_ID - called " + SystemUtils.getStackTraceStringChecked(4,
            true));

    // When the tab for this account id is visible, the log treats this as a voluntary logout, and
    // neither a notification nor a broadcast is sent.
    if (BootstrapManager.getInstance().isTabVisible(account.getId())) {
      log.debug("notifyAuthError/AUTH_ERROR_ID - User logged out willingly. Do not notify.");
      return;
    }

    Intent intent = new Intent(context, LandingActivityV7.class);
    intent.putExtra("reauth", true);
    intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
    String contentTitle = context.getString(R.string.reauth_notification_title);
    String contentText = context.getString(R.string.reauth_notification_text);

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    // Type 4 scaled per account. The delayed local broadcast follows, so in-app screens can react
    // as well.
    showNotification(context, account, 4,
        notification.build());
    dispatchAuthErrorBroadcast("notifyAuthError", context, account);
  }

  /**
   * Same flow as notifyAuthError, but under type 14 with password-expired texts and with no
   * visibility check. The message argument is not shown.
   */
  public static void notifyAuthRevoked(Context context,
      Account2 account2,
      String message) {
    log.debug("notifyAuthRevokedFromServer/AUTH_ERROR_WITH_MSG - called");
    String contentTitle = context.getString(R.string.password_expired_title);
    String contentText = context.getString(R.string.password_expired_message);
    Intent intent = new Intent(context, LandingActivityV7.class);
    intent.putExtra("reauth", true);
    intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText);

    showNotification(context, account2, 14,
        notification.build());
    dispatchAuthErrorBroadcast("notifyAuthRevokedFromServer", context, account2);
  }

  /**
   * Title and body come from the external storage description and label, not from string
   * resources. Posted without an account, under raw id 2.
   */
  public static void notifyInsufficientStorage2(Context context) {
    log.error("notifyInsufficientStorage() - warn that data space is too low.  space=" +
        MemoryUtils.getAvailableSpace());

    String contentTitle = MemoryUtils.getExternalStorageDescription(context);
    String contentText = MemoryUtils.getExternalStorageLabel(context);

    Intent intent = new Intent(context, EvernotePreferenceActivity.class);
    intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    showNotification(context, null, 2, notification.build());
  }

  /**
   * Posts under raw id 2, the same id as notifyInsufficientStorage2, so each replaces the other.
   * This method calls NotificationManager directly, so there is no MessageReceiver routing.
   */
  public static void notifyStorageUsage(Context context) {
    String contentTitle = context.getString(R.string.storage_usage_notification_title);
    CharSequence contentText = getStorageSpaceText(context);

    NotificationManager notificationManager = SystemServices.getNotificationManager(context);
    PendingIntent contentIntent = PendingIntent
        .getBroadcast(context, 0, new Intent("com.obnevio.scannable.action.DUMMY_ACTION"),
            PendingIntentFlags.withMutability(0, false));
    // setLights takes an ARGB colour (here 0xFF00FF00), an on time of 300 ms and an off time of
    // 1000 ms. The notice cancels itself when tapped.
    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setContentIntent(contentIntent)
        .setSmallIcon(R.drawable.ic_notification_normal)
        .setWhen(System.currentTimeMillis())
        .setLights(-16711936, 300, 1000)
        .setAutoCancel(true);
    Notification builtNotification = notification.build();
    // FLAG_SHOW_LIGHTS is added on the built notification as well, so the light settings take
    // effect.
    builtNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
    notificationManager.notify(2, builtNotification);
  }

  /**
   * Draws a custom progress bar notification from a RemoteViews layout. Id 5 gets the uploading
   * text and layout, id 6 the downloading text with the subtask layout, and any other id a generic
   * in-progress text.
   */
  public static void showProgressNotification(Context context,
      int notificationId,
      CharSequence tickerText,
      int icon,
      int current,
      int total,
      int progressBytes,
      int totalBytes) {
    // Throttle updates to at most one every 500 ms
    long now = System.currentTimeMillis();
    // Any call within 500 ms of the last posted update, for any id, is dropped. lastShownTime
    // moves forward only when an update is actually posted.
    if (now - lastShownTime < 500L) {
      return;
    }
    lastShownTime = now;
    NotificationManager notificationManager = SystemServices.getNotificationManager(context);
    Notification notification = new Notification();
    notification.contentIntent = PendingIntent
        .getBroadcast(context, 0, new Intent("com.obnevio.scannable.action.DUMMY_ACTION"),
            PendingIntentFlags.withMutability(0, false));
    notification.icon = icon;
    notification.tickerText = tickerText;
    notification.when = System.currentTimeMillis();
    String progressText;
    RemoteViews remoteViews;
    if (notificationId == 5) {
      progressText = context.getString(R.string.notification_progress_uploading);
      remoteViews = new RemoteViews(context.getPackageName(),
          R.layout.status_bar_multi_progress);
    } else if (notificationId == 6) {
      progressText = context.getString(R.string.notification_progress_downloading);
      remoteViews = new RemoteViews(context.getPackageName(),
          R.layout.status_bar_multi_progress_subtask);
    } else {
      progressText = context.getString(R.string.notification_progress_in_progress);
      remoteViews = new RemoteViews(context.getPackageName(),
          R.layout.status_bar_multi_progress);
    }
    // Placeholders are substituted with plain string replacement. For a template "%1$s of %2$s",
    // current 3 and total 10 give "3 of 10".
    progressText = progressText.replace("%1$s", String.valueOf(current));
    progressText = progressText.replace("%2$s", String.valueOf(total));

    remoteViews.setTextViewText(androidx.media.R.id.title, tickerText);
    remoteViews.setTextViewText(androidx.media.R.id.text, progressText);
    remoteViews.setTextViewText(R.id.notification_progress_bytes_text,
        MemoryUtils.formatBytes(progressBytes) + " / " + MemoryUtils.formatBytes(totalBytes));
    // The bar's maximum is totalBytes and its position is progressBytes, so a zero total gives an
    // empty bar. The byte label beside it is formatted by MemoryUtils.
    remoteViews.setProgressBar(R.id.notification_progress_bar, totalBytes, progressBytes, false);

    notification.contentView = remoteViews;
    notificationManager.notify(notificationId, notification);
  }

  /**
   * Top-tier accounts get only the title, with no text and no tap target. Others get upgrade text
   * and a carousel intent, which is premium-flavoured when the account is already premium and
   * generic otherwise.
   */
  public static void notifyNoteSizeExceeded(Context context, Account2 account2) {
    String contentTitle = context.getString(R.string.note_size_exceeded_notification_title);
    boolean topTier = account2.getAccountInfo().isTopTier();
    String contentText = null;
    Intent intent = null;
    if (!topTier) {
      PreferenceUtils.setPreference(context, "notifyNoteSizeExceeded",
          "action.tracker.upgrade_to_premium");
      contentText = context.getString(R.string.note_size_exceeded_upgrade_text);
      intent = NewTierCarouselActivity.newIntent(account2, context,
          account2.getAccountInfo().isPremium(),
          account2.getAccountInfo().isPremium() ? ServiceLevel.PREMIUM : null,
          "ctxt_note_size_exceeded_notification");

      intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
    }

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .withActivityIntent(intent)
        .withErrorChannel()
        .setContentTitle(contentTitle)
        .setContentText(contentText);
    // Type 15 scaled per account.
    showNotification(context, account2, 15,
        notification.build());
  }

  /**
   * Reports a notebook upload failure. titleRes chooses the title, and the notebook name replaces
   * %s in the fallback body. The body is then prefixed with the account label when several
   * accounts exist, and the notice is posted asynchronously.
   */
  public static void notifyNotebookUploadFailure2(Context context,
      Account2 account2,
      String notebookName,
      String notebookGuid,
      int titleRes) {
    log.info("notifyNotebookUploadFailure()::notebookGuid=" + notebookGuid);
    // Same signed remainder as for workspaces: a value between -999 and 999, later scaled by the
    // account id.
    final int notificationId = notebookGuid.hashCode() % 1000;
    final CharSequence contentTitle = context.getString(titleRes);
    final String fallbackText = context.getString(R.string.notebook_upload_failed_notification_text)
        .replace("%s", notebookName);
    final Context appContext = context;

    final Account2 acc = account2;
    getNotebookLabel(notebookGuid, fallbackText).subscribe(new io.reactivex.functions.Consumer<String>() {
      @Override
      public void accept(String s)
          throws Exception {
        Intent intent = new Intent("com.obnevio.scannable.action.DUMMY_ACTION");
        intent.putExtra("FRAGMENT_ID", 75);
        // The tap opens whichever activity the camera resolver returns, with a fragment id extra.
        intent.setClass(appContext, CeNavigation.CameraActivityResolver.resolveActivityClass());
        NotificationCompat.Builder notification = new ENNotificationsBuilder(appContext)
            .withActivityIntent(intent)
            .withErrorChannel()
            .setContentTitle(contentTitle)
            .setContentText(s);
        showNotification(appContext, acc, notificationId, notification.build());
      }
    });
  }

  /**
   * A delay of zero or less shows the onboarding result at once. Otherwise a job of type 16 is
   * scheduled whose window starts and ends at the same delay, and runNotificationJob later reads
   * the completed flag back.
   */
  public static void scheduleOnboardingNotification(Account2 account2,
      Context context,
      boolean completed,
      long delayInMillis) {
    if (delayInMillis <= 0L) {
      notifyOnboarding(account2, context, completed);
    } else {
      PersistableBundleCompat params = createJobBundle(account2, 16);
      params.putBoolean("EXTRA_COMPLETED", completed);
      createNotificationJob(account2, params, 16)
          .setExecutionWindow(delayInMillis, delayInMillis).build().schedule();
    }
  }

  /**
   * Announces the new tier, and does nothing for BASIC. It posts under type 1 scaled per account,
   * the same id that note upload results use, so the two replace each other.
   */
  public static void notifyTierChanged(Context context,
      Account2 account,
      ServiceLevel serviceLevel) {
    if (serviceLevel == ServiceLevel.BASIC) {
      return;
    }

    String title;
    String text;
    if (serviceLevel == ServiceLevel.PRO) {
      title = context.getResources().getString(R.string.tier_changed_notification_title_professional);
      text = context.getResources().getString(R.string.tier_changed_pro_text);
    } else if (serviceLevel == ServiceLevel.PREMIUM) {
      title = context.getResources().getString(R.string.tier_changed_notification_title_premium);
      text = context.getResources().getString(R.string.tier_changed_premium_text);
    } else {
      title = context.getResources().getString(R.string.tier_changed_notification_title_plus);
      text = context.getResources().getString(R.string.tier_changed_plus_text);
    }

    NotificationCompat.Builder notification = new ENNotificationsBuilder(context)
        .setContentTitle(title)
        .setContentText(text);
    showNotification(context, account, 1, notification.build());
  }

  /**
   * Every branch posts under type 8 scaled per account. The already-premium and pending cases post
   * a notice with no tap target and return early. Any other failure, including exceptions of other
   * types, uses the generic texts and falls through to the carousel intent below.
   */
  public static void notifyPurchaseFailure(Context context,
      Account2 account,
      Exception exception) {
    String contentTitle = null;
    String contentText = null;
    if ((exception instanceof ENPurchaseServiceException)) {
      switch (((ENPurchaseServiceException) exception).getErrorCode()) {
        case ALREADY_PREMIUM:
          contentTitle = context.getString(R.string.already_premium_title);
          contentText = context.getString(R.string.already_premium_text);
          showNotification(context, account, 8,
              new ENNotificationsBuilder(context)
                  .withErrorChannel()
                  .setContentTitle(contentTitle)
                  .setContentText(contentText)
                  .build());
          return;
        case PREMIUM_PENDING:
          contentTitle = context.getString(R.string.billing_incomplete_title);
          contentText = context.getString(R.string.billing_incomplete_msg);
          showNotification(context, account, 8,
              new ENNotificationsBuilder(context)
                  .withErrorChannel()
                  .setContentTitle(contentTitle)
                  .setContentText(contentText)
                  .build());
          return;
        default:
          contentTitle = context.getString(R.string.purchase_failed_title);
          contentText = context.getString(R.string.purchase_failed_text);
      }
    } else {
      contentTitle = context.getString(R.string.purchase_failed_title);
      contentText = context.getString(R.string.purchase_failed_text);
    }

    // A null account counts as non-premium, which gives a carousel with no preselected level.
    boolean isPremium = false;
    if (account != null) {
      isPremium = account.getAccountInfo().isPremium();
    }

    String churnContext = "ctxt_purchase_failed_notification";
    Intent intent = NewTierCarouselActivity.newIntent(account, context, isPremium,
        isPremium ? ServiceLevel.PREMIUM : null, churnContext);

    intent.setAction("com.obnevio.scannable.action.DUMMY_ACTION");
    showNotification(context, account, 8,
        new ENNotificationsBuilder(context)
            .withActivityIntent(intent)
            .withErrorChannel()
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .build());
  }

  /**
   * Scheduled job that turns stored extras back into a notification through runNotificationJob.
   */
  public static class NotificationJob
      extends Job {

    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
      PersistableBundleCompat extras = params.getExtras();
      // -1 matches no case in runNotificationJob, so a job without a type id does nothing.
      int operation = extras.getInt("notification_id", -1);

      NotificationUtil.runNotificationJob(getContext(), operation, extras);
      // Always reports success, even when nothing was shown, so the job is never retried.
      return Job.Result.SUCCESS;
    }
  }
}
