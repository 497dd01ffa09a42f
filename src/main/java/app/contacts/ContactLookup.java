/*
 * Builds a ContactProfile for an email address from the Android contacts provider in two queries.
 * fetchProfile first turns the email into a contact lookup key through the email lookup URI. It
 * then reads every data row that shares that key and sorts each row by MIME type into the
 * profile's name, organization, address, website, photo URI and list fields. Every return hands
 * back the same profile object, which stays empty when the email matches no contact.
 */
package app.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.evernote.cardscan.socialsearch.SocialContact;
import com.evernote.cardscan.socialsearch.SocialEmail;
import com.evernote.cardscan.socialsearch.SocialEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import logging2.TagLogger;

/**
 * Implements utilities to lookup information about a contact into the device address book.
 */
public class ContactLookup {

  /**
   * Supplies the content resolver for both queries and the resources used to turn phone and email
   * type codes into labels.
   */
  private final Context context;

  /**
   * Only LOOKUP_KEY is read from the email lookup rows; the other two columns are requested but
   * not read here.
   */
  private static final String[] lookupProjection = new String[]{
      ContactsContract.CommonDataKinds.Email._ID,
      ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
      ContactsContract.CommonDataKinds.Email.CONTACT_ID
  };

  /**
   * The generic DATA1 to DATA15 columns hold every typed column the switch reads, such as
   * Phone.NUMBER, Email.ADDRESS, Organization.TITLE or StructuredName.GIVEN_NAME, so one
   * projection serves all MIME types. CONTACT_ID and _ID feed the photo URIs.
   */
  private static final String[] dataProjection = new String[]{
      ContactsContract.Data._ID,
      ContactsContract.Data.CONTACT_ID,
      ContactsContract.Data.MIMETYPE,
      ContactsContract.CommonDataKinds.StructuredName.DATA1,
      ContactsContract.CommonDataKinds.StructuredName.DATA2,
      ContactsContract.CommonDataKinds.StructuredName.DATA3,
      ContactsContract.CommonDataKinds.StructuredName.DATA4,
      ContactsContract.CommonDataKinds.StructuredName.DATA5,
      ContactsContract.CommonDataKinds.StructuredName.DATA6,
      ContactsContract.CommonDataKinds.StructuredName.DATA7,
      ContactsContract.CommonDataKinds.StructuredName.DATA8,
      ContactsContract.CommonDataKinds.StructuredName.DATA9,
      ContactsContract.CommonDataKinds.StructuredName.DATA10,
      ContactsContract.CommonDataKinds.StructuredName.DATA11,
      ContactsContract.CommonDataKinds.StructuredName.DATA12,
      ContactsContract.CommonDataKinds.StructuredName.DATA13,
      ContactsContract.CommonDataKinds.StructuredName.DATA14,
      ContactsContract.CommonDataKinds.StructuredName.DATA15,
  };

  public ContactLookup(Context context) {
    this.context = context;
  }

  /**
   * Fetch all information about a contact from the device address book.
   *
   * @param email the lookup email
   * @return a {@link ContactProfile} object where all the available information are set.
   */
  public ContactProfile fetchProfile(String email) {
    // Created up front so that every return below, including the early ones, hands back this same
    // object.
    ContactProfile profile = new ContactProfile();

    // Find the contact's lookup key by email
    Uri uri;
    try {
      // The email is URL-encoded because it becomes a path segment; for example, a plus sign in
      // the address is sent as %2B rather than being read as a space.
      uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
          URLEncoder.encode(email, "UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      TagLogger.error(ex);
      // Every Java platform must support UTF-8, so this branch is not expected to run; if it did,
      // the still-empty profile would be returned.
      return profile;
    }

    String lookupKey = null;
    Cursor c = null;
    try {
      c = context.getContentResolver().query(uri, lookupProjection, null, null, null);
      if (c != null && c.getCount() > 0) {
        // When several email rows match, each pass overwrites lookupKey, so the key from the last
        // row the cursor returns is used. If two contacts share an address, only one of them is
        // read.
        while (c.moveToNext()) {
          lookupKey = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY));
        }
      }
    } finally {
      if (c != null) {
        c.close();
        // Resetting c to null keeps the second finally block from closing this cursor again if the
        // next query throws before c is reassigned.
        c = null;
      }
    }
    // If no email row matched or the cursor was null, the key stays null and the profile is
    // returned with no fields set.
    if (lookupKey == null) {
      return profile;
    }

    // Find all information about the contact
    try {
      // The lookup key is passed as a bound selection argument, and the query returns rows of
      // every MIME type for that contact.
      c = context.getContentResolver().query(
          ContactsContract.Data.CONTENT_URI,
          dataProjection,
          ContactsContract.Data.LOOKUP_KEY + " = ?",
          new String[] { lookupKey },
          null);

      if (c != null && c.getCount() > 0) {
        while (c.moveToNext()) {
          String mimetype = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
          // Skipped because a switch on a null String throws a NullPointerException.
          if (TextUtils.isEmpty(mimetype)) {
            continue;
          }

          switch (mimetype) {
            // Phone numbers are stored in the profile's emails list as SocialEmail objects, and a
            // number is skipped when hasEmail already reports it.
            case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
              String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
              if (!profile.hasEmail(phoneNumber)) {
                int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                // getTypeLabel maps the numeric type to a localized label such as Mobile or Work,
                // and for custom types it uses the row's own label text. The CharSequence result
                // is cast to String.
                String titleType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), type, label);
                profile.emails.add(new SocialEmail(phoneNumber, titleType, SocialContact.DataSource.ADDRESSBOOK));
              }
              break;
            case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
              String email1 = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
              // Email addresses go into the entries list, and an address is skipped when hasEntry
              // already reports it.
              if (!profile.hasEntry(email1)) {
                int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                String label = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                String titleType = (String) ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), type, label);
                profile.entries.add(new SocialEntry(email1, titleType, SocialContact.DataSource.ADDRESSBOOK));
              }
              break;
            case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
              // These are single-valued fields, so when a contact has several rows of one type,
              // the last row read wins.
              profile.jobTitle = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
              profile.company = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
              break;
            case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
              profile.address = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
              break;
            case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
              profile.website = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL));
              break;
            case ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
              // Each photo row adds two URIs: one for the data row itself and one for the
              // contact's full-size display photo. For example, data row 42 of contact 7 yields
              // .../data/42 and then .../contacts/7/display_photo.
              String contactId = c.getString(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
              Uri avatarUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, c.getLong(c.getColumnIndex(ContactsContract.Data._ID)));
              profile.avatarUris.add(avatarUri);
              Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
              avatarUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
              profile.avatarUris.add(avatarUri);
              break;
            case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
              // Given and family names come from the StructuredName row, and a later row of that
              // type overwrites an earlier one.
              profile.firstName = c.getString(
                  c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
              profile.lastName = c.getString(
                  c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
              break;
            default:
              break;
          }
        }
      }
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return profile;
  }
}
