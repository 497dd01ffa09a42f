package com.evernote.sharing.wechatminiprogram;

import androidx.annotation.Keep;

/**
 * Server answer to the request that prepares a note for sharing to the mini program, read with
 * Gson.
 */
@Keep
public class WeChatMiniProgramPreShareBean {

    public Content content;

    @Keep
    public static class Content {
        /** 1 when the note may be shared; other values come with a message. */
        public int status;
        public String message;
        public String enMessage;
        public String title;
        public String description;
        public String sharePic;
        public String sharePath;
        public String miniAppId;
        public int miniProgramType;
        public String webPageUrl;
    }
}
