/*
 * Pairs a Convert record with its target file type and makes the pair Parcelable, so it can be
 * written to a Parcel and rebuilt from one.
 */
package com.evernote.android.multishotcamera.convert

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.database.Convert

@Keep
 class ConvertInfo(val convert: Convert, val convertFileType:ConvertFileType) : Parcelable{


     companion object CREATOR : Parcelable.Creator<ConvertInfo> {
         /**
          * Reads in the order writeToParcel writes: the Convert fields first, then the type's enum
          * name. An unknown or null name throws.
          */
         override fun createFromParcel(parcel: Parcel): ConvertInfo {
             return ConvertInfo(
                     Convert.createFromParcel(parcel),
                     ConvertFileType.valueOf(parcel.readString()!!)
             )
         }

         override fun newArray(size: Int): Array<ConvertInfo?> {
             return arrayOfNulls(size)
         }
     }

     override fun describeContents(): Int {
         return 0
     }

     override fun writeToParcel(out: Parcel, flags: Int) {
         out.run {
             convert.writeToParcel(out,flags)
             writeString(convertFileType.name)
         }
     }

 }
