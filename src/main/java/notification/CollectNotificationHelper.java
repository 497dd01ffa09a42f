/*
 * Builds and posts the collect feature's notifications: a progress notification handed back to the
 * caller, a first-run notification, a multi-image save notification and a single-picture
 * notification. The three show methods share one notification id, so each new post replaces the
 * previous one. They all pass through createNotificationBuilder, buildNotification and
 * showNotification. Every tap or action is a PendingIntent to NotificationActionActivity or the
 * gallery, created with a random request code and flags chosen by SDK level. Shown notifications
 * are reported as analytics events, and the first-run notification can also raise a count in
 * preferences.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.CollectPreferences;
import com.evernote.android.collect.R;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.notification.NotificationActionActivity;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;

import app.collect.CollectHost;
import app.collect2.CollectImage;
import app.component.ComponentFinder;
import app.scan.ContextUtilsKt;
import analytics2.CollectAnalyticsEvent;
import logging2.TagLogger;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.Collection;
import java.util.Random;

public class CollectNotificationHelper {

    /**
     * Shared by every posted notification and by cancel3, so a new post replaces the one on
     * screen.
     */
    private static final int NOTIFY_ID = 73902;

    private final Context mContext;
    private final PluralFormatter mPluralFormatter;
    private final Random mRandom;
    private final CollectHost mChannelProvider;
    private final CollectPreferences mPreferences;
    /**
     * Converted from the vector drawable on first use, then reused as the large icon of every
     * built notification.
     */
    private final Lazy<Bitmap> mElephantLogo = LazyKt.lazy(new kotlin.jvm.functions.Function0<Bitmap>() {
        @Override
        public final Bitmap invoke() {
            return ContextUtilsKt.drawableToBitmap(CollectNotificationHelper.this.mContext, R.drawable.collect_vd_elephant_logo);
        }
    });

    public CollectNotificationHelper(Context context, CollectHost channelProvider, CollectPreferences preferences) {
        mContext            = context;
        // Looked up once from the context's components and used only to format the image-count
        // title.
        mPluralFormatter = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
        mRandom          = new Random();
        mChannelProvider = channelProvider;
        mPreferences     = preferences;
    }

    /**
     * Cancels by the same value as NOTIFY_ID, which removes whichever collect notification is
     * showing.
     */
    public void cancel3() {
        NotificationManagerCompat.from(mContext).cancel(73902);
    }

    /**
     * Returned rather than posted, so the caller decides where it appears; it is ongoing, low
     * priority and alerts only once, so repeated updates stay quiet.
     */
    public Notification createProgressNotification(int progress, int max, boolean indeterminate) {
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(mContext, mChannelProvider.getLabel()))
                .setContentTitle(mContext.getString(R.string.collect_notification_progress_title))
                .setSmallIcon(R.drawable.collect_ic_notification).setLocalOnly(true).setOngoing(true).setShowWhen(false)
                .setOnlyAlertOnce(true).setCategory("progress").setPriority(NotificationCompat.PRIORITY_LOW);
        // When indeterminate, no progress bar is set at all, and progress and max are ignored.
        if (!indeterminate) {
            builder = builder.setProgress(max, progress, false);
        }
        return builder.build();
    }

    public void showFleNotification() {
        showFleNotificationAndCount(true);
    }

    public void showFleNotificationAndCount(boolean isTrack) {
        // This count does not reach the title, because createNotificationBuilder uses the fixed
        // first-run title when isFleNotification is true.
        int size = 10;
        PendingIntent contentIntent       = createGalleryIntent(-1);
        PendingIntent skipActionIntent    = createSkipIntent(NOTIFY_ID);
        PendingIntent viewActionIntent    = createPreviewIntent(NOTIFY_ID, true, 0);
        PendingIntent deleteIntent        = createDeleteIntent("fle_notification");
        NotificationCompat.Builder baseBuilder = createNotificationBuilder(size, true);
        CharSequence bigText              = mContext.getString(R.string.collect_notification_message);
        NotificationCompat.BigTextStyle bigTextStyle = (new NotificationCompat.BigTextStyle()).bigText(bigText);

        //show notification .
        showNotification(buildNotification(baseBuilder
                .setContentIntent(contentIntent)
                .addAction(0, mContext.getString(R.string.collect_skip), skipActionIntent)
                .addAction(0, mContext.getString(R.string.collect_learn_more), viewActionIntent)
                .setDeleteIntent(deleteIntent)
                .setStyle(bigTextStyle)
        ), NOTIFY_ID);

        //track showing .
        CollectAnalyticsEvent collectAnalyticsEvent = new CollectAnalyticsEvent("fle_notification", "shown");
        // Logged on every call, whether or not isTrack is set.
        CollectManager.getInstance().logEvent(collectAnalyticsEvent);

        //count .
        if (isTrack) {
            // A read-then-write increment of the stored first-run count; showFleNotification
            // always counts.
            mPreferences.setNotificationFleCount(mPreferences.getNotificationFleCount() + 1);
        }
    }

    public void showSaveNotification(Collection<CollectImage> images) {
        int imageCount              = images.size();
        PendingIntent contentIntent       = createGalleryIntent(-1);
        PendingIntent viewActionIntent    = createPreviewIntent(NOTIFY_ID, false, imageCount);
        // All image ids are packed into the save intent so the action covers the whole set, while
        // the preview action gets only the count.
        PendingIntent saveActionIntent    = createSaveIntent(NOTIFY_ID, toIdArray(images));
        PendingIntent deleteIntent        = createDeleteIntent("notification");
        // For a non-first-run notification the title comes from the image count, e.g. 3 images
        // pass "3" for the key N.
        NotificationCompat.Builder baseBuilder   = createNotificationBuilder(imageCount, false);
        CharSequence bigText              = mContext.getString(R.string.collect_notification_message);
        NotificationCompat.BigTextStyle bigTextStyle = (new NotificationCompat.BigTextStyle()).bigText(bigText);

        //show .
        showNotification(buildNotification(baseBuilder
                .setContentIntent(contentIntent)
                .addAction(0, mContext.getString(R.string.collect_preview), viewActionIntent)
                .addAction(0, mContext.getString(R.string.collect_save), saveActionIntent)
                .setDeleteIntent(deleteIntent)
                .setStyle(bigTextStyle)
        ), NOTIFY_ID);

        //count shown .
        logShown(imageCount);
    }

    /**
     * Shows one image: its id drives the gallery and save intents, and the title uses a count of
     * 1.
     */
    public void showPictureNotification(CollectImage image) {
        int id = image.getId();
        // The cached bitmap becomes the expanded big picture, with the standard message as its
        // summary text.
        Bitmap original = CollectManager.getInstance().getBitmapCache().getBitmap(image);
        PendingIntent contentIntent       = createGalleryIntent(id);
        PendingIntent viewActionIntent    = createPreviewIntent(NOTIFY_ID, false, 1);
        PendingIntent saveActionIntent    = createSaveIntent(NOTIFY_ID, id);
        PendingIntent deleteIntent        = createDeleteIntent("notification");
        NotificationCompat.Builder baseBuilder   = createNotificationBuilder(1, false);

        NotificationCompat.BigPictureStyle bigPictureStyle = (new NotificationCompat.BigPictureStyle()).bigPicture(original)
                .setSummaryText(mContext.getString(R.string.collect_notification_message));
        baseBuilder.setContentIntent(contentIntent)
                .addAction(0, mContext.getString(R.string.collect_preview), viewActionIntent)
                .addAction(0, mContext.getString(R.string.collect_save), saveActionIntent)
                .setDeleteIntent(deleteIntent).setStyle(bigPictureStyle);

        //show .
        showNotification(buildNotification(baseBuilder), NOTIFY_ID);

        //count shown .
        logShown(1);
    }

    /**
     * Each PendingIntent gets a random request code so it does not match, and reuse, an intent of
     * the same kind from an earlier notification; every caller asks for a mutable intent.
     */
    private PendingIntent createDeleteIntent(String what) {
        Intent intent = NotificationActionActivity.createDeleteIntent(mContext, what);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, pendingIntentFlags(0, true));
    }

    private PendingIntent createPreviewIntent(int id, boolean isFleReview, int imageCount) {
        Intent intent = NotificationActionActivity.createReviewIntent(mContext, id, isFleReview, imageCount);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, pendingIntentFlags(0, true));
    }

    private PendingIntent createSaveIntent(int id, int... ids) {
        Intent intent = NotificationActionActivity.createSaveIntent(mContext, id, ids);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, pendingIntentFlags(0, true));
    }

    private PendingIntent createGalleryIntent(int imageId) {
        Intent intent = (new CollectGalleryActivity.IntentBuilder(mContext, "notification")).setImageId(imageId).build();
        // CLEAR_TOP reuses a gallery already in the task and closes activities above it instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, pendingIntentFlags(0, true));
    }

    private NotificationCompat.Builder createNotificationBuilder(int count, boolean isFleNotification) {
        String title;
        if (isFleNotification) {
            title = mContext.getString(R.string.collect_notification_fle_title);
        } else {
            // The count goes in as text under the key N.
            title = mPluralFormatter.format(R.string.collect_notification_title, "N", String.valueOf(count));
        }
        CharSequence message = mContext.getString(R.string.collect_notification_message);
        // Auto-cancel removes the notification once its content is tapped.
        return (new NotificationCompat.Builder(mContext, mChannelProvider.getLabel()))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setShowWhen(false)
                .setColor(ContextCompat.getColor(mContext, R.color.accent_green_light))
                .setLocalOnly(true);
    }

    private PendingIntent createSkipIntent(int id) {
        Intent intent = NotificationActionActivity.createSkipIntent(mContext, id);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, pendingIntentFlags(0, true));
    }


    /**
     * Below Android N, hides the platform's right_icon view in each content view that exists; a
     * zero id means no such view was found, and nothing changes. Any failure is logged, and the
     * notification is still returned as built.
     */
    private void hideRightIcon(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                int rightIconId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rightIconId != 0) {
                    if (notification.contentView != null) {
                        notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                    if (notification.headsUpContentView != null) {
                        notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                    if (notification.bigContentView != null) {
                        notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            TagLogger.error(e);
        }
    }

    /**
     * Copies ids in the collection's iteration order; an empty collection gives an empty array.
     */
    private int[] toIdArray(Collection<CollectImage> images) {
        int[] ids = new int[images.size()];
        int i = 0;
        for (CollectImage image:images){
            ids[i] = image.getId();
            i++;
        }
        return ids;
    }

    // Mutability flags exist only from API 23; FLAG_MUTABLE is only added from API 31.
    private int pendingIntentFlags(int flags, boolean mutable) {
        // E.g. on API 22 any call returns flags unchanged; on API 30 a mutable request returns
        // flags; on API 31 a mutable request adds FLAG_MUTABLE; on API 23 or later a non-mutable
        // request adds FLAG_IMMUTABLE. Every caller here passes 0 and true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? flags : (mutable ? (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? flags : flags | PendingIntent.FLAG_MUTABLE) : flags | PendingIntent.FLAG_IMMUTABLE);
    }

    private Notification buildNotification(NotificationCompat.Builder builder) {
        // The large icon must be set before build, and hideRightIcon works on the built
        // notification's views, so this order is needed.
        builder.setLargeIcon(mElephantLogo.getValue());
        Notification notification = builder.build();
        hideRightIcon(notification);
        return notification;
    }

    private void logShown(int imageCount) {
        // Reports the shown notification with its image count, separately from the first-run
        // event.
        CollectAnalyticsEvent collectAnalyticsEvent = new CollectAnalyticsEvent("collect", "notification", "shown", imageCount);
        CollectManager.getInstance().logEvent(collectAnalyticsEvent);
    }

    private void showNotification(Notification notification, int id) {
        // Posting with an id already on screen updates that notification instead of adding
        // another.
        NotificationManagerCompat.from(mContext).notify(id, notification);
    }


}
