/*
 * Holds one contact assembled from social sources, together with a map that records which source
 * supplied each single-valued field. Callers write a field and record its source through
 * setSource, and getSource reports Unknown for any field never recorded. hasEntry and hasEmail
 * check whether an exact value is already in the entries or emails list.
 */
package com.evernote.cardscan.socialsearch;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialContact {

    public enum DataSource {
        Unknown,
        LINKEDIN,
        ADDRESSBOOK,
        FACEBOOK,
    }

    public enum ContactField {
        FORMATTED_NAME,
        FIRST_NAME,
        LAST_NAME,
        COMPANY,
        JOB_TITLE,
        ADDRESS,
        WEBSITE,
        AVATAR_URI,
        LINKEDIN_PROFILE_URL
    }

    /**
     * Single-valued fields, each of which can have its source recorded under the matching
     * ContactField.
     */
    public String formattedName;
    public String firstName;
    public String lastName;
    public String company;
    public String jobTitle;
    public String address;
    public String website;
    public String linkedInProfileUrl;
    /**
     * Avatars from several sources accumulate in this list, while AVATAR_URI keeps only the last
     * source recorded.
     */
    public final List<Uri> avatarUris = new ArrayList<>();
    public List<SocialEmail> emails = new ArrayList<>();
    public List<SocialEntry> entries = new ArrayList<>();

    public List<ContactDetail> details = new ArrayList<>();
    public List<ContactAttribute> attributes = new ArrayList<>();

    private Map<ContactField, DataSource> sourceByField = new HashMap<>();

    /**
     * Exact, case-sensitive match against entry values. A null value returns false rather than
     * matching an entry whose value is null.
     */
    public boolean hasEntry(String value) {
        if (value == null) {
            return false;
        }

        for (SocialEntry entry : entries) {
            if (value.equals(entry.value)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEmail(String address) {
        if (address == null) {
            return false;
        }

        for (SocialEmail email : emails) {
            if (address.equals(email.value)) {
                return true;
            }
        }
        return false;
    }

    public DataSource getSource(ContactField field) {
        DataSource source = sourceByField.get(field);
        if (source == null) {
            source = DataSource.Unknown;
        }
        return source;
    }

    public void setSource(ContactField field, DataSource source) {
        sourceByField.put(field, source);
    }
}
