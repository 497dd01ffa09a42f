package app.ocr;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.evernote.location.Address;
import com.evernote.location.Position;

import java.io.IOException;

import app.note.persist.MetaInfo;

/**
 * Puts the device's last known place on a note the scanner saves.
 */
public final class OAuthCredential {

    private OAuthCredential() {
    }

    /**
     * Sets the note's position from the given location and, where a geocoder answers, its address.
     * Nothing is set when no location is known.
     */
    public static void fillMetaInfo(Context context, MetaInfo metaInfo, @Nullable Location location) {
        if (location == null) {
            return;
        }
        Position position = Position.fromLocation(location);
        Address address;
        try {
            address = Address.fromPosition(context, position);
        } catch (IOException e) {
            address = Address.EMPTY;
        }
        metaInfo.setPosition(position).setAddress(address);
    }
}
