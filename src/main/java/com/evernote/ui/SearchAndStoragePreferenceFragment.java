/*
 * Backs the search and storage settings screen. One preference queues a cache clear for the
 * current account, and another deletes search history, saved searches and cached results. On
 * create, a background thread checks whether any search history or saved searches exist. If none
 * do, it disables the history preference through the main-thread handler, unless the fragment has
 * been destroyed first. The view gets a list footer with an upgrade message that onResume hides
 * for premium accounts and links to the tier carousel.
 */
package com.evernote.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;

import account2.ServiceLevel;
import logging2.TagLogger;

public class SearchAndStoragePreferenceFragment extends EvernotePreferenceFragment {

    protected static final TagLogger LOG = TagLogger.forClass(SearchAndStoragePreferenceFragment.class);

    //View that holds the upsell message in search and storage
    protected View footerView;

    protected TextView footerText;
    protected Preference historyPref;
    /**
     * Created with the fragment on the UI thread, so the background thread in initHistoryPref
     * posts its preference change back there.
     */
    protected Handler handler = new Handler();
    /**
     * Set in onDestroy and read by the posted runnable, so a late result does not touch the
     * preference of a destroyed fragment.
     */
    protected boolean destroyed = false;

    private void initHistoryPref() {
        // The queries run off the UI thread; only the outcome is posted back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                boolean enabled = false;
                try {
                    // Only whether rows exist matters, so just the _id column is requested and the
                    // row count checked.
                    cursor = getAccount().getTagProvider().query(ScannableUris.SearchHistory.uri, new String[]{"_id"}, null, null, null);
                    if (null != cursor && cursor.getCount() > 0) {
                        enabled = true;
                    }
                } catch (Exception e) {
                    LOG.error("initHistoryPref::error" + e.toString());
                } finally {
                    if (null != cursor) {
                        cursor.close();
                    }
                }
                // Saved search definitions are checked only when no history rows were found. For
                // example, 0 history rows and 3 definitions leave the preference enabled.
                if (!enabled) {
                    try {
                        cursor = getAccount().getTagProvider().query(ScannableUris.SearchDefinitions.uri, new String[]{"_id"}, null, null, null);
                        if (null != cursor && cursor.getCount() > 0) {
                            enabled = true;
                        }
                    } catch (Exception e) {
                        LOG.error("initHistoryPref::error", e);
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                }
                // A failed query also leaves enabled false, so errors disable the preference just
                // as empty tables do.
                if (!enabled) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (!destroyed) {
                                EvernotePreferenceActivity.disablePreference(historyPref);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.search_and_storage_settings);
        findPreference("ClearCache").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Tracker.trackEvent("settings", "search", "clear_cache", 0L);
                Preference cache = findPreference("ClearCache");
                // Acts only while enabled. The intent carries the account extras and is queued for
                // the service, then the preference is disabled and its summary shows the cache as
                // empty.
                if (cache.isEnabled()) {
                    Intent intent = new Intent();
                    intent.setAction("com.obnevio.scannable.action.CLEAR_CACHE");
                    intent.putExtra("EXTRA_REMOVE_THUMBNAILS", true);
                    ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
                    EvernoteService.enqueueIntent(intent);
                    EvernotePreferenceActivity.disablePreference(cache);
                    cache.setSummary(R.string.cache_empty);
                }

                // Returning true marks the click as handled.
                return true;
            }
        });
        historyPref = findPreference("ClearHistory");
        historyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Tracker.trackEvent("settings", "search", "clear_search_history", 0L);
                    // Linked history, saved search definitions and cached results are removed
                    // together with the history.
                    getAccount().getAccountFacade().delete(ScannableUris.SearchHistory.uri, null, null);
                    getAccount().getAccountFacade().delete(ScannableUris.LinkedSearchHistory.uri, null, null);
                    getAccount().getAccountFacade().delete(ScannableUris.SearchDefinitions.uri, null, null);
                    getAccount().getAccountFacade().delete(ScannableUris.SearchResults.uri, null, null);

                } catch (Exception e) {
                    LOG.error("PreferenceKeys.CLEAR_HISTORY::", e);
                }
                // Disabled even if a delete threw, since exceptions are only logged above.
                historyPref.setEnabled(false);
                return true;
            }
        });

        initHistoryPref();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ListView list = v.findViewById(android.R.id.list);
        View footer = inflater.inflate(R.layout.signup_intro_footer, null, false);
        // The footer becomes the last list row. Its inner views are kept for onResume, which runs
        // after the view exists.
        list.addFooterView(footer);
        footerView = footer.findViewById(R.id.bodyLayout);
        footerText = footer.findViewById(R.id.bodyText);
        return v;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/searchSettings");
        // Premium accounts do not see the upgrade footer; any other account does.
        footerView.setVisibility(getAccount().getAccountInfo().isPremium() ? View.GONE : View.VISIBLE);
        footerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.openTierCarousel(ServiceLevel.PREMIUM, "perm_search_button_settings", "SEARCH");
            }
        });

    }
}
