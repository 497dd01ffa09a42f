/*
 * Shows a user's public homepage: a swipe-to-refresh list of published notes under a profile
 * header, loaded page by page from the discovery service, and on the user's own page a bottom
 * sheet for picking a background wallpaper. onResume calls refreshData, which disposes any request
 * in flight, resets the paging cursor lastNoteGuid, clears the adapter and calls loadHomePageInfo.
 * Scrolling until the last row is fully visible calls loadHomePageInfo again to append the next
 * page while the adapter reports more notes. The loading flag keeps to one request at a time, and
 * animating with canScrollVertically keeps the chooser's show and hide animations from overlapping
 * each other or list scrolling. visitorUserId 0 marks the own page, which alone gets the chooser,
 * the edit entry and the empty-page shortcut.
 */
package com.evernote.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.HttpHelper;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.EverhubKeepSingleActivityEvent;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.UserHomePageInfo;
import com.obnevio.discoveryinxiang.ui.adapter.PublicNoteAdapter;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.rxbus.RxBusSubscribe;

import config.ConfigManager;
import com.obnevio.rxbus.RxBus;
import io.reactivex.disposables.Disposable;
import com.evernote.util.rx.RxTransformers;
import app.notes.nav.CeNavigation;
import callback.ResponseCallback;
import http.HttpClient;
import httprequest.ApiCall;
import okhttp3.Request;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.user.ProfileManager;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 用户个人主页
 */
public class HomePageActivity extends EvernoteActivity implements  View.OnClickListener, HomePageHeaderHolder.HeaderActionListener {

  private SwipeRefreshLayout refreshLayout;
  private LinearLayoutManager layoutManager;
  private PublicNoteAdapter noteAdapter;
  private RecyclerView noteRecyclerView;
  private RecyclerView.OnScrollListener scrollListener;
  private LinearLayout visitorHeader;
  private Toolbar toolbar;
  // 其他用户的 userId，为 0 表示当前登录用户 userId
  private int visitorUserId = 0;
  /**
   * Read by the layout manager's canScrollVertically override; false while the wallpaper chooser
   * is shown, so the header under the sheet cannot move.
   */
  private boolean canScrollVertically = true;
  /**
   * Set when a homepage request starts and cleared when it completes or errors, or by refreshData;
   * while true, loadHomePageInfo returns at once.
   */
  private boolean loading = false;
  /**
   * Subscription of the latest homepage request; refreshData disposes it so a stale page cannot
   * land on the freshly cleared list.
   */
  private Disposable homePageDisposable;
  /**
   * Paging cursor holding the guid of the last note received; empty means the next response
   * replaces the list, otherwise it is sent as lastNoteGuid and the response is appended.
   */
  private String lastNoteGuid;
  /**
   * Taken from the first response that carries one and kept across refreshes; sharing does nothing
   * while it is null.
   */
  private ShareInfo shareInfo;
  /**
   * Set only on the own page; the chooser's confirm compares its backgroundImageUrl with the
   * selection and overwrites it.
   */
  private BlogUser blogUser;

  /**
   * Stays null for visitors, so every chooser path checks it before use.
   */
  private View bgChooseLayout;
  private RecyclerView wallpaperRecyclerView;
  private HomePageWallpaperAdapter wallpaperAdapter;

  private Group placeholderGroup;
  private TextView retryText;
  // 动画进行中校验
  private boolean animating = false;

  /**
   * Visible range seen by the last onScrolled call, used to notice when the range changes and
   * which edge to report.
   */
  private int firstVisiblePosition;
  private int lastVisiblePosition;

  /**
   * Height for the chooser sheet: from the header's top edge in the window to the bottom of the
   * display. It is 0 unless row 0 is visible and holds the header; e.g. a 2000 px display with the
   * header top at y 600 gives 1400.
   */
  private int computeBgLayoutHeight() {
    if (layoutManager.findFirstVisibleItemPosition() != 0) {
      return 0;
    }
    View firstItemView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
    if (firstItemView != null && firstItemView.findViewById(R.id.ll_homepage_header) != null) {
      int[] locationInWindow = new int[2];
      firstItemView.findViewById(R.id.ll_homepage_header).getLocationInWindow(locationInWindow);
      return (int) (AppHelper.getDisplayHeight() - locationInWindow[1]);
    }
    return 0;
  }

