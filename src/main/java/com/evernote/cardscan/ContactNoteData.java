/*
 * Holds a contact read from a business card: its fields, the hashes of card images, one profile
 * image hash and a list of profile image URLs. It moves between components as a Parcelable.
 * Constructors copy every incoming collection into a new ArrayList and turn null into an empty
 * list, so the loops in toString and writeToParcel iterate without null checks. Getters return
 * read-only views of the stored lists, while addField, removeFields and setFields change or
 * replace the field list.
 */
package com.evernote.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ContactNoteData implements Parcelable {

    private ArrayList<ContactNoteDataField> fields;
    private ArrayList<String> cardImageHashes;
    private String profileImageHash;
    private ArrayList<String> profileImageUrl;

    public ContactNoteData(Collection<ContactNoteDataField> fields) {
        // Delegating with nulls gives empty image-hash and URL lists and a null profile hash.
        this(fields, null, null, null);
    }

    /**
     * Linear scan over the fields. It returns a new list, empty when nothing matches, so callers
     * can change it without touching this object.
     */
    private Collection<ContactNoteDataField> filterFieldsByType(final ContactNoteDataField.ContactNoteDataFieldType type) {
        final Collection<ContactNoteDataField> ret = new ArrayList<>();

        for (final ContactNoteDataField field : fields) {
            if (field.getType() == type) {
                ret.add(field);
            }
        }
        return ret;
    }

    public void addField(ContactNoteDataField field) {
        this.fields.add(field);
    }

    public List<String> getCardImageHashes() {
        // Read-only view over the stored list, not a copy.
        return Collections.unmodifiableList(cardImageHashes);
    }

    public Collection<ContactNoteDataField> getEmailFields() {
        return filterFieldsByType(ContactNoteDataField.ContactNoteDataFieldType.EMAIL);
    }

    public List<ContactNoteDataField> getFields() {
        // Read-only view of the current list. setFields installs a new list, so a view taken
        // earlier keeps showing the old fields.
        return Collections.unmodifiableList(fields);
    }

    public String getProfileImageHash() {
        return profileImageHash;
    }

    public void removeFields(Collection<? extends ContactNoteDataField> fields) {
        // removeAll uses equals, so every field equal to one given (same type, source, label and
        // value) is dropped, duplicates included.
        this.fields.removeAll(fields);
    }

    public void setFields(Collection<ContactNoteDataField> fields) {
        // Copies the collection, so the caller's later changes do not reach this object; null
        // clears the fields.
        if (fields == null) {
            this.fields = new ArrayList<>();
        } else {
            this.fields = new ArrayList<>(fields);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ContactNoteData{ fields:[ ");
        String glue = "";
        for (final ContactNoteDataField field : fields) {
            sb.append(glue);
            sb.append(field.toString());
            glue = ", ";
        }
        // profileImageUrl is a list, so its toString goes between the quotes, e.g. "[a, b]" for
        // two URLs.
        sb.append(" ], profileImageUrl:").append(profileImageUrl != null ? "\"" + profileImageUrl + "\"" : "null").append(", ");
        sb.append("profileImageResourceHash:").append(profileImageHash != null ? "\"" + profileImageHash + "\"" : "null").append(", ");
        sb.append("cardImageResourceHashed:[ ");
        glue = "";
        for (final String cardImage : cardImageHashes) {
            sb.append(glue);
            sb.append(cardImage != null ? "\"" + cardImage + "\"" : "null");
            glue = ", ";
        }
        sb.append(" ] }");
        return sb.toString();
    }

    public ContactNoteData(Collection<ContactNoteDataField> fields, Collection<String> cardImageHashes, String profileImageHash, List<String> profileImageUrl) {
        if (fields == null) {
            this.fields = new ArrayList<>();
        } else {
            this.fields = new ArrayList<>(fields);
        }

        if (cardImageHashes == null) {
            this.cardImageHashes = new ArrayList<>();
        } else {
            this.cardImageHashes = new ArrayList<>(cardImageHashes);
        }

        this.profileImageHash = profileImageHash;

        if (profileImageUrl == null) {
            this.profileImageUrl = new ArrayList<>();
        } else {
            this.profileImageUrl = new ArrayList<>(profileImageUrl);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel layout, read back in the same order by the Parcel constructor: field count, then
        // for each field a presence byte (1 or 0) and the field when present. After that come the
        // card image hashes, a presence byte plus the profile hash, and the profile URLs.
        int size = this.fields.size();
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
            ContactNoteDataField fieldHack = this.fields.get(i);
            if (fieldHack != null) {
                dest.writeByte((byte) 1);
                // writeParcelable records the concrete class, so a card-scan field comes back as
                // that subclass.
                dest.writeParcelable(fieldHack, flags);
            } else {
                dest.writeByte((byte) 0);
            }
        }
        dest.writeStringList(this.cardImageHashes);
        if (this.profileImageHash == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(this.profileImageHash);
        }
        dest.writeStringList(this.profileImageUrl);
    }

    protected ContactNoteData(Parcel in) {
        int size = in.readInt();
        this.fields = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            if (in.readByte() == 1) {
                // Null entries written with presence byte 0 are restored as null, keeping the list
                // size equal to the written count.
                fields.add((ContactNoteDataField) in.readParcelable(ContactNoteDataField.class.getClassLoader()));
            } else {
                fields.add(null);
            }
        }
        this.cardImageHashes = in.createStringArrayList();
        // The profile hash stays null when its presence byte is 0.
        if (in.readByte() == 1) {
            this.profileImageHash = in.readString();
        }
        this.profileImageUrl = in.createStringArrayList();
    }

    public static final Creator<ContactNoteData> CREATOR = new Creator<ContactNoteData>() {
        @Override
        public ContactNoteData createFromParcel(Parcel source) {
            return new ContactNoteData(source);
        }

        @Override
        public ContactNoteData[] newArray(int size) {
            return new ContactNoteData[size];
        }
    };
}
