/*
 * Manages the web-view auth cookie for an account. It builds "auth=<token>" from the account's
 * auth token and writes it to the platform CookieManager for the service's scheme and host. It can
 * also check that the cookie is present and clear all cookies. The setting and checking paths go
 * ahead only when account.isInvalidated() returns true. setAuthCookie and setAuthCookieAsync wrap
 * the blocking setter in an RxJava Completable on the io scheduler; the setter writes the cookie
 * and then polls isAuthCookieSet2 until it appears or about 3 s pass. Cookie removal is posted to
 * the main thread.
 */
package com.evernote.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.ui.helper.AppHelper;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class CookieHelper {

    protected static final TagLogger log = TagLogger.forTag(CookieHelper.class.getSimpleName());


    /**
     * Calls CookieSyncManager.createInstance with the application context on every call before
     * handing back the CookieManager singleton.
     */
    private static CookieManager getCookieManager() {
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(Evernote.getAppContext());
        return cookieManager;
    }

    @Nullable
    private static String getServiceBaseUrl(@NonNull Account2 account) {
        if (!account.isInvalidated()) {
            return null;
        }

        String noteStoreUrl = account.getAccountInfo().getServiceUrl();
        if (TextUtils.isEmpty(noteStoreUrl)) {
            return null;
        }

        Uri uri = Uri.parse(noteStoreUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();

        return new StringBuilder().append(scheme)
                .append("://")
                .append(host)
                .toString();
    }

    //this method does not throw; any exception is logged and false is returned
    private static boolean isAuthCookieSet2(@NonNull CookieHelper cookieHelper, @NonNull Account2 account, String url) {
        // True only for a non-empty url, when isInvalidated() is true and the stored cookie string
        // is either exactly "auth=<token>" or contains the token per AppHelper.contains. getCookie
        // returns every cookie for the URL in one string, so when other cookies are present only
        // the token check can match. An empty token makes getAuthCookieValue throw, which is
        // caught here and yields false.
        boolean isAuthCookieSet = false;
        if (!TextUtils.isEmpty(url) && account.isInvalidated()) {
            try {
                CookieManager cookieManager = getCookieManager();
                String cookie = cookieManager.getCookie(url);
                String expectedCookie = cookieHelper.getAuthCookieValue(account);
                String authToken = account.getAccountInfo().getAuthToken();
                if (!TextUtils.isEmpty(cookie)) {
                    if (cookie.equals(expectedCookie) || AppHelper.contains(cookie,authToken)) {
                        isAuthCookieSet = true;
                    }
                }

                if (ServiceLocator.features().isInternalBuild()) {
                    log.debug(new StringBuilder().append("isAuthCookieSet()::done checking cookies and isAuthSet return value = ")
                            .append(isAuthCookieSet)
                            .toString());
                }
            } catch (Exception e) {
                log.error("isAuthCookieSet()::exception thrown: ", e);
            }
        }

        return isAuthCookieSet;

    }

    public static void removeAllCookies(@NonNull String caller) {
        removeAllCookiesNotifying(caller, false);
    }

    /**
     * Returns once removal has been handed off; results arrive later through the callbacks. Toasts
     * are forced off outside internal builds.
     */
    public static void removeAllCookiesNotifying(@NonNull String caller, boolean showToasts) {
        log.debug(new StringBuilder().append("removeAllCookies - caller = ")
                .append(caller)
                .toString());

        //we will allow showing of user-visible popup toasts, but only if we are in an internal build
        if (!ServiceLocator.features().isInternalBuild() && showToasts) {
            log.warn("removeAllCookies - showToasts is true for a non-internal build; setting showToasts to false");
            showToasts = false;
        }

        boolean showSuccessMessage = showToasts;

        try {
            removeCookiesAsync(caller, showSuccessMessage);
        } catch (Exception e) {
            log.error("removeAllCookies - exception thrown removing cookies: ", e);
        }
    }

    /**
     * Fetches the cookie manager on the calling thread, then on the main thread requests removal
     * of session cookies, then of all cookies, then flushes. Each callback logs its result and
     * treats a null value as false.
     */
    private static void removeCookiesAsync(@NonNull String caller, final boolean showSuccessMessage) throws
            Exception {
        CookieManager cookieManager = getCookieManager();

        final CookieManager cookieManagerOnMainThread = cookieManager;

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cookieManagerOnMainThread.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        log.debug(new StringBuilder().append("removeAllCookies/onReceiveValue - removeSessionCookies value = ")
                                .append(value != null ? value.booleanValue() : false)
                                .toString());
                        if (showSuccessMessage) {
                            ToastUtils.showLongText(new StringBuilder().append("removeSessionCookies callback value removed cookies: ")
                                    .append(value != null ? value.booleanValue() : false)
                                    .toString());

                        }
                    }
                });

                cookieManagerOnMainThread.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        log.debug(new StringBuilder().append("removeAllCookies/onReceiveValue - removeAllCookies value = ")
                                .append(value != null ? value.booleanValue() : false)
                                .toString());
                        if (showSuccessMessage) {
                            ToastUtils.showLongText(new StringBuilder().append("removeAllCookies callback value removed cookies: ")
                                    .append(value != null ? value.booleanValue() : false)
                                    .toString());

                        }
                    }
                });
                // Persists the cookie store; it is requested right after both removals, whose
                // callbacks may still be pending.
                cookieManagerOnMainThread.flush();
            }
        });
    }

    /**
     * Blocks its thread for up to about 3 s of sleeps, which is why setAuthCookieAsync runs it on
     * Schedulers.io(). Order: reject when isInvalidated() is false, build the cookie, resolve the
     * URL, return early if the cookie is already set, write it, then poll.
     */
    private static void setAuthCookieSynchronous2(@NonNull CookieHelper cookieHelper, @NonNull String caller, @Nullable String url, @NonNull Account2 account) throws
            Exception {
        try {
            log.debug(new StringBuilder().append("setAuthCookieSynchronous()::called from ").append(caller).toString());
            if (!account.isInvalidated()) {
                log.error("setAuthCookieSynchronous()::accountInfo is null; aborting setting");
                throw new RuntimeException("setAuthCookieSynchronous()::accountInfo is null");
            }

            // Built before the URL is resolved, so an empty auth token throws here even on paths
            // that would otherwise return early for an empty URL.
            String cookieValue = cookieHelper.getSecureAuthCookie(account);
            if (TextUtils.isEmpty(url)) {
                log.debug("setAuthCookieSynchronous()::passed url was empty so using default service scheme + host");
                url = getServiceBaseUrl(account);
                if (TextUtils.isEmpty(url)) {
                    log.debug("setAuthCookieSynchronous()::passed url was empty, account probably not logged in, url is still empty");
                    return;
                }
            }

            //if the auth cookie is already set, return immediately
            if (isAuthCookieSet2(cookieHelper, account, url)) {
                log.debug("setAuthCookieSynchronous()::auth cookie is already set, returning immediately");
                return;
            }

            CookieManager cookieManager = getCookieManager();

            cookieManager.setAcceptCookie(true);
            // The written value carries "; Secure; HttpOnly", but getCookie reports only
            // name=value pairs. That is why isAuthCookieSet2 compares against getAuthCookieValue,
            // which has no attributes.
            cookieManager.setCookie(url, cookieValue);
            cookieManager.flush();

            //now wait for the cookie to set, but limit to a total of 3s and stop waiting once set
            final int maxWaitTimeMs = 3000;
            // With 100 ms steps and a 3000 ms cap, the cookie is checked after each sleep, at most
            // 30 times, and polling stops at the first success.
            final int singleWaitTimeMs = 100;
            int totalSleepTimeMs = 0;
            while (totalSleepTimeMs < maxWaitTimeMs) {
                Thread.sleep(singleWaitTimeMs);
                totalSleepTimeMs += singleWaitTimeMs;
                if (isAuthCookieSet2(cookieHelper, account, url)) {
                    log.debug(new StringBuilder().append("setAuthCookieSynchronous()::cookie is set after sleeping ")
                            .append(totalSleepTimeMs)
                            .append(" ms")
                            .toString());
                    break;
                }
            }

            //if the cookie is still unset after 3s, fail
            if (!isAuthCookieSet2(cookieHelper, account, url)) {
                log.error("setAuthCookieSynchronous()::cookie still unset at end of method");
                throw new RuntimeException("setAuthCookieSynchronous()::cookie still unset at end of method");
            }
        } catch (Exception e) {
            // Every exception, including the two RuntimeExceptions thrown above, is logged here
            // again and rethrown to the caller.
            log.error("setAuthCookieSynchronous()::exception thrown: ", e);
            throw e;
        }
    }

    /**
     * Throws IllegalStateException when the token is empty, so callers never write or compare a
     * bare "auth=". The message includes the account's toString().
     */
    public String getAuthCookieValue(@NonNull Account2 account) {
        String authToken = account.getAccountInfo().getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            throw new IllegalStateException("The auth token for the account " + account + " shouldn't be empty");
        }
        return formatAuthCookie(authToken);
    }

    public String formatAuthCookie(@NonNull String authToken) {
        return "auth=" + authToken;
    }

    public String getSecureAuthCookie(@NonNull Account2 account) {
        // Used only for writing; checks compare against the plain getAuthCookieValue form.
        return getAuthCookieValue(account) + "; Secure; HttpOnly";
    }

    /**
     * Checks at the service base URL. If that URL resolves to null, isAuthCookieSet2 returns false
     * because of its empty-URL check.
     */
    public boolean hasAuthCookie(@NonNull Account2 account) {
        if (account.isInvalidated()) {
            return isAuthCookieSet2(this, account, getServiceBaseUrl(account));
        } else {
            log.error("isAuthCookieSet()::account not logged in; returning false");
            return false;
        }

    }

    /**
     * Passes a null url, so the setter falls back to the service base URL.
     */
    public io.reactivex.Completable setAuthCookie(String caller, @NonNull Account2 account) {
        return setAuthCookieAsync(caller, null, account);
    }

    /**
     * When account.isInvalidated() is false, returns io.reactivex.Completable.complete() without scheduling anything.
     * Otherwise run() catches every Exception from the blocking setter, so errors are only logged
     * and never escape run().
     */
    public io.reactivex.Completable setAuthCookieAsync(final String caller, final String url, @NonNull final Account2 account) {
        if (!account.isInvalidated()) {
            return io.reactivex.Completable.complete();
        }
        // fromRunnable is lazy: nothing runs until subscription. The blocking setter then runs on
        // the io scheduler, and completion is delivered on the Android main thread.
        return io.reactivex.Completable.fromRunnable(new Runnable() {

            @Override
            public void run() {
                try {
                    setAuthCookieSynchronous2(CookieHelper.this, caller, url, account);
                } catch (Exception e) {
                    log.error("setAuthCookie - exception thrown in setAuthCookieSynchronous: ", e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorComplete();
    }
}