  /**
   * Intent for the note list screen (fragment 2100, filter 8); CLEAR_TOP clears the activities
   * above it if one is already in the task.
   */
  private Intent createFragmentIntent() {
    Intent startIntent = new Intent();
    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startIntent.putExtra("FRAGMENT_ID", 2100);
    startIntent.setClass(this, CeNavigation.CameraActivityResolver.resolveActivityClass());
    startIntent.putExtra("FILTER_BY", 8);

    return startIntent;
  }

  public static Intent createVisitorIntent(@NonNull Context from, int visitorUserId) {
    Intent intent = new Intent(from, HomePageActivity.class);
    // An id equal to the active account's id is stored as 0, so opening one's own page by id
    // behaves like opening it directly.
    intent.putExtra("visitor_user_id", visitorUserId == ServiceLocator.accountManager().getActiveOrDefault().getId() ? 0 : visitorUserId);
    return intent;
  }

  /**
   * Kept from code shrinking and reached through the bus. A homepage posts type 4 when created; an
   * older homepage that is not started gets it and finishes, while the started one stays. Any
   * other event type finishes this page.
   */
  @Keep
  @RxBusSubscribe
  public void finishCurPageEvent(EverhubKeepSingleActivityEvent event) {
    if (event.mActivityPageType != 4 || !this.mActivityIsStarted) {
      finish();
    }
  }

  @Override
  public void onMenuAction(MenuItem item) {
    if (item.getItemId() == R.id.share) {
      shareHomePage();
    }
  }

