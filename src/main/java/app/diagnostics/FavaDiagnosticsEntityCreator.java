/*
 * Rebuilds a FavaDiagnosticsEntity from a parcel laid out as tagged fields. It reads the end
 * offset of the enclosing block, then loops over field headers and dispatches on each field id.
 * Finally it hands the end offset to ensureAtEnd before building the entity.
 */
package app.diagnostics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import parcelreader.ParcelReader;

public class FavaDiagnosticsEntityCreator implements Parcelable.Creator<FavaDiagnosticsEntity> {
    @Override
    public FavaDiagnosticsEntity createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeaderEnd(parcel);
        String text = null;
        int secondInt = 0;
        int firstInt = 0;
        // Fields may arrive in any order; any field that never appears keeps its default here, 0
        // or null.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    firstInt = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    text = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    secondInt = ParcelReader.readInt(parcel, header);
                    break;
                // Unknown field ids are passed to skipField rather than ending the loop, so later
                // known fields are still read.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes field 1, field 2, field 3 in that order, which differs from the
        // order the locals are declared.
        return new FavaDiagnosticsEntity(firstInt, text, secondInt);
    }

    @Override
    public FavaDiagnosticsEntity[] newArray(int size) {
        return new FavaDiagnosticsEntity[size];
    }
}
