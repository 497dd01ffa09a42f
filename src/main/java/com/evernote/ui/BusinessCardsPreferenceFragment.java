/*
 * Builds a settings screen for scanned business cards with two entries: a default notebook and a
 * social-search toggle. onCreate resolves the account from the launching intent and registers a
 * receiver for service-level changes. onCreateView builds the preference screen once, fills it
 * through loadPreferences and then wires click handlers in bindPreferenceActions, which depends on
 * the category that loadPreferences created. Both entries start activities whose results come back
 * through onActivityResult under request codes 1 and 9, updating the stored notebook guid and the
 * entry texts. The header and footer are shown only to non-premium accounts and are refreshed
 * whenever the service-level broadcast arrives.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evernote.cardscan.CardScanManager;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.daltetro.R;

import logging2.TagLogger;
import account2.ServiceLevel;

public class BusinessCardsPreferenceFragment extends EvernotePreferenceFragment {
    protected static final TagLogger LOG = TagLogger.forClass(BusinessCardsPreferenceFragment.class);
    protected Context appContext;

    protected View headerView;
    protected View footerView;

    private Account2 account;

    private BroadcastReceiver serviceLevelReceiver;

    private PreferenceScreen preferenceScreen;
    private EvernotePreferenceCategory businessCardCategory;
    private Intent launchIntent;
    protected String selectedNotebookGuid;

    /**
     * Picks the guid in a fixed order: the stored business-card notebook if it is non-null, else
     * the business default for business accounts, else the personal default. An empty stored
     * string is non-null, so it is returned as is. The result is still null when the chosen
     * fallback is null.
     */
    public static String getDefaultNotebookGuid(Account2 account) {
        AppAccountInfo accountInfo = account.getAccountInfo();

        String result = accountInfo.getDefaultBusinessCardNotebook();
        if (result == null) {
            if (account.isBusiness()) {
                result = accountInfo.getDefaultBusinessNotebookGuid();
            } else {
                result = accountInfo.getDefaultNotebookGuid();
            }
        }

        return result;
    }

    /**
     * Must run after loadPreferences, because both entries are looked up in businessCardCategory.
     * The social entry's title shows whether social search is on. Clicking it either resets search
     * and flips the title at once, or starts the auth activity with request code 9, whose result
     * is handled in onActivityResult.
     */
    private void bindPreferenceActions() {
        CardScanManager cardScanManager = CardscanManagerHelper.createCardscanManager(this.activity, getAccount());

        final Preference linkedInPreference = (Preference) businessCardCategory.findPreference("LINKED_IN_AUTH");
        if (cardScanManager.isSocialSearchEnabled()) {
            linkedInPreference.setTitle(R.string.unlink_linked_in);
        } else {
            linkedInPreference.setTitle(R.string.authorize_linked_in);
        }
        linkedInPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (cardScanManager.isSocialSearchEnabled()) {
                    cardScanManager.resetSocialSearch();
                    linkedInPreference.setTitle(R.string.authorize_linked_in);
                } else {
                    startActivityForResult(LinkedInAuthActivity.createIntent(getAccount()), 9);
                }

                return true;
            }
        });

        // Seeds selectedNotebookGuid so the picker opens with the current default preselected.
        selectedNotebookGuid = getDefaultNotebookGuid(this.account);
        final Preference defaultNotebookPreference = (Preference) businessCardCategory.findPreference("DEFAULT_BUSINESS_CARD_NB");
        defaultNotebookPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                launchNotebookPicker();
                return true;
            }
        });

        // The name lookup runs on a new thread and the summary is set back on the UI thread. The
        // first lookup passes false; only when it yields no name does a second lookup pass true.
        // When both are empty the summary stays unset.
        if (!TextUtils.isEmpty(selectedNotebookGuid)) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    String nbName = account.getNotebookProvider().getNotebookName(selectedNotebookGuid, false);
                    if (TextUtils.isEmpty(nbName)) {
                        nbName = account.getNotebookProvider().getNotebookName(selectedNotebookGuid, true);
                    }
                    if (!TextUtils.isEmpty(nbName)) {
                        final String n = nbName;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                defaultNotebookPreference.setSummary(n);
                            }
                        });
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Returns early when the fragment is detached or being removed, so no entries are created. The
     * null check on businessCardCategory makes a repeated call add nothing, keeping one category
     * with the two keys that bindPreferenceActions and onActivityResult look up.
     */
    private void loadPreferences(PreferenceScreen preferenceScreen) {
        if (!isAdded() || isRemoving()) {
            LOG.warn("loadPreferences - fragment is not attached; aborting!");
            return;
        }

        if (this.businessCardCategory == null) {
            this.businessCardCategory = new EvernotePreferenceCategory(this.activity);
            preferenceScreen.addPreference(this.businessCardCategory);

            EvernotePreference pref = new EvernotePreference(this.activity);
            pref.setKey("DEFAULT_BUSINESS_CARD_NB");
            pref.setTitle(R.string.default_notebook);
            this.businessCardCategory.addPreference(pref);

            pref = new EvernotePreference(this.activity);
            pref.setKey("LINKED_IN_AUTH");
            pref.setTitle(R.string.also_scan_recipient_info);
            this.businessCardCategory.addPreference(pref);
        } else {
            LOG.debug("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery");
        }
    }

    /**
     * Does nothing until onCreateView has found both views, which matters because the receiver can
     * call this before any view exists. Premium accounts hide both views. Others see both, and the
     * footer opens the premium tier carousel. The click listener is set again on every non-premium
     * call, replacing the previous one.
     */
    private void updateFooterVisibility() {
        if ((headerView != null) && (footerView != null)) {
            View[] views = new View[2];
            views[0] = headerView;
            views[1] = footerView;

            AppAccountInfo accountInfo = this.account.getAccountInfo();
            if (accountInfo.isPremium()) {
                for (View v : views) {
                    v.setVisibility(View.GONE);
                }
            } else {
                for (View v : views) {
                    v.setVisibility(View.VISIBLE);
                }

                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.openTierCarousel(ServiceLevel.PREMIUM, "ctxt_businesscard_settings_footer", "SCAN_BIZ_CARDS");
                    }
                });
            }
        }
    }

    /**
     * Passes the current guid so the picker can preselect it, along with whether the account
     * allows switching accounts. The result arrives under request code 1.
     */
    protected void launchNotebookPicker() {
        Intent intent = new Intent();
        intent.setClass(this.activity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedNotebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", this.account.getAccountInfo().canSwitchAccount());
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the notebook picker started by launchNotebookPicker, and 9 is the auth
        // activity started from the social entry. Any other code goes to the superclass.
        switch (requestCode) {
            case 1:
                // The guid is saved even when no title comes back. The
                // summary is updated only when a title is present.
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    String guid = data.getStringExtra("EXTRA_NB_GUID");
                    // The guid is written to the account info as well as the field, so a later
                    // getDefaultNotebookGuid call returns a non-null choice ahead of the
                    // fallbacks.
                    this.account.getAccountInfo().setDefaultBusinessCardNotebook(guid);
                    selectedNotebookGuid = guid;
                    String name = data.getStringExtra("EXTRA_NB_TITLE");
                    if (name != null) {
                        findPreference("DEFAULT_BUSINESS_CARD_NB").setSummary(name);
                    }
                }
                break;
            case 9:
                // Only a successful auth switches the title to the unlink text; any other result
                // leaves it unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Preference linkedInPreference = findPreference("LINKED_IN_AUTH");
                    linkedInPreference.setTitle(R.string.unlink_linked_in);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appContext = this.activity.getApplicationContext();
        this.launchIntent = this.activity.getIntent();
        this.account = ServiceLocator.accountManager().getAccountOrActive(this.launchIntent);

        if (!this.account.isInvalidated()) {
            ToastUtils.show(R.string.invalid_account, Toast.LENGTH_SHORT);
            this.activity.finish();
            return;
        }

        // Reacts only to the service-level action and re-runs updateFooterVisibility, so the
        // header and footer follow an upgrade while the screen is open. onDestroy unregisters it.
        this.serviceLevelReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED".equals(intent.getAction())) {
                    updateFooterVisibility();
                }
            }
        };
        this.activity.registerReceiver(this.serviceLevelReceiver, new IntentFilter("com.obnevio.scannable.action" +
                ".ACTION_SERVICE_LEVEL_CHANGED"));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.obnevio.daltetro.R.layout.preference_screen, container, false);

        // The null check builds the screen once per fragment instance, so recreating the view
        // neither adds the category again nor binds a second set of listeners. The header and
        // footer are looked up on every call because the root view is new each time.
        if (this.preferenceScreen == null) {
            this.preferenceScreen = getPreferenceManager().createPreferenceScreen(this.activity);
            setPreferenceScreen(this.preferenceScreen);
            loadPreferences(this.preferenceScreen);

            bindPreferenceActions();
        }

        this.headerView = root.findViewById(R.id.header);
        this.footerView = root.findViewById(R.id.footer);
        updateFooterVisibility();

        return root;
    }

    public void onDestroy() {
        super.onDestroy();
        // the receiver is not registered when onCreate bailed out on an invalid account
        if (this.serviceLevelReceiver != null) {
            this.activity.unregisterReceiver(this.serviceLevelReceiver);
        }
    }

    public void onResume() {
        super.onResume();
        // Records a page view each time the screen returns to the foreground.
        Tracker.trackPageView("/businessCardsSettings");
    }
}
