/*
 * Builds a shareable profile card from the user's stored profile, note counts and the share info
 * passed in the intent, and draws a QR code of the share URL on the device. A second, mini-app QR
 * code is fetched over HTTP right after layout. Each button captures the card plus one of two QR
 * sub-cards into a single bitmap, then saves it to the gallery or hands it to ShareHelper through
 * doShare. WeChat and Moments shares need the fetched code; if it has not arrived, pendingShare
 * and pendingShareTo let the network callback finish the share. The loading, ready and pending
 * flags, and shareBitmap, carry this state between onClick and the callback.
 */
package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.PreferenceStore;
import com.evernote.share.model.ShareInfo;
import share.ShareDestination;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.phone.AccountIntentFactory;
import com.evernote.util.ToastUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import app.user.ProfileManager;
import com.obnevio.scannable.R;

import share.manager.ShareHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUserHomePageActivity extends com.evernote.ui.EvernoteActivity implements View.OnClickListener {

    private ImageView bgImageView;

    private AvatarImageView avatarView;
    private TextView nickNameView;
    private TextView regTimeView;
    private TextView descView;
    private TextView publicNotesCountView;
    private TextView savedNotesCountView;
    private ImageView qrCodeView;
    private ImageView wxMiniAppQrCodeView;
    private View cardView;
    private View subQrCardView;
    private View subWxQrCardView;

    /**
     * The last merged card image; doShare reads it from the activity rather than taking it as a
     * parameter, so every caller assigns it just before calling doShare.
     */
    private Bitmap shareBitmap;
    /**
     * Supplies targetUrl for the local QR code and wxMiniAppPath for the request; it also holds
     * the decoded mini-app QR bytes once they arrive.
     */
    private ShareInfo shareInfo;

    /**
     * Blocks a second request while one is in flight. It is cleared on network failure, on an
     * unparseable or empty response, and after the decoded code is posted to the UI thread.
     */
    private boolean loadingWxQrCode;
    /**
     * Set only on the UI thread, after the fetched code is shown; onClick uses it to choose
     * between sharing at once and deferring.
     */
    private boolean wxQrCodeReady;

    // A WeChat share was requested before the mini-app QR code finished loading
    private boolean pendingShare;
    /**
     * Overwritten in onClick just before pendingShare is set, so its value only matters while
     * pendingShare is true.
     */
    private ShareDestination pendingShareTo = ShareDestination.WECHAT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_user_home_page_layout);
        bindView();

        // start() puts this extra; the QR code and the mini-app request below both dereference
        // shareInfo.
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("extra_share_info");
        // The corner radius is 12dp converted to pixels, so the rounding looks the same on every
        // screen density.
        Glide.with(bgImageView).load(ProfileManager.getInstance().getBackgroundUrl())
                .apply(new RequestOptions().transform(new RoundedCorners(AccountIntentFactory.dipToPixels(this, 12.0f)))).into(bgImageView);
        avatarView.loadUrl(ProfileManager.getInstance().getAvatarUrl());
        String nick = ProfileManager.getInstance().getNickname();
        // An empty nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(nick)) {
            nickNameView.setText(nick);
        }
        long regTime = ProfileManager.getInstance().getRegisterTime();
        // The register time is read as epoch milliseconds and shown as year and month in the
        // default time zone, followed by a fixed suffix.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月");
        Date date = new Date(regTime);
        String regTimeText = format.format(date) + "开始使用示例应用";
        regTimeView.setText(regTimeText);

        descView.setText(ProfileManager.getInstance().getIntroduction());
        // Both counts fall back to 0 when the preference has never been written.
        long publicNotesCount = PreferenceStore.getDefaultPreferences().getLong("pref_key_published_note_counts", 0L);
        publicNotesCountView.setText(String.valueOf(publicNotesCount));

        long savedNotesCount = PreferenceStore.getDefaultPreferences().getLong("pref_key_saved_note_counts", 0L);
        savedNotesCountView.setText(String.valueOf(savedNotesCount));

        ImageView qrCodeImg = qrCodeView;
        // Generate QR code
        String content = shareInfo.targetUrl;
        int width = com.evernote.ui.helper.NetworkUtils.dpToPx(47.0f);
        int height = com.evernote.ui.helper.NetworkUtils.dpToPx(47.0f);
        int codeColor = getResources().getColor(R.color.black);
        int bgColor = getResources().getColor(R.color.white);
        // A hint is added only for a non-empty string. Charset and error correction are null, so
        // only MARGIN "0" goes in, which drops ZXing's default quiet zone so the code fills the
        // whole 47dp square.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        String characterSet = null;
        if (!TextUtils.isEmpty(characterSet)) {
            hints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        String errorCorrectionLevel = null;
        if (!TextUtils.isEmpty(errorCorrectionLevel)) {
            hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        }
        String margin = "0";
        if (!TextUtils.isEmpty(margin)) {
            hints.put(EncodeHintType.MARGIN, margin);
        }
        Bitmap qrCodeBitmap = null;
        try {
            // With empty content, or if encode throws WriterException, qrCodeBitmap stays null and
            // the image view below is given null.
            if (!TextUtils.isEmpty(content)) {
                if (width >= 0 && height >= 0) {
                    BitMatrix result = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                    // Pixels are row-major: with width 100, module (x=5, y=2) lands at index
                    // 2*100+5 = 205.
                    int[] pixels = new int[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            if (result.get(x, y)) {
                                pixels[y * width + x] = codeColor;
                            } else {
                                pixels[y * width + x] = bgColor;
                            }
                        }
                    }
                    // The fourth argument of setPixels is the row stride, equal to width because
                    // the array has no padding.
                    qrCodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    qrCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        qrCodeImg.setImageBitmap(qrCodeBitmap);

        // The request starts as soon as the card is laid out, so the code is often ready before
        // the first WeChat or Moments tap.
        loadWxMiniAppQrCode();

        int[] buttonIds = {R.id.dialog_save_image, R.id.dialog_share_wechat, R.id.dialog_share_moment,
                R.id.dialog_share_weibo, R.id.dialog_share_qzone, R.id.dialog_share_qq};
        for (int buttonId : buttonIds) {
            findViewById(buttonId).setOnClickListener(this);
        }
        // On tall screens the top guideline moves to 10% of the height.
        if (ScreenUtil.isTallScreen()) {
            Guideline topLine = findViewById(R.id.top_line);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) topLine.getLayoutParams();
            lp.guidePercent = 0.1f;
            topLine.setLayoutParams(lp);
        }
    }

    /**
     * Must run right after setContentView, because onCreate reads every field assigned here. The
     * close button is wired here, apart from the share buttons.
     */
    private void bindView() {
        cardView = findViewById(R.id.card_view);
        subQrCardView = findViewById(R.id.sub_qr_card_view);
        subWxQrCardView = findViewById(R.id.sub_wx_qr_card_view);
        bgImageView = findViewById(R.id.bg);
        avatarView = findViewById(R.id.avatar);
        nickNameView = findViewById(R.id.nick_name);
        regTimeView = findViewById(R.id.reg_time);
        descView = findViewById(R.id.desc);
        publicNotesCountView = findViewById(R.id.public_notes_count);
        savedNotesCountView = findViewById(R.id.notes_saved_count);
        qrCodeView = findViewById(R.id.qrcode_img);
        wxMiniAppQrCodeView = findViewById(R.id.wx_mini_app_qrcode_img);
        findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * Returns at once if a request is in flight. Otherwise it posts
     * {"params":{"scene":...,"page":...}} with the account's auth token, and the callback
     * completes on an OkHttp background thread.
     */
    private void loadWxMiniAppQrCode() {
        if (loadingWxQrCode) {
            return;
        }
        loadingWxQrCode = true;
        String authToken = "";
        try {
            // If the token can't be read, the error is logged and the request still goes out with
            // an empty auth header.
            authToken = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        JSONObject paramsJson = new JSONObject();
        try {
            // The path is split at the literal '?': "/pages/home?id=42" gives page "pages/home"
            // (substring(1) drops the leading character) and scene "id=42".
            String[] data = shareInfo.wxMiniAppPath.split("\\?");
            paramsJson.put("scene", data[1]);
            paramsJson.put("page", data[0].substring(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("params", paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        OkHttpClient client = new OkHttpClient();
        Request request = (new Request.Builder())
                .addHeader("auth", authToken)
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/wx-mini-app/qr-code")
                .method("POST", body)
                .build();
        // enqueue runs the callback off the main thread, which is why all view work below goes
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject resultJson = null;
                try {
                    // A body that is not JSON leaves resultJson null, and the method returns after
                    // clearing the loading flag.
                    resultJson = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (resultJson == null) {
                    loadingWxQrCode = false;
                    return;
                }
                // optString returns "" when the key is missing, so a missing key and an empty
                // value take the same early return.
                String qrCodeBase64 = resultJson.optString("qrcode");
                if (TextUtils.isEmpty(qrCodeBase64)) {
                    loadingWxQrCode = false;
                    return;
                }

                // The bytes are stored on shareInfo so the UI runnable can read them back for
                // decoding.
                shareInfo.setWxQrCode(android.util.Base64.decode(qrCodeBase64, android.util.Base64.DEFAULT));
                // The image, wxQrCodeReady and the deferred share all change on the UI thread, the
                // same thread as onClick, so a tap never sees the flag set before the image is in
                // place.
                runOnUiThread(() -> {
                    wxMiniAppQrCodeView.setImageBitmap(BitmapFactory.decodeByteArray(shareInfo.getWxQrCode(), 0,
                            shareInfo.getWxQrCode().length));
                    wxQrCodeReady = true;

                    // A deferred share goes to the destination of the WeChat button that set
                    // pendingShare.
                    if (pendingShare) {
                        ShareInfo msg = new ShareInfo();
                        msg.setMsgTypeToImg();
                        // Same merge as the immediate path in onClick: the card plus the mini-app
                        // QR sub-card.
                        shareBitmap = com.evernote.ui.helper.NetworkUtils.mergeBitmaps(captureView(cardView), captureView(subWxQrCardView));
                        doShare(ShareUserHomePageActivity.this, msg, pendingShareTo);
                    }
                });
                loadingWxQrCode = false;
            }

            @Override
            public void onFailure(Call call, IOException e) {
                loadingWxQrCode = false;
                // wxQrCodeReady stays false, so the next WeChat or Moments tap starts a new
                // request.
                ToastUtils.show(R.string.net_error, android.widget.Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Puts the share info under the extra key that onCreate reads back.
     */
    public static void start(Context context, ShareInfo shareInfo) {
        Intent intent = new Intent(context, ShareUserHomePageActivity.class);
        intent.putExtra("extra_share_info", shareInfo);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // shareTo stays null for save, close and unknown ids, so the shared tail below returns
        // early for them.
        ShareDestination shareTo = null;
        boolean needWxQrCode = false;
        switch (v.getId()) {
            case R.id.dialog_save_image:
                // Without storage permission it only asks for it and returns; the user must tap
                // again once the permission is granted.
                if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
                    PermissionManager.get().requestPermission(Permission.STORAGE);
                    return;
                }
                // The saved image uses the plain QR sub-card, not the mini-app one.
                shareBitmap = NetworkUtils.mergeBitmaps(captureView(cardView), captureView(subQrCardView));
                MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, "示例个人主页卡片",
                        "示例个人主页卡片");
                ToastUtils.show(R.string.save_success, android.widget.Toast.LENGTH_SHORT);
                return;
            case R.id.dialog_share_wechat:
                // A fresh request starts only if the code is not ready; loadWxMiniAppQrCode
                // ignores the call if one is already loading.
                if (!wxQrCodeReady) {
                    loadWxMiniAppQrCode();
                }
                shareTo = ShareDestination.WECHAT;
                needWxQrCode = true;
                Tracker.trackEventWithFields("discover", "homepage_detail", "click_share_wechat", null);
                break;
            case R.id.dialog_share_moment:
                if (!wxQrCodeReady) {
                    loadWxMiniAppQrCode();
                }
                shareTo = ShareDestination.MOMENTS;
                needWxQrCode = true;
                Tracker.trackEventWithFields("discover", "homepage_detail", "click_share_moment", null);
                break;
            case R.id.dialog_share_weibo:
                shareTo = ShareDestination.WEIBO;
                Tracker.trackEventWithFields("discover", "homepage_detail", "click_share_weibo", null);
                break;
            case R.id.dialog_share_qzone:
                shareTo = ShareDestination.QZONE;
                Tracker.trackEventWithFields("discover", "homepage_detail", "click_share_qzone", null);
                break;
            case R.id.dialog_share_qq:
                shareTo = ShareDestination.QQ;
                Tracker.trackEventWithFields("discover", "homepage_detail", "click_share_qq", null);
                break;
            case R.id.close:
                finish();
                break;
            default:
                break;
        }

        if (shareTo == null) return;
        ShareInfo msg = new ShareInfo();
        msg.setMsgTypeToImg();
        // WeChat and Moments merge the card with the mini-app QR sub-card; Weibo, QZone and QQ use
        // the plain QR sub-card.
        if (needWxQrCode) {
            if (wxQrCodeReady) {
                shareBitmap = NetworkUtils.mergeBitmaps(captureView(cardView), captureView(subWxQrCardView));
                doShare(this, msg, shareTo);
            } else {
                // The share is deferred: the success callback reads these two fields and shares to
                // the stored destination.
                pendingShare = true;
                pendingShareTo = shareTo;
                ToastUtils.show(R.string.please_wait, android.widget.Toast.LENGTH_SHORT);
            }
        } else {
            shareBitmap = NetworkUtils.mergeBitmaps(captureView(cardView), captureView(subQrCardView));
            doShare(this, msg, shareTo);
        }
    }

    /**
     * Takes the image from activity.shareBitmap, so callers set it first. The thumbnail comes from
     * bitmapToBytes with a limit argument of 300*1024 = 307200.
     */
    static void doShare(ShareUserHomePageActivity activity, ShareInfo shareInfo, ShareDestination shareTo) {
        shareInfo.setBmp(activity.shareBitmap);
        shareInfo.thumbData = com.evernote.ui.helper.NetworkUtils.bitmapToBytes(activity.shareBitmap, 300 * 1024);
        ShareHelper.getInstance().share(activity, shareTo, shareInfo);
    }

    /**
     * The cache is rebuilt so the capture shows the view's current contents. The cache bitmap
     * belongs to the view, and the next destroyDrawingCache on that view frees it.
     */
    public static Bitmap captureView(View v) {
        v.destroyDrawingCache();
        v.buildDrawingCache();

        Bitmap bitmap = v.getDrawingCache();
        // When no drawing cache is produced, the view is drawn into a new bitmap of its measured
        // size; RGB_565 has no alpha, so transparent areas come out opaque.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            v.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the window is made edge to edge, with transparent status and navigation
        // bars and light navigation-bar icons.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        getWindow().setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }
}
