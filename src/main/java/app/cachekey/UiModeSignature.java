/*
 * Combines Glide's application-version signature with the night-mode bits of the current
 * configuration, so cached images differ between light and dark UI and between app versions.
 * forContext is the only way to build one. equals, hashCode and the disk digest each cover both
 * parts.
 */
package app.cachekey;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;


public final class UiModeSignature implements Key {

    private final int uiMode;
    private final Key signature;

    private UiModeSignature(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static Key forContext(@NonNull Context context) {
        Key signature = ApplicationVersionSignature.obtain(context);
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits and drops the UI type bits, so
        // a change of UI type alone leaves the key unchanged.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new UiModeSignature(uiMode, signature);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature that = (UiModeSignature) o;
            return uiMode == that.uiMode && signature.equals(that.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes both fields, consistent with equals.
        return Util.hashCode(signature, uiMode);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        signature.updateDiskCacheKey(messageDigest);
        // The mode is written as four big-endian bytes after the version signature's bytes. This
        // order must stay fixed, or every existing disk-cache key changes.
        messageDigest.update(ByteBuffer.allocate(Integer.BYTES).putInt(uiMode).array());
    }
}
