/*
 * Shows one discovery note in a WebView and adds native controls around it for liking, saving,
 * sharing, editing and opening the author's page. The static factory methods build the launching
 * Intent. onCreate reads its extra_data_type (1 URL, 2 note guid, 3 clipper URL plus guid) to get
 * noteGuid and the page link, loads the page and registers on RxBus. The note arrives from the
 * page through the DiscoveryHandlers bridge or, for clipper pages, from a direct HTTP request, and
 * bindNoteInfo copies it into the like, save and author views. onResume and onPause mark timing
 * segments whose totals onDestroy reports as stay and read durations.
 */
package com.obnevio.discoveryinxiang;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.BlogNote;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.EverhubNoteDetailEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.rxbus.RxBusSubscribe;

import analytics3.AnalyticsField;
import callback.ResponseCallback;
import com.obnevio.rxbus.RxBus;
import http.HttpClient;
import logging2.TagLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EverHubNoteDetailWebActivity extends LockableActivity implements View.OnClickListener, ShareDialogFragment.PublishStateListener {
    /**
     * Source code read from the from_param extra; onClick maps it onto the share info and uses the
     * value 2 to decide whether the save option appears.
     */
    public int fromParam;
    /**
     * Total milliseconds spent resumed, summed over every start/stop segment and reported in
     * onDestroy.
     */
    private long stayDuration;
    /**
     * Milliseconds counted only while a note was known, measured from noteStartTime rather than
     * segmentStartTime.
     */
    private long readDuration;
    /**
     * Start of the current resumed segment, set in startTiming.
     */
    private long segmentStartTime;
    /**
     * Start of the current reading segment; set in startTiming when a note exists, and again when
     * the page delivers the note info.
     */
    private long noteStartTime;
    private WebView webView;
    private TextView titleView;
    private LinearLayout authorLayout;
    private AvatarImageView avatarView;
    private TextView nicknameView;
    private ImageView refreshButton;
    private ImageView editButton;
    /**
     * Identifier of the shown note, sent as the noteGuid parameter in the like, unlike, save and
     * clipper info requests and attached to analytics events.
     */
    private String noteGuid;
    private LottieAnimationView likeAnimation;
    private TextView likeCountView;
    private TextView saveCountView;
    private LottieAnimationView saveAnimation;
    /**
     * Note data from the page bridge or the clipper request; null until one of them arrives, and
     * the like, save and share clicks return early while it is null.
     */
    private NoteFeedsItem note;
    /**
     * Like state as of the last tap, flipped on every like tap; bindNoteInfo sets it when the
     * server data says the viewer already liked.
     */
    private boolean liked;
    /**
     * Set from server data or after a successful save response; while true, a save tap only shows
     * the failure toast.
     */
    private boolean saved;
    /**
     * Lets stopTiming skip a stop that has no matching start.
     */
    private boolean timing;

    /**
     * True only for intents from createClipperIntent; it hides the edit button, shows the refresh
     * button and changes the analytics and share options.
     */
    private boolean isClipper;

    /**
     * JavascriptInterface methods are called on a WebView background thread, so binding is posted
     * to the main thread, and it is skipped if note is null when the runnable runs.
     */
    private void postUpdateUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (note == null) {
                    return;
                }
                bindNoteInfo();
            }
        });
    }

    /**
     * Builds a type 3 intent: the URL is loaded unchanged and the guid travels separately, and
     * is_clipper makes onCreate fetch the note info itself.
     */
    public static Intent createClipperIntent(Context context, String noteGuid, String url, int param) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 3);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_guid", noteGuid);
        intent.putExtra("from_param", param);
        intent.putExtra("is_clipper", true);
        return intent;
    }

    /**
     * Builds a type 2 intent; onCreate composes the page link from the web host and this guid.
     */
    public static Intent createNoteIntent(Context context, String noteGuid, int param) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 2);
        intent.putExtra("extra_guid", noteGuid);
        intent.putExtra("from_param", param);
        return intent;
    }

    /**
     * Builds a type 1 intent; onCreate takes the last path segment of the URL as the note guid,
     * and from_param stays at its default 0.
     */
    public static Intent createUrlIntent(Context context, String url) {
        Intent intent = new Intent(context, EverHubNoteDetailWebActivity.class);
        intent.putExtra("extra_data_type", 1);
        intent.putExtra("extra_url", url);
        return intent;
    }

    /**
     * Formats a counter for display. Zero or a negative count gives an empty string, up to 9999
     * gives plain digits, up to 100000 gives whole ten-thousands with a plus when there is a
     * remainder, and anything larger is capped. For example 12345 gives 1万+, 20000 gives 2万,
     * 100000 gives 10万 and 250000 gives 10万+.
     */
    public static String formatCount(int count) {
        if (count > 0) {
            String result;
            String suffix;
            if (count <= 9999) {
                return String.valueOf(count);
            } else if (count <= 100000) {
                // Integer division drops the remainder, so 19999 shows as 1万+ and is not rounded
                // up to 2.
                result = String.valueOf(count / 10000);
                suffix = "万";
                if (count % 10000 != 0) {
                    suffix += "+";
                }
                result += suffix;
                return result;
            } else {
                result = "10万";
                suffix = "+";
                return result + suffix;
            }
        } else {
            return "";
        }
    }


    /**
     * Copies note into the like, save and author views; it must run on the main thread with note
     * non-null. The liked and saved flags and the animation progress are only ever set to true
     * here, never reset.
     */
    private void bindNoteInfo() {
        if (note.hasLikedByViewer) {
            liked = true;
            // Progress 1 jumps to the final animation frame, so the already-liked state shows
            // without playing the animation.
            likeAnimation.setProgress(1f);
        }
        if (note.hasSavedByViewer) {
            saved = true;
            saveAnimation.setProgress(1f);
        }
        likeCountView.setText(formatCount(note.likedCounter));
        saveCountView.setText(formatCount(note.savedCounter));

        avatarView.loadUrl(note.userAvatarUrl);
        if (!TextUtils.isEmpty(note.userNickname)) {
            nicknameView.setText(note.userNickname);
        }
        // Edit is offered only when the signed-in user owns the note and it isn't a clipper page;
        // the click then goes through the shared share and edit case in onClick.
        if (getAccount().getAccountInfo().getUserId() == note.userId && !isClipper) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        } else {
            editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a timing segment on each resume. The read segment starts here only if a note is
     * already known; otherwise setBlogNoteInfo starts it when the note arrives.
     */
    private void startTiming() {
        timing = true;
        segmentStartTime = System.currentTimeMillis();
        if (note != null) {
            noteStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Closes the current segment and adds it to the totals. It is called from both onPause and
     * onDestroy, and the timing flag stops the second call from counting the same interval again.
     * For example, resuming at 1000 ms and pausing at 4000 ms adds 3000 to stayDuration.
     */
    private void stopTiming() {
        if (!timing) {
            return;
        }
        stayDuration += System.currentTimeMillis() - segmentStartTime;
        if (note != null) {
            // If the note arrived partway through the segment, noteStartTime was reset then, so
            // only the reading part of the segment is added.
            readDuration += System.currentTimeMillis() - noteStartTime;
        }
        timing = false;
    }

    /**
     * Bridge registered as discoveryHandlers in onCreate. The page calls these methods from
     * JavaScript off the main thread, so view work is posted with runOnUiThread.
     */
    class DiscoveryHandlers {

        /**
         * Opens the home page for a numeric user id passed as text; a non-numeric id is printed
         * and ignored.
         */
        @JavascriptInterface
        public void openHomePage(String userId) {
            TagLogger.debug("feeds_NoteFeedsDetailWebActivity_openHomePage " + userId);
            try {
                int uid = Integer.parseInt(userId);
                HomePageActivity.startWithUserId(EverHubNoteDetailWebActivity.this, uid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Receives the note info as JSON from the page, keeps the note from the blogNote field of
         * BlogNote and binds it on the main thread. Resetting noteStartTime starts read timing
         * when the note becomes known.
         */
        @JavascriptInterface
        public void setBlogNoteInfo(String json) {
            TagLogger.debug("feeds_NoteFeedsDetailWebActivity_setBlogNoteInfo: " + json.length());
            BlogNote blogNote = new Gson().fromJson(json, BlogNote.class);
            note = blogNote.blogNote;
            postUpdateUi();
            noteStartTime = System.currentTimeMillis();
        }

        /**
         * Expects a JSON object with a tagName field. Malformed JSON or an empty tag does nothing;
         * otherwise the tag click is tracked with the note id and the tag's topic list opens.
         */
        @JavascriptInterface
        public void openTagThemePage(String arg) {
            JSONObject object = null;
            try {
                object = new JSONObject(arg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                return;
            }
            String tagName = object.optString("tagName");
            if (!TextUtils.isEmpty(tagName)) {
                Map<String, String> params = new HashMap<>();
                params.put("tag_name", tagName);
                params.put("noteid", noteGuid);
                Tracker.trackEventWithAttributes("discover", "shitang_tag", "click_article_tag", null, params);
                EverhubTopicListActivity.startTag(EverHubNoteDetailWebActivity.this, tagName);
            }
        }

        /**
         * Cross-fades the title and the author block over 250 ms: true fades the title in and the
         * author out, and false does the reverse. Visibility changes only when the animation ends,
         * so the fading view stays laid out while it fades.
         */
        @JavascriptInterface
        public void notifyAvatarVisible(final boolean visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(250);
                    set.setInterpolator(new DecelerateInterpolator(2));
                    ObjectAnimator titleAnimator
                            = ObjectAnimator.ofFloat(titleView, View.ALPHA, visible ? 0 : 1, visible ? 1 : 0);
                    ObjectAnimator authorAnimator
                            = ObjectAnimator.ofFloat(authorLayout, View.ALPHA, visible ? 1 : 0, visible ? 0 : 1);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
                            authorLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
                        }
                    });
                    set.playTogether(titleAnimator, authorAnimator);
                    set.start();
                }
            });
        }
    }

    /**
     * Bridge registered as commonNativeActionHandler; showReportPage opens the report page for
     * refId, built on the account's service URL, in a cookie web activity.
     */
    class CommonActionHandler {
        @JavascriptInterface
        public void showReportPage(final String refId) {
            Intent intent = WebActivity.createCookieIntent(EverHubNoteDetailWebActivity.this,
                    Uri.parse(getAccount().getAccountInfo().getServiceUrl() + "/page/report/" + refId), true);
            startActivity(intent);
        }
    }

    /**
     * Delivered through RxBus when a newer detail page posts EverhubNoteDetailEvent from its
     * onCreate, so the older page closes.
     */
    @RxBusSubscribe
    @Keep
    public void finishCurPageEvent(EverhubNoteDetailEvent event) {
        finish();
    }


    /**
     * Binds the views, configures the WebView and its three JavaScript bridges, then gets noteGuid
     * and the page link from the intent. An intent with a missing or unknown data type returns
     * before loading, tracking or registering on RxBus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_note_detail_web);
        titleView = findViewById(R.id.title);
        refreshButton = findViewById(R.id.refresh);
        authorLayout = findViewById(R.id.author_layout);
        avatarView = findViewById(R.id.avatar);
        nicknameView = findViewById(R.id.nickname);
        editButton = findViewById(R.id.edit);
        webView = findViewById(R.id.wv);
        // Registers the author block as a click target so onClick can open the author's home page.
        authorLayout = findViewById(R.id.author_layout);
        authorLayout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        likeAnimation = findViewById(R.id.like_animation);
        saveAnimation = findViewById(R.id.save_animation);
        likeCountView = findViewById(R.id.like_count);
        saveCountView = findViewById(R.id.save_count);
        findViewById(R.id.like_rl).setOnClickListener(this);
        saveAnimation.setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        // Starts the save animation at its first frame; bindNoteInfo moves it to the end if the
        // note is already saved.
        saveAnimation.setProgress(0f);
        WebSettings settings = webView.getSettings();
        // A wide viewport with overview mode fits the page to the screen width, and the text zoom
        // is fixed at 100 percent.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setTextZoom(100);
        // JavaScript must be on, or the page can't reach the bridges registered below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets a secure page load some plain HTTP
            // resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.0.4; Galaxy Nexus Build/IMM76B) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.133 Mobile Safari/535.19 YXBJ Android New");

        // These names are the JavaScript object names the page calls, so renaming one cuts off
        // those calls.
        webView.addJavascriptInterface(new DiscoveryHandlers(), "discoveryHandlers");
        webView.addJavascriptInterface(new CommonActionHandler(), "commonNativeActionHandler");
        webView.addJavascriptInterface(new WebActivity.PersonalInfoBridge(), "PersonalInfoBridge");

        int dataType = getIntent().getIntExtra("extra_data_type", 0);
        if (dataType == 0) {
            return;
        }
        String link = null;
        if (dataType == 1) {
            link = getIntent().getStringExtra("extra_url");
            // For example, a URL ending in /everhub/note/abc gives the guid abc.
            String[] arr = link.split("/");
            noteGuid = arr[arr.length - 1];
            // The client and everhubVersion query is added for types 1 and 2 only; clipper URLs
            // are loaded as given.
            link = link + "?client=newAndroid&everhubVersion=" + "5";
        } else if (dataType == 2) {
            noteGuid = getIntent().getStringExtra("extra_guid");
            link = PreviewNoteWebActivity.getWebHost() + "/everhub/note/" + noteGuid + "?client=newAndroid&everhubVersion=" + "5";
        } else if (dataType == 3) {
            link = getIntent().getStringExtra("extra_url");
            noteGuid = getIntent().getStringExtra("extra_guid");
        } else {
            return;
        }
        final Map<AnalyticsField, String> params = new HashMap<>();
        params.put(AnalyticsField.NOTE_ID, noteGuid);
        Tracker.trackEventWithAttributes("discover", "note_details", "show_note_details", params, null);
        webView.loadUrl(link);
        // from_param defaults to 0, which matches none of the share source branches in onClick.
        fromParam = getIntent().getIntExtra("from_param", 0);
        isClipper = getIntent().getBooleanExtra("is_clipper", false);
        if (isClipper) {
            // his_shitang is a format string filled in with the link.
            titleView.setText(getString(R.string.his_shitang, link));
            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.reload();
                }
            });
            String token;
            // If any step in this chain throws, the error is logged and the request goes out with
            // an empty auth header.
            try {
                token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
            } catch (Exception e) {
                token = "";
                LOGGER.error("Got Exception in doPost while building request", e);
            }
            // For clipper pages the note info is requested by guid from the account's service URL
            // and bound from the response's blogNote object.
            HttpClient.getInstance().get().addHeader("auth", token).addParam("noteGuid", noteGuid).url(getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note").execute(new ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    LOGGER.info(response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // String.valueOf turns the blogNote JSONObject back into JSON text for
                        // Gson.
                        note = new Gson().fromJson(String.valueOf(jsonObject.optJSONObject("blogNote")), NoteFeedsItem.class);
                        bindNoteInfo();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String response) {
                    LOGGER.info(response);
                }
            });
            // Clipper pages log a second show event that carries the note id plus article type and
            // source extras.
            Map<AnalyticsField, String> fields = new HashMap<>();
            fields.put(AnalyticsField.NOTE_ID, noteGuid);
            Map<String, String> extras = new HashMap<>();
            extras.put("articletype", "clipper");
            extras.put("articlefrom", "weixin");
            Tracker.trackEventWithAttributes("discover", "note_details", "show_note_details", fields, extras);
        } else {
            refreshButton.setVisibility(View.INVISIBLE);
            Tracker.trackEvent("discover", "note_details", "show_note_details");
        }
        // Closes any detail page already open before this one starts listening.
        RxBus.getDefault().post(new EverhubNoteDetailEvent());
        RxBus.getDefault().register(this);
    }


    /**
     * Handles, by view id, the clickable controls registered in onCreate and bindNoteInfo. The
     * auth token is read once at the start for whichever request the click sends; like, save and
     * share clicks do nothing until note is known.
     */
    @Override
    public void onClick(View v) {
        String token;
        try {
            token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            token = "";
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.like_rl:
                if (note == null) {
                    return;
                }
                // liked holds the state before this tap, so true sends unlike and false sends
                // like; the flag flips right after sending, before either response arrives.
                if (liked) {
                    HttpClient.getInstance()
                            .post()
                            .addHeader("auth", token)
                            .url(getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unlike")
                            .addHeader("with-clipper", "true")
                            .addParam("noteGuid", noteGuid)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onSuccess(int statusCode, String response) {
                                    LOGGER.info("feeds_unlike_note" + response);
                                    likeAnimation.cancelAnimation();
                                    likeAnimation.setProgress(0);
                                    // The counter is changed locally by one and not read again
                                    // from the server, and the new value is posted on RxBus with
                                    // the note guid and the field name liked.
                                    note.likedCounter--;
                                    likeCountView.setText(formatCount(note.likedCounter));
                                    RxBus.getDefault().post(new EverhubNoteCountEvent(note.noteGuid, "liked", note.likedCounter));
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    LOGGER.info("feeds_unlike_note" + response);
                                }
                            });
                } else {
                    ShareDialogFragment.trackShareEvent("discover", "note_details", "click_like",
                            note.noteGuid, String.valueOf(note.publishTime), isClipper);
                    HttpClient.getInstance()
                            .post()
                            .addHeader("auth", token)
                            .url(getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/like")
                            .addParam("noteGuid", noteGuid)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onSuccess(int statusCode, String response) {
                                    LOGGER.info("feeds_like_note" + response);
                                    note.likedCounter++;
                                    likeCountView.setText(formatCount(note.likedCounter));
                                    likeAnimation.playAnimation();
                                    RxBus.getDefault().post(new EverhubNoteCountEvent(note.noteGuid, "liked", note.likedCounter));
                                }

                                @Override
                                public void onFailure(int statusCode, String response) {
                                    LOGGER.info("feeds_like_note" + response);
                                }
                            });
                }
                liked = !liked;
                break;
            case R.id.author_layout:
                if (note == null) {
                    break;
                }
                HomePageActivity.startWithUserId(this, note.userId);
                break;
            case R.id.save_animation:
                if (note == null) {
                    return;
                }
                // Saving one's own note is refused with a tip; this check compares
                // getAccount().getId(), while bindNoteInfo compares getUserId from the account
                // info.
                if (note.userId == getAccount().getId()) {
                    ToastUtils.showLong(R.string.save_self_note_tip);
                } else if (!note.hasSavedByViewer && !saved) {
                    ShareDialogFragment.trackShareEvent("discover", "note_details", "click_save_note",
                            note.noteGuid, "", isClipper);
                    saveAnimation.playAnimation();
                    HttpClient.getInstance()
                            .post()
                            .addHeader("auth", token)
                            .url(getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/save")
                            .addParam("noteGuid", noteGuid)
                            .execute(new ResponseCallback() {
                                @Override
                                public void onSuccess(int i, String s) {
                                    LOGGER.info("detail_save_note suc : " + s);
                                    boolean preing = false;
                                    try {
                                        JSONObject object = new JSONObject(s);
                                        JSONObject response = object.optJSONObject("commonResponse");
                                        String commonCode = response.optString("commonCode");
                                        // A commonCode of PREING_SAVE leads only to the
                                        // in-progress toast, leaving saved and the shown count
                                        // unchanged.
                                        preing = commonCode.equals("PREING_SAVE");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (preing) {
                                        ToastUtils.showLong(R.string.discovery_note_save_in_progress_toast);
                                    } else {
                                        // savedCounter itself is never incremented, so the posted
                                        // and shown count is the original value plus one.
                                        RxBus.getDefault().post(new EverhubNoteCountEvent(note.noteGuid, "saved", note.savedCounter + 1));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                saved = true;
                                                saveCountView.setText(formatCount(note.savedCounter + 1));
                                                ToastUtils.showLong(R.string.everhub_note_saved_toast);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(int i, String s) {
                                    LOGGER.info("detail_save_note failed : " + s);
                                }
                            });
                } else {
                    ToastUtils.showLong(R.string.discover_note_save_failed);
                }
                break;
            // Edit and share take the same path, and both open the share dialog.
            case R.id.edit:
            case R.id.share:
                if (note == null) {
                    return;
                }
                if (!isClipper) {
                    Tracker.trackEvent("discover", "note_details", "click_share");
                } else {
                    Map<AnalyticsField, String> params = new HashMap<>();
                    params.put(AnalyticsField.NOTE_ID, noteGuid);
                    Map<String, String> params1 = new HashMap<>();
                    params1.put("articletype", "clipper");
                    params1.put("articlefrom", "weixin");
                    Tracker.trackEventWithAttributes("discover", "note_details", "click_share", params, params1);
                }
                if (note == null) {
                    return;
                }
                ShareDialogFragment.trackShare("discover", "note_details", "click_share", note.noteGuid);
                note.shareInfo.enableDisplayMiniAppOnWxMsg();
                int item;
                // The owner of the note gets no save option when opened from a public note detail.
                if (note == null || getAccount().getId() != note.userId || fromParam != 2) {
                    item = R.id.share_save;
                } else {
                    item = -1;
                }
                note.shareInfo.setPublishTime(note.publishTime);
                // fromParam values 1, 4 and 6 mark the share as from the note detail, 2 as from
                // the public note detail and 5 as from the topic list; any other value leaves the
                // share source as it was.
                if (fromParam == 1) {
                    note.shareInfo.setFromEverHubNoteDetail();
                } else if (fromParam == 2) {
                    note.shareInfo.setFromPublicNoteDetail();
                } else if (fromParam == 5) {
                    note.shareInfo.setFromTopicList();
                } else if (fromParam == 6) {
                    note.shareInfo.setFromEverHubNoteDetail();
                } else if (fromParam == 4) {
                    note.shareInfo.setFromEverHubNoteDetail();
                }
                // Clipper shares switch to the common message type and turn the mini app display
                // back off after the enable call above.
                if (isClipper) {
                    note.shareInfo.setMsgTypeToCommon();
                    note.shareInfo.disableDisplayMiniAppOnWxMsg();
                    note.shareInfo.setIsClipper(true);
                } else {
                    note.shareInfo.setIsClipper(false);
                }
                // The array lists the option ids for the dialog, and the save slot holds item,
                // which is -1 when the save option is withheld.
                ShareDialogFragment.showDialogWithOptions(EverHubNoteDetailWebActivity.this,
                        note.shareInfo, new int[]{R.id.share_wechat_moments, item, R.id.share_qq, R.id.share_sina_weibo}, 0, true, noteGuid);
                break;
            default:
                break;
        }

    }

    /**
     * Called through ShareDialogFragment.PublishStateListener when the note is unpublished, and
     * closes this page.
     */
    @Override
    public void onUnpublished() {
        finish();
    }

    /**
     * Unregisters from RxBus, closes any open timing segment and reports both totals in
     * milliseconds with the note id. After onPause, stopTiming finds timing already false, so
     * nothing is counted twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
        stopTiming();
        Map<AnalyticsField, String> params1 = new HashMap<>();
        params1.put(AnalyticsField.NOTE_ID, noteGuid);
        Map<String, String> params = new HashMap<>();
        params.put("duration", String.valueOf(stayDuration));
        Tracker.trackEventWithExtras("discover", "note_details", "note_details_showtime", params1, params);
        LOGGER.info("印象识堂详情页停留总时长 : " + stayDuration + "ms");
        params = new HashMap<>();
        params.put("duration", String.valueOf(readDuration));
        Tracker.trackEventWithExtras("discover", "note_details", "note_details_readtime", params1, params);
        LOGGER.info("印象识堂详情页阅读时长 : " + readDuration + "ms");
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTiming();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTiming();
    }
}
