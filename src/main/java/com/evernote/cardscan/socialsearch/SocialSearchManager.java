/*
 * Looks up a person in LinkedIn and in the device address book and merges the findings into one
 * SocialContact. It also wraps LinkedIn authorization, profile fetch and invitation calls in
 * AsyncTasks that report to callbacks on the main thread. The blocking calls searchSocial and
 * fetchLinkedInContacts run each source on a new thread pool and write into the shared results map
 * under string keys. They then wait for the pool to finish and read the map back. Each of these
 * calls clears the map first, so results do not carry over from a previous call.
 */
package com.evernote.cardscan.socialsearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.evernote.cardscan.CardscanManagerError;
import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.CredentialService;
import com.evernote.cardscan.SharedCredentialManager;

import addressbook.AddressBookContact;
import addressbook.AddressBookReader;
import linkedinapi.LinkedInClient;
import linkedinapi.LinkedInError;
import linkedinapi.LinkedInException;
import linkedinapi.LinkedInProfile;
import linkedin.LinkedInSession;
import linkedin.ProfileCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

public class SocialSearchManager {

    //============================================================================================
    // Private Members
    //============================================================================================

    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Replaced by a new cached pool on each searchSocial or fetchLinkedInContacts call and shut
     * down within that same call.
     */
    private ExecutorService executor;

    private Context context;
    private SharedCredentialManager contactStore;
    private LinkedInClient linkedInClient;
    private AddressBookReader addressBookReader;
    /**
     * Synchronized because the pool's worker threads put entries while the calling thread later
     * reads them. Separate keys hold the profile, the LinkedIn error, the connection list and the
     * address book contact.
     */
    private Map<String, Object> results = Collections.synchronizedMap(new HashMap<String, Object>());

    //============================================================================================
    // Nested Types
    //============================================================================================

    public static class LinkedInResult {

        /**
         * error is null when the lookup succeeded, and profile is null when the client threw.
         */
        private final LinkedInProfile profile;
        private final LinkedInError error;

        private LinkedInResult(LinkedInProfile profile, LinkedInError error) {
            this.profile = profile;
            this.error = error;
        }
    }

    //============================================================================================
    // Constructor
    //============================================================================================

    public SocialSearchManager(Context context, SharedPreferences sharedPreferences, CredentialService cardscanCredentialService) {
        this.context = context;
        // The credential store is built first because the LinkedIn client is constructed with it.
        contactStore = new SharedCredentialManager(context, sharedPreferences, cardscanCredentialService);
        linkedInClient = new LinkedInClient(context, sharedPreferences, contactStore);
        addressBookReader = new AddressBookReader(context);
    }

    //============================================================================================
    // LinkedIn Methods
    //============================================================================================

    private LinkedInResult fetchLinkedInByMode(int mode, String param) {

        // mode selects the lookup: 1 by email, 2 by profile URL, 3 by id, and 4 the signed-in
        // user's own profile, which ignores param. Any other mode throws IllegalStateException,
        // which is not caught here.
        try {
            switch (mode) {
                case 1:
                    LinkedInProfile linkedInProfile = linkedInClient.getProfileByEmail(param);
                    return new LinkedInResult(linkedInProfile, null);

                case 2:
                    LinkedInProfile linkedInProfile2 = linkedInClient.getProfileByUrl(param);
                    return new LinkedInResult(linkedInProfile2, null);

                case 3:
                    LinkedInProfile linkedInProfile3 = linkedInClient.getProfileById(param);
                    return new LinkedInResult(linkedInProfile3, null);

                case 4:
                    LinkedInProfile currentProfile = linkedInClient.getCurrentProfile();
                    return new LinkedInResult(currentProfile, null);

                default:
                    throw new IllegalStateException("not implemented");
            }

        } catch (LinkedInException exception) {
            // The exception becomes a result that carries only an error built from its code, so
            // callers learn of the failure through the result instead of a thrown exception.
            TagLogger.error(exception);
            return new LinkedInResult(null, new LinkedInError(exception.linkedInErrorCode));
        }
    }

    //============================================================================================================
    // Social Network Search
    //============================================================================================================

