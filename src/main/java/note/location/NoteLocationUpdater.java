/*
 * Helpers for note geolocation. They queue a service request to update a note's position and
 * address, choose the better of two location fixes, build a map intent for coordinates, and write
 * location fields straight to the local notes tables. Linked notes use a separate intent flag and
 * table throughout.
 */
package note.location;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.util.ServiceLocator;

import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

public class NoteLocationUpdater {

    protected static final TagLogger log = TagLogger.forClass(NoteLocationUpdater.class);
    /**
     * 120000 ms; fixes further apart in time than this are judged on age alone.
     */
    public static final long TWO_MINUTES_MS = TimeUnit.MINUTES.toMillis(2);

    public static void sendLocationUpdate(Account2 account, String guid, boolean isLinked, @NonNull Position pos, @NonNull Address address) {
        Intent intent = new Intent();
        intent.putExtra("position", pos);
        intent.putExtra("address", address);
        intent.putExtra("guid", guid);
        intent.putExtra("is_linked", isLinked);

        // The work is queued to the background service instead of being written here;
        // saveLocationToDatabase is the direct write path.
        intent.setAction("com.example.app.action.UPDATE_NOTE_LOCATION");
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);
        EvernoteService.enqueueIntent(intent);
    }

    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        // Any fix beats having none, but location itself must not be null.
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES_MS;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES_MS;
        boolean isNewer = timeDelta > 0;

        // Example: a fix three minutes newer wins whatever its accuracy, and one three minutes
        // older always loses.
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so a larger value is worse. The int cast truncates, so
        // 20.9 against 20.0 gives 0, which counts as neither better nor worse.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = sameProvider(location.getProvider(),
                currentBestLocation.getProvider());


        // Within two minutes, a more accurate fix always wins, and a newer fix that is not worse
        // wins. A newer fix up to 200 m worse wins only from the same provider, so 120 against 20
        // can win but 250 against 20 cannot.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    public static boolean sameProvider(String provider1, String provider2) {
        // Null-safe equality; two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }


    public static Intent createMapIntent(double lat, double lng, String name) {
        // The geo URI centred at 0,0 queries the coordinates, with the name in parentheses as a
        // label; the name is inserted as given.
        Uri mapUri = Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + name + ")");
        return new Intent(Intent.ACTION_VIEW, mapUri);
    }

    public static void saveLocationToDatabase(Account2 account,
                                              String guid,
                                              boolean isLinked,
                                              @NonNull Position pos,
                                              @NonNull Address address) {
        if (account == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            pos.fillContentValues(values, isLinked);
            address.fillContentValues(values, isLinked);
            values.put("dirty", true);

            SQLiteDatabase database = account.getDatabaseHelper().getWritableDatabase();
            // isLinked picks the table; an unknown guid updates no rows, and nothing reports it.
            if (!isLinked) {
                database.update("notes",
                        values,
                        "guid=?",
                        new String[]{guid});
            } else {
                database.update("linked_notes",
                        values,
                        "guid=?",
                        new String[]{guid});
            }

        } catch (Throwable e) {
            // Any failure, database errors included, is logged and not rethrown, so callers are
            // not told of it.
            log.error("updateNoteLocation()", e);
        }
    }
}
