package com.evernote.ui.avatar;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.ui.widget.ProgressRing;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.ViewUtils;
import com.obnevio.scannable.R;

import java.util.Arrays;
import java.util.List;

import logging2.TagLogger;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * A class that relies on an instance of {@link AvatarImageFetcher} to provide Avatars given Uris as input.  This
 * semi-automatically sizes the underlying image to be as small as possible without looking like garbage.  It also uses
 * a {@link ProgressRing} as an overlay so we can see the status of image load/upload.
 */
public class AvatarImageView extends RoundedImageView implements AvatarImageFetcher.BitmapReceiver {

    /**
     * Uris with these schemes go straight to setImageURI. Any other scheme is loaded through the
     * account's image fetcher.
     */
    private static final List<String> ALLOWED_SCHEMES = Arrays.asList(
            ContentResolver.SCHEME_CONTENT,
            ContentResolver.SCHEME_ANDROID_RESOURCE,
            ContentResolver.SCHEME_FILE);

    protected static final TagLogger LOG = TagLogger.forTag(AvatarImageView.class.getSimpleName());

    // listener that will notify when an image is loaded.
    public interface ImageLoadedListener {
        void onImageLoaded();
    }

    private AvatarSize avatarSize;
    private Uri imageUri;
    private ProgressRing overlay;
    private boolean ready;
    private int defaultImageRes = R.drawable.default_avatar;
    private ImageLoadedListener imageLoadedListener;
    private @Nullable Account2 account;

    public AvatarImageView(Context context) {
        super(context);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Uses the account from setAccount if there is one, otherwise the one found from this view.
     */
    private Account2 getAccount() {
        return account == null ? ViewUtils.getAccount4(this) : account;
    }

    @Override
    public synchronized Uri getImageUri() {
        return imageUri;
    }

    @Override
    public synchronized AvatarSize getAvatarSize() {
        return avatarSize;
    }

    /**
     * Every constructor calls this. Feature loading is skipped in the layout editor. The default
     * avatar is set only when no drawable is present yet.
     */
    public void init() {
        if(!isInEditMode()){
            ServiceLocator.features().ensureLoaded();
        }
        ready = false;
        this.setOval(true);
        if (getDrawable() == null) {
            this.setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Cancels by the Uri's string form and then clears imageUri, so a second call does nothing.
     */
    public void cancelLoad() {
        if (this.imageUri != null) {
            getAccount().getAvatarImageFetcher().cancel(this.imageUri.toString());
            this.imageUri = null;
        }
    }

    public AvatarImageView setDefaultImageResource(@DrawableRes int res) {
        this.defaultImageRes = res;
        return this;
    }

    /**
     * Convenience method for loading an image from a url.
     *
     * @param url of image to download.
     * @return true is image is available from disk or false if the image is being downloaded from the server.
     */
    public boolean loadUrl(String url) {
        // Uses the layout params width, not the measured width. MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2) therefore falls within the first size and gets SMALL.
        return loadUri(TextHelper.isEmpty(url) ? null : Uri.parse(url), getLayoutParams().width);
    }


    /**
     * Convenience method for loading an image from a Uri.
     *
     * @param uri of image to download.
     * @return true is image is available from disk or false if the image is being downloaded from the server.
     */
    public boolean loadUri(Uri uri, int widthPx) {

        Account2 account = getAccount();

        // The old request is cancelled with its own Uri and size, so this has to run before both
        // fields are overwritten below.
        if (imageUri != null && avatarSize != null) {
            // if we are already getting an image.. cancel the old image first
            account.getAvatarImageFetcher().cancel(this.imageUri, this, this.avatarSize);
        }

        this.imageUri = uri;
        // The size is recorded even for a null Uri, so a later load with the same fields can
        // cancel consistently.
        this.avatarSize = AvatarSize.getAvatarSizeFor(widthPx);

        if (imageUri == null) {
            this.setImageURI(null);
            this.setImageResource(defaultImageRes);

            // return true so as not to show the progress ring.
            return true;
        } else if (ALLOWED_SCHEMES.contains(imageUri.getScheme())) {
            this.setImageURI(imageUri);
            return true;
        } else {
            AvatarImageFetcher imageFetcher = account.getAvatarImageFetcher();
            // This view is passed as the receiver, so the fetched bitmap arrives through
            // setBitmap. The fetcher's result is returned unchanged.
            return imageFetcher.load(imageUri, this, avatarSize);
        }
    }

    /**
     * Convenience method for loading an image from a url must specify the desired width in pixels.
     *
     * @param url of image to download.
     * @return true is image is available from disk or false if the image is being downloaded from the server.
     */
    public boolean loadUrlWithSize(String url, int width) {
        return loadUri(TextHelper.isEmpty(url) ? null : Uri.parse(url), width);
    }

    /**
     * Always returns false, whatever the observable delivers. The load runs in the callback
     * through loadUrlWithSize, and its result is dropped.
     */
    public boolean loadUrlFromObservable(Single<String> avatarUrlObs, final int size) {

        avatarUrlObs.onErrorReturnItem("").subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                loadUrlWithSize(s, size);
            }
        });

        return false;
    }

    /**
     * Show a progress ring as an overlay.
     */
    public void showOverlay() {
        // The ring is created on first use and then reused. onDraw and onSizeChanged skip it while
        // it is null.
        if (this.overlay == null) {
            overlay = new ProgressRing(this);
        }
        overlay.start();

    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (this.overlay != null) {
            this.overlay.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.overlay != null) {
            // Keeps the ring's bounds the same size as the view, so it is drawn over the whole
            // avatar.
            this.overlay.updateBounds(w, h);
        }
    }

    /**
     * Hide the progress ring overlay.
     */
    public void hideOverlay() {
        // Only stops the ring and keeps it for the next showOverlay.
        if (this.overlay != null) {
            overlay.stop();
        }

    }

    /**
     * Sets the account this avatar image should be used with.
     */
    public void setAccount(@Nullable Account2 account) {
        // use the explicit layoutParams width rather than the measured width.
        setAccount(account, getLayoutParams().width);
    }

    /**
     * Sets the bitmap onto this {@link ImageView}.  If the provided bitmap
     * is null a default image is displayed.  A {@link ImageLoadedListener} will be
     * notified on success.
     *
     * @param bitmap the loaded bitmap, or null
     */
    @Override
    public void setBitmap(Bitmap bitmap) {

        // The listener is told only about a non-null bitmap. A null bitmap shows defaultImageRes
        // and sends no notification.
        if (bitmap != null) {
            setImageBitmap(bitmap);
            if (imageLoadedListener != null) {
                imageLoadedListener.onImageLoaded();
            }
        } else {
            setImageResource(defaultImageRes);
        }
    }

    public void setImageLoadedListener(ImageLoadedListener listener) {
        this.imageLoadedListener = listener;
    }

    public void setLeftMargin(int leftMargin) {
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin = leftMargin;
        }
    }

    /**
     * The account is dereferenced here, so it must be non-null. It is also stored for later
     * fetcher calls before the avatar url is loaded at widthPx.
     */
    public void setAccount(Account2 account, int widthPx) {
        this.account = account;
        loadUrlFromObservable(account.getShortcutHelper().getCurrentUserPhotoObservable(), widthPx);
    }

}
