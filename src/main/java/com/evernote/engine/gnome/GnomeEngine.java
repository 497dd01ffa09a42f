/*
 * Decides when to show server-rendered upgrade choice pages and fetches their HTML for display. A
 * preload first fetches store prices through preloadPriceInformation; on success it calls
 * preloadHtml, which builds a service URL (query parameters, or a multipart form of note sizes)
 * and runs a blocking HTTP request. onHtmlPreloaded then hands the result either to one given
 * callback on the main thread or to the registered callbacks via showChoiceScreen. Per-account
 * device counts are kept in deviceCountsByUser, filled by initialize and syncComplete.
 * syncComplete also broadcasts when those counts change and starts a preload if
 * shouldShowChoiceScreen allows it.
 */
package com.evernote.engine.gnome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.analytics.Placement;
import app.billing2.CommerceService;
import app.comm.CommEngineManager;
import deeplink.CommEngineUrls;
import app.http.HttpRequests;
import app.net.http.HttpClients;
import app.notestore.SyncState;
import app.note.persist.MetaInfo;
import notesource.ResourceNoteSource;
import account2.ServiceLevel;
import auth.AuthException;
import auth.ClientCredentialCheck;
import logging2.TagLogger;

import com.evernote.PrefKeys;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ActivityTracker;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeResolver;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Process-wide singleton obtained through getInstance; registered callbacks live in the base class
 * item list, keyed by the strings given to addGnomeEngineCallbackInterface.
 */
public class GnomeEngine extends CommEngineUrls<ClientCredentialCheck> {
   protected static final TagLogger LOG = TagLogger.forClass(GnomeEngine.class);
   /**
    * Form field names used in the multipart bodies sent to the quota and note-size pages; one set
    * of resource fields is added per resource.
    */
   private static String resourceSizeKey = "resourceSize";
   private static GnomeEngine instance = null;
   /**
    * Connect, read and write timeouts, in seconds, for the single preload request in preloadHtml.
    */
   private static int connectTimeoutSeconds = 60;
   private static int readTimeoutSeconds = 60;
   private static int writeTimeoutSeconds = 60;
   /**
    * Value of the pageType form field; it selects which server page layout the multipart body
    * describes.
    */
   private static String noteSizeType = "NOTE_SIZE";
   private static String quotaType = "QUOTA";
   private static String pageTypeKey = "pageType";
   private static String noteGuidKey = "noteGuid";
   private static String noteNameKey = "noteName";
   private static String noteSizeKey = "noteSize";
   private static String noteSizeAttemptedKey = "noteSizeAttempted";
   private static String resourceNameKey = "resourceName";
   private static String resourceGuidKey = "resourceGuid";
   private static String resourceNoteGuidKey = "resourceNoteGuid";
   /**
    * While true, shouldShowChoiceScreen refuses to start a preload; the value is set from outside
    * through setShowingMessage.
    */
   private boolean showingMessage;
   /**
    * Also blocks shouldShowChoiceScreen, so no choice page is preloaded while the purchase screen
    * is open.
    */
   private boolean onPurchaseScreen;
   /**
    * Only stored and read through the synchronized setter and getter; nothing else in this class
    * acts on it.
    */
   private boolean didUpgrade;
   /**
    * Device counts keyed by account id; a missing entry makes the getters below return -1, which
    * callers treat as not yet known.
    */
   private SparseArray<GnomeEngine.DeviceCounts> deviceCountsByUser = new SparseArray<>();

   /**
    * Lazily initializes on first use when a live Activity can supply a Context; the result is the
    * base class initialized flag, so a failed attempt leaves it false and the caller aborts.
    */
   private boolean ensureInitialized(boolean initializeIfNeeded) {
      if (!this.isInitialized() && initializeIfNeeded) {
         Context context = this.getContext();
         if (context != null) {
            this.initialize(context);
         } else {
            LOG.warn("gnomeEngineInitialized - engine not initialized yet and unable to get non-null Context");
         }
      }

      return this.initialized;
   }

