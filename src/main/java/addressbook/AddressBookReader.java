package addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.evernote.cardscan.socialsearch.SocialContact;
import com.evernote.cardscan.socialsearch.SocialEmail;
import com.evernote.cardscan.socialsearch.SocialEntry;

import logging2.TagLogger;

/**
 * Looks a contact up in the phone's address book by email address.
 */
public class AddressBookReader {

    private static final String[] CONTACT_ID_PROJECTION = {Email.CONTACT_ID};

    private static final String[] DATA_PROJECTION = {
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4,
            ContactsContract.Data.PHOTO_URI,
    };

    private final Context context;

    public AddressBookReader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first address-book contact that has the given email address, with its company, job title,
     * email addresses, phone numbers, postal address and photo; null when none has it, or when the
     * address book can't be read (no permission).
     */
    public AddressBookContact read(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            long contactId = findContactId(resolver, emailAddress);
            if (contactId < 0) {
                return null;
            }
            return readContact(resolver, contactId);
        } catch (SecurityException e) {
            TagLogger.warn("no permission to read the address book");
            return null;
        } catch (Exception e) {
            TagLogger.error("could not read the address book", e);
            return null;
        }
    }

    private static long findContactId(ContentResolver resolver, String emailAddress) {
        Cursor cursor = resolver.query(Email.CONTENT_URI, CONTACT_ID_PROJECTION,
                Email.ADDRESS + " = ? COLLATE NOCASE", new String[]{emailAddress}, null);
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private AddressBookContact readContact(ContentResolver resolver, long contactId) {
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, DATA_PROJECTION,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
        if (cursor == null) {
            return null;
        }
        Resources resources = context.getResources();
        AddressBookContact contact = new AddressBookContact();
        try {
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(0);
                String value = cursor.getString(1);
                int type = cursor.isNull(2) ? 0 : cursor.getInt(2);
                String label = cursor.getString(3);

                if (contact.avatarUris.isEmpty() && !cursor.isNull(5)) {
                    contact.avatarUris.add(Uri.parse(cursor.getString(5)));
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }

                if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    if (contact.company == null) {
                        contact.company = value;
                    }
                    // DATA4 is the job title of the organisation row
                    String title = cursor.getString(4);
                    if (contact.jobTitle == null && !TextUtils.isEmpty(title)) {
                        contact.jobTitle = title;
                    }
                } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.entries.add(new SocialEntry(value,
                            String.valueOf(Email.getTypeLabel(resources, type, label)),
                            SocialContact.DataSource.ADDRESSBOOK));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.emails.add(new SocialEmail(value,
                            String.valueOf(Phone.getTypeLabel(resources, type, label)),
                            SocialContact.DataSource.ADDRESSBOOK));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    if (contact.address == null) {
                        contact.address = value;
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return contact;
    }
}
