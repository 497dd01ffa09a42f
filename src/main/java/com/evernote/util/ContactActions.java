package com.evernote.util;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;
import android.view.View;

import com.evernote.cardscan.ContactNoteData;
import com.evernote.cardscan.ContactNoteDataField;

import java.util.ArrayList;

import logging2.TagLogger;

/**
 * The actions offered on the fields of a contact (business card) note: write an email, dial, send
 * a text, show an address on a map, open a Twitter profile, and add the whole contact to the
 * address book.
 */
public class ContactActions {

    private final Context context;

    public ContactActions(Context context) {
        this.context = context;
    }

    public View.OnClickListener createEmailClickListener(final String address) {
        return createClickListener(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    public View.OnClickListener createDialClickListener(final String number) {
        return createClickListener(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public View.OnClickListener createSmsClickListener(final String number) {
        return createClickListener(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    public View.OnClickListener createMapClickListener(final String address) {
        return createClickListener(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
    }

    /**
     * Opens the profile page of a Twitter account, given as a handle (with or without its "@") or
     * as the profile's address.
     */
    public View.OnClickListener createTwitterClickListener(final String account) {
        String value = account.trim();
        Uri uri;
        if (value.startsWith("http://") || value.startsWith("https://")) {
            uri = Uri.parse(value);
        } else {
            if (value.startsWith("@")) {
                value = value.substring(1);
            }
            uri = Uri.parse("https://twitter.com/" + Uri.encode(value));
        }
        return createClickListener(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * An intent that opens the address book's "new contact" screen filled with the note's fields:
     * name, company and job title, emails, phones (work, work fax, mobile), addresses, web pages
     * and profiles, and the note.
     */
    public Intent createInsertIntent(ContactNoteData data) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (data == null || data.getFields() == null) {
            return intent;
        }

        ArrayList<ContentValues> rows = new ArrayList<>();
        String company = null;
        String title = null;
        for (ContactNoteDataField field : data.getFields()) {
            String value = field.getValue();
            if (TextUtils.isEmpty(value) || field.getType() == null) {
                continue;
            }
            switch (field.getType()) {
                case NAME:
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, value);
                    break;
                case COMPANY:
                    if (company == null) {
                        company = value;
                    }
                    break;
                case TITLE:
                    if (title == null) {
                        title = value;
                    }
                    break;
                case EMAIL:
                    rows.add(row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, value, Email.TYPE, Email.TYPE_WORK));
                    break;
                case PHONE:
                    rows.add(row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, value, Phone.TYPE, Phone.TYPE_WORK));
                    break;
                case FAX:
                    rows.add(row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, value, Phone.TYPE, Phone.TYPE_FAX_WORK));
                    break;
                case MOBILE:
                    rows.add(row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, value, Phone.TYPE, Phone.TYPE_MOBILE));
                    break;
                case ADDRESS:
                    rows.add(row(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS, value,
                            StructuredPostal.TYPE, StructuredPostal.TYPE_WORK));
                    break;
                case URL:
                case WEB:
                    rows.add(row(Website.CONTENT_ITEM_TYPE, Website.URL, value, Website.TYPE, Website.TYPE_WORK));
                    break;
                case TWITTER:
                case WEIBO:
                case LINKEDIN:
                case FACEBOOK:
                    rows.add(row(Website.CONTENT_ITEM_TYPE, Website.URL, value, Website.TYPE, Website.TYPE_PROFILE));
                    break;
                case NOTE:
                    ContentValues note = new ContentValues();
                    note.put(ContactsContract.Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                    note.put(Note.NOTE, value);
                    rows.add(note);
                    break;
                default:
                    // the picture URL has no address book field
                    break;
            }
        }
        if (company != null || title != null) {
            ContentValues organization = new ContentValues();
            organization.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
            organization.put(Organization.COMPANY, company);
            organization.put(Organization.TITLE, title);
            organization.put(Organization.TYPE, Organization.TYPE_WORK);
            rows.add(organization);
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows);
        return intent;
    }

    private static ContentValues row(String mimeType, String valueColumn, String value, String typeColumn, int type) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(valueColumn, value);
        values.put(typeColumn, type);
        return values;
    }

    private View.OnClickListener createClickListener(final Intent intent) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TagLogger.warn("no app for " + intent.getAction(), e);
                }
            }
        };
    }
}
