/*
 * Carries a business-card capture request and its result in a Parcelable wrapper around a single
 * Bundle. It holds an image result, a note guid, notebook metadata and a tag list. The setters are
 * package-private and return this, so they can be chained, as in fromMagicIntent, which copies
 * notebook, tags and guid from a MagicIntent. wrap reads the same keys from an Intent's extras.
 * Parceling writes the whole bundle, so the object rebuilds with every key intact.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;

import java.util.ArrayList;
import java.util.List;

public final class MagicBusinessCardIntent implements Parcelable {

    public static final String MAGIC_IMAGE_RESULT = "MAGIC_IMAGE_RESULT";

    public static final String NOTE_GUID = "NOTE_GUID";

    public static final String TAG_LIST = "TAG_LIST";

    public static final Creator<MagicBusinessCardIntent> CREATOR = new Creator<MagicBusinessCardIntent>() {
        @Override
        public MagicBusinessCardIntent createFromParcel(Parcel source) {
            // getClass() here is the anonymous Creator, and its class loader lets the bundle
            // unmarshal the parcelable MagicImageResult.
            return new MagicBusinessCardIntent(source.readBundle(getClass().getClassLoader()));
        }

        @Override
        public MagicBusinessCardIntent[] newArray(int size) {
            return new MagicBusinessCardIntent[size];
        }
    };

    private final Bundle mBundle;

    static MagicBusinessCardIntent createEmpty() {
        return new MagicBusinessCardIntent(new Bundle());
    }

    static MagicBusinessCardIntent fromMagicIntent(MagicIntent magicIntent) {
        return createEmpty().setNotebookMetaData(magicIntent.getNotebookMetaData()).setTags(magicIntent.getTags()).setNoteGuid(magicIntent.getNoteGuid());
    }

    /**
     * An intent without extras gives null, which the constructor replaces with an empty bundle, so
     * the getters return null instead of failing.
     */
    public static MagicBusinessCardIntent wrap(Intent intent) {
        return new MagicBusinessCardIntent(intent.getExtras());
    }

    /**
     * Returns the live bundle, not a copy, so changes through it show up in the getters.
     */
    Bundle getBundle() {
        return mBundle;
    }

    public MagicImageResult getImageResult() {
        return mBundle.getParcelable(MAGIC_IMAGE_RESULT);
    }

    public String getNoteGuid() {
        return mBundle.getString(NOTE_GUID);
    }

    /**
     * The keys are read by NotebookMetaData itself from the shared bundle.
     */
    public NotebookMetaData getNotebookMetaData() {
        return NotebookMetaData.fromBundle(mBundle);
    }

    public ArrayList<String> getTags() {
        return mBundle.getStringArrayList(TAG_LIST);
    }

    MagicBusinessCardIntent setImageResult(MagicImageResult imageResult) {
        mBundle.putParcelable(MAGIC_IMAGE_RESULT, imageResult);
        return this;
    }

    MagicBusinessCardIntent setNoteGuid(@Nullable String noteGuid) {
        mBundle.putString(NOTE_GUID, noteGuid);
        return this;
    }

    MagicBusinessCardIntent setNotebookMetaData(@Nullable NotebookMetaData notebookMetaData) {
        NotebookMetaData.putInBundle(mBundle, notebookMetaData);
        return this;
    }

    MagicBusinessCardIntent setTags(@Nullable List<String> tags) {
        // A null list removes the key, so getTags returns null rather than a stale list.
        if (tags == null) {
            mBundle.remove(TAG_LIST);
        } else {
            // An ArrayList is stored as it is, so later changes by the caller appear in the
            // bundle; any other List is copied first.
            ArrayList<String> list = tags instanceof ArrayList ? (ArrayList<String>) tags : new ArrayList<>(tags);
            mBundle.putStringArrayList(TAG_LIST, list);
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
    }

    /**
     * Replacing a null bundle keeps mBundle non-null for every getter and for writeToParcel.
     */
    private MagicBusinessCardIntent(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        mBundle = bundle;
    }
}
