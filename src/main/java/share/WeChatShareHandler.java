/*
 * Builds and sends a WeChat SendMessageToWX request for one scene. prepareData chooses the media
 * object from ShareInfo's message type (mini program or web page, image, PDF, file or text) and
 * stores the request together with its scene. doShare sends that request through the API that
 * initApi obtains and registers. Results are not handled here, since handleIntent keeps the base
 * no-op.
 */
package share;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.evernote.share.model.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.scannable.wxapi.WechatApiHolder;

import java.io.File;

public class WeChatShareHandler extends ShareHandler {

    /**
     * The constructor replaces this default, and it is the only constructor.
     */
    private int scene = SendMessageToWX.Req.WXSceneSession;
    private SendMessageToWX.Req request;
    private IWXAPI wxApi;

    /**
     * The scene is copied into the request and also decides whether common messages may become
     * mini programs.
     */
    public WeChatShareHandler(int scene) {
        this.scene = scene;
    }

    @Override
    protected void prepareData(ShareInfo shareInfo) {
        request = new SendMessageToWX.Req();
        WXMediaMessage msg = null;
        if(shareInfo.isMsgTypeCommon()) {
            // The timeline scene never gets a mini program; there, and whenever the flag is off, a
            // web page object is sent instead.
            if(scene != SendMessageToWX.Req.WXSceneTimeline && shareInfo.isDisplayMiniAppOnWxMsg()) {
                WXMiniProgramObject mini = new WXMiniProgramObject();
                mini.webpageUrl = shareInfo.targetUrl;//低版本网页链接
                mini.miniprogramType = shareInfo.wxMiniAppType;
                mini.userName = shareInfo.wxMiniAppId;
                mini.path = shareInfo.wxMiniAppPath;
                msg = new WXMediaMessage(mini);
                request.transaction = "scannable_wechat_mini_program_share_transaction";
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareInfo.targetUrl;
                msg = new WXMediaMessage(webpage);
                request.transaction = "scannable_wechat_share_transaction";
            }
            msg.title = shareInfo.title;
            msg.description = shareInfo .summary;
            // A missing thumbnail falls back to the scaled app logo.
            if (shareInfo.thumbData == null) {
                msg.thumbData = loadThumbnailBytes();
            } else{
                msg.thumbData = shareInfo.thumbData;
            }
        } else if(shareInfo.isMsgTypeImg()) {
            msg = new WXMediaMessage();
            WXImageObject img = new WXImageObject();
            // Raw bytes and a path may both be set. The path comes from externalUri when present,
            // using its string form on Android 7 and above and filePath below that; otherwise it
            // comes from image.
            if (shareInfo.thumbData != null) {
                img.imageData = shareInfo.thumbData;
            }
            if (shareInfo.externalUri != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    img.imagePath = shareInfo.externalUri.toString();
                } else {
                    img.imagePath = shareInfo.filePath;
                }
            } else if (!TextUtils.isEmpty(shareInfo.image)) {
                img.imagePath = shareInfo.image;
            }
            msg.mediaObject = img;
            request.transaction = "scannable_wechat_share_transaction";
        } else if (shareInfo.isMsgTypePdf()) {
            msg = new WXMediaMessage();
            WXFileObject fileObject = new WXFileObject();
            // The file name becomes the title only when both externalUri and filePath are set;
            // without externalUri, the file object has no path.
            if (shareInfo.externalUri != null) {
                fileObject.filePath = shareInfo.externalUri.toString();
                if (!TextUtils.isEmpty(shareInfo.filePath)) {
                    msg.title = new File(shareInfo.filePath).getName();
                }
            }
            msg.mediaObject = fileObject;
            request.transaction = "scannable_wechat_share_transaction";
        } else if (shareInfo.isMsgTypeFile()) {
            msg = new WXMediaMessage();
            WXFileObject fileObject = new WXFileObject();
            if(shareInfo.uri != null) {
                fileObject.filePath = shareInfo.uri.toString();
                // The title is the last segment of the URI's path, so a path ending in report.pdf
                // gives report.pdf.
                msg.title = new File(shareInfo.uri.getPath()).getName();
            }
            msg.mediaObject = fileObject;
            request.transaction = "scannable_wechat_share_transaction";
        } else if(shareInfo.isMsgTypeText()) {
            msg = new WXMediaMessage();
            WXTextObject textObject = new WXTextObject();
            String content = shareInfo.summary;
            textObject.text = content;
            msg.mediaObject = textObject;

            // The description is cut to its first 1024 characters
            String description = content;
            // A 3000-character text gets its first 1024 characters as the description, while the
            // full text stays in textObject; shorter or empty text is used as is.
            if (!TextUtils.isEmpty(content) && content.length() >= 1024) {
                description = content.substring(0, 1024);
            }
            msg.description = description;
            request.transaction = "scannable_wechat_share_transaction";
        }
        // If no message type matched, msg is still null here and the request carries no message.
        request.message = msg;
        request.scene = scene;
    }

    @Override
    protected void initApi() {
        wxApi = WechatApiHolder.getApi();
        // Registration runs on every share, before isInstalled checks the API.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public boolean isInstalled() {
        // All three must hold, so a missing activity also counts as not installed.
        return wxApi != null && activity != null && WechatApiHolder.isWechatInstalled(wxApi, activity);
    }

    @Override
    protected void doShare() {
        if (wxApi != null) {
            wxApi.sendReq(request);
        }
    }

    @Override
    protected void reset() {

    }
}