  /**
   * Does nothing until a response has supplied shareInfo; marks it as coming from the homepage and
   * allowed to show the mini app card before opening the dialog.
   */
  private void shareHomePage() {
    Tracker.trackEvent("discover", "homepage", "click_share");
    if (shareInfo != null) {
      shareInfo.enableDisplayMiniAppOnWxMsg();
      shareInfo.setFromUserHomePage();
      // On the own page (visitorUserId == 0), -1 is passed in place of the link option. A page is
      // no note, so the note's publish row goes, with the rows that have no action here.
      ShareDialogFragment.showDialogWithOptions(HomePageActivity.this, shareInfo, new int[]{
          R.id.publish_view,
          R.id.share_pic_btn,
          R.id.share_email_btn,
          R.id.share_wechat_session,
          R.id.share_wechat_friends,
          visitorUserId == 0 ? -1 : R.id.share_link,
          R.id.share_more
      }, R.string.share_dialog_title, true, "");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshData();
  }

  @Override
  protected void onDestroy() {
    // Undoes the scroll listener and the bus registration made in onCreate.
    super.onDestroy();
    noteRecyclerView.removeOnScrollListener(scrollListener);
    RxBus.getDefault().unregister(this);
  }

  @Override
  public void onBackPressed() {
    // Back first closes a visible chooser; while it is animating, back goes straight to the
    // default handling.
    if (bgChooseLayout != null && bgChooseLayout.getVisibility() == View.VISIBLE && !animating) {
      hideBgChooser();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.share:
        shareHomePage();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackClick() {
    finish();
  }

  @Override
  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  public int getOptionMenuResId() {
    return R.menu.homepage_menu;
  }

  /**
   * Also receives header clicks forwarded by onProxyClick, so these ids may live in the list
   * header.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_bg_change:
      case R.id.background_image:
      case R.id.iv_avatar:
        Tracker.trackEvent("discover", "homepage", "click_background");
        // Opens only when the chooser exists (own page), is hidden and no animation runs;
        // loadWallpapers fetches the list once.
        if (bgChooseLayout == null || bgChooseLayout.getVisibility() == View.VISIBLE || animating) {
          return;
        }
        loadWallpapers();
        showBgChooser();
        break;
      case R.id.btn_edit:
      case R.id.action_view:
        Tracker.trackEvent("discover", "homepage", "click_edit");
        Intent intent = new Intent();
        intent.setClass(this, NewProfileActivity.class);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
        startActivity(intent);
        break;
      case R.id.tv_retry:
        refreshData();
        break;
      case R.id.btn_bg_cancel:
        if (bgChooseLayout == null || bgChooseLayout.getVisibility() != View.VISIBLE || animating) {
          return;
        }
        hideBgChooser();
        break;
      case R.id.btn_bg_ok:
        // Applies only a selection that differs from the current URL; with no selection and no
        // current URL both are null, so nothing happens.
        if (blogUser == null || TextUtils.equals(wallpaperAdapter.getSelectedImageUrl(), blogUser.backgroundImageUrl)) {
          return;
        }
        // The local user and header update at once; the upload runs in the background and its
        // result is only logged.
        blogUser.backgroundImageUrl = wallpaperAdapter.getSelectedImageUrl();
        noteAdapter.setBlogUser(blogUser);
        uploadBackgroundUrl(wallpaperAdapter.getSelectedImageUrl());
        hideBgChooser();
        break;
      // The shortcut shown on an empty own page leaves for the note list and closes this page.
      case R.id.ll_enter:
        startActivity(createFragmentIntent());
        finish();
        break;
    }
  }

  /**
   * Locks scrolling, sizes the sheet with computeBgLayoutHeight and slides it from that offset to
   * 0 over 500 ms. It turns visible only when the animation starts, and at the end the header's
   * space_bg_change is shown if row 0 is still on screen.
   */
  private void showBgChooser() {
    if (bgChooseLayout == null) return;
    canScrollVertically = false;
    animating = true;
    int height = computeBgLayoutHeight();
    LOGGER.debug("calBgChooseLayoutHeight : " + height);
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bgChooseLayout.getLayoutParams();
    layoutParams.height = height;
    bgChooseLayout.setLayoutParams(layoutParams);
    ObjectAnimator animator = ObjectAnimator.ofFloat(bgChooseLayout, View.TRANSLATION_Y, height, 0);
    animator.setInterpolator(new DecelerateInterpolator(2));
    animator.setDuration(500);
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
          View item = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
          if (item != null && item.findViewById(R.id.space_bg_change) != null) {
            item.findViewById(R.id.space_bg_change).setVisibility(View.VISIBLE);
          }
        }
        animating = false;
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        bgChooseLayout.setVisibility(View.VISIBLE);
      }
    });
    animator.start();
  }

  /**
   * Reverse of showBgChooser: unlocks scrolling, hides space_bg_change at once, slides the sheet
   * down by its current height and sets it GONE when done.
   */
  private void hideBgChooser() {
    if (bgChooseLayout == null) return;
    canScrollVertically = true;
    animating = true;
    if (layoutManager.findFirstVisibleItemPosition() == 0) {
      View item = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
      if (item != null && item.findViewById(R.id.space_bg_change) != null) {
        item.findViewById(R.id.space_bg_change).setVisibility(View.GONE);
      }
    }
    ObjectAnimator animator = ObjectAnimator.ofFloat(bgChooseLayout, View.TRANSLATION_Y, 0, bgChooseLayout.getHeight());
    animator.setInterpolator(new DecelerateInterpolator(2));
    animator.setDuration(500);
    animator.addListener(new AnimatorListenerAdapter() {

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        bgChooseLayout.setVisibility(View.GONE);
        animating = false;
      }
    });
    animator.start();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home_page);
    if (!ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE)) {
      finish();
    }
    visitorUserId = getIntent().getIntExtra("visitor_user_id", 0);
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    refreshLayout = findViewById(R.id.refresh_layout);
    refreshLayout.setColorSchemeResources(R.color.main_color_01);
    refreshLayout.setRefreshing(true);
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshLayout.setRefreshing(true);
        refreshData();
      }
    });
    visitorHeader = findViewById(R.id.ll_enter);
    noteRecyclerView = findViewById(R.id.rv_homepage_warp_feeds);
    wallpaperRecyclerView = findViewById(R.id.rv_bg_change);
    placeholderGroup = findViewById(R.id.placeholder_group);
    placeholderGroup.setVisibility(View.GONE);
    retryText = findViewById(R.id.tv_retry);
    retryText.setOnClickListener(this);
    if (visitorUserId == 0) {
      visitorHeader.setOnClickListener(this);
      findViewById(R.id.btn_bg_cancel).setOnClickListener(this);
      findViewById(R.id.btn_bg_ok).setOnClickListener(this);
      bgChooseLayout = findViewById(R.id.bg_chooser_layout);
      bgChooseLayout.setVisibility(View.INVISIBLE);
      bgChooseLayout.setVisibility(View.GONE);
    } else {
      visitorHeader.setVisibility(View.GONE);
    }
    Drawable navigationIcon = getResources().getDrawable(R.drawable.amsc_ic_back_white);
    toolbar.setNavigationIcon(navigationIcon);
    // The override reads the field on each query, so toggling canScrollVertically takes effect
    // without swapping the manager.
    layoutManager = new LinearLayoutManager(this) {
      @Override
      public boolean canScrollVertically() {
        return canScrollVertically;
      }
    };
    noteRecyclerView.setLayoutManager(layoutManager);
    noteAdapter = new PublicNoteAdapter(layoutManager);
    noteRecyclerView.setAdapter(noteAdapter);
    noteAdapter.setOwnHomePage(visitorUserId == 0);
    noteAdapter.setActionListener(this);
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The adapter's loading flag is set from hasMoreNote in onNext, so this returns when no
        // further page exists.
        if (!noteAdapter.isLoading()) { //幂等校验一下
          return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) noteRecyclerView.getLayoutManager();
        LOGGER.info("NoteFeedsFragment " + layoutManager.findLastCompletelyVisibleItemPosition() + "  " + noteAdapter.getItemCount());
        // Requests the next page once the final row is fully shown; e.g. with 11 items, last fully
        // visible position 10 triggers it.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == (noteAdapter.getItemCount() - 1)) {
          loadHomePageInfo();
        }
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Toolbar fades in with scroll: offset over action bar height, e.g. 28 px with a 56 px bar
        // gives 0.5; it is hidden at offset 0.
        toolbar.setAlpha(noteRecyclerView.computeVerticalScrollOffset() * 1.0f / ActionBarUtils.getActionBarSize(HomePageActivity.this));
        if (noteRecyclerView.computeVerticalScrollOffset() > 0) {
          toolbar.setVisibility(View.VISIBLE);
        } else {
          toolbar.setVisibility(View.GONE);
        }
        noteAdapter.enableTracer();
        int firstItemPerson = layoutManager.findFirstVisibleItemPosition();
        int lastItemPerson = layoutManager.findLastVisibleItemPosition();
        if (firstItemPerson == -1 || lastItemPerson == -1) {
          return;
        }
        // Reports only range changes: when the first position grew the new first item is tracked,
        // otherwise the new last item.
        if (firstItemPerson != firstVisiblePosition || lastItemPerson != lastVisiblePosition) {
          if (firstVisiblePosition < firstItemPerson) {//向上滑动
            noteAdapter.trackPosition(firstItemPerson);
          } else {
            noteAdapter.trackPosition(lastItemPerson);
          }
          firstVisiblePosition = firstItemPerson;
          lastVisiblePosition = lastItemPerson;
        }
      }
    };
    noteRecyclerView.addOnScrollListener(scrollListener);
    wallpaperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    wallpaperAdapter = new HomePageWallpaperAdapter();
    wallpaperRecyclerView.setAdapter(wallpaperAdapter);
    toolbar.setAlpha(1f);
    toolbar.setVisibility(View.GONE);
    Tracker.trackEvent("discover", "homepage", "show_homepage");
    // Posted before registering: this page, not started yet, would close on its own event.
    RxBus.getDefault().post(new EverhubKeepSingleActivityEvent(4));
    RxBus.getDefault().register(this);
  }

  /**
   * Posts a profile update whose flags mark only the background as set. The auth header is empty
   * if reading the token throws; local state has already changed in onClick and is not restored on
   * failure.
   */
  private void uploadBackgroundUrl(String backgroundImageUrl) {
    String auth = "";
    try {
      auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
    }
    JSONObject userInfo = new JSONObject();
    try {
      userInfo.put("isNicknameSet", false);
      userInfo.put("isIntroductionSet", false);
      userInfo.put("isAvatarUrlSet", false);
      userInfo.put("backgroundImageUrl", backgroundImageUrl);
      userInfo.put("isBackgroundImageUrlSet", true);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HttpClient.getInstance()
        .postJson()
        .jsonBody(userInfo)
        .addHeader("auth", auth)
        .url(getAccount().getAccountInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile")
        .execute(new ResponseCallback() {
          @Override
          public void onSuccess(int requestCode, String result) {
            LOGGER.info("feeds_bg_url : onSuccess " + result);
          }

          @Override
          public void onFailure(int requestCode, String errorString) {
            LOGGER.info("feeds_bg_url : onFailure " + errorString);
          }
        });
  }

  /**
   * Fetches the official wallpaper URLs once; a non-empty adapter skips the request. Runs on the
   * io scheduler with a 2 s timeout and delivers on the main thread; errors are only logged, so
   * the next opening tries again.
   */
  private void loadWallpapers() {
    if (wallpaperAdapter.getItemCount() != 0) {
      return;
    }
    Observable.create(new ObservableOnSubscribe<JSONObject>() {
      @Override
      public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
        String serverUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        LOGGER.info("serverUrl is " + serverUrl);
        Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(serverUrl + "/third/profile/public/restful/official-public-background-image-urls");
        try {
          JSONObject pieceJson = HttpHelper.requestJson(requestBuilder.build());
          LOGGER.info("feeds_homepage_bg 请求结束：" + pieceJson.toString());
          emitter.onNext(pieceJson);
          emitter.onComplete();
        } catch (Exception e) {
          LOGGER.info("feeds_homepage_bg 请求异常：" + e.getMessage());
          emitter.onError(e.getCause());
        }
      }
    })
        .subscribeOn(Schedulers.io())
        .timeout(2000L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<JSONObject>() {
          @Override
          public void onSubscribe(Disposable d) {

          }

          @Override
          public void onNext(JSONObject pieceJson) {
            if (TextUtils.isEmpty(pieceJson.toString())) {
              return;
            }
            List<String> urlList = new ArrayList<>();
            // Expects a backgroundImageUrl array; a missing array leaves the adapter empty.
            JSONArray urls = pieceJson.optJSONArray("backgroundImageUrl");
            if (urls == null) {
              return;
            }
            for(int i = 0; i < urls.length(); ++i) {
              // Each element is cast to String, so the array must hold strings.
              urlList.add((String) urls.opt(i));
            }
            wallpaperAdapter.setImageUrls(urlList);
            wallpaperAdapter.notifyDataSetChanged();
          }

          @Override
          public void onError(Throwable e) {
            LOGGER.info("feeds_homepage_bg 请求结束 onError ：" + e.getMessage());
          }

          @Override
          public void onComplete() {
          }
        });

  }

  /**
   * GETs a page of up to 10 notes for userId (0 for the own page), sending the cursor when set.
   * The callback result goes through the emitter, bound to the activity lifecycle with a 60 s
   * timeout, and is handled on the main thread.
   */
  private void loadHomePageInfo() {
    if (loading) {
      return;
    }
    loading = true;
    Observable.create(new ObservableOnSubscribe<UserHomePageInfo>() {
      @Override
      public void subscribe(ObservableEmitter<UserHomePageInfo> emitter) throws Exception {
        String serverUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        LOGGER.info("serverUrl is " + serverUrl);
        String auth = "";
        try {
          auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
          LOGGER.error("Got Exception in doPost while building request", e);
        }
        ApiCall request = HttpClient.getInstance()
            .get()
            .url(serverUrl + "/third/discovery/client/restful/public/blog-user/homepage")
            .addHeader("with-clipper", "true")
            .addHeader("Cookie", "auth=" + auth);
        request.addParam("notePageSize", String.valueOf(10));
        request.addParam("userId", String.valueOf(visitorUserId));
        if (!TextUtils.isEmpty(lastNoteGuid)) {
          request.addParam("lastNoteGuid", lastNoteGuid);
        }
        request.execute(new ResponseCallback() {
          @Override
          public void onSuccess(int requestCode, String result) {
            LOGGER.info("user_homepage_info 请求结束：" + result);
            placeholderGroup.setVisibility(View.GONE);
            noteAdapter.setLoadFailed(false);
            Gson gson = new Gson();
            emitter.onNext(gson.fromJson(result, UserHomePageInfo.class));
            emitter.onComplete();
          }

          @Override
          public void onFailure(int requestCode, String errorString) {
            LOGGER.info("user_homepage_info 请求异常：" + errorString);
            // On failure, the retry placeholder is shown, and on the own page the header falls back
            // to the locally stored profile.
            placeholderGroup.setVisibility(View.VISIBLE);
            visitorHeader.setVisibility(View.GONE);
            noteAdapter.setLoadFailed(true);
            if (visitorUserId == 0) {
              noteAdapter.setBlogUser(BlogUser.convertFromCommonUserInfo(ProfileManager.getInstance().getUserInfo()));
            }
            emitter.onComplete();
          }
        });
      }
    })
        .compose(RxTransformers.bindToLifecycle(this))
        .subscribeOn(Schedulers.io())
        .timeout(60000L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<UserHomePageInfo>() {
          @Override
          public void onSubscribe(Disposable d) {
            homePageDisposable = d;
          }

          @Override
          public void onNext(UserHomePageInfo userHomePageInfo) {
            if (userHomePageInfo == null) {
              LOGGER.info("user_homepage_info onNext ：" + "userHomePageInfo is null");
              return;
            }
            LOGGER.info("user_homepage_info onNext ：" + userHomePageInfo.toString());
            // hasMoreNote becomes the adapter's loading flag, which the scroll listener checks
            // before paging.
            noteAdapter.setLoading(userHomePageInfo.hasMoreNote);
            if (userHomePageInfo.blogUser != null) {
              // Counters are stored for any user viewed; the blog user itself is kept only on the
              // own page.
              ProfileManager.getInstance().setPublishedNoteCount(userHomePageInfo.blogUser.publishCounter);
              ProfileManager.getInstance().setSavedNoteCount(userHomePageInfo.blogUser.savedCounter);
              noteAdapter.setBlogUser(userHomePageInfo.blogUser);
              if (visitorUserId == 0) {
                blogUser = userHomePageInfo.blogUser;
                ProfileManager.getInstance().setBlogUser(userHomePageInfo.blogUser);
              }
            }
            // An empty cursor means this is the first page after a refresh, so it replaces the
            // list.
            if (TextUtils.isEmpty(lastNoteGuid)) {
              noteAdapter.setNotes(userHomePageInfo.blogNote);
            } else {
              noteAdapter.appendNotes(userHomePageInfo.blogNote);
            }
            List<NoteFeedsItem> blogNote = userHomePageInfo.blogNote;
            // The cursor advances only on a non-empty page; an empty page leaves it as it was.
            if (blogNote != null && blogNote.size() != 0) {
              lastNoteGuid = blogNote.get(blogNote.size() - 1).noteGuid;
            }
            // The shortcut header shows only on an own page with no notes.
            if (!noteAdapter.isNotesEmpty()) {
              visitorHeader.setVisibility(View.GONE);
              noteAdapter.notifyDataSetChanged();
            } else if (visitorUserId == 0) {
              visitorHeader.setVisibility(View.VISIBLE);
            }
            if (shareInfo == null) {
              shareInfo = userHomePageInfo.shareInfo;
            }
          }

          // Timeouts and parse errors end here; both ending paths clear loading and the spinner so
          // later requests can run.
          @Override
          public void onError(Throwable e) {
            LOGGER.info("user_homepage_info 请求结束 onError ：" + e.getMessage());
            loading = false;
            refreshLayout.setRefreshing(false);
          }

          @Override
          public void onComplete() {
            loading = false;
            refreshLayout.setRefreshing(false);
          }
        });

  }

  /**
   * Removing before adding keeps the listener registered exactly once. Disposing stops a pending
   * request from ending, so loading is cleared here by hand or the new request would be blocked.
   */
  private void refreshData() {
    noteRecyclerView.removeOnScrollListener(scrollListener);
    noteRecyclerView.addOnScrollListener(scrollListener);
    if (homePageDisposable != null) {
      homePageDisposable.dispose();
    }
    loading = false;
    lastNoteGuid = "";
    noteAdapter.clearNotes();
    loadHomePageInfo();
  }

  /**
   * Forwards header clicks into onClick so one switch handles them all.
   */
  @Override
  public void onProxyClick(View view) {
    onClick(view);
  }

  /**
   * Opens the signed-in user's own page.
   */
  public static void start(@NonNull Context from) {
    startWithUserId(from, 0);
  }

  public static void startWithUserId(@NonNull Context from, int userId) {
    from.startActivity(createVisitorIntent(from, userId));
  }
}
