/*
 * Carries the content of one share as public fields (title, summary, target URL, image and file
 * references, sender, thumbnail bytes, mini-program settings) that Gson can read and write, plus
 * bookkeeping held in a private Extra object and reached only through accessors. Origin and
 * message type are each a single int inside Extra, so each setFrom... or setMsgTypeTo... call
 * replaces the previous choice rather than adding to it. A new object reports an unknown origin, a
 * common message type and the mini-program display flag off.
 */
package com.evernote.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShareInfo implements Serializable {

  @SerializedName("title")
  public String title;
  /**
   * Gson writes this field as "summary" and, when reading, accepts either "summary" or
   * "description" into it.
   */
  @SerializedName(alternate = "description", value = "summary")
  public String summary; //description
  /**
   * Read from either "targetUrl" or "url"; written as "targetUrl".
   */
  @SerializedName(alternate = "url", value = "targetUrl")
  public String targetUrl;

  public String image;
  public String icon;
  public String filePath;
  @SerializedName("senderName")
  public String senderName;
  @SerializedName("thumbData")
  public byte[] thumbData;
  public String weiboDescription;

  public Uri uri;
  public Uri externalUri;

  public String wxMiniAppId;
  public String wxMiniAppPath;
  public String wxMiniAppIcon;
  public String wxMiniAppImage;
  public int wxMiniAppType;

  /**
   * Final and created with the object, so the accessors below never see it as null; it is
   * serialized along with this object, apart from its transient bitmap.
   */
  private final Extra mExtra = new Extra();

  public ShareInfo() {
  }

  public ShareInfo(String title, String summary, String url) {
    this.title = title;
    this.summary = summary;
    this.targetUrl = url;
  }

  public ShareInfo(String title, String summary, String url, String senderName) {
    this.title = title;
    this.summary = summary;
    this.targetUrl = url;
    this.senderName = senderName;
  }

  public long getPublishTime() {
    return mExtra.publishTime;
  }

  public void setPublishTime(long publishTime) {
    mExtra.publishTime = publishTime;
  }

  public boolean isClipper() {
    return mExtra.isClipper;
  }

  public void setIsClipper(boolean isClipper) {
    mExtra.isClipper = isClipper;
  }

  /**
   * The bitmap is kept only in memory: Extra marks it transient, so after Java deserialization
   * getBmp returns null.
   */
  public void setBmp(Bitmap bmp) {
    mExtra.bitmap = bmp;
  }

  public Bitmap getBmp() {
    return mExtra.bitmap;
  }

  public void setSharedId(long sharedId) {
    mExtra.sharedId = sharedId;
  }

  /**
   * No setter stores FROM_PARAM_UNKNOWN, so this is true only until one of the setFrom... methods
   * is first called on this object.
   */
  public boolean isFromTypeUnkown() {
    return mExtra.fromParam == Extra.FROM_PARAM_UNKNOWN;
  }

  public boolean isFromUserHomePage() {
    return mExtra.fromParam == Extra.FROM_PARAM_USER_HOME_PAGE;
  }

  public void setFromUserHomePage() {
    mExtra.fromParam = Extra.FROM_PARAM_USER_HOME_PAGE;
  }

  public boolean isFromShareImg() {
    return mExtra.fromParam == Extra.FROM_PARAM_SHARE_IMG;
  }

  public void setFromShareImg() {
    mExtra.fromParam = Extra.FROM_PARAM_SHARE_IMG;
  }

  public boolean isFromPublicNoteDetail() {
    return mExtra.fromParam == Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
  }

  public boolean isFromEverHubNoteDetail() {
    return mExtra.fromParam == Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
  }

  public void setFromPublicNoteDetail() {
    mExtra.fromParam = Extra.FROM_PARAM_PUBLIC_NOTE_DETAIL;
  }
  public boolean isFromTopicList() {
    return mExtra.fromParam == Extra.FROM_PARAM_TOPIC_LIST;
  }

  public void setFromTopicList() {
    mExtra.fromParam = Extra.FROM_PARAM_TOPIC_LIST;
  }

  public void setFromEverHubNoteDetail() {
    mExtra.fromParam = Extra.FROM_PARAM_EVERHUB_NOTE_DETAIL;
  }


  /**
   * Message-type checks compare against the single msgType slot, so exactly one of the
   * isMsgType... methods is true at any time, starting with isMsgTypeCommon.
   */
  public boolean isMsgTypeCommon() {
    return mExtra.msgType == Extra.MSG_TYPE_COMMON;
  }

  public boolean isMsgTypePdf() {
    return mExtra.msgType == Extra.MSG_TYPE_PDF;
  }

  public void setMsgTypeToPdf() {
    mExtra.msgType = Extra.MSG_TYPE_PDF;
  }

  public boolean isMsgTypeFile() {
    return mExtra.msgType == Extra.MSG_TYPE_FILE;
  }

  public void setMsgTypeToFile() {
    mExtra.msgType = Extra.MSG_TYPE_FILE;
  }

  public void setMsgTypeToCommon() {
    mExtra.msgType = Extra.MSG_TYPE_COMMON;
  }

  public boolean isMsgTypeText() {
    return mExtra.msgType == Extra.MSG_TYPE_TEXT;
  }

  public void setMsgTypeToText() {
    mExtra.msgType = Extra.MSG_TYPE_TEXT;
  }

  public boolean isMsgTypeImg() {
    return mExtra.msgType == Extra.MSG_TYPE_IMG;
  }

  public void setMsgTypeToImg() {
    mExtra.msgType = Extra.MSG_TYPE_IMG;
  }

  public void setWxQrCode(byte[] wxQrCode) {
    mExtra.wxQrCode = wxQrCode;
  }

  public byte[] getWxQrCode() {
    return mExtra.wxQrCode;
  }

  public void setFromTagTopicList() {
    mExtra.fromParam = Extra.FROM_PARAM_TAG_TOPIC_LIST;
  }

  public boolean isFromTagTopicList() {
    return mExtra.fromParam == Extra.FROM_PARAM_TAG_TOPIC_LIST;
  }

  /**
   * The flag starts false; these two calls toggle it and nothing else here changes it.
   */
  public void enableDisplayMiniAppOnWxMsg() {
    mExtra.displayMiniAppOnWxMsg = true;
  }

  public void disableDisplayMiniAppOnWxMsg() {
    mExtra.displayMiniAppOnWxMsg = false;
  }

  public boolean isDisplayMiniAppOnWxMsg() {
    return mExtra.displayMiniAppOnWxMsg;
  }

  /**
   * Extra params for the use of share
   */
  @Keep
  private static class Extra implements Serializable {

    /**
     * Origin codes stored in fromParam; the is/setFrom... accessors compare and assign these
     * values.
     */
    public static final int FROM_PARAM_UNKNOWN = 0;
    public static final int FROM_PARAM_USER_HOME_PAGE = 1;
    public static final int FROM_PARAM_SHARE_IMG = 2;
    public static final int FROM_PARAM_PUBLIC_NOTE_DETAIL = 3;
    public static final int FROM_PARAM_EVERHUB_NOTE_DETAIL = 4;
    public static final int FROM_PARAM_CATEGORY_AGGREGATION = 5;
    public static final int FROM_PARAM_TOPIC_LIST = 6;
    public static final int FROM_PARAM_TAG_TOPIC_LIST = 7;

    /**
     * Message-type codes stored in msgType; sharing a value range with the origin codes does not
     * matter because the two are kept in separate fields.
     */
    public static final int MSG_TYPE_COMMON = 0;
    public static final int MSG_TYPE_IMG = 1;
    public static final int MSG_TYPE_PDF = 2;
    public static final int MSG_TYPE_FILE = 3;
    public static final int MSG_TYPE_TEXT = 4;

    public boolean isClipper;
    public transient Bitmap bitmap;

    public byte[] wxQrCode;

    public long publishTime;
    public long sharedId;

    public int msgType = MSG_TYPE_COMMON;
    public int fromParam = FROM_PARAM_UNKNOWN;
    public boolean displayMiniAppOnWxMsg;

  }
}
