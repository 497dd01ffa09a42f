/*
 * Holds the state and helpers that share channels have in common: the activity a subclass assigns,
 * a session auth-token lookup, a signing helper, and two objects built lazily. The WeChat API
 * handle and the mini-program helper are each made on first use and reused after that.
 */
package app.share;

import android.app.Activity;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramShare;
import com.evernote.util.ServiceLocator;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.share.dialog.ShareNoteDialog;

import logging2.TagLogger;

import share.manager.ShareHelper;

abstract class BaseShareChannel {

    /**
     * Tagged with the share dialog's simple class name, so channel logs are grouped under that
     * tag.
     */
    static final TagLogger LOG = TagLogger.forTag(ShareNoteDialog.class.getSimpleName());

    /**
     * Set by the subclass constructor. It must be non-null before getAuthToken or the mini-program
     * helper is used.
     */
    Activity activity;
    private WeChatMiniProgramShare miniProgramHelper;
    private IWXAPI wxApi;

    String getAuthToken() {
        String authToken = "";
        try {
            authToken = EvernoteService.getSession2(activity, ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo()).getAuthenticationToken();
        } catch (Exception e) {
            // the token stays empty when no session is available
        }
        return authToken;
    }

    /**
     * get weChat miniPro share helper
     */
    WeChatMiniProgramShare getMiniProgramHelper() {
        // Built once through the subclass hook. Later calls reuse it, so values it captured when
        // it was created are not refreshed.
        if (miniProgramHelper == null) {
            miniProgramHelper = createMiniProgramHelper();
        }
        return miniProgramHelper;
    }

    IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    abstract WeChatMiniProgramShare createMiniProgramHelper();

    /**
     * Makes a request token by passing the text through the shared helper's md5Hex.
     */
    String sign(String text) {
        return ShareHelper.getInstance().md5Hex(text);
    }

}
