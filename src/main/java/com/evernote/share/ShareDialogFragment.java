/*
 * A share sheet shown as a dialog pinned to the bottom of the screen. The static show methods pack
 * a ShareInfo, the ids of views to hide, an optional title resource and a note guid into the
 * fragment arguments. onCreateView reads them back, and setupViews sizes the icons, hides the
 * listed views and, if the publish row is still visible, asks the server whether the note is
 * published. onClick maps the tapped icon to a ShareDestination and logs an analytics event chosen
 * by where the share started. It then copies the link, or loads a thumbnail with Glide before
 * handing the ShareInfo to ShareHelper. The publish row can also unpublish the note after a
 * confirmation prompt, and updatePublishState keeps the row and the host's listener in step with
 * each server answer.
 */
package com.evernote.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;

import analytics3.AnalyticsField;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import http.HttpClient;

import callback.ResponseCallback;

import share.ShareDestination;

import share.manager.ShareHelper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments, or a fresh ShareInfo when there are none; thumbData on it is filled
     * in just before sharing.
     */
    private ShareInfo shareInfo;

    /**
     * Stays null when the caller passed no ids.
     */
    private int[] hideViewIds;

    /**
     * A value of 0 means no argument was given, and the layout's own title is kept.
     */
    private int shareIconTitleRes;

    /**
     * Set in onCreateView; setupViews, updatePublishState and the network callbacks find their
     * child views through it.
     */
    private View rootView;

    /**
     * Null when no guid was passed; it is sent to the exists and unpublish endpoints and used as
     * the note id in analytics.
     */
    private String noteGuid;
    /**
     * Remains null unless the host context implements PublishStateListener.
     */
    private PublishStateListener listener;

    /**
     * Picks up the listener from the host at attach time, before onCreateView runs.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PublishStateListener) {
            listener = (PublishStateListener) context;
        }
    }

    /**
     * Called each time updatePublishState sees a not-published result, including right after a
     * successful unpublish.
     */
    public interface PublishStateListener {
        void onUnpublished();
    }

    /**
     * Sends a GET with the account's auth token in the "auth" header and the guid as a parameter.
     * If reading the token throws, the request is still sent with the initial header value.
     */
    private void checkNoteExists(String noteGuid) {
        String ck = "";
        try {
            ck = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception ignored) {
        }
        HttpClient.getInstance()
                .get()
                .header("auth", ck)
                .param("noteGuid", noteGuid)
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists")
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int i, String s) {
                        // A body that is not valid JSON leaves job null, and the callback returns
                        // without touching the row.
                        JSONObject job = null;
                        try {
                            job = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (null == job) {
                            return;
                        }
                        // optBoolean gives false when "exists" is missing or not a boolean, so
                        // such a body is treated as not published.
                        boolean exists = job.optBoolean("exists");
                        updatePublishState(exists);
                    }

                    // A failed request leaves the row as setupViews left it: icon and text shown,
                    // with no click listener on the row itself.
                    @Override
                    public void onFailure(int i, String s) {
                    }
                });
    }

    /**
     * For a published note, the row stops responding to taps, shows the check icon and the
     * already-published text, and exposes the unpublish button. For an unpublished note, the row
     * opens the preview on tap, shows the arrow and hides the unpublish button.
     */
    private void updatePublishState(boolean exist) {
        if (exist) {
            rootView.findViewById(R.id.publish_view).setOnClickListener(null);
        } else {
            rootView.findViewById(R.id.publish_view).setOnClickListener(this);
        }
        ImageView icon = rootView.findViewById(R.id.publish_icon);
        TextView tv = rootView.findViewById(R.id.publish_text);
        ImageView arrow = rootView.findViewById(R.id.publish_arrow);
        TextView cancel = rootView.findViewById(R.id.publish_cancel);
        icon.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
        if (exist) {
            icon.setImageResource(R.drawable.unpublish_check_icon);
            tv.setText(R.string.already_published);
            arrow.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        } else {
            icon.setImageResource(R.drawable.v6_publish_icon);
            tv.setText(R.string.unpublish);
            arrow.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
        }
        // The listener hears only the not-published case, whether it comes from the exists check
        // or from a finished unpublish.
        if (!exist) {
            if (null != listener) {
                listener.onUnpublished();
            }

        }
    }

    /**
     * Hides the publish row, the picture and email buttons and the close icon, so the exists
     * request is never sent from this entry point.
     */
    public static void showDialog(LockableActivity activity, @NonNull ShareInfo shareInfo) {
        showDialogWithHiddenViews(activity, shareInfo, new int[]{R.id.publish_view, R.id.share_pic_btn, R.id.close_icon, R.id.share_email_btn}, false);
    }

    /**
     * Each optional value is stored only when it is non-null, non-zero or non-empty, so
     * readArguments falls back to null or 0 for anything left out.
     */
    public static void showDialogWithOptions(LockableActivity activity, @NonNull ShareInfo shareInfo, int[] hideViewIds, int titleIconRes, boolean iconOnly, String noteGuid) {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("share_model", shareInfo);
        if (hideViewIds != null) {
            args.putIntArray("extra_hide_view_ids", hideViewIds);
        }
        if (titleIconRes != 0) {
            args.putInt("EXRTA_SHARE_ICON_TITLE_RES", titleIconRes);
        }
        args.putBoolean("EXRTA_SHARE_WEIBO_INVOKE", iconOnly);
        if (!TextUtils.isEmpty(noteGuid))
            args.putString("EXRTA_NOTE_GUID", noteGuid);
        shareDialogFragment.setArguments(args);

        // Shown through the activity's support fragment manager under a fixed tag.
        shareDialogFragment.show(activity.getSupportFragmentManager(), "ShareDialogFragment");
    }

    /**
     * Passes an empty guid, which is not stored in the arguments, so noteGuid is read back as
     * null.
     */
    public static void showDialogWithHiddenViews(LockableActivity activity, @NonNull ShareInfo shareInfo, int[] hideViewIds, boolean showIcon) {
        showDialogWithWeiboFlag(activity, shareInfo, hideViewIds, false, "");
    }

    /**
     * Forwards with title resource 0 and iconOnly false, so the title is never replaced and the
     * guid is the only extra option.
     */
    public static void showDialogWithWeiboFlag(LockableActivity activity, @NonNull ShareInfo shareInfo, int[] hideViewIds, boolean showIcon, String noteGuid) {
        showDialogWithOptions(activity, shareInfo, hideViewIds, 0, false, noteGuid);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Evernote_NoBackgroundDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must be read before setupViews, because setupViews depends on hideViewIds,
        // shareIconTitleRes and noteGuid.
        rootView = inflater.inflate(R.layout.share_fragment_dialog, container);
        readArguments();
        setupViews();
        return rootView;
    }

    /**
     * Keys that were never stored give null for the array and the guid and 0 for the title
     * resource.
     */
    private void readArguments() {
        if (getArguments() != null) {
            shareInfo = (ShareInfo) getArguments().getSerializable("share_model");
            hideViewIds = getArguments().getIntArray("extra_hide_view_ids");
            shareIconTitleRes = getArguments().getInt("EXRTA_SHARE_ICON_TITLE_RES");
            noteGuid = getArguments().getString("EXRTA_NOTE_GUID");
        } else {
            shareInfo = new ShareInfo();
        }
    }

    /**
     * If the fragment has no activity, it returns before any listener is wired, and the sheet then
     * ignores every tap.
     */
    private void setupViews() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (shareIconTitleRes != 0) {
            ((TextView) rootView.findViewById(R.id.share_icon_title)).setText(shareIconTitleRes);
        }

        // The icon width is the display width minus 20 dp of padding, split five ways, minus 1 px.
        // For example, 1080 px at density 3 gives padding (int)(60 + 0.5) = 60 and width (1080 -
        // 60) / 5 - 1 = 203 px.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);

        int padding = 20; // dp
        float scale = activity.getResources().getDisplayMetrics().density;
        padding = (int) (padding * scale + 0.5f);
        int width = (size.x - padding) / 5 - 1;

        // Each of the seven buttons gets the width and this click listener; a button missing from
        // the layout is skipped.
        int[] iconViewIds = new int[]{R.id.share_pic_btn, R.id.share_wechat_session, R.id.share_wechat_moments,
                R.id.share_qq, R.id.share_qzone_btn, R.id.share_link, R.id.share_email_btn};
        for (int iconViewId : iconViewIds) {
            TextView iconView = rootView.findViewById(iconViewId);
            if (iconView != null && iconView.getLayoutParams() != null) {
                iconView.getLayoutParams().width = width;
                iconView.setOnClickListener(this);
            }
        }

        // Hiding runs after sizing, so a listed button is gone even though it was sized. A view
        // with no layout params is not hidden.
        if (hideViewIds != null && hideViewIds.length != 0) {
            for (int i = 0; i < hideViewIds.length; i++) {
                View hideView = rootView.findViewById(hideViewIds[i]);
                if (hideView != null && hideView.getLayoutParams() != null) {
                    hideView.setVisibility(View.GONE);
                }
            }
        }

        // The close view and the unpublish button are wired even when hidden, so they respond as
        // soon as they become visible.
        rootView.findViewById(R.id.close_view).setOnClickListener(this);
        rootView.findViewById(R.id.publish_cancel).setOnClickListener(this);

        // The server is asked only when the publish row survived the hide list. Until the answer
        // arrives, the text arrow stays hidden.
        if (rootView.findViewById(R.id.publish_view).getVisibility() == View.VISIBLE) {
            ImageView icon = rootView.findViewById(R.id.publish_icon);
            TextView tv = rootView.findViewById(R.id.publish_text);
            ImageView arrow = rootView.findViewById(R.id.publish_text_arrow);
            icon.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);

            arrow.setVisibility(View.GONE);
            checkNoteExists(noteGuid);
        }
    }

    /**
     * Leaves without acting if the activity is gone or finishing, or if there is no ShareInfo.
     */
    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || shareInfo == null) {
            return;
        }

        // The channel stays null for close, publish, picture and unpublish, so those return at the
        // null check after the switch. Only the five share buttons reach the share step.
        ShareDestination channel = null;
        switch (view.getId()) {
            case R.id.share_wechat_session:
                channel = ShareDestination.WECHAT;
                // Source checks run in a fixed order and the first match wins. Unknown-source and
                // home-page shares log a plain event; the four detail and list sources log through
                // trackShareEvent with the guid, publish time and clipper flag. If no source
                // matches, nothing is logged.
                if (shareInfo.isFromTypeUnkown()) {
                    Tracker.trackEvent("discover", "click_share_wechat", "");
                } else if (shareInfo.isFromUserHomePage()) {
                    Tracker.trackEvent("discover", "homepage_share", "click_share_wechat");
                } else if (shareInfo.isFromPublicNoteDetail()) {
                    trackShareEvent("discover", "homepage_detail", "click_share_wechat",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromEverHubNoteDetail()) {
                    trackShareEvent("discover", "note_details", "click_share_wechat",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTopicList()) {
                    trackShareEvent("discover", "theme", "click_share_wechat",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTagTopicList()) {
                    trackShareEvent("discover", "shitang_tag_special", "click_share_wechat",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                }

                break;

            case R.id.share_wechat_moments:
                // Same source ladder as the session case, with the moment label.
                channel = ShareDestination.MOMENTS;
                if (shareInfo.isFromTypeUnkown()) {
                    Tracker.trackEvent("discover", "click_share_moment", "");
                } else if (shareInfo.isFromUserHomePage()) {
                    Tracker.trackEvent("discover", "homepage_share", "click_share_moment");
                } else if (shareInfo.isFromPublicNoteDetail()) {
                    trackShareEvent("discover", "homepage_detail", "click_share_moment",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromEverHubNoteDetail()) {
                    trackShareEvent("discover", "note_details", "click_share_moment",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTopicList()) {
                    trackShareEvent("discover", "theme", "click_share_moment",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTagTopicList()) {
                    trackShareEvent("discover", "shitang_tag_special", "click_share_moment",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                }
                break;

            case R.id.share_link:
                // Same source ladder, with the link label; this channel is handled by the
                // clipboard branch below.
                channel = ShareDestination.CopyLink;
                if (shareInfo.isFromTypeUnkown()) {
                    Tracker.trackEvent("discover", "click_share_link", "");
                } else if (shareInfo.isFromUserHomePage()) {
                    Tracker.trackEvent("discover", "homepage_share", "click_share_link");
                } else if (shareInfo.isFromPublicNoteDetail()) {
                    trackShareEvent("discover", "homepage_detail", "click_share_link",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromEverHubNoteDetail()) {
                    trackShareEvent("discover", "note_details", "click_share_link",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTopicList()) {
                    trackShareEvent("discover", "theme", "click_share_link",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTagTopicList()) {
                    trackShareEvent("discover", "shitang_tag_special", "click_share_link",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                }
                break;

            case R.id.share_qq:
                // Same source ladder, with the qq label.
                channel = ShareDestination.QQ;
                if (shareInfo.isFromTypeUnkown()) {
                    Tracker.trackEvent("discover", "click_share_qq", "");
                } else if (shareInfo.isFromUserHomePage()) {
                    Tracker.trackEvent("discover", "homepage_share", "click_share_qq");
                } else if (shareInfo.isFromPublicNoteDetail()) {
                    trackShareEvent("discover", "homepage_detail", "click_share_qq",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromEverHubNoteDetail()) {
                    trackShareEvent("discover", "note_details", "click_share_qq",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTopicList()) {
                    trackShareEvent("discover", "theme", "click_share_qq",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTagTopicList()) {
                    trackShareEvent("discover", "shitang_tag_special", "click_share_qq",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                }
                break;

            case R.id.share_qzone_btn:
                // Same source ladder, with the qzone label.
                channel = ShareDestination.QZONE;
                if (shareInfo.isFromTypeUnkown()) {
                    Tracker.trackEvent("discover", "click_share_qzone", "");
                } else if (shareInfo.isFromUserHomePage()) {
                    Tracker.trackEvent("discover", "homepage_share", "click_share_qzone");
                } else if (shareInfo.isFromPublicNoteDetail()) {
                    trackShareEvent("discover", "homepage_detail", "click_share_qzone",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromEverHubNoteDetail()) {
                    trackShareEvent("discover", "note_details", "click_share_qzone",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTopicList()) {
                    trackShareEvent("discover", "theme", "click_share_qzone",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                } else if (shareInfo.isFromTagTopicList()) {
                    trackShareEvent("discover", "shitang_tag_special", "click_share_qzone",
                            noteGuid, String.valueOf(shareInfo.getPublishTime()), shareInfo.isClipper());
                }
                break;

            case R.id.close_view:
                dismiss();
                break;

            // Opens the web preview for the current guid and closes the sheet.
            case R.id.publish_view:
                startActivity(PreviewNoteWebActivity.createIntent(getContext(), noteGuid));
                dismiss();
                break;

            // Only logs, for home-page and public-detail sources; no share follows and the sheet
            // stays open.
            case R.id.share_pic_btn:
                if (shareInfo.isFromUserHomePage()) {
                    Tracker.trackEvent("discover", "homepage_share", "click_share_pic");
                } else if (shareInfo.isFromPublicNoteDetail()) {
                    Tracker.trackEvent("discover", "homepage_detail", "click_share_pic");
                }
                break;
            // Without a guid, nothing happens. Otherwise a confirmation dialog appears, with the
            // confirming action on its negative button and cancel on its positive one.
            case R.id.publish_cancel:
                if (TextUtils.isEmpty(noteGuid)) {
                    return;
                }
                if (shareInfo.isFromPublicNoteDetail()) {
                    Tracker.trackEvent("discover", "homepage_detail", "click_detail_unpublish");
                }
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(view.getContext());
                builder.setMessage(R.string.unpublish_title)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Posts the unpublish request. On success it shows a toast, sets
                                // the row to not published (which notifies the listener) and
                                // closes the sheet. On failure it shows a toast and leaves the
                                // sheet open.
                                String ck = "";
                                try {
                                    ck = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
                                } catch (Exception ignored) {
                                }
                                HttpClient.getInstance()
                                        .post()
                                        .header("auth", ck)
                                        .param("noteGuid", noteGuid)
                                        .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish")
                                        .execute(new ResponseCallback() {
                                            @Override
                                            public void onSuccess(int i, String s) {
                                                ToastUtils.showLong(R.string.unpublish_success);
                                                updatePublishState(false);
                                                ShareDialogFragment.this.dismiss();
                                            }

                                            @Override
                                            public void onFailure(int i, String s) {
                                                ToastUtils.showLong(R.string.share_delete_fail);
                                            }
                                        });
                            }
                        })
                        .setPositiveButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                    }
                                })
                        .create()
                        .show();
                // The channel is still null, so onClick returns and the sheet stays open behind
                // the confirmation.
                break;
            default:
                break;
        }

        if (channel == null) {
            return;
        }

        // The toast reports whether copyToClipboard succeeded.
        if (channel == ShareDestination.CopyLink) {
            if (AppHelper.copyToClipboard(getActivity(), shareInfo.targetUrl)) {
                ToastUtils.showLong(R.string.copy_link_success);
            } else {
                ToastUtils.showLong(R.string.copy_link_failed);
            }
        } else { // normal share
            final ShareDestination finalChannel = channel;
            final Activity finalActivity = activity;
            String icon;
            // The moments channel takes its thumbnail from wxMiniAppIcon; every other channel uses
            // wxMiniAppImage. With no URL, the share runs at once with whatever thumbData is
            // already set.
            if (finalChannel == ShareDestination.MOMENTS) {
                icon = shareInfo.wxMiniAppIcon;
            } else {
                icon = shareInfo.wxMiniAppImage;
            }
            if (!TextUtils.isEmpty(icon)) {
                // The load runs asynchronously, so the share happens inside these callbacks. The
                // activity and channel are captured in final locals for that reason.
                Glide.with(getContext()).load(icon).into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // A drawable that is not a bitmap cannot be compressed, so the share goes
                        // ahead without a new thumbnail.
                        if (!(resource instanceof BitmapDrawable)) {
                            ShareHelper.getInstance().share(finalActivity, finalChannel, shareInfo);
                            return;
                        }
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        // Scale the thumbnail down towards 64 KB
                        if (bitmap.getByteCount() > 65536) {
                            // Byte count grows with area, so dividing each side by the square root
                            // of the ratio shrinks the bytes by that ratio. For example, a 400x400
                            // ARGB_8888 bitmap is 640000 bytes; the ratio is 9.765625 and its root
                            // is 3.125. The result is a 128x128 bitmap of exactly 65536 bytes.
                            double scale = 1.0 * bitmap.getByteCount() / 65536;
                            scale = Math.sqrt(scale);
                            int w = (int) (bitmap.getWidth() / scale);
                            int h = (int) (bitmap.getHeight() / scale);
                            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless and ignores the quality value, so the compressed size
                        // can still differ from the raw byte count.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        // For moments, the thumbnail is stored only if the PNG fits in 65536
                        // bytes; otherwise thumbData keeps its previous value. Other channels
                        // store it at any size.
                        if (finalChannel == ShareDestination.MOMENTS) {
                            if (baos.toByteArray().length <= 65536) {
                                shareInfo.thumbData = baos.toByteArray();
                            }
                        } else {
                            shareInfo.thumbData = baos.toByteArray();
                        }

                        ShareHelper.getInstance().share(finalActivity, finalChannel, shareInfo);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load still shares, only without a new thumbnail.
                        ShareHelper.getInstance().share(finalActivity, finalChannel, shareInfo);
                    }

                    // No view holds the loaded drawable, so there is nothing to release here.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            } else {
                ShareHelper.getInstance().share(activity, channel, shareInfo);
            }
        }
        // Reached after a copy, a direct share, or the start of a Glide load. In the Glide case
        // the sheet closes before the image arrives.
        dismiss();
    }

    /**
     * Window attributes are set here because the dialog's window exists by onStart. The result is
     * full width, wrapped height, anchored to the bottom.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Passes an empty publish time and no clipper flag, so the event always goes out through
     * trackEventWithFields without extras.
     */
    public static void trackShare(String category, @NonNull String action,
                                  @NonNull String label, String noteGuid) {
        trackShareEvent(category, action, label, noteGuid, "", false);
    }

    /**
     * The note id always goes into the fields map, even when null. Extras are built only when a
     * publish time is present or the note is a clipper. For example, a clipper with an empty time
     * sends just articletype and articlefrom.
     */
    public static void trackShareEvent(String category, @NonNull String action,
                                       @NonNull String label, String noteGuid, String publishTime, boolean clipper) {
        Map<AnalyticsField, String> map = new HashMap<>();
        map.put(AnalyticsField.NOTE_ID, noteGuid);
        Map<String, String> param = null;
        if (!TextUtils.isEmpty(publishTime) || clipper) {
            param = new HashMap<>();
            if (!TextUtils.isEmpty(publishTime)) {
                param.put("publish_time", publishTime);
            }
            if (clipper) {
                param.put("articletype", "clipper");
                param.put("articlefrom", "weixin");
            }
        }
        if (null == param) {
            Tracker.trackEventWithFields(category, action, label, map);
        } else {
            Tracker.trackEventWithExtras(category, action, label, map, param);
        }
    }
}
