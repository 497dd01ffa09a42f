/*
 * Immutable geographic point made of latitude, longitude and an optional altitude. An explicit
 * valid flag keeps an unset position (EMPTY) distinct from any real coordinate. Instances come
 * from note attributes, a platform Location, a Parcel or direct construction, and every public
 * constructor funnels into one private constructor that also records whether altitude is set.
 * Coordinate getters and formatPosition throw on an unset position, so callers check isValid
 * first, while fillContentValues writes nulls instead. The Parcel format is a valid flag, then the
 * two coordinates, then an altitude flag and the optional altitude.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.util.ParcelUtil;

import account3.NoteAttributes;

public final class Position implements Parcelable {
    public static final Parcelable.Creator<Position> CREATOR = new Parcelable.Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel source) {
            // Mirrors writeToParcel: a false flag means nothing else was written for this object.
            if (!ParcelUtil.readBoolean(source)) {
                return EMPTY;
            } else {
                double latitude = source.readDouble();
                double longitude = source.readDouble();
                if (ParcelUtil.readBoolean(source)) {
                    double altitude = source.readDouble();
                    return new Position(latitude, longitude, altitude);
                } else {
                    return new Position(latitude, longitude);
                }
            }
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
    /**
     * NaN fills the unused values. equals and hashCode go through Double.compare and
     * doubleToLongBits, so EMPTY still equals itself and any other unset instance.
     */
    public static final Position EMPTY = new Position(false, Double.NaN, Double.NaN, false, Double.NaN);

    private final boolean valid;
    private final double altitude;
    private final double latitude;
    private final boolean altitudeSet;
    private final double longitude;

    public Position(double latitude, double longitude) {
        // The cast selects the Double overload, so the position has no altitude.
        this(latitude, longitude, (Double) null);
    }

    private void ensureSet() {
        if (!valid) {
            throw new IllegalStateException("You should not query for values of unset position");
        }
    }

    /**
     * Both latitude and longitude must be set for a valid position; an altitude without them is
     * ignored.
     */
    public static Position fromThrift(NoteAttributes attributes) {
        if (attributes.isSetLatitude()
            && attributes.isSetLongitude()) {

            return new Position(attributes.getLatitude(),
                attributes.getLongitude(),
                attributes.isSetAltitude()
                    ? attributes.getAltitude() : null);
        } else {
            return EMPTY;
        }
    }

    public static Position fromLocation(Location location) {
        if (location == null) {
            return EMPTY;
        } else {
            return new Position(location.getLatitude(),
                location.getLongitude(),
                location.hasAltitude()
                    ? location.getAltitude()
                    : null);
        }
    }

    /**
     * Both null and exactly zero count as no altitude, so an altitude of 0.0 is stored as unset.
     */
    private static boolean isPresent(Double value) {
        return value != null && value != 0d;
    }

    @SuppressWarnings("RedundantCast")
    private String formatCoordinate(double value, boolean isLatitude) {
        final char sign;
        if (isLatitude) {
            if (value > 0.0) {
                sign = 'N';
            } else {
                sign = 'S';
            }
        } else {
            if (value > 0.0) {
                sign = 'E';
            } else {
                sign = 'W';
            }
        }
        // The hemisphere letter follows the unsigned magnitude, e.g. latitude -33.5 gives 1206000
        // tenths, hence 33°30'00.0"S.
        return formatDegreesMinutes(Math.abs(value)).append(sign).toString();
    }

    @SuppressWarnings("RedundantCast")
    private StringBuilder formatDegreesMinutes(double value) {
        StringBuilder builder = new StringBuilder();
        // Works in tenths of an arc second (3600 seconds times 10 per degree) and rounds once, so
        // seconds never show 60.0. Example: 12.3456 gives 444442 tenths, so 12 degrees, 740 % 60 =
        // 20 minutes and 442 / 10 = 44.2 seconds, printed as 12°20'44.2".
        long tenths = Math.round(value * 36000);
        builder.append(tenths / 36000).append('°');
        builder.append(String.format("%02d'", (tenths / 600) % 60));
        // Width 4 with one decimal pads seconds below ten with a leading zero, e.g. 05.3.
        builder.append(String.format("%04.1f\"", (tenths % 600) / 10.0));
        return builder;
    }

    public String formatPosition() {
        // Throws IllegalStateException on an unset position. Altitude is appended in meters with
        // one decimal only when it is set.
        ensureSet();
        return formatCoordinate(latitude, true) + " "
            + formatCoordinate(longitude, false)
            + (altitudeSet
            ? String.format(" %.1fm", altitude)
            : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void fillContentValues(ContentValues values, boolean fillId) {
        // Unset positions store null in every column rather than NaN.
        values.put("latitude", isValid() ? latitude : null);
        values.put("longitude", isValid() ? longitude : null);
        values.put("altitude", hasAltitude() ? altitude : null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Position position = (Position) o;

        // Compares all five fields. Double.compare treats NaN as equal to NaN, which lets unset
        // coordinates and altitudes match.
        if (valid != position.valid) {
            return false;
        }
        if (Double.compare(position.latitude, latitude) != 0) {
            return false;
        }
        if (Double.compare(position.longitude, longitude) != 0) {
            return false;
        }
        if (altitudeSet != position.altitudeSet) {
            return false;
        }

        return Double.compare(position.altitude, altitude) == 0;
    }

    public boolean hasAltitude() {
        return altitudeSet;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashes the same five fields as equals, so equal positions hash alike.
        result = valid ? 1 : 0;
        temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (altitudeSet ? 1 : 0);
        temp = Double.doubleToLongBits(altitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public double getLatitude() {
        ensureSet();
        return latitude;
    }

    public double getLongitude() {
        ensureSet();
        return longitude;
    }

    @Override
    public String toString() {
        // Checks valid first because formatPosition would throw on an unset position.
        return "Position{" + (valid ? formatPosition() : "UNSET") + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeBoolean(dest, valid);
        // Coordinates are written only for a valid position, and altitude only when set;
        // createFromParcel must read in exactly this order.
        if (valid) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            ParcelUtil.writeBoolean(dest, altitudeSet);
            if (altitudeSet) {
                dest.writeDouble(altitude);
            }
        }
    }

    /**
     * Always marks the result valid. The altitude passes through isPresent, so null or 0 becomes
     * NaN with altitudeSet false.
     */
    public Position(double latitude, double longitude, Double altitude) {
        this(true,
            latitude, longitude,
            isPresent(altitude),
            isPresent(altitude)
                ? altitude
                : Double.NaN);
    }

    private Position(boolean valid, double latitude, double longitude, boolean altitudeSet, double altitude) {
        this.valid = valid;
        this.latitude = latitude;
        this.longitude = longitude;
        // Rejects an altitude without coordinates. EMPTY passes this check because its altitudeSet
        // is false.
        if (!valid && altitudeSet) {
            throw new IllegalArgumentException("Cannot set only altitude");
        }
        this.altitudeSet = altitudeSet;
        this.altitude = altitude;
    }
}
