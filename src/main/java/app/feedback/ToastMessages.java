/*
 * Maps API result codes to feedback toast messages.
 */
package app.feedback;

import android.text.TextUtils;

import com.evernote.R;
import com.evernote.util.ToastUtils;

import logging2.TagLogger;

public class ToastMessages {
    protected static final TagLogger logger = TagLogger.forClass(ToastMessages.class);

    /**
     * "1005" shows the exceed-max-user message and "1001" the share-limit message. Any other code,
     * including null, which TextUtils.equals matches to neither, shows nothing and returns false.
     */
    public static boolean showCodeToast(String apiCode) {
        // -1 marks that no code matched.
        int messageId = -1;
        if (TextUtils.equals(apiCode, "1005")) {
            messageId = R.string.feedback_destination_error_exceed_max_user;
        } else if (TextUtils.equals(apiCode, "1001")){
            messageId = R.string.feedback_destination_error_share_limit_reached;
        }

        if (messageId == -1) {
            return false;
        } else {
            ToastUtils.showLong(messageId);
            return true;
        }
    }

}
