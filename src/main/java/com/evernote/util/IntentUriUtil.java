package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.ui.helper.AppHelper;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

/**
 * Collects shared URIs and their MIME types from incoming share intents, and offers small intent
 * and bundle lookups.
 */
public class IntentUriUtil
{
    protected static final TagLogger log = TagLogger.forTag(IntentUriUtil.class.getSimpleName());

    private static void addSharedUri(final Context context, final List<SharedItem> sharedItems, String mimeType,
                                     final Uri uri) {

        if (uri == null || context == null || sharedItems == null) {
            return;
        }

        log.info("****** getUriAndMimes(): Intent received to share uri: " + uri);

        final SharedItem sharedItem = new SharedItem();
        sharedItem.uri = uri;
        if (sharedItem.mimeType == null) {
            // we were not provided a mime. Find it manually
            sharedItem.mimeType = AppHelper.getMimeType(uri);
        }
        // The stored MIME type always comes from this resolution of the intent's declared type
        // against the uri.
        sharedItem.mimeType = MimeResolver.resolveWildcardMimeType(mimeType, uri, context);
        sharedItems.add(sharedItem);
    }

    /**
     * Extracts an uri via the {@link Intent#EXTRA_STREAM} extra field and appends it to {@code sharedItems}.
     */
    protected static void addFromStreamExtra(Intent intent, Context context, List<SharedItem> sharedItems) {

        if (intent == null || context == null || sharedItems == null) {
            return;
        }

        Uri uri = null;
        // Only ACTION_SEND carries a single stream extra here. For any other action uri stays null
        // and addSharedUri adds nothing.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        addSharedUri(context, sharedItems, intent.getType(), uri);
    }

    /**
     * Extracts an uri via {@link Intent#getData()} and appends it to {@code sharedItems}.
     */
    protected static void addFromIntentData(Intent intent, Context context, List<SharedItem> sharedItems) {

        // A null context or list is left to addSharedUri, which returns without adding.
        if (intent == null) {
            return;
        }
        final Uri uri = intent.getData();
        addSharedUri(context, sharedItems, intent.getType(), uri);
    }

    /**
     * Parses an intent for {@link android.content.ClipData} and attempts to extract uris and mimes from it.
     */
    public static void addFromClipData(Intent intent, Context context, List<SharedItem> sharedItems) {

        // Parse clip data only on 4.3 and higher
        if (!SystemUtils.isApiLevel18Plus()) {
            return;
        }

        if (sharedItems == null || intent == null || context == null) {
            return;
        }

        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            log.debug("appendUrisFromClipData(): Extracted clip data with item count:" + clipData.getItemCount());
            // Get mime types
            ClipDescription clipDescription = clipData.getDescription();

            // Extract all the uris
            for (int ii = 0; ii < clipData.getItemCount(); ii++) {

                final SharedItem sharedItem = new SharedItem();
                sharedItem.uri = clipData.getItemAt(ii).getUri();
                if (sharedItem.uri == null) {
                    continue;
                }

                // Take the mime from the clip description, if there is one
                if (clipDescription != null && ii < clipDescription.getMimeTypeCount()) {
                    sharedItem.mimeType = clipDescription.getMimeType(ii);
                }
                sharedItem.mimeType = MimeResolver.resolveMimeType(sharedItem.mimeType, intent.getType(), sharedItem.uri, context);

                sharedItems.add(sharedItem);
            }
        }
    }

    /**
     * Extracts uris (lists) from intent.
     */
    protected static void addFromStreamList(Intent intent, Context context, List<SharedItem> sharedItems) {

        if (intent == null || context == null) {
            return;
        }

        final String action = intent.getAction();
        // The custom create-note action is read the same way as ACTION_SEND_MULTIPLE, as a list of
        // stream URIs.
        if (intent.hasExtra(Intent.EXTRA_STREAM) &&
                (Intent.ACTION_SEND_MULTIPLE.equals(action) || "com.obnevio.scannable.action.CREATE_NEW_NOTE".equals(action)) &&
                intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null) {

            for (Uri uri : intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                final SharedItem s = new SharedItem();
                s.uri = uri;
                // A stream list has no per-item type, so each item starts from null and uses the
                // intent's type.
                s.mimeType = MimeResolver.resolveMimeType(null, intent.getType(), uri, context);
                sharedItems.add(s);
            }
        }
    }


    public static class SharedItem
    {
        public Uri uri;
        public String mimeType;
    }

    /**
     * Gets a parcelable with the given key from the {@link Intent#getExtras()} bundle.
     * Returns {@code fallback} if the returned parcelable is {@code null}.
     * See {@link #getBundleParcelableOrDefault(Bundle, String, Parcelable)}
     *
     * @see Bundle#getParcelable(String)
     */
    @NonNull
    public static <T extends Parcelable> T getIntentParcelableOrDefault(Intent intent, String key, @NonNull T fallback) {
        Bundle bundle = intent.getExtras();
        return getBundleParcelableOrDefault(bundle, key, fallback);
    }

    /**
     * Gets a parcelable from the bundle with the given key. If it is {@code null} the {@code fallback} is returned.
     */
    @NonNull
    public static <T extends Parcelable> T getBundleParcelableOrDefault(Bundle bundle, String key,
                                                                        @NonNull T fallback) {
        // The cast is unchecked. The caller must request the type actually stored under key, or a
        // ClassCastException surfaces where the result is used.
        if (bundle == null) {
            return fallback;
        }
        return (T) com.google.common.base.MoreObjects.firstNonNull(bundle.getParcelable(key), fallback);
    }

    /**
     * Returns a new list, empty when nothing is found; every added item has gone through MIME
     * resolution.
     */
    public static List<SharedItem> getShareUrisWithMimes(Intent intent) {

        Context context = Evernote.getAppContext();

        final List<SharedItem> sharedItems = new ArrayList<>();
        // try the clip data first, then the stream list, then the intent data and at last the single stream extra
        addFromClipData(intent, context, sharedItems);
        // Sources are not merged. A later source is consulted only if every earlier one added
        // nothing, so clip data wins over a stream list when both are present.
        if (sharedItems.isEmpty()) {
            addFromStreamList(intent, context, sharedItems);
        }
        if (sharedItems.isEmpty()) {
            log.info("****** getUriAndMimes(): No files attached from lists.");
            addFromIntentData(intent, context, sharedItems);
        }
        if (sharedItems.isEmpty()) {
            log.info("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.");
            addFromStreamExtra(intent, context, sharedItems);
        }

        return sharedItems;
    }
    /**
     * Checks if the class name of the intent's component equals the name of the given class.
     *
     * @param intent whose component is compared against the specified Class
     * @param clazz Class whose name shall be used to compare against the intent's component classname
     * @return true if the intent has a component whose class name equals the name of {@code clazz}
     */
    public static boolean isIntentForClass(Intent intent, Class clazz) {
        // validate our params
        if (intent == null) {
            log.warn("isIntentClassEqualToClass - the intent param is null; returning false");
            return false;
        }
        if (clazz == null) {
            log.warn("isIntentClassEqualToClass - the clazz param is null; returning false");
            return false;
        }
        ComponentName cn = intent.getComponent(); // defer to intent's getComponent() method
        if (cn == null) {
            log.warn("isIntentClassEqualToClass - intent.getComponent() returned null; returning false");
            return false;
        }
        String clazzName = clazz.getName();
        // Compares fully qualified class names only; the component's package is not checked.
        return TextUtils.equals(cn.getClassName(), clazzName);
    }
}
