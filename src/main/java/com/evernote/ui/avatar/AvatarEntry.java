package com.evernote.ui.avatar;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.util.CompareResult;
import com.evernote.util.ObjectUtils;
import com.evernote.util.StringUtils;

/**
 * Struct to hold metadata representing an avatar entry for a given account.
 *
 */
public class AvatarEntry implements Comparable<AvatarEntry> {

    /**
     * Orders by active flag, then by name ignoring case with null treated as empty, then by type.
     * Subtitle, linked, email and imageResId are ignored, so entries that differ only in those
     * compare as 0.
     */
    @Override
    public int compareTo(@NonNull AvatarEntry another)  {

        return CompareResult.getDefault()
                .compareBooleans(active, another.active)
                .compareWith(StringUtils.nullToEmpty(name), StringUtils.nullToEmpty(another.name), String.CASE_INSENSITIVE_ORDER)
                .compareInts(type, another.type)
                .getValue();
    }

    /**
     * The account type.
     */
    public int type;


    /**
     * the name of the account to display.
     */
    public String name;

    public String email;

    /**
     * the subtitle of the account to display.
     */
    public String subtitle;

    /**
     * whether or not this account is linked.
     */
    public boolean linked;

    public boolean active;

    public int imageResId;

    /**
     * the user id this entry stands for (presence avatars).
     */
    public int position;

    /**
     * whether this user holds the note's lock; shown with an overlay.
     */
    public boolean isPinned;

    /**
     * constructs an avatar entry for the given account.
     * @param account the account two object (which will provide some of the information)
     * @param type the account type
     * @return the account entry
     */
    public static AvatarEntry fromAccount(Account2 account, int type) {

        // Only type, name, subtitle and linked come from the account. Email, active and imageResId
        // stay at their defaults for the caller to fill in.
        AvatarEntry out = new AvatarEntry();
        out.type = type;
        out.name = account.getShortcutHelper().getDisplayName(type);
        out.subtitle = account.getShortcutHelper().getPhotoUrl(type);
        out.linked = account.getShortcutHelper().isSameBusiness(type);
        return out;
    }


    @Override
    public boolean equals(Object o) {

        // Requires exactly the same class, so an instance of a subclass never equals a plain
        // AvatarEntry. Strings are compared in a way that allows null.
        return o != null && o.getClass().equals(getClass()) && this.type == ((AvatarEntry)o).type
                && ObjectUtils.equalsSafe(this.name, ((AvatarEntry)o).name)
                && ObjectUtils.equalsSafe(this.subtitle, ((AvatarEntry)o).subtitle)
                && this.linked == ((AvatarEntry)o).linked
                && this.active == ((AvatarEntry)o).active
                && this.imageResId == ((AvatarEntry)o).imageResId
                && ObjectUtils.equalsSafe(this.email, ((AvatarEntry)o).email);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal entries still hash the
        // same.
        return ObjectUtils.hashAll(type, name, subtitle, linked, active);
    }

}