    private SocialContact buildMergedContact() {

        // Address book values are applied first and LinkedIn values second, so for company and job
        // title LinkedIn wins whenever both are non-empty. For example, address book company A and
        // LinkedIn company B give company B with source LINKEDIN.
        SocialContact mergedContact = new SocialContact();

        // Address Book
        final AddressBookContact addressBookContact = (AddressBookContact) results.get("SOCIAL_SEARCH_CONTACTS");
        if (addressBookContact != null) {
            String addressBookCompany = addressBookContact.company;
            if (!TextUtils.isEmpty(addressBookCompany)) {
                mergedContact.company = addressBookCompany;
                mergedContact.setSource(SocialContact.ContactField.COMPANY, SocialContact.DataSource.ADDRESSBOOK);
            }

            String addressBookJobTitle = addressBookContact.jobTitle;
            if (!TextUtils.isEmpty(addressBookJobTitle)) {
                mergedContact.jobTitle = addressBookJobTitle;
                mergedContact.setSource(SocialContact.ContactField.JOB_TITLE, SocialContact.DataSource.ADDRESSBOOK);
            }

            List<SocialEntry> addressBookEntries = addressBookContact.entries;
            if (addressBookEntries != null && addressBookEntries.size() > 0) {
                // Only the first address book entry and the first email are copied, and the rest
                // are dropped.
                mergedContact.entries.add(addressBookEntries.get(0));
            }

            List<SocialEmail> addressBookEmails = addressBookContact.emails;
            if (addressBookEmails != null && addressBookEmails.size() > 0) {
                mergedContact.emails.add(addressBookEmails.get(0));
            }

            String addressBookAddress = addressBookContact.address;
            if (!TextUtils.isEmpty(addressBookAddress)) {
                mergedContact.address = addressBookAddress;
                mergedContact.setSource(SocialContact.ContactField.ADDRESS, SocialContact.DataSource.ADDRESSBOOK);
            }

            List<Uri> addressBookAvatarUris = addressBookContact.avatarUris;
            // Address book avatars come first in the list. Any LinkedIn avatar is appended after
            // them and takes over the AVATAR_URI source.
            if (!addressBookAvatarUris.isEmpty()) {
                mergedContact.avatarUris.addAll(addressBookAvatarUris);
                mergedContact.setSource(SocialContact.ContactField.AVATAR_URI, SocialContact.DataSource.ADDRESSBOOK);
            }
        }

        // LinkedIn
        final LinkedInProfile profile = (LinkedInProfile) results.get("SOCIAL_SEARCH_LINKEDIN");
        if (profile != null) {
            addLinkedInProfile(mergedContact, profile);
        }
        return mergedContact;
    }

    public boolean matchesContact(String first, String last) {

        // Without a LinkedIn connection no cache lookup is made and the answer is false.
        if (!linkedInClient.isConnected()) {
            return false;
        }

        // Null names become empty strings before the cache lookup.
        if (first == null) {
            first = "";
        }

        if (last == null) {
            last = "";
        }

        LinkedInSession linkedInSession =
                ProfileCache.lookup(
                    context,
                    linkedInClient,
                    first,
                    last
                );

        // True only when the cache returns a session and that session reports that it needs a
        // refresh. No session means false.
        return linkedInSession != null && linkedInSession.needsRefresh();
    }

    /**
     * Runs matchesContact on a background thread and delivers the answer on the main thread. A
     * null callback discards the answer.
     */
    public void checkMatchAsync(final String firstName, final String lastName, final MatchCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return matchesContact(firstName, lastName);
            }

