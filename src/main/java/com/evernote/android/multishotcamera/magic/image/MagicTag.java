/*
 * Lists six smart tags a page can carry, each tied to a PageCamSmartTag plus a colour value, an
 * icon and a title resource for display. Static helpers convert to and from the tag library's
 * types. They also convert to and from sets of constant names, the form MagicImageInfoHelper
 * stores in preferences. Instances parcel as their ordinal, so reordering the constants changes
 * what already-parceled data decodes to.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.android.pagecam.PageCamSmartTagHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging2.TagLogger;

public enum MagicTag implements Parcelable {

    ACTION(PageCamSmartTag.ACTION, 0xfffcc935, R.drawable.amsc_ic_tag_action, R.string.amsc_smartnb_tag_action),
    APPROVED(PageCamSmartTag.APPROVED, 0xff6fb64f, R.drawable.amsc_ic_tag_accepted, R.string.amsc_smartnb_tag_approved),
    HOME(PageCamSmartTag.HOME, 0xff31cad4, R.drawable.amsc_ic_tag_home, R.string.amsc_smartnb_tag_home),
    REJECTED(PageCamSmartTag.REJECTED, 0xfffb8c50, R.drawable.amsc_ic_tag_rejected, R.string.amsc_smartnb_tag_rejected),
    TRAVEL(PageCamSmartTag.TRAVEL, 0xff228dc6, R.drawable.amsc_ic_tag_travel, R.string.amsc_smartnb_tag_travel),
    WORK(PageCamSmartTag.WORK, 0xff957eca, R.drawable.amsc_ic_tag_work, R.string.amsc_smartnb_tag_work);

    public static final MagicTag[] EMPTY = new MagicTag[0];

    private final PageCamSmartTag mSmartTag;
    private final @DrawableRes
    int mDrawableId;
    private final @StringRes
    int mTitleId;
    private final int mColor;

    MagicTag(PageCamSmartTag smartTag, int color, @DrawableRes int drawableId, @StringRes int titleId) {
        mSmartTag = smartTag;
        mColor = color;
        mDrawableId = drawableId;
        mTitleId = titleId;
    }

    /**
     * Maps each handled PageCamSmartTag constant to the MagicTag of the same name. Null maps to
     * null, and a constant with no case throws IllegalStateException.
     */
    public static MagicTag fromBctSmartTag(PageCamSmartTag tag) {
        if (tag == null) {
            return null;
        }
        switch (tag) {
            case ACTION:
                return MagicTag.ACTION;
            case APPROVED:
                return MagicTag.APPROVED;
            case HOME:
                return MagicTag.HOME;
            case REJECTED:
                return MagicTag.REJECTED;
            case TRAVEL:
                return MagicTag.TRAVEL;
            case WORK:
                return MagicTag.WORK;
            default:
                throw new IllegalStateException("not implemented");
        }
    }

    /**
     * Keeps, in order, the holder's non-null tags that it does not mark as deleted. A null holder
     * or an empty tag list gives an empty, immutable list.
     */
    public static List<MagicTag> fromStickerMetaData(PageCamSmartTagHolder metaData) {
        if (metaData == null) {
            return Collections.emptyList();
        }

        List<PageCamSmartTag> smartTags = metaData.getSmartTags();
        if (smartTags.isEmpty()) {
            return Collections.emptyList();
        }

        List<MagicTag> tags = new ArrayList<>(smartTags.size());
        for (PageCamSmartTag tag : smartTags) {
            if (tag != null && !metaData.isTagDeleted(tag)) {
                tags.add(fromBctSmartTag(tag));
            }
        }

        return tags;
    }

    /**
     * Converts stored names back with valueOf, logging and dropping unknown names; for example,
     * {"WORK", "FOO"} yields [WORK]. Null or empty input returns the shared EMPTY array. The order
     * follows the set's iteration order.
     */
    public static MagicTag[] fromStringSet(Set<String> names) {
        if (names == null || names.isEmpty()) {
            return EMPTY;
        } else {
            List<MagicTag> tags = new ArrayList<>(names.size());
            for (String name : names) {
                try {
                    tags.add(MagicTag.valueOf(name));
                } catch (IllegalArgumentException e) {
                    TagLogger.error(e);
                }
            }
            return tags.toArray(new MagicTag[tags.size()]);
        }
    }

    /**
     * Returns a new mutable set, which is empty for null or empty input. Names come from toString,
     * which is the constant name here because no override is shown, so fromStringSet can read them
     * back with valueOf.
     */
    public static Set<String> toStringSet(MagicTag[] tags) {
        Set<String> names = new HashSet<>();

        if (tags != null && tags.length != 0) {
            for (MagicTag tag : tags) {
                names.add(tag.toString());
            }
        }

        return names;
    }

    public int getColor() {
        return mColor;
    }

    public @DrawableRes
    int getDrawableId() {
        return mDrawableId;
    }

    public PageCamSmartTag getSmartTag() {
        return mSmartTag;
    }

    public int getSmartTagValue() {
        return mSmartTag.getValue();
    }

    public @StringRes
    int getTitleId() {
        return mTitleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the ordinal, which the Creator uses to index values(). An int outside the range
     * of constants makes createFromParcel throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<MagicTag> CREATOR = new Parcelable.Creator<MagicTag>() {
        @Override
        public MagicTag createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public MagicTag[] newArray(int size) {
            return new MagicTag[size];
        }
    };
}
