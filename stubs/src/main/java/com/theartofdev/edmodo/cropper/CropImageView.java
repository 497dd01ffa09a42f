// Stands for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (not served): the
// types the crop request and its result use.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    public static class CropResult {
        private final Uri mOriginalUri;
        private final Uri mUri;
        private final Exception mError;

        public CropResult(Uri originalUri, Uri uri, Exception error) {
            mOriginalUri = originalUri;
            mUri = uri;
            mError = error;
        }

        public Uri getOriginalUri() {
            return mOriginalUri;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }

        public boolean isSuccessful() {
            return mError == null;
        }
    }
}
