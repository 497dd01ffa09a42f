/*
 * Shares to QQ, through the QQ SDK for links and images and through a direct ACTION_SEND intent
 * for plain text. initApi creates the SDK instance that isInstalled checks, prepareData turns
 * ShareInfo into the SDK's parameter bundle, and doShare picks the route. SDK results come back
 * through handleIntent, which passes this object as the listener, so onComplete, onError and
 * onCancel report the outcome. Success also posts a ShareBusBean on RxBus.
 */
package share;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.evernote.util.ActivityTracker;
import com.evernote.util.TextHelper;
import com.obnevio.scannable.share.ShareFileHelper;
import com.obnevio.share.bean.ShareBusBean;

import java.io.File;
import java.util.List;

import com.obnevio.rxbus.RxBus;
import qqsdk.QQApi;
import qqsdk.QQUiError;
import qqsdk.QQUiListener;

public class QQShareHandler extends ShareHandler implements QQUiListener {

    private Bundle params;
    private QQApi sdkApi;
    private ShareInfo shareInfo;
    /**
     * When true, prepareData adds cflag=1 to the bundle it builds.
     */
    private boolean useCflag;

    public QQShareHandler(boolean useCflag) {
        this.useCflag = useCflag;
    }

    @Override
    public void onError(QQUiError uiError) {
        showErrorToast();
    }

    @Override
    public void onComplete(Object response) {
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = true;
        // Subscribers on RxBus learn of the success through this event.
        RxBus.getInstance().post(shareBusBean);
        showSuccessToast();
    }

    @Override
    public void onWarning(int i) {

    }

    @Override
    protected void prepareData(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        params = new Bundle();
        if(shareInfo.isMsgTypeImg()) {
            // The image is copied to the external cache first; if that gives an empty path, the
            // bundle gets no req_type and no image entry.
            String filePath = ShareFileHelper.INSTANCE.copyToExternalCache(shareInfo.image);
            if(!TextHelper.isEmpty(filePath)){
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl",  filePath);
            }
        } else {
            // Text messages also reach this branch, but doShare sends them without this bundle.
            params.putInt("req_type", 1);
            params.putString("title", shareInfo.title);
            params.putString("summary", shareInfo.summary);
            params.putString("targetUrl", shareInfo.targetUrl);
            // A non-empty mini app icon URL wins over any local thumbnail.
            if (!TextUtils.isEmpty(shareInfo.wxMiniAppIcon)) {
                params.putString("imageUrl", shareInfo.wxMiniAppIcon);
            } else {
                File thumbnailFile = null;
                // Without thumbData, the scaled app logo is used. saveThumbnailFile returns its
                // existing file when that file already has content, and null on failure, which
                // leaves imageUrl unset.
                if (shareInfo.thumbData == null) {
                    byte[] logoBytes = loadThumbnailBytes();
                    thumbnailFile = saveThumbnailFile(logoBytes);
                } else {
                    thumbnailFile = saveThumbnailFile(shareInfo.thumbData);
                }
                if (thumbnailFile != null) {
                    params.putString("imageUrl", thumbnailFile.getAbsolutePath());
                }
            }
        }
        if(useCflag){
            params.putInt("cflag", 1);
        }
    }

    @Override
    protected void initApi() {
        // On Android 10 and above, the SDK is created with an extra string argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sdkApi = QQApi.createInstance("YOUR_QQ_APP_ID", activity, "com.obnevio.scannable");
        } else {
            sdkApi = QQApi.createInstance("YOUR_QQ_APP_ID", activity);
        }
    }

    @Override
    public boolean isInstalled() {
        return sdkApi != null && sdkApi.isQQInstalled(activity);
    }

    @Override
    public void handleIntent(Intent intent){
        // The SDK reads the result intent and calls back into this listener.
        QQApi.handleResultData(intent,this);
    }

    @Override
    protected void doShare() {
        // Plain text goes through the system share sheet, aimed at QQ when it is available
        if(shareInfo != null && shareInfo.isMsgTypeText()){
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, shareInfo.summary);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                List<ResolveInfo> resInfo = ActivityTracker.queryActivities(intent);
                String className = null;
                // Entries without activityInfo take their package from serviceInfo, but only an
                // activity entry can supply the class name.
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        ActivityInfo activityInfo = info.activityInfo;
                        String packageName = activityInfo == null ? info.serviceInfo.packageName : activityInfo.packageName;

                        if ("com.tencent.mobileqq".equals(packageName)) {
                            if (info.activityInfo != null) {
                                className = info.activityInfo.name;
                                break;
                            }
                        }
                    }
                }

                // If no QQ activity matched, the intent has no component and the system resolves
                // it.
                if (className != null) {
                    intent.setComponent(new ComponentName("com.tencent.mobileqq", className));
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        // Without an SDK instance nothing is sent; share normally stops before this, because
        // isInstalled is false then.
        if (sdkApi != null) {
            sdkApi.shareToQQ(activity, params, this);
        }
    }

    @Override
    public void onCancel() {
        showCancelToast();
    }

    @Override
    protected void reset() {
    }
}
