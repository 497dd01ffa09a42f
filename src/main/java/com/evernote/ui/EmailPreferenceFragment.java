/*
 * Shows the account's email address and, when there is one, makes the "AddEmailToContacts"
 * preference open the contacts app with a new contact prefilled with that address.
 * refreshEmailSummary runs in onCreate, in onResume, and whenever the account info changes its
 * "last_user_refresh_time" key. The change listener is registered in onResume and unregistered in
 * onPause, so those updates arrive only between the two. The listener posts through a Handler
 * created with the fragment, so the refresh runs on that thread and not on the thread that changed
 * the preference.
 */
package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import logging2.TagLogger;

/**
 * Settings screen for email. It displays information about your Evernote email address and other
 * related actions.
 *
 */
public class EmailPreferenceFragment extends EvernotePreferenceFragment {

    protected static final TagLogger LOGGER = TagLogger.forClass(EmailPreferenceFragment.class);

    protected Handler handler = new Handler();

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPref,
                                                      String key) {
                    // Only this key triggers a refresh; changes to any other account info key are
                    // ignored.
                    if ("last_user_refresh_time".equals(key)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshEmailSummary();
                            }
                        });
                    }
                }
            };

    protected void refreshEmailSummary() {

        // The "no address" string works as a marker. An empty email is replaced by it and then
        // compared against it, so with no address the preference keeps the summary and click
        // behavior defined in XML.
        String emailSummary = activity.getResources().getString(R.string.email_preference_no_address);

        String emailAddress = 
                getAccount().getAccountInfo().getEmail();
        if(TextUtils.isEmpty(emailAddress)) {
            emailAddress = emailSummary;
        }

        if (!emailAddress.equals(emailSummary)) {
            // Assumes email_preferences defines this key; findPreference returns null otherwise.
            final Preference emailPref = findPreference("AddEmailToContacts");
            emailPref.setSummary(emailAddress);

            final String address = emailAddress;
            // The listener is replaced on every refresh, so it always captures the most recent
            // address.
            emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {                    
                    try {
                        int sdkVersion = Build.VERSION.SDK_INT;
                        LOGGER.info("sdkVersion=" + sdkVersion);
                        // ACTION_INSERT with the contacts content type asks the contacts app to
                        // create a new contact, filled from the NAME and EMAIL extras.
                        Intent intentForNewContact = new Intent(Intent.ACTION_INSERT);
                        intentForNewContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intentForNewContact.putExtra(
                                ContactsContract.Intents.Insert.NAME,
                                getString(R.string.email_notes_contact_name));
                        intentForNewContact.putExtra(
                                ContactsContract.Intents.Insert.EMAIL, address);
                        startActivity(intentForNewContact);
                    } catch (ActivityNotFoundException e) {
                        LOGGER.error("Couldn't start Contacts App", e);
                    }
                    return true;
                }
            });
            // The "EmailMessage" preference is disabled only after an address is known.
            EvernotePreferenceActivity.disablePreferenceByKey(this, "EmailMessage");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is tracked on every onCreate, including recreations.
        Tracker.trackEvent("settings", "account", "add_evernote_email", 0L);
        addPreferencesFromResource(R.xml.email_preferences);
        // Runs after the XML is loaded, because refreshEmailSummary looks up the preference by
        // key.
        refreshEmailSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        getAccount().getAccountInfo()
                .unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Account2 account = getAccount();
        // When isInvalidated returns false, the activity finishes and neither the listener
        // registration nor the refresh takes place.
        if (!account.isInvalidated()) {
            activity.finish();
            return;
        }
        account.getAccountInfo()
                .registerOnSharedPreferenceChangeListener(preferenceListener);
        refreshEmailSummary();
    }
}
