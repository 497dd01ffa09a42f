package com.evernote.ui.avatar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.Evernote;
import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import logging2.TagLogger;

/**
 * Loads avatar images of an account at the sizes of {@link AvatarSize} and keeps the loaded bitmaps
 * in memory. Receivers get the bitmap through {@link BitmapReceiver#setBitmap(Bitmap)}, on the main
 * thread.
 */
public class AvatarImageFetcher {

    protected static final TagLogger LOG = TagLogger.forClass(AvatarImageFetcher.class);

    /**
     * A view (or other holder) waiting for an avatar.
     */
    public interface BitmapReceiver {
        Uri getImageUri();

        AvatarSize getAvatarSize();

        void setBitmap(Bitmap bitmap);
    }

    /**
     * Bytes of bitmaps kept in memory.
     */
    private static final int CACHE_BYTES = 4 * 1024 * 1024;

    private final Account2 account;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Receivers waiting for a key (uri and size) that is being loaded.
     */
    private final Map<String, List<BitmapReceiver>> pending = new HashMap<>();

    protected AvatarImageFetcher(Account2 account) {
        this.account = account;
    }

    public static AvatarImageFetcher create(Account2 account) {
        return new AvatarImageFetcher(account);
    }

    private static String key(String uri, AvatarSize size) {
        return uri + "#" + size.getWidthPx();
    }

    /**
     * @return true when the bitmap was in memory and has been handed to the receiver, false when
     * it is being downloaded.
     */
    public boolean load(@NonNull Uri uri, @NonNull BitmapReceiver receiver, @NonNull AvatarSize size) {
        final String key = key(uri.toString(), size);
        Bitmap cached = cache.get(key);
        if (cached != null) {
            receiver.setBitmap(cached);
            return true;
        }
        synchronized (pending) {
            List<BitmapReceiver> receivers = pending.get(key);
            if (receivers != null) {
                if (!receivers.contains(receiver)) {
                    receivers.add(receiver);
                }
                return false;
            }
            receivers = new ArrayList<>();
            receivers.add(receiver);
            pending.put(key, receivers);
        }
        Glide.with(Evernote.getAppContext())
                .asBitmap()
                .load(uri.toString())
                .override(size.getWidthPx(), size.getHeightPx())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        cache.put(key, resource);
                        deliver(key, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        LOG.warn("load(): failed for account " + account.getId());
                        deliver(key, null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
        return false;
    }

    private void deliver(String key, @Nullable Bitmap bitmap) {
        List<BitmapReceiver> receivers;
        synchronized (pending) {
            receivers = pending.remove(key);
        }
        if (receivers != null) {
            for (BitmapReceiver receiver : receivers) {
                receiver.setBitmap(bitmap);
            }
        }
    }

    /**
     * Stops handing the bitmap of that uri (at any size) to the receivers that wait for it.
     */
    public void cancel(String uri) {
        synchronized (pending) {
            Iterator<String> keys = pending.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(uri + "#")) {
                    keys.remove();
                }
            }
        }
    }

    /**
     * Stops handing the bitmap of that uri and size to this receiver.
     */
    public void cancel(Uri uri, BitmapReceiver receiver, AvatarSize size) {
        String key = key(uri.toString(), size);
        synchronized (pending) {
            List<BitmapReceiver> receivers = pending.get(key);
            if (receivers != null) {
                receivers.remove(receiver);
            }
        }
    }

    /**
     * Drops the bitmaps of that url (at every size) from memory, so the next load downloads it again.
     */
    public void evict(String url) {
        for (AvatarSize size : AvatarSize.values()) {
            cache.remove(key(url, size));
        }
    }
}