   /**
    * Types 1, 2 and 3 go to the caller's callback, even with null url and html, so that callback
    * always learns how the preload ended; any other type is shown through the registered
    * callbacks, and only when both strings are non-empty.
    */
   private void onHtmlPreloaded(final AppAccountInfo accountInfo, final int type, @Nullable String baseUrl, @Nullable String htmlContent, final ClientCredentialCheck callback) {
      if (type != 1 && type != 2 && type != 3) {
         if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
            this.showChoiceScreen(accountInfo, baseUrl, htmlContent);
         } else {
            LOG.warn("htmlPreloadDone - baseUrl and/or htmlContent is invalid");
         }
      } else {
         final String url = baseUrl;
         final String html = htmlContent;
         // verifyCredentials is posted to the main handler because this method is normally reached
         // from the background thread that ran the HTTP request.
         mainHandler.post(new Runnable() {
            public void run() {
               if (callback != null) {
                  callback.verifyCredentials(accountInfo.getAccount(), url, html);
               } else {
                  GnomeEngine.LOG.warn("htmlPreloadDone - gnomeEngineCallbackInterface is null");
               }

            }
         });
         // Tracking here only records something for types 2 and 3; trackChoiceShown has no branch
         // for type 1, so a manage-devices result is not tracked as shown.
         if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(htmlContent)) {
            this.trackChoiceShown(type, "shown");
         }
      }
   }

   /**
    * Entry point for the default type 0 choice page. It needs at least one registered callback,
    * since showChoiceScreen displays the page through them. If the price fetch fails, the error is
    * only logged and no HTML request is made.
    */
   private void preloadChoiceScreenHtml(final Account2 account, final boolean ignoreCheck) {
      if (!this.ensureInitialized(true)) {
         LOG.warn("preloadChoiceScreenHtml - engine is not initialized; aborting");
      } else if (this.isEmpty()) {
         LOG.warn("preloadChoiceScreenHtml - engine interface list is empty so we're probably in the background; aborting");
      } else {
         // Prices are fetched first so that getProductDataString, called later in preloadHtml, can
         // read the cached sku-to-price maps from BillingUtil.
         this.preloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(new Consumer<Map<String, Price>>() {
            public void accept(Map<String, Price> priceMap) throws Exception {
               GnomeEngine.this.preloadChoiceScreenHtmlDefaults(account, 0, ignoreCheck, null);
            }
         }, new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
               GnomeEngine.LOG.error("preloadChoiceScreenHtml - price fetch failed: " + throwable);
            }
         });
      }
   }

   /**
    * Type 0 or 1 preload with no note data; it passes nulls for the note guid, note URI and linked
    * flag.
    */
   private void preloadChoiceScreenHtmlDefaults(Account2 account, int type, boolean ignoreCheck, ClientCredentialCheck callback) {
      this.preloadHtml(account, type, ignoreCheck, callback, null, null, null);
   }

   /**
    * Must run off the main thread because it executes the HTTP call synchronously. Every path past
    * the initialization and null-account checks ends in one onHtmlPreloaded call, either with
    * content or with nulls.
    */
   private void preloadHtml(Account2 account, int type, boolean ignoreCheck, ClientCredentialCheck callback, String noteGuid, String noteUri, Boolean isLinked) {
      AppHelper.assertNotMainThread();
      boolean manageDevices = true;
      if (!this.ensureInitialized(true)) {
         LOG.warn("preloadHtml - gnomeEngineInitialized returned false; aborting!");
      } else if (account == null) {
         LOG.warn("preloadHtml - accountInfo is null; aborting");
      } else {
         Uri.Builder builder;
         MultipartBody postData;
         String baseUrl;
         // Types other than 2 and 3 use GET-style query parameters on the choice page URL; types 2
         // and 3 use the quota page with a multipart POST body.
         if (type != 2 && type != 3) {
            builder = buildChoiceScreenUri(account.getAccountInfo());
            // baseUrl is taken before query parameters are appended, so the receiver gets the bare
            // page URL as the base for relative links.
            baseUrl = builder.toString();

            // Only type 1 asks for device management; type 0 and others send prefetch=true
            // instead.
            if (type != 1) {
               manageDevices = false;
            }

            appendQueryParamsToChoiceScreenUri(builder, account.getAccountInfo(), this.getContext(), manageDevices, ignoreCheck);

            // A failure to build product data is logged and the request goes ahead without the
            // productData parameter.
            try {
               String productData = this.getProductDataString(account.getAccountInfo());
               if (PrefKeys.TestPrefKeys.debugChoiceScreen.getValue()) {
                  LOG.debug("preloadHtml - productData = " + productData);
               }

               if (!TextUtils.isEmpty(productData)) {
                  builder.appendQueryParameter("productData", productData);
               }
            } catch (Exception e) {
               LOG.error("preloadHtml - exception thrown getting product data: ", e);
            }

            postData = null;
         } else {
            builder = buildQuotaLimitChoiceUri(account.getAccountInfo());
            baseUrl = builder.toString();
            if (ServiceLocator.features().isInternalBuild() && PrefKeys.TestPrefKeys.debugChoiceScreen.getValue()) {
               LOG.warn("preloadHtml - adding debug flag to choice screen loading");
               builder.appendQueryParameter("clientDebugMode", "true");
            }

            // Type 2 describes one note plus the attachment being added; type 3 lists every note
            // that getQuotaNotebookGuids returns.
            if (type == 2) {
               postData = this.createNotesPostData(account, noteGuid, noteUri, isLinked);
            } else {
               postData = this.createQuotaPostData(account, isLinked);
            }

            // Only createNotesPostData can return null (note metadata not found); the null result
            // is delivered at once and no request is made.
            if (postData == null) {
               this.onHtmlPreloaded(account.getAccountInfo(), type, null, null, callback);
               return;
            }
         }

         String url = builder.toString();
         TagLogger logger = LOG;
         StringBuilder message = new StringBuilder();
         message.append("getRequestBuilder - url = ");
         message.append(url);
         logger.debug(message.toString());
         // The body is null for types 0 and 1, so the builder gets the auth token and URL but no
         // form data.
         Request.Builder requestBuilder = HttpRequests.createBuilderWithBody(url, account.getAccountInfo().getAuthToken(), postData);
         Response response = null;
         // set once a preload result has been delivered, so the failure callback is not sent again
         boolean handled = false;

         try {
            // Runs synchronously; this is why assertNotMainThread is checked at the start.
            response = HttpClients.buildClient(false, false, false, connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds).newCall(requestBuilder.build()).execute();
            // The early returns for a null response, a non-200 code and empty HTML leave handled
            // false, so the finally block still delivers a null result to onHtmlPreloaded.
            if (response == null) {
               this.trackGnomeEvent(type, "failed", "Null response from pre-fetch request");
               logger.warn("preloadHtml - response is null; aborting");
               return;
            }

            if (ServiceLocator.features().isInternalBuild() && response.headers() != null) {
               logger = LOG;
               message = new StringBuilder();
               message.append("preloadHtml - response.headers = ");
               message.append(response.headers().toString());
               logger.debug(message.toString());
            }

            if (response.code() != 200) {
               this.trackGnomeEvent(type, "failed", "Non-200 code from pre-fetch request " + response.code());
               logger = LOG;
               message = new StringBuilder();
               message.append("preloadHtml - response code (");
               message.append(response.code());
               message.append(") is not 200; aborting");
               logger.warn(message.toString());
               return;
            }

            // The body is read inside the try so that a read failure goes to the catch and is
            // reported through onHtmlPreloaded like the other failures.
            String htmlContent = response.body().string();
            if (TextUtils.isEmpty(htmlContent)) {
               this.trackGnomeEvent(type, "failed", "Pre-fetched HTML content is empty");
               LOG.error("preloadHtml - htmlContent is empty; aborting");
               return;
            }

            this.onHtmlPreloaded(account.getAccountInfo(), type, baseUrl, htmlContent, callback);
            handled = true;
         } catch (Exception e) {
            LOG.error("preloadHtml - exception thrown: ", e);
            this.onHtmlPreloaded(account.getAccountInfo(), type, null, null, callback);
            handled = true;
         } finally {
            // The response is closed on every path, including the early returns, before any
            // fallback callback runs.
            HttpClients.closeResponse(response);
            if (!handled) {
               this.onHtmlPreloaded(account.getAccountInfo(), type, null, null, callback);
            }
         }
      }
   }

   /**
    * Copies devices-used and advertised-limit values from each account's stored info into
    * deviceCountsByUser and replaces any earlier entry for the same id. It does nothing when
    * context is null or there are no accounts.
    */
   private void refreshDeviceCounts(@NonNull String caller, @Nullable Context context) {
      TagLogger logger = LOG;
      StringBuilder message = new StringBuilder();
      message.append("refreshDeviceCounts - caller = ");
      message.append(caller);
      logger.debug(message.toString());
      if (context == null) {
         LOG.warn("refreshDeviceCounts - context is null; aborting!");
      } else if (ServiceLocator.accountManager().hasAccounts()) {
         Iterator iterator = ServiceLocator.accountManager().getAllAccounts().iterator();

         while (iterator.hasNext()) {
            Account2 account = (Account2)iterator.next();
            if (notProduction) {
               logger = LOG;
               message = new StringBuilder();
               message.append("initialize - user id = ");
               message.append(account.getId());
               logger.debug(message.toString());
            }

            int currentDevicesUsed = account.getAccountInfo().getUserDevicesUsed();
            int advertisedDeviceLimit = account.getAccountInfo().getAdvertisedDeviceLimit();
            this.deviceCountsByUser.put(account.getId(), GnomeEngine.DeviceCounts.create(currentDevicesUsed, advertisedDeviceLimit));
            TagLogger countsLogger = LOG;
            StringBuilder countsMessage = new StringBuilder();
            countsMessage.append("refreshDeviceCounts - mCurrentDevicesUsed = ");
            countsMessage.append(currentDevicesUsed);
            countsMessage.append("; mAdvertisedDeviceLimit = ");
            countsMessage.append(advertisedDeviceLimit);
            countsLogger.debug(countsMessage.toString());
         }
      }

   }

   /**
    * Returns true only when the sync state asks for the choice page, a Context exists, the network
    * is reachable, and no choice page, purchase screen or full-screen message is showing. The
    * checks run in that order and stop at the first failure.
    */
   private boolean shouldShowChoiceScreen(@NonNull SyncState syncState) {
      LOG.debug("shouldShowChoiceScreen - called");
      if (!syncState.isShowChoiceScreen()) {
         LOG.debug("shouldShowChoiceScreen - isShowChoiceScreen() returned false; aborting!");
         return false;
      } else {
         Context context = this.getContext();
         if (context == null) {
            LOG.error("shouldShowChoiceScreen - no valid context found to check network connectivity; returning false");
            return false;
         } else if (AppHelper.isNetworkUnreachable(context)) {
            LOG.error("shouldShowChoiceScreen - network is unreachable; returning false");
            return false;
         } else if (this.showingMessage) {
            LOG.debug("shouldShowChoiceScreen - already showing choice screen; returning false");
            return false;
         } else if (this.onPurchaseScreen) {
            LOG.debug("shouldShowChoiceScreen - currently showing purchase screen; returning false");
            return false;
         } else if (CommEngineManager.getInstance().isShowingPlacement(Placement.FULLSCREEN)) {
            LOG.debug("shouldShowChoiceScreen - CommEngine is showing a message; returning false");
            return false;
         } else {
            LOG.debug("shouldShowChoiceScreen - returning true");
            return true;
         }
      }
   }

   /**
    * Tracks under type 0, which trackGnomeEvent maps to the device_choice category.
    */
   private void trackShown(String action) {
      this.trackGnomeEvent(0, action, null);
   }

   /**
    * A non-empty errorMessage is reported as a non-fatal exception before tracking. Types 0 and 1
    * both go to device_choice; types 2 and 3 go through trackChoiceShown; other types are only
    * reported, never tracked.
    */
   private void trackGnomeEvent(int type, String action, @Nullable String errorMessage) {
      if (!TextUtils.isEmpty(errorMessage)) {
         TagLogger logger = LOG;
         StringBuilder message = new StringBuilder();
         message.append("trackGnomeEvent - reporting non-fatal GnomeException with errorMessage = ");
         message.append(errorMessage);
         logger.warn(message.toString());
         SystemUtils.reportException(new AuthException(errorMessage));
      }

      if (type != 0 && type != 1) {
         if (type == 2 || type == 3) {
            this.trackChoiceShown(type, action);
         }
      } else {
         Tracker.trackEvent("device_choice", "choice_show", action);
      }

   }

   /**
    * Chooses the tracking category by type; types without a branch here, such as 0 and 1, are
    * ignored.
    */
   private void trackChoiceShown(int type, String action) {
      if (type == 2) {
         Tracker.trackEvent("notesize_choice", "choice_show", action);
      } else if (type == 3) {
         Tracker.trackEvent("quota_choice", "choice_show", action);
      } else if (type == 4) {
         Tracker.trackEvent("business_card_choice", "choice_show", action);
      }

   }

   /**
    * Adds the four per-resource fields; each call appends a new set with the same field names, so
    * the server receives repeated fields, one set per resource.
    */
   private void addResourceFormParts(MultipartBody.Builder builder, DraftResource resource) {
      builder.addFormDataPart(resourceGuidKey, resource.guid);
      builder.addFormDataPart(resourceNoteGuidKey, resource.noteGuid);
      builder.addFormDataPart(resourceNameKey, resource.fileName);
      builder.addFormDataPart(resourceSizeKey, String.valueOf(resource.length));
   }

   /**
    * If listing resources throws, the error is logged and the parts already added stay in the
    * body, so the request still goes out with partial resource data.
    */
   private void addResourceFormDataParts(MultipartBody.Builder builder, ResourceNoteSource source) {
      try {
         for (DraftResource resource : source.listResources()) {
            this.addResourceFormParts(builder, resource);
         }
      } catch (IOException e) {
         LOG.error("addResourceFormDataParts - unable to get all resources");
      }
   }

   /**
    * Every argument may be null. A null builder skips all parameters; a null accountInfo or
    * context skips only the subscription flag.
    */
   private static void appendQueryParamsToChoiceScreenUri(@Nullable Uri.Builder builder, @Nullable AppAccountInfo accountInfo, @Nullable Context context, boolean manageDevices, boolean ignoreCheck) {
      if (builder == null) {
         LOG.error("appendQueryParamsToChoiceScreenUri - builder is null; aborting");
      } else {
         if (ScreenUtil.isTablet2()) {
            builder.appendQueryParameter("layout", "android_tablet");
         } else {
            builder.appendQueryParameter("layout", "android_phone");
         }

         if (manageDevices) {
            builder.appendQueryParameter("manageDevices", "true");
         } else {
            builder.appendQueryParameter("prefetch", "true");
         }

         // isSubscriptionsSupported is sent only when the billing provider is WEB.
         if (accountInfo != null && context != null) {
            CommerceService billingProviderType = accountInfo.getAccount().getBillingUtil().getBillingProviderType(context);
            if (billingProviderType != null && billingProviderType.equals(CommerceService.WEB)) {
               LOG.debug("appendQueryParamsToChoiceScreenUri - adding isSubscriptionsSupported to query params");
               builder.appendQueryParameter("isSubscriptionsSupported", "true");
            } else {
               LOG.debug("appendQueryParamsToChoiceScreenUri - not WEB billing");
            }
         } else {
            LOG.warn("appendQueryParamsToChoiceScreenUri - accountInfo and/or context is null");
         }

         // The debug and ignore-check flags are only added on internal builds, so the ignoreCheck
         // argument has no effect on other builds.
         if (ServiceLocator.features().isInternalBuild()) {
            if (PrefKeys.TestPrefKeys.debugChoiceScreen.getValue()) {
               LOG.warn("appendQueryParamsToChoiceScreenUri - adding debug flag to choice screen loading");
               builder.appendQueryParameter("clientDebugMode", "true");
            }

            if (ignoreCheck) {
               LOG.warn("appendQueryParamsToChoiceScreenUri - adding ignoreCheckShowChoiceScreen flag to choice screen loading");
               builder.appendQueryParameter("ignoreCheckShowChoiceScreen", "true");
            }
         }

      }
   }

   /**
    * Offers the page to the registered callbacks in the reverse of the order getItems returns. The
    * first callback whose verifyCredentials returns true takes it and a shown event is tracked; if
    * none accepts, a failed event is reported.
    */
   private void showChoiceScreen(AppAccountInfo accountInfo, String baseUrl, String htmlContent) {
      List callbacks = this.getItems();
      Collections.reverse(callbacks);
      Iterator iterator = callbacks.iterator();

      ClientCredentialCheck callback;
      // The loop keeps calling callbacks until one accepts, so callbacks after the accepting one
      // are never called.
      do {
         if (!iterator.hasNext()) {
            this.trackGnomeEvent(0, "failed", "No interfaces found to show content");
            LOG.warn("showChoiceScreen - no interface handled showing the choice screen; returning false");
            return;
         }

         callback = (ClientCredentialCheck)iterator.next();
      } while(!callback.verifyCredentials(accountInfo.getAccount(), baseUrl, htmlContent));

      this.trackShown("shown");
   }

   /**
    * Appends the choice page action to the account's service URL; buildUpon lets preloadHtml add
    * query parameters afterwards.
    */
   private static Uri.Builder buildChoiceScreenUri(@NonNull AppAccountInfo accountInfo) {
      return Uri.parse(accountInfo.getServiceUrl() + "/GnomeChoice.action").buildUpon();
   }

   /**
    * Builds the type 2 form. noteSize is the stored note size, and noteSizeAttempted adds the size
    * of the file at noteUri, for example 5000 + 3000 = 8000. The existing resources follow, then
    * the new attachment as a resource with guid NONE.
    */
   private MultipartBody createNotesPostData(Account2 account, String noteGuid, String noteUri, Boolean isLinked) {
      NoteListCursor cursor = NoteListCursor.forUriPath(account, ScannableUris.getNotesUri(false, isLinked), noteGuid);
      ResourceNoteSource source = new ResourceNoteSource(this.getContext(), cursor, false);
      MetaInfo metaInfo = source.getNoteMetadata();
      // No metadata means the note could not be read; the cursor is closed here because the normal
      // path closes it only after the body is built.
      if (metaInfo == null) {
         cursor.close();
         return null;
      } else {
         MultipartBody.Builder builder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
         builder.addFormDataPart(pageTypeKey, noteSizeType);
         builder.addFormDataPart(noteGuidKey, metaInfo.getGuid());
         builder.addFormDataPart(noteNameKey, metaInfo.getTitle());
         builder.addFormDataPart(noteSizeKey, String.valueOf(metaInfo.getSize()));
         long attachmentSize = FileUtils2.getUriSize(this.getContext(), noteUri);
         builder.addFormDataPart(noteSizeAttemptedKey, String.valueOf(metaInfo.getSize() + attachmentSize));
         this.addResourceFormDataParts(builder, source);

         try {
            // The attachment is built only to reuse addResourceFormParts; its length is the same
            // attachmentSize that went into noteSizeAttempted.
            Attachment attachment = new Attachment(this.getContext(), Uri.parse(noteUri), 0, null, MimeResolver.getMimeTypeForFile(noteUri), attachmentSize, null, null);
            attachment.noteGuid = noteGuid;
            attachment.guid = "NONE";
            this.addResourceFormParts(builder, attachment);
         } catch (IOException e) {
            LOG.error("createNotesPostData - unable to create attachment");
         }

         cursor.close();
         return builder.build();
      }
   }

   /**
    * Builds the base URL shared by types 2 and 3; the pageType form field tells the server which
    * of the two is meant.
    */
   private static Uri.Builder buildQuotaLimitChoiceUri(@NonNull AppAccountInfo accountInfo) {
      return Uri.parse(accountInfo.getServiceUrl() + "/QuotaLimitChoice.action").buildUpon();
   }

   /**
    * Builds the type 3 form with one set of note fields per quota note. noteSize subtracts the
    * pending size delta from the stored size: with size 1200 and delta 200 it sends noteSize 1000
    * and noteSizeAttempted 1200.
    */
   private MultipartBody createQuotaPostData(Account2 account, Boolean isLinked) {
      List noteGuids = account.getSearchHelper().getQuotaNotebookGuids(isLinked);
      MultipartBody.Builder builder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
      builder.addFormDataPart(pageTypeKey, quotaType);
      // A null guid list still yields a body holding only the pageType field, so the quota request
      // is still sent.
      if (noteGuids != null) {
         Iterator iterator = noteGuids.iterator();

         while(iterator.hasNext()) {
            String noteGuid = (String)iterator.next();
            NoteListCursor cursor = NoteListCursor.forUriPath(account, ScannableUris.getNotesUri(false, isLinked), noteGuid);
            ResourceNoteSource source = new ResourceNoteSource(this.getContext(), cursor, false);
            MetaInfo metaInfo = source.getNoteMetadata();
            // Notes whose metadata cannot be read are skipped, after closing their cursor; the
            // remaining notes are still added.
            if (metaInfo == null) {
               cursor.close();
               continue;
            }
            builder.addFormDataPart(noteGuidKey, metaInfo.getGuid());
            builder.addFormDataPart(noteNameKey, metaInfo.getTitle());
            builder.addFormDataPart(noteSizeKey, String.valueOf(metaInfo.getSize() - metaInfo.getSizeDelta()));
            builder.addFormDataPart(noteSizeAttemptedKey, String.valueOf(metaInfo.getSize()));
            this.addResourceFormDataParts(builder, source);
            cursor.close();
         }
      }

      return builder.build();
   }

   /**
    * Returns -1 when the account has no entry yet, as does getCurrentDevicesUsed.
    */
   private int getAdvertisedDeviceLimit(Account2 account) {
      GnomeEngine.DeviceCounts deviceCounts = this.deviceCountsByUser.get(account.getId());
      return deviceCounts == null ? -1 : deviceCounts.getAdvertisedDeviceLimit();
   }

   /**
    * Returns the first non-null Activity known to ActivityTracker as the Context, or null when
    * there is none or the lookup throws. Callers therefore get a Context only while some Activity
    * is alive.
    */
   @Nullable
   private Context getContext() {
      try {
         Iterator iterator = ActivityTracker.getAllActivities().iterator();

         Activity activity;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            activity = (Activity)iterator.next();
         } while(activity == null);

         return activity;
      } catch (Exception e) {
         LOG.error("getContext - exception thrown: ", e);
         return null;
      }
   }

   private int getCurrentDevicesUsed(Account2 account) {
      GnomeEngine.DeviceCounts deviceCounts = this.deviceCountsByUser.get(account.getId());
      return deviceCounts == null ? -1 : deviceCounts.getCurrentDevicesUsed();
   }

   /**
    * Lazily creates the single instance; synchronized so concurrent first calls share one engine.
    */
   public static synchronized GnomeEngine getInstance() {
      if (instance == null) {
         instance = new GnomeEngine();
      }

      return instance;
   }

   /**
    * Builds a JSON string with a provider field plus sku and price pairs. Returns null for a null
    * accountInfo. For GOOGLE it uses the store map, for WEB the internal-to-web map. Any other
    * provider gets a fixed provider value and no prices.
    */
   @Nullable
   private String getProductDataString(AppAccountInfo accountInfo) throws Exception {
      if (accountInfo == null) {
         return null;
      }
      BillingUtil billingUtil = accountInfo.getAccount().getBillingUtil();
      CommerceService billingProviderType = billingUtil.getBillingProviderType(this.getContext());
      JSONObject productData = new JSONObject();
      Map skuToPriceMap;
      if (CommerceService.GOOGLE.equals(billingProviderType)) {
         productData.put("provider", "google");
         skuToPriceMap = billingUtil.getSkuToPriceMap();
      } else {
         if (!CommerceService.WEB.equals(billingProviderType)) {
            productData.put("provider", "amazon");
            return productData.toString();
         }

         productData.put("provider", "web");
         skuToPriceMap = billingUtil.getInternalSkuToWebPriceMap();
      }

      // A null map still returns the provider field alone, so the server at least learns the
      // billing provider.
      if (skuToPriceMap == null) {
         LOG.warn("getProductDataString - skuToPriceMap is null; returning now");
         return productData.toString();
      }

      BillingUtil.internalLogPricingInfo(skuToPriceMap, "GnomeEngine/getProductDataString");
      Iterator iterator = skuToPriceMap.entrySet().iterator();

      // Each valid entry writes two keys; for example plus_1mon with a price adds plusMonthSku and
      // plusMonthPrice. The inner break reaches only the empty-sku warning, after which the outer
      // loop goes on to the next entry.
      while(true) {
         Map.Entry entry;
         while(true) {
            if (!iterator.hasNext()) {
               return productData.toString();
            }

            entry = (Map.Entry)iterator.next();
            String internalSku = (String)entry.getKey();
            Price price = (Price)entry.getValue();
            if (TextUtils.isEmpty(internalSku)) {
               break;
            }

            if (price == null) {
               LOG.warn("getProductDataString - price is null; skipping this entry");
            } else {
               String skuKey;
               String priceKey;
               if ("plus_1mon".equals(internalSku)) {
                  skuKey = "plusMonthSku";
                  priceKey = "plusMonthPrice";
               } else if ("plus_1year".equals(internalSku)) {
                  skuKey = "plusYearSku";
                  priceKey = "plusYearPrice";
               } else if ("premium_1mon".equals(internalSku)) {
                  skuKey = "premiumMonthSku";
                  priceKey = "premiumMonthPrice";
               } else {
                  // Only the four plus and premium month and year SKUs are mapped; any other SKU
                  // is logged and skipped.
                  if (!"premium_1year".equals(internalSku)) {
                     LOG.error("getProductDataString - internal sku could not be matched; skipping");
                     continue;
                  }
                  skuKey = "premiumYearSku";
                  priceKey = "premiumYearPrice";
               }

               productData.put(skuKey, price.getProductSku());
               productData.put(priceKey, price.getPriceString());
            }
         }

         LOG.warn("getProductDataString - internalSku is empty; skipping this entry");
      }
   }

   /**
    * Runs once until shutdown resets the flag. It needs a non-null Context and permission from
    * EngineControllerTest. Device counts are filled before the initialized flag is set.
    */
   public void initialize(Context context) {
      LOG.debug("initialize - called");
      if (this.initialized) {
         LOG.warn("initialize - already initialized; aborting!");
      } else if (context == null) {
         LOG.warn("initialize - context is null; aborting!");
      } else if (!EngineControllerTest.enginesAllowedToInitialize()) {
         LOG.warn("initialize - EngineControllerTest does not allow initialization; aborting");
      } else {
         this.refreshDeviceCounts("initialize", context);
         this.initialized = true;
      }
   }

   /**
    * Internal builds only. It shows fixed HTML through the registered callbacks with about:blank
    * as the base, so the links on the page can be tested without a server request.
    */
   public void loadLocalTestHtml() {
      if (!ServiceLocator.features().isInternalBuild()) {
         LOG.error("loadLocalTestHtml - called on non-internal build; aborting");
      } else {
         this.showChoiceScreen(ServiceLocator.defaultAccount().getAccountInfo(), "about:blank", "<html>\n<body>\n<h1>\u4f60\u597d\uff0c\u4e16\u754c! - GnomeEngine.SAMPLE_HTML</h1>\n<ul>\n<li><a href=\"evernote://choice/purchase\">evernote://choice/purchase</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS\">evernote://choice/purchase?serviceLevel=PLUS</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM\">evernote://choice/purchase?serviceLevel=PREMIUM</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=ctxt_choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice\">evernote://choice/purchase?serviceLevel=PLUS&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice\">evernote://choice/purchase?serviceLevel=PREMIUM&offerCode=choice</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PLUS&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=MONTHLY</a></li><li><a href=\"evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY\">evernote://choice/purchase?serviceLevel=PREMIUM&subscriptionPeriod=YEARLY</a></li><li><a href=\"evernote://choice/logout\">evernote://choice/logout</a></li><li><a href=\"evernote://choice/close\">evernote://choice/close</a></li><br>UTF-8 character test: \u4f60\u597d\uff0c\u4e16\u754c!, \u300c\u3053\u3093\u306b\u3061\u306f\u4e16\u754c!, \uc548\ub155\ud558\uc138\uc694 \uc138\uacc4!, \u041f\u0440\u0438\u0432\u0435\u0442 \u043c\u0438\u0440!<br></body>");
      }
   }

   /**
    * Type 1 preload for a given callback. Unlike preloadChoiceScreenHtml, a failed price fetch
    * still reports to the callback through onHtmlPreloaded with null content.
    */
   void preloadManageDevicesHtml(final Account2 account, final ClientCredentialCheck callback) {
      if (!this.ensureInitialized(true)) {
         LOG.warn("preloadManageDevicesHtml - engine is not initialized; aborting");
      } else {
         this.preloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(new Consumer<Map<String, Price>>() {
            public void accept(Map<String, Price> priceMap) throws Exception {
               GnomeEngine.this.preloadChoiceScreenHtmlDefaults(account, 1, false, callback);
            }
         }, new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
               GnomeEngine.LOG.error("preloadManageDevicesHtml - price fetch failed: " + throwable);
               GnomeEngine.this.onHtmlPreloaded(account.getAccountInfo(), 1, null, null, callback);
            }
         });
      }
   }

   /**
    * Preloads type 2 or 3 for the given callback after prices load. The note arguments are copied
    * into finals for the inner class, and a failed price fetch delivers a null result to the
    * callback.
    */
   void preloadQuotaLimitChoiceScreen(final Account2 account, int type, String noteGuidArg, String noteUriArg, final boolean isLinked, final ClientCredentialCheck callbackInterface) {
      if (!this.ensureInitialized(true)) {
         LOG.warn("preloadQuotaLimitChoiceScreen - engine is not initialized; aborting");
      } else {
         final String noteGuid = noteGuidArg;
         final String noteUri = noteUriArg;
         final int mType = type;
         this.preloadPriceInformation(account).subscribeOn(Schedulers.io()).subscribe(new Consumer<Map<String, Price>>() {
            public void accept(Map<String, Price> mInternalSkuToPrice) throws Exception {
               GnomeEngine.this.preloadHtml(account, mType, false, callbackInterface, noteGuid, noteUri, isLinked);
            }
         }, new Consumer<Throwable>() {
            public void accept(Throwable throwable) throws Exception {
               GnomeEngine.LOG.error("preloadQuotaLimitChoiceScreen - price fetch failed: " + throwable);
               GnomeEngine.this.onHtmlPreloaded(account.getAccountInfo(), mType, null, null, callbackInterface);
            }
         });
      }
   }

   /**
    * Emits an empty map when account info or the billing provider is missing, or the provider is
    * neither GOOGLE nor WEB. Callers then still go on to the HTML preload, just without fresh
    * prices.
    */
   protected Single<Map<String, Price>> preloadPriceInformation(Account2 account) {
      AppAccountInfo accountInfo = account.getAccountInfo();
      if (accountInfo == null) {
         LOG.warn("preloadPriceInformation - accountInfo is null; aborting");
         return Single.just(Collections.emptyMap());
      } else {
         account = accountInfo.getAccount();
         BillingUtil billingUtil = account.getBillingUtil();
         CommerceService billingProviderType = billingUtil.getBillingProviderType(this.getContext());
         if (billingProviderType == null) {
            LOG.warn("preloadPriceInformation - billingProviderType is null; aborting");
            return Single.just(Collections.emptyMap());
         } else if (billingProviderType.equals(CommerceService.GOOGLE)) {
            return billingUtil.fetchGooglePlaySkuPrices();
         } else {
            return billingProviderType.equals(CommerceService.WEB) ? billingUtil.fetchWebSkuToPriceMap() : Single.just(Collections.emptyMap());
         }
      }
   }

   /**
    * Type 2 reads the note through a null guid and URI here, so createNotesPostData's result
    * depends on how NoteListCursor and the size lookup handle nulls; type 3 ignores those
    * arguments.
    */
   void preloadQuotaLimitHtml(Account2 account, int type, boolean isLinked, ClientCredentialCheck callback) {
      this.preloadQuotaLimitChoiceScreen(account, type, null, null, isLinked, callback);
   }

   public void removeGnomeEngineCallbackInterface(String key) {
      TagLogger logger = LOG;
      StringBuilder message = new StringBuilder();
      message.append("removeGnomeEngineCallbackInterface - called with key = ");
      message.append(key);
      logger.debug(message.toString());
      super.removeItem(key);
   }

   /**
    * The three setters are synchronized and log only when notProduction is set.
    */
   public synchronized void setDidUpgrade(boolean didUpgrade) {
      if (notProduction) {
         TagLogger logger = LOG;
         StringBuilder message = new StringBuilder();
         message.append("setDidUpgrade - setting mDidUpgrade to ");
         message.append(didUpgrade);
         logger.debug(message.toString());
      }

      this.didUpgrade = didUpgrade;
   }

   public synchronized void setOnPurchaseScreen(boolean badge) {
      if (notProduction) {
         TagLogger logger = LOG;
         StringBuilder message = new StringBuilder();
         message.append("setOnPurchaseScreen - setting mIsShowingPurchaseScreen to ");
         message.append(badge);
         logger.debug(message.toString());
      }

      this.onPurchaseScreen = badge;
   }

   public synchronized void setShowingMessage(boolean showingMessage) {
      if (notProduction) {
         TagLogger logger = LOG;
         StringBuilder message = new StringBuilder();
         message.append("setShowingMessage - setting mIsShowingMessage to ");
         message.append(showingMessage);
         logger.debug(message.toString());
      }

      this.showingMessage = showingMessage;
   }

   /**
    * Returns true only for Basic accounts whose known devices-used count exceeds the advertised
    * limit. With 3 used and a limit of 2 it returns true. With counts still -1 or 0 it returns
    * false. The force preference skips every check except initialization.
    */
   public boolean shouldShowManageConnectedDevices(Account2 account) {
      if (!this.ensureInitialized(true)) {
         LOG.warn("shouldShowManageConnectedDevices - gnomeEngineInitialized returned false; returning false");
         return false;
      } else if (PrefKeys.TestPrefKeys.forceManageDevicesDrawer.getValue()) {
         LOG.warn("shouldShowManageConnectedDevices - FORCE_MANAGE_DEVICES_DRAWER is on; returning true");
         return true;
      } else {
         AppAccountInfo accountInfo = account.getAccountInfo();
         if (accountInfo == null) {
            LOG.warn("shouldShowManageConnectedDevices - accountInfo is null; returning false");
            return false;
         } else {
            ServiceLevel serviceLevel = accountInfo.getServiceLevel();
            if (serviceLevel == null) {
               LOG.warn("shouldShowManageConnectedDevices - service level is null; returning false");
               return false;
            } else if (!serviceLevel.equals(ServiceLevel.BASIC)) {
               LOG.debug("shouldShowManageConnectedDevices - service level is not Basic; returning false");
               return false;
            } else {
               int currentDevicesUsed = this.getCurrentDevicesUsed(account);
               int advertisedDeviceLimit = this.getAdvertisedDeviceLimit(account);
               TagLogger logger = LOG;
               StringBuilder message = new StringBuilder();
               message.append("shouldShowManageConnectedDevices - mCurrentDevicesUsed = ");
               message.append(currentDevicesUsed);
               message.append("; mAdvertisedDeviceLimit = ");
               message.append(advertisedDeviceLimit);
               logger.debug(message.toString());
               // Both counts must be positive; -1 from a missing entry or 0 means the counts are
               // not known yet.
               if (currentDevicesUsed > 0 && advertisedDeviceLimit > 0) {
                  logger = LOG;
                  message = new StringBuilder();
                  message.append("shouldShowManageConnectedDevices - returning = ");
                  boolean overLimit;
                  if (currentDevicesUsed > advertisedDeviceLimit) {
                     overLimit = true;
                  } else {
                     overLimit = false;
                  }

                  message.append(overLimit);
                  logger.debug(message.toString());
                  return currentDevicesUsed > advertisedDeviceLimit;
               } else {
                  LOG.warn("shouldShowManageConnectedDevices - device count not ready yet; returning false");
                  return false;
               }
            }
         }
      }
   }

   /**
    * Stores the new counts from the sync state and account info. It broadcasts GNOME_STATE_CHANGED
    * when either value differs from the stored one, then preloads the default choice page if
    * shouldShowChoiceScreen agrees.
    */
   public void syncComplete(@NonNull Account2 account, SyncState syncState) {
      if (!this.ensureInitialized(true)) {
         LOG.warn("syncState - gnomeEngineInitialized returned false; aborting!");
      } else if (syncState == null) {
         LOG.warn("syncComplete - syncState is null; aborting!");
      } else if (account == null) {
         LOG.warn("syncComplete - null account info, !");
      } else {
         // Read before the put below; for an account with no entry they are -1, so the first sync
         // with real counts always broadcasts.
         int previousDevicesUsed = this.getCurrentDevicesUsed(account);
         int previousDeviceLimit = this.getAdvertisedDeviceLimit(account);
         int currentDevicesUsed = syncState.getCurrentDevicesUsed();
         int advertisedDeviceLimit = account.getAccountInfo().getAdvertisedDeviceLimit();
         this.deviceCountsByUser.put(account.getId(), GnomeEngine.DeviceCounts.create(currentDevicesUsed, advertisedDeviceLimit));
         TagLogger logger = LOG;
         StringBuilder message = new StringBuilder();
         message.append("syncComplete - mCurrentDevicesUsed = ");
         message.append(currentDevicesUsed);
         message.append("; mAdvertisedDeviceLimit = ");
         message.append(advertisedDeviceLimit);
         logger.debug(message.toString());
         if (previousDevicesUsed != currentDevicesUsed || previousDeviceLimit != advertisedDeviceLimit) {
            logger = LOG;
            message = new StringBuilder();
            message.append("syncComplete - device values or can show Gnome stuff has changed; sending GNOME_STATE_CHANGED broadcast");
            logger.debug(message.toString());
            Context context = this.getContext();
            if (context != null) {
               // Sent through LocalBroadcastManager, so only receivers inside this app process get
               // it.
               Intent intent = new Intent("com.obnevio.scannable.action.GNOME_STATE_CHANGED");
               LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else {
               LOG.warn("syncComplete - unable to get valid context to send GNOME_STATE_CHANGED broadcast");
            }
         }

         // The preload runs even when the counts did not change; only the broadcast depends on the
         // change.
         if (this.shouldShowChoiceScreen(syncState)) {
            this.preloadChoiceScreenHtml(account, false);
         }

      }
   }

   @Override
   protected TagLogger getLogger() {
      return LOG;
   }

   /**
    * Clears counts and the initialized flag only if the base shutdown succeeds. A later
    * ensureInitialized(true) can then initialize again and reload counts.
    */
   @Override
   public boolean shutdown() {
      if (!super.shutdown()) {
         LOG.error("shutdown - super.shutdown returned false so aborting shutdown");
         return false;
      } else {
         this.deviceCountsByUser.clear();
         this.initialized = false;
         return true;
      }
   }

   /**
    * Registers a callback under key through the base class; showChoiceScreen later offers pages to
    * these callbacks.
    */
   public void addGnomeEngineCallbackInterface(String key, ClientCredentialCheck callback) {
      TagLogger logger = LOG;
      StringBuilder message = new StringBuilder();
      message.append("addGnomeEngineCallbackInterface - called with key = ");
      message.append(key);
      logger.debug(message.toString());
      super.putItem(key, callback);
   }

   /**
    * Internal builds only; passes ignoreCheck true so the request carries
    * ignoreCheckShowChoiceScreen.
    */
   public void forceLoadChoiceScreenHtml(Account2 account) {
      if (!ServiceLocator.features().isInternalBuild()) {
         LOG.warn("forceLoadChoiceScreenHtml - called on non-internal build; aborting");
      } else {
         this.preloadChoiceScreenHtml(account, true);
      }
   }

   public synchronized boolean isDidUpgrade() {
      return this.didUpgrade;
   }

   /**
    * Immutable pair of counts stored per account; create returns the DeviceLimitInfo
    * implementation.
    */
   public abstract static class DeviceCounts {
      public static GnomeEngine.DeviceCounts create(int currentDevicesUsed, int advertisedDeviceLimit) {
         return new DeviceLimitInfo(currentDevicesUsed, advertisedDeviceLimit);
      }

      public abstract int getAdvertisedDeviceLimit();

      public abstract int getCurrentDevicesUsed();
   }
}
