/*
 * Builds the parts of an email lookup against the Android contacts provider: the content URI,
 * column projection, selection fragment and sort order, along with fixed mode numbers. The
 * projection's display_name and data1 columns are the same ones the selection fragment and sort
 * order refer to.
 */
package app.account;

import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

public class ContactsHelper {
    public static Uri getEmailUri(String filter) {
        Uri uriRet;
        if (TextUtils.isEmpty(filter)) {
            uriRet = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        } else {
            // Uri.encode escapes the filter, so spaces or slashes stay inside one path segment of
            // the filter URI.
            uriRet = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(filter));
        }
        Log.i("ContactsHelper", "getUri=" + uriRet);
        return uriRet;
    }

    public static int getDefaultMode() {
        return 1;
    }

    public static String getDefaultFilter(String filter) {
        return null;
    }

    public static String getContactSelection(String whereClause) {
        if (TextUtils.isEmpty(whereClause)) {
            // Closes the selection's parenthesis early to append a GROUP BY clause
            return "data1 NOT NULL) GROUP BY display_name, (data1";
        }
        // A non-empty where clause gets null instead of the grouping fragment.
        return null;
    }

    public static int getSortMode() {
        return 2;
    }

    public static String getSortOrder() {
        return "display_name COLLATE LOCALIZED ASC";
    }

    public static String[] getContactProjection() {
        return new String[]{"_id", "display_name", "data1"};
    }

    public static class ContactRow {
        public int contactId;
        public String displayName;
        public String value;
    }
}