            @Override
            protected void onPostExecute(Boolean matchResult) {

                if (callback != null) {
                    if (matchResult == null) {
                        matchResult = false;
                    }

                    callback.onMatchResult(matchResult);
                }
            }
        }.execute();
    }

    public Pair<SocialContact, LinkedInException> searchSocial(final String query, boolean checkAddressBook) {

        // A null query returns null, not a Pair, so callers check the return value before reading
        // either part.
        if (query == null) {
            return null;
        }

        // A new pool is created because the previous call shut its pool down. Clearing results
        // drops the previous search's profile, error and contact.
        executor = Executors.newCachedThreadPool();
        results.clear();

        // LinkedIn
        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // When not authorized, the profile is null and nothing is stored, so the
                    // merged contact then holds only address book data.
                    final LinkedInProfile profile = isLinkedInAuthorized() ?
                            linkedInClient.getProfileByEmail(query) :
                            null;

                    if (profile != null) {
                        results.put("SOCIAL_SEARCH_LINKEDIN", profile);
                    }
                } catch (LinkedInException e) {
                    // The exception is stored rather than thrown, and comes back as the second
                    // part of the returned pair.
                    results.put("SOCIAL_SEARCH_LINKEDIN_ERROR", e);
                }
            }
        });

        // Address Book
        if (checkAddressBook) {
            // Runs alongside the LinkedIn lookup, and a null read stores nothing.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final AddressBookContact contacts = addressBookReader.read(query);
                    if (contacts != null) {
                        results.put("SOCIAL_SEARCH_CONTACTS", contacts);
                    }
                }
            });
        }

        // Wait for all tasks to finish
        executor.shutdown();

        // Stays null if the wait is interrupted. Any LinkedIn error already stored is still
        // returned in that case.
        SocialContact mergedContact = null;

        try {
            // After shutdown the queued tasks still run. Waiting Long.MAX_VALUE nanoseconds, about
            // 292 years, blocks the caller until both tasks end, and only then is the map read.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            mergedContact = buildMergedContact();
        } catch (InterruptedException e) {
            TagLogger.error(e);
        }

        LinkedInException linkedInException = (LinkedInException) results.get("SOCIAL_SEARCH_LINKEDIN_ERROR");
        return new Pair<>(mergedContact, linkedInException);
    }

    /**
     * Builds a contact holding only LinkedIn data, used for each connection in
     * fetchLinkedInContacts.
     */
    private SocialContact contactFromProfile(LinkedInProfile profile) {
        SocialContact contact = new SocialContact();
        addLinkedInProfile(contact, profile);
        return contact;
    }

    /**
     * Each non-empty profile field overwrites the contact's field and records LINKEDIN as its
     * source, while empty or null fields leave any earlier value and source untouched. The email
     * goes into entries, not emails, with an empty label, so hasEntry finds it but hasEmail does
     * not.
     */
    private static void addLinkedInProfile(SocialContact contact, LinkedInProfile profile) {
        String linkedInName = profile.name;
        if (!TextUtils.isEmpty(linkedInName)) {
            contact.formattedName = linkedInName;
            contact.setSource(SocialContact.ContactField.FORMATTED_NAME, SocialContact.DataSource.LINKEDIN);
        }

        String linkedInCompany = profile.company;
        if (!TextUtils.isEmpty(linkedInCompany)) {
            contact.company = linkedInCompany;
            contact.setSource(SocialContact.ContactField.COMPANY, SocialContact.DataSource.LINKEDIN);
        }

        String linkedInJobTitle = profile.jobTitle;
        if (!TextUtils.isEmpty(linkedInJobTitle)) {
            contact.jobTitle = linkedInJobTitle;
            contact.setSource(SocialContact.ContactField.JOB_TITLE, SocialContact.DataSource.LINKEDIN);
        }

        String linkedInEmail = profile.email;
        if (!TextUtils.isEmpty(linkedInEmail)) {
            contact.entries.add(new SocialEntry(linkedInEmail, "", SocialContact.DataSource.LINKEDIN));
        }

        String linkedInAvatarUri = profile.avatarUrl;
        if (!TextUtils.isEmpty(linkedInAvatarUri)) {
            contact.avatarUris.add(Uri.parse(linkedInAvatarUri));
            contact.setSource(SocialContact.ContactField.AVATAR_URI, SocialContact.DataSource.LINKEDIN);
        }

        String linkedInProfileUrl = profile.profileUrl;
        if (!TextUtils.isEmpty(linkedInProfileUrl)) {
            contact.linkedInProfileUrl = linkedInProfileUrl;
            contact.setSource(SocialContact.ContactField.LINKEDIN_PROFILE_URL, SocialContact.DataSource.LINKEDIN);
        }
    }

    /**
     * Blocks like searchSocial but runs only the connections task. It returns null when not
     * authorized, when the client throws (the exception is only printed) or when the wait is
     * interrupted. Otherwise it returns one contact per connection, in the client's order.
     */
    public ArrayList<SocialContact> fetchLinkedInContacts() {
        executor = Executors.newCachedThreadPool();
        results.clear();

        // LinkedIn
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<LinkedInProfile> resultProfiles = isLinkedInAuthorized() ?
                            linkedInClient.getConnections() :
                            null;

                    if (resultProfiles != null) {
                        results.put("SOCIAL_SEARCH_LINKEDIN_CONTACTS", resultProfiles);
                    }
                } catch (LinkedInException ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Wait for all tasks to finish
        executor.shutdown();

        ArrayList<SocialContact> profiles = null;
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            @SuppressWarnings("unchecked")
            ArrayList<LinkedInProfile> linkedInProfiles = (ArrayList<LinkedInProfile>) results.get("SOCIAL_SEARCH_LINKEDIN_CONTACTS");
            if (linkedInProfiles != null) {
                profiles = new ArrayList<>();
                for (LinkedInProfile linkedInProfile : linkedInProfiles) {
                    profiles.add(contactFromProfile(linkedInProfile));
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return profiles;
    }

    //============================================================================================
    // Asynchronous API Methods
    //============================================================================================

    public void fetchLinkedInProfileAsync(String linkedInPublicProfileKey, ProfileCallback callback) {
        // Mode 2 passes the key to getProfileByUrl.
        new LinkedInAsyncTask(
            2,
            linkedInPublicProfileKey,
            callback
        ).execute();
    }

    public boolean isLinkedInAuthorized() {
        return linkedInClient.isConnected();
    }

    public void logOut() {
        linkedInClient.logout();
    }

    public void authorize(String authCode, AuthCallback callback) {
        // The code is exchanged on a background thread, and the callback gets the outcome on the
        // main thread.
        new LinkedInAuthAsyncTask(callback).execute(authCode);
    }

    public void sendInvitation(String lookupKey, String messageTitle, String messageBody, InvitationCallback callback) {
        // LinkedInProfile splits the lookup key into names and an id. The invitation always goes
        // by id, with arguments in the order LinkedInInvitationAsyncTask reads them.
        final String firstName = LinkedInProfile.firstNameFromKey(lookupKey);
        final String lastName = LinkedInProfile.lastNameFromKey(lookupKey);
        final String recipientId = LinkedInProfile.idFromKey(lookupKey);

        new LinkedInInvitationAsyncTask(callback).execute(
            "LINKEDIN_SEND_INVITATION_BY_ID",
            firstName,
            lastName,
            recipientId,
            messageTitle,
            messageBody
        );
    }

    public void clearCache() {
        contactStore.syncLinkedInCredential();
    }

    //============================================================================================
    // Callback Interfaces
    //============================================================================================

    public interface ContactsResultCallback {

        void onContactsResult(ArrayList<SocialContact> contacts, CardscanManagerError error);
    }

    public interface ContactNoteCallback {

        void onContactNote(ContactNoteData contactNoteData, CardscanManagerError error);
    }

    public interface ProfileCallback {

        void onProfileResult(LinkedInProfile profile, LinkedInError error);
    }

    public interface AuthCallback {

        void onAuthResult(boolean success, LinkedInError error);
    }

    public interface InvitationCallback {

        void onInvitationSent(boolean success, LinkedInError error);
    }

    public interface MatchCallback {

        void onMatchResult(boolean match);
    }

    //============================================================================================
    // Asynchronous Tasks
    //============================================================================================

    private class LinkedInAsyncTask extends AsyncTask<Void, Void, LinkedInResult> {

        private final int mode;
        private final String query;
        private final ProfileCallback callback;

        private LinkedInAsyncTask(int mode, String query, ProfileCallback callback) {
            this.mode = mode;
            this.query = query;
            this.callback = callback;
        }

        @Override
        protected LinkedInResult doInBackground(Void... params) {
            return fetchLinkedInByMode(mode, query);
        }

        @Override
        protected void onPostExecute(LinkedInResult result) {

            if (callback != null) {
                // fetchLinkedInByMode returns a new result on every path that does not throw, so
                // its fields are read without a null check.
                callback.onProfileResult(result.profile, result.error);
            }
        }
    }

    private class LinkedInAuthAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these in order, so
         * the main thread sees the value.
         */
        private LinkedInError error;
        private AuthCallback callback;

        public LinkedInAuthAsyncTask(AuthCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            final String authCode = params[0];

            // Starts false so that a thrown exception yields false alongside the error.
            Boolean success = false;
            try {
                success = linkedInClient.exchangeAuthCode(authCode);
            } catch (LinkedInException ex) {
                ex.printStackTrace();
                error = new LinkedInError(ex.linkedInErrorCode);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                // An error overrides the result
                if (error != null) {
                    callback.onAuthResult(false, error);
                } else {
                    callback.onAuthResult(success, null);
                }
            }
        }
    }

    private class LinkedInInvitationAsyncTask extends AsyncTask<String, Void, Boolean> {

        private LinkedInError error;
        private InvitationCallback callback;

        public LinkedInInvitationAsyncTask(InvitationCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean success = false;

            try {

                // Params are op, first name, last name, recipient email or id, title and body. An
                // unknown op or fewer than six params returns false with no error, so the callback
                // sees a failure without a LinkedInError.
                if (params.length > 0) {
                    final String op = params[0];

                    if (op.equals("LINKEDIN_SEND_INVITATION_BY_EMAIL")) {
                        if (params.length >= 6) {
                            String firstName = params[1];
                            String lastName = params[2];
                            String recipientEmail = params[3];
                            String messageTitle = params[4];
                            String messageBody = params[5];
                            success = linkedInClient.sendInviteByEmail(firstName, lastName, recipientEmail, messageTitle, messageBody);
                        }
                    } else if (op.equals("LINKEDIN_SEND_INVITATION_BY_ID")) {
                        if (params.length >= 6) {
                            String firstName = params[1];
                            String lastName = params[2];
                            String recipientId = params[3];
                            String messageTitle = params[4];
                            String messageBody = params[5];
                            success = linkedInClient.sendInviteById(firstName, lastName, recipientId, messageTitle, messageBody);
                        }
                    }
                }
            } catch (LinkedInException ex) {
                ex.printStackTrace();
                error = new LinkedInError(ex.linkedInErrorCode);
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (callback != null) {
                // An error overrides the result
                if (error != null) {
                    callback.onInvitationSent(false, error);
                } else {
                    callback.onInvitationSent(success, null);
                }
            }
        }
    }
}
