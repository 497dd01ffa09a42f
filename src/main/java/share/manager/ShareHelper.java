/*
 * Process-wide singleton that builds a share handler for a chosen destination and starts the
 * share, maps a ShareChannel to a ShareDestination, checks account and config flags for sharing
 * features, and hashes text to hex MD5. share keeps the handler it built, and handleIntent passes
 * intents to that handler, so it does nothing until a share has run on the instance.
 */
package share.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.evernote.util.ServiceLocator;
import com.obnevio.scannable.share.ShareChannel;

import config.ConfigManager;

import share.CopyLinkShareHandler;
import share.EmailShareHandler;
import share.QQShareHandler;
import share.ShareDestination;
import share.ShareHandler;
import share.SmsShareHandler;
import share.WeChatShareHandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 封装分享基础功能
 */
@SuppressWarnings("WeakerAccess")
public class ShareHelper {
    private ShareHandler shareHandler;

    /**
     * volatile lets the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile ShareHelper instance = null;

    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public static ShareDestination toShareChannel(ShareChannel shareChannel) {
        // Only WECHAT and EMAIL are mapped explicitly; every other channel value becomes QQ.
        switch (shareChannel) {
            case WECHAT:
                return ShareDestination.WECHAT;
            case EMAIL:
                return ShareDestination.Email;
            default:
                return ShareDestination.QQ;
        }
    }

    public boolean canStopSharing() {
        // All three must hold; && short-circuits, so the config flag, default false, is read only
        // when the account allows sharing.
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isSharingAllowed() && ConfigManager.getInstance().getValue("stopSharingEnabled", false) && !ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isRestricted();
    }

    public boolean canPublicShare() {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isSharingAllowed() && ConfigManager.getInstance().getValue("publicShareEnabled", false) && !ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isRestricted();
    }

    public String md5Hex(String text) {
        // Null or empty text gives an empty string, as does a missing MD5 algorithm below.
        if (TextUtils.isEmpty(text)) return "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which decides the hash of non-ASCII
            // text.
            instance.update(text.getBytes());
            StringBuilder res = new StringBuilder();
            for (byte b : instance.digest()) {
                // The mask turns the signed byte into 0 to 255, e.g. -1 becomes "ff" and 10
                // becomes "a", padded below to "0a", so 16 digest bytes give 32 characters.
                String hexString = Integer.toHexString(b & 0xFF);
                if (hexString.length() == 1) {
                    hexString = '0' + hexString;
                }
                res.append(hexString);
            }
            return res.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public void handleIntent(Intent intent) {
        if (shareHandler != null) {
            shareHandler.handleIntent(intent);
        }
    }

    /**
     * 根据分享目标创建处理器并分享
     */
    public void share(Activity activity, ShareDestination shareChannel, ShareInfo shareInfo) {
        // 微信场景: 0 聊天, 1 朋友圈, 2 收藏
        switch (shareChannel) {
            case QZONE:
                shareHandler = new QQShareHandler(true);
                break;
            case QQ:
                shareHandler = new QQShareHandler(false);
                break;
            case MOMENTS:
                shareHandler = new WeChatShareHandler(1);
                break;
            case WECHAT:
                shareHandler = new WeChatShareHandler(0);
                break;
            case WECHAT_FAVORITE:
                shareHandler = new WeChatShareHandler(2);
                break;
            case SMS:
                shareHandler = new SmsShareHandler();
                break;
            case Email:
                shareHandler = new EmailShareHandler();
                break;
            case CopyLink:
                shareHandler = new CopyLinkShareHandler();
                break;
            // Other destinations keep the stored handler, so the final call reuses the one from an
            // earlier share, or meets null if none exists.
            default:
                break;

        }
        // The handler stays stored so later handleIntent calls reach it.
        shareHandler.share(activity, shareChannel, shareInfo);
    }
}
