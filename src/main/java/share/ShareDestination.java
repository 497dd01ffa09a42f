/*
 * Lists the places a share can go. Each entry carries string and drawable resource ids for its
 * label, its icon and the toast that ShareHandler.share shows when the target app is missing.
 */
package share;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.R;

public enum ShareDestination {

    WECHAT(R.string.scannable_share_wechat, R.drawable.wechat, R.string.wechat_not_installed),
    MOMENTS(R.string.scannable_share_moment, R.drawable.moment, R.string.wechat_not_installed),
    /**
     * Uses the same label and icon as WECHAT, so the two look alike wherever these fields are
     * shown.
     */
    WECHAT_FAVORITE(R.string.scannable_share_wechat, R.drawable.wechat, R.string.wechat_not_installed),
    QQ(R.string.scannable_share_qq, R.drawable.qq, R.string.qq_not_installed),
    QZONE(R.string.scannable_share_zone, R.drawable.qzone, R.string.qq_not_installed),
    WEIBO(R.string.scannable_share_weibo, R.drawable.weibo, R.string.weibo_not_installed),
    /**
     * Zero ids name no resource. The SMS, email and copy-link handlers always pass the install
     * check, so share never toasts these ids through those handlers.
     */
    SMS(0, 0, 0),
    Email(0, 0, 0),
    CopyLink(0, 0, 0);

    @StringRes
    public int desc;
    @DrawableRes
    public int drawableId;
    @StringRes
    public int notInstalled;

    ShareDestination(@StringRes int desc, @DrawableRes int drawableId, @StringRes int notInstalled) {
        this.desc = desc;
        this.drawableId = drawableId;
        this.notInstalled = notInstalled;
    }
}
