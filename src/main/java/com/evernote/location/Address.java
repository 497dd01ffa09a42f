/*
 * Immutable city, state and country value. It is built from a Parcel, a database Cursor row, a
 * platform geocoder result or plain strings, and written back to a Parcel or ContentValues. The
 * constructor trims each part and keeps nulls, so every factory path yields the same normalized
 * fields. fromPosition and fromLatLng run a blocking reverse-geocode and fall back to EMPTY when
 * no geocoder or no match exists. getFormattedAddress then renders a short "city, state" label
 * from the fields.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.util.List;

import database.cursor.CursorMapper;

public final class Address implements Parcelable {
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            // Reads the three strings in the order writeToParcel writes them: city, state,
            // country.
            return new Address(source.readString(), source.readString(), source.readString());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public static final Address EMPTY = new Address(null, null, null);

    public static final CursorMapper<Address> FROM_CURSOR = new CursorMapper<Address>() {
        @Nullable
        @Override
        public Address convert(@NonNull Cursor cursor) {
            // Expects the cursor's first three columns to be city, state and country in that
            // order; column names are not checked.
            return new Address(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2));
        }
    };

    public final String city;
    public final String state;
    public final String country;

    public Address(String city, String state, String country) {
        this.city = city == null ? null : city.trim();
        this.state = state == null ? null : state.trim();
        this.country = country == null ? null : country.trim();
    }

    /**
     * Asks the geocoder for at most one result and uses only the first. An absent geocoder service
     * or an empty result gives EMPTY rather than null. Geocoder I/O errors propagate as
     * IOException, and the lookup blocks, so it must stay off the main thread.
     */
    @NonNull
    @WorkerThread
    public static Address fromLatLng(Context context, double latitude, double longitude) throws IOException {
        final List<android.location.Address> addresses;
        if (!Geocoder.isPresent()) {
            addresses = null;
        } else {
            Geocoder geocoder = new Geocoder(context);
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }

        if (addresses != null && !addresses.isEmpty()) {
            return new Address(addresses.get(0));
        } else {
            return Address.EMPTY;
        }
    }

    @NonNull
    @WorkerThread
    public static Address fromPosition(Context context, Position position) throws IOException {
        // An unset Position has no coordinates and its getters throw, so it short-circuits to
        // EMPTY before any geocoding.
        if (!position.isValid()) {
            return EMPTY;
        } else {
            return fromLatLng(context, position.getLatitude(), position.getLongitude());
        }
    }

    /**
     * Case-insensitive containment in either direction, e.g. "New York" and "new york city"
     * overlap.
     */
    private boolean overlaps(@NonNull String a, @NonNull String b) {
        a = a.toLowerCase();
        b = b.toLowerCase();
        return a.contains(b) || b.contains(a);
    }

    public String getFormattedAddress() {
        StringBuilder builder = new StringBuilder();
        boolean hasCity = false;
        if (!TextUtils.isEmpty(city)) {
            builder.append(city);
            hasCity = true;
        }
        // The state is dropped when it repeats the city, e.g. city "Berlin" with state "Berlin"
        // gives "Berlin", while "Austin" with "Texas" gives "Austin, Texas". Country is never part
        // of the label.
        if (!TextUtils.isEmpty(state) && (TextUtils.isEmpty(city) || !overlaps(city, state))) {
            if (hasCity) {
                builder.append(", ");
            }
            builder.append(state);
        }

        // Yields an empty string when both city and state are null or empty.
        return builder.toString().trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void fillContentValues(ContentValues values, boolean fillId) {
        values.put("city", city);
        values.put("state", state);
        values.put("country", country);
    }

    /**
     * Only null counts as absent; a blank input, which trims to "", still counts as a field.
     */
    public boolean hasAnyField() {
        return city != null || state != null || country != null;
    }

    @Override
    public String toString() {
        return "Address{city=" + city + ", state=" + state + ", country=" + country + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
    }

    /**
     * Maps locality, admin area and country name, any of which may be null.
     */
    public Address(@NonNull android.location.Address in) {
        this(in.getLocality(),
            in.getAdminArea(),
            in.getCountryName());
    }
}
