/*
 * SparseBooleanArray of int keys to boolean values that can be carried in a Parcel or Bundle.
 * writeToParcel writes the entry count, then each key/value pair in index order. The protected
 * Parcel constructor, reached through CREATOR, reads that same layout back, so the two must change
 * together.
 */
package com.commonsware;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class ParcelableSparseBooleanArray extends SparseBooleanArray implements Parcelable {

  public ParcelableSparseBooleanArray() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(size());
    for (int i=0;i<size();i++) {
      dest.writeInt(keyAt(i));
      dest.writeValue(valueAt(i));
    }
  }

  public static final Creator<ParcelableSparseBooleanArray> CREATOR = new Creator<ParcelableSparseBooleanArray>() {

    @Override
    public ParcelableSparseBooleanArray createFromParcel(Parcel source) {
      return new ParcelableSparseBooleanArray(source);
    }

    @Override
    public ParcelableSparseBooleanArray[] newArray(int size) {
      return new ParcelableSparseBooleanArray[size];
    }
  };

  protected ParcelableSparseBooleanArray(Parcel in) {
    super();

    final int size = in.readInt();
    for (int i=0;i<size;i++) {
      // Values go through writeValue and readValue, so each boolean comes back boxed and is
      // unboxed by put.
      put(in.readInt(), (Boolean)in.readValue(null));
    }

  }
}
