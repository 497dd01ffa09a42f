/*
 * Base class for one share target. share runs a fixed sequence of reset, initApi, an install
 * check, prepareData and doShare, and subclasses fill in each step. The activity passed to share
 * is kept in a protected field that the later steps use. Helpers build a scaled PNG of the app
 * logo, save a thumbnail to a fixed file, and show the cancel, error and success toasts.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.share.model.ShareInfo;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging2.TagLogger;

public abstract class ShareHandler {

    protected static final TagLogger logger = TagLogger.forClass(ShareHandler.class);

    protected Activity activity;

    /**
     * Fills subclass fields from shareInfo; it runs only after the install check has passed.
     */
    protected abstract void prepareData(ShareInfo shareInfo);

    protected abstract void initApi();

    public abstract boolean isInstalled();

    protected abstract void reset();

    /**
     * Does nothing by default; subclasses override it to turn a returned intent into callbacks.
     */
    public void handleIntent(Intent intent){
    }

    protected abstract void doShare();

    /**
     * Encodes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect.
     * Returns null if encoding throws.
     */
    private byte[] compressBitmap(Bitmap bitmap) {
        byte[] baos = null;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            baos = out.toByteArray();
        } catch (Exception e) {
            logger.error("Bitmap to byte array got exception: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("Close output stream got exception: " + e);
                }
            }
        }
        return baos;
    }

    protected byte[] loadThumbnailBytes() {
        final Bitmap bitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.panda_logo);
        // The limit applies to raw pixel bytes from getByteCount, not to the PNG size.
        int maxLen = 32 * 1024;
        Bitmap mBitmap = bitmap;
        if (bitmap.getByteCount() > maxLen) {
            // Pixel bytes grow with the square of the scale, so each side shrinks by the square
            // root of the ratio. A 200x200 bitmap at 4 bytes per pixel is 160000 bytes: ratio
            // 4.88, scale about 2.21, result 90x90, which is 32400 bytes.
            double imageScale = Math.sqrt((double) bitmap.getByteCount() * 1.0 / maxLen);
            mBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / imageScale), (int) (bitmap.getHeight() / imageScale), true);
        }
        return compressBitmap(mBitmap);
    }

    protected File saveThumbnailFile(@Nullable byte[] bytes) {
        BufferedOutputStream os = null;
        try {
            // The name is fixed, so every caller shares this one thumbnail file.
            File file = new File(ServiceLocator.file().getRecoDirectory(0), "share_thumbnail.png");
            if (!file.exists()) {
                file.createNewFile();
            }
            // Only write the thumbnail when the file is freshly created and still empty
            if (file.exists() && file.length() == 0) {
                // A null argument falls back to the logo thumbnail.
                if (bytes == null) {
                    bytes = loadThumbnailBytes();
                }
                os = new BufferedOutputStream(new FileOutputStream(file));
                os.write(bytes);
                os.flush();
            }
            return file;
        } catch (Exception e) {
            logger.error("GetLocalImageFile got exception: " + e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    logger.error("GetLocalImageFile got exception: " + e);
                }
            }
        }
        return null;
    }

    public void showCancelToast() {
        ToastUtils.showLong(R.string.share_cancel);
    }

    public void showErrorToast() {
        ToastUtils.showLong(R.string.share_error);
    }

    public void showSuccessToast() {
        ToastUtils.showLong(R.string.share_success);
    }

    /**
     * The activity is set first because initApi and isInstalled use it, and initApi must come
     * before isInstalled because subclasses check the API object it creates. If the app is
     * missing, the destination's notInstalled toast is shown and neither prepareData nor doShare
     * runs.
     */
    public void share(Activity activity, ShareDestination destination, ShareInfo shareInfo) {
        this.activity = activity;
        reset();
        initApi();
        if (!isInstalled()) {
            ToastUtils.showLong(destination.notInstalled);
            return;
        }
        prepareData(shareInfo);
        doShare();
    }
}
