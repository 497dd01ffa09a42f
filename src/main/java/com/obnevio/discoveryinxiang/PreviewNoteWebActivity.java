/*
 * Shows a note's publish preview in a WebView and links native controls to the page's script.
 * Buttons call functions on the page's discoveryBridge object. The page calls back through
 * JsBridge to report mounting, close the instruction overlay, pick a cover image and report the
 * publish outcome. A FreshmanChecker decides whether the instruction overlay opens by itself once
 * the page has mounted. A cropped cover image is uploaded with OkHttp, and its public URL is
 * passed back into the page.
 */
package com.obnevio.discoveryinxiang;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.media.R;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import app.user.FreshmanChecker;
import logging2.TagLogger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.http.UserAgentInterceptor;

public class PreviewNoteWebActivity
    extends LockableActivity
    implements View.OnClickListener, FreshmanChecker.FreshmanListener {

  /**
   * Read from the intent data in onCreate; an empty value makes onActivityResult ignore every
   * result.
   */
  private String noteGuid;
  private WebView webView;
  /**
   * Written by JsBridge.previewPageMounted from the page and polled by the retry in
   * onFreshmanChecked.
   */
  private boolean pageMounted;

  /**
   * Set in onDestroy so the mounted-check retry in onFreshmanChecked stops reposting itself.
   */
  private boolean destroyed;

  /**
   * Overlay shown while the page's instruction panel is open; JsBridge, onFreshmanStatus and
   * onCheckFailed hide it.
   */
  private View instructionMask;

  /**
   * Carries the guid as the intent's data string, which onCreate reads back and URL-encodes into
   * the preview path.
   */
  public static Intent createIntent(Context from, String guid) {
    Intent intent = new Intent(from, PreviewNoteWebActivity.class);
    intent.setData(Uri.parse(guid));
    return intent;
  }

  public static String getWebHost() {
    String host = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
    if (host.contains("stage")) {
      StringBuilder sb = new StringBuilder();

      String[] split = host.split("\\.");
      for (int i = 0; i < split.length; i++) {
        if (i == 0) {
          sb.append(split[i]);
          sb.append("-www");
        } else {
          sb.append(split[i]);
        }
        if (i != split.length - 1) {
          sb.append(".");
        }
      }
      return sb.toString();
    }

    return host.replace("app", "www");
  }

  @Override
  public void onBackPressed() {
    // Back asks for confirmation rather than closing the screen at once.
    showExitDialog();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // close button
      case R.id.preview_note_close_button:
        Tracker.trackEvent("discover", "note_preview", "click_close");
        showExitDialog();
        break;
      case R.id.title:
      case R.id.preview_note_web_instruction_button:
        if (webView != null) {
          // Posting to the WebView runs the overlay change and script after this click returns;
          // the overlay stays up until the page calls didTapInstructionAgreeButton.
          webView.post(new Runnable() {
            @Override
            public void run() {
              KeyboardUtils.hideKeyboardInContent(PreviewNoteWebActivity.this);
              instructionMask.setVisibility(View.VISIBLE);
              webView.loadUrl("javascript:discoveryBridge.exec('openInstruction')");
            }
          });
        }
        break;
      // publish button
      case R.id.preview_note_action_button:
        if (webView != null) {
          webView.post(new Runnable() {
            @Override
            public void run() {
              Tracker.trackEvent("discover", "note_preview", "click_publish");
              webView.loadUrl("javascript:discoveryBridge.exec('publishBlogNote')");
            }
          });
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.preview_note_web_activity);

    webView = findViewById(R.id.preview_note_web_view);
    instructionMask = findViewById(R.id.preview_instruction_mask);

    findViewById(R.id.preview_note_close_button).setOnClickListener(this);
    findViewById(R.id.title).setOnClickListener(this);
    findViewById(R.id.preview_note_web_instruction_button).setOnClickListener(this);
    findViewById(R.id.preview_note_action_button).setOnClickListener(this);

    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webSettings.setTextZoom(100);
    // JavaScript is needed for both directions of the bridge, and the cache is disabled so each
    // visit fetches the current preview.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setUserAgentString(UserAgentInterceptor.getDefaultUserAgent());
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    // The page reaches JsBridge as the global object discoveryHandlers.
    webView.addJavascriptInterface(new JsBridge(), "discoveryHandlers");

    noteGuid = getIntent().getDataString();

    webView.setWebViewClient(new WebViewClient());
    // Encoding keeps characters in the guid from breaking the path.
    webView.loadUrl(getWebHost().concat("/everhub/preview/").concat(Uri.encode(noteGuid)));

    FreshmanChecker freshmanChecker = new FreshmanChecker();
    // The checker reports back through this activity's FreshmanListener methods.
    freshmanChecker.checkFreshman(this);
  }

  @Override
  protected void onDestroy() {
    destroyed = true;
    super.onDestroy();
  }

  /**
   * Retries every 1000 ms until the page reports it is mounted or the screen is destroyed. isFreshman is inserted as a JS
   * literal, e.g. "exec('openInstruction', true)".
   */
  @Override
  public void onFreshmanChecked(boolean isFreshman) {

    LOGGER.info("feeds_preview isFreshman : " + isFreshman);
    if (webView != null) {
      webView.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (destroyed) {
            return;
          }
          // wait until the preview page reports it has been mounted
          if (!pageMounted) {
            webView.postDelayed(this, 1000);
          } else {
            // For a freshman the overlay and the instruction panel open together; otherwise the
            // overlay is hidden and false is passed to the page.
            instructionMask.setVisibility(isFreshman ? View.VISIBLE : View.GONE);
            webView.loadUrl("javascript:discoveryBridge.exec('openInstruction', " + isFreshman + ")");
          }
        }
      }, 1000);
    }
  }

  private void showExitDialog() {
    // The negative button, labelled as exit, finishes the activity; the positive button only
    // dismisses the dialog.
    new ENAlertDialogBuilder(this)
        .setMessage(R.string.preview_note_exit_confirm)
        .setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .setPositiveButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create()
        .show();
  }

  @Override
  public void onFreshmanStatus(boolean isFreshman) {
    // A freshman result leaves the overlay as it is; only a non-freshman hides it here.
    if (!isFreshman) {
      instructionMask.setVisibility(View.GONE);
    }
  }

  class JsBridge {

    @JavascriptInterface
    public void previewPageMounted() {
      LOGGER.info("previewPageMounted");
      pageMounted = true;
    }

    @JavascriptInterface
    public void didTapInstructionAgreeButton() {
      webView.post(new Runnable() {
        @Override
        public void run() {
          instructionMask.setVisibility(View.GONE);
        }
      });
    }

    @JavascriptInterface
    public void showImagePicker() {
      TagLogger.debug("PreviewNoteWebActivity:showImagePicker");
      // Opens the crop screen with guidelines and a fixed 295:200 aspect ratio; the cropped file
      // comes back through onActivityResult.
      CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(295, 200)
          .setActivityTitle(getString(R.string.action_done_label)).start(PreviewNoteWebActivity.this);
    }

    @JavascriptInterface
    public void processPublishResult(String statusCode) {
      TagLogger.debug("statusCode: " + statusCode);
      // SUCCESS shows a toast and opens the home page one second later, and REJECTED_BY_AUTO_AUDIT
      // shows a different toast. Any other code shows nothing, and every code finishes the
      // activity at once.
      if (TextUtils.equals(statusCode, "SUCCESS")) {
        ToastUtils.showLong(R.string.publish_note_success);
        webView.postDelayed(new Runnable() {
          @Override
          public void run() {
            HomePageActivity.start(PreviewNoteWebActivity.this);
          }
        }, 1000);
      } else if (TextUtils.equals(statusCode, "REJECTED_BY_AUTO_AUDIT")) {
        ToastUtils.showLong(R.string.publish_note_rejected_by_review);
      }
      finish();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Without a guid there is no note to attach an uploaded image to, so results are ignored.
    if (TextUtils.isEmpty(noteGuid)) {
      return;
    }
    // handle result of CropImageActivity
    if (requestCode == 203) {
      CropImageView.CropResult result = CropImage.getActivityResult(data);

      if (resultCode == Activity.RESULT_OK) {
        File file = new File(result.getUri().getPath());
        String auth = "";
        try {
          // If the token lookup throws, the request goes out with an empty auth header.
          auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
          LOGGER.warn("Got Exception in doPost while building request", e);
        }

        JSONObject serviceData = new JSONObject();
        try {
          serviceData.put("noteGuid", noteGuid);
          serviceData.put("mime", "image/png");
          serviceData.put("extension", "png");
        } catch (JSONException e) {
          e.printStackTrace();
        }

        RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"), file);

        // The form carries the image file, serviceType 2, and the note guid with the image type as
        // JSON in serviceData.
        MultipartBody requestBody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file",
                file.getName(),
                imgBody)
            .addFormDataPart("serviceType", "2")
            .addFormDataPart("serviceData", serviceData.toString())
            .build();

        Request request = new Request.Builder()
            .url(getAccount().getAccountInfo().getServiceUrl() + "/files/common-services/uploaded/single")
            .header("auth", auth)
            .post(requestBody)
            .build();

        OkHttpClient client = new OkHttpClient();

        // enqueue runs the upload off the UI thread, and its callbacks also run off the UI thread,
        // hence the post below.
        client.newCall(request).enqueue(new Callback() {

          @Override
          public void onFailure(Call call, IOException e) {
            LOGGER.error("Upload Img failed. " + e.getMessage());
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            // A response without a body ends the callback here, before the script call and the
            // file deletion.
            if (response.body() == null) {
              return;
            }
            String res = response.body().string();
            LOGGER.error("Upload Img success. " + res);

            String url = null;
            try {
              JSONObject jsonObject = new JSONObject(res);
              // optString yields an empty string when the key is absent; url stays null only when
              // the body is not JSON.
              url = jsonObject.optString("publicAccessUrl");
            } catch (JSONException e) {
              e.printStackTrace();
            }
            LOGGER.error("Upload Img url : " + url);

            if (webView != null) {
              String snapshotUrl = url;
              webView.post(new Runnable() {
                @Override
                public void run() {
                  // JSONObject.quote turns the URL into a quoted, escaped script string, so a URL
                  // of x/a.png produces discoveryBridge.exec('changeSnapShot',"x/a.png").
                  String script = "discoveryBridge.exec('changeSnapShot'," + JSONObject.quote(snapshotUrl) + ")";
                  // evaluateJavascript exists from KitKat; older versions run the script through a
                  // javascript: URL.
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                  } else {
                    webView.loadUrl("javascript:" + script);
                  }
                }
              });
            }

            boolean delete = file.delete();
            LOGGER.error("Temp Img file is del : " + delete);
          }
        });

      } else if (resultCode == 204) {
        result.getError();
      }
    }
  }


  @Override
  public void onCheckFailed() {
    // When the check fails, the overlay is hidden so it cannot block the preview.
    if (webView != null) {
      webView.post(new Runnable() {
        @Override
        public void run() {
          instructionMask.setVisibility(View.GONE);
        }
      });
    }
  }
}
