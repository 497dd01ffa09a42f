package deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UrlUtils;

import logging2.TagLogger;

public class OemUrlRouter {

  /**
   * Load the specified url into the app e.g., start the appropriate search, open a note link,
   * etc.
   *
   * @param ctx - context for starting activities etc.
   * @param account - optional Account; the current one is used when null
   * @param flavor - UI flavor
   * @return - true if an activity was started or the url was otherwise handled; false when no activity could be started for the url
   */
  public static boolean handleUrl(Activity ctx, String url, @Nullable Account2 account, @NonNull DeepLinkHandler.Flavor flavor, @NonNull TagLogger log) {
    // Never set to true, so reaching the end always returns false.
    boolean success = false;

    if (account == null) {
      account = ServiceLocator.accountManager().getActiveOrDefault();
    }

    //See if the url has a sync param in it; if so, start a sync and strip that sync param from the URL
    if (DeepLinkHandler.isSyncLink(url)) {
      log.debug("handleUrl - url contains sync query param so starting a sync and stripping query param out of url");

      //kick off a sync, tagged with the flavor and the original url
      final String syncID = flavor.name() + ":" + url;
      SyncService.requestSync(ctx, null, syncID);

      // The checks below and the browser fallback all see the URL without the sync param.
      url = UrlUtils.removeQueryParamsFromUrl(url, "sync");
    }

    //action link
    if (DeepLinkHandler.isActionLink(url, null, null, flavor)) {
      DeepLinkHandler.LinkAction action = DeepLinkHandler.getActionForLink(url, null, null, flavor);
      // Only FINISH_ACTIVITY ends handling here. Every other action falls through to the deep link
      // and browser steps.
      switch (action) {
        case FINISH_ACTIVITY:
          log.debug("handleUrl - FINISH_ACTIVITY received; finishing activity");
          ctx.finish();
          return true;
        case LOG_OUT:
        case START_PURCHASE:
        case UNKNOWN_ACTION:
          log.debug("handleUrl - unsupported action passed = " + action.name());
          break;
        default:
          break;
      }
    }

    //we can defer to the deep link handler
    if (DeepLinkHandler.isDeepLink(url, flavor)) {
      Intent intent = DeepLinkHandler.getIntentForDeepLink(account, ctx, url);
      if (intent != null) {
        ctx.startActivity(intent);
        return true;
      } else if (DeepLinkHandler.isUpdateLink(url)) {
        return true;
      } else {
        log.error("handleUrl - deep link branch returned a null intent");
      }
    }

    //we can defer to open within the browser
    try {
      // Reached by non-deep links and by deep links without an intent. Any exception while
      // starting the view activity is logged, and false is returned.
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      ctx.startActivity(browserIntent);
      return true;
    } catch (Exception e) {
      log.error("handleUrl - exception thrown starting activity for ACTION_VIEW", e);
    }

    return success;
  }
}
