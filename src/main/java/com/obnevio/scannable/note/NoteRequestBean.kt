/*
 * Bundles a note's content, hash, notebook, source, tags, location and attached resources into a
 * Parcelable so it can pass between Android components. writeToParcel and CREATOR.createFromParcel
 * must stay in lockstep, because each field is written and read in one fixed order. Nullable
 * values are preceded by a presence flag.
 */
package com.obnevio.scannable.note

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class NoteRequestBean(var guid: String, var title: String, var content: String,
	var contentHashBase64: String, var contentLength: Int, var notebookGuid: String,
	var source: String, var sourceApplication: String, var tagNames: List<String>? = null,
	var tagGuids: List<String>? = null, var placeName: String? = null, var latitude: Double? = null,
	var longitude: Double? = null, var altitude: Double? = null,
	var resources: List<ScannerResource>? = null) : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(guid)
		dest.writeString(title)
		dest.writeString(content)
		dest.writeString(contentHashBase64)
		dest.writeInt(contentLength)
		dest.writeString(notebookGuid)
		dest.writeString(source)
		dest.writeString(sourceApplication)
		// writeStringList accepts a null list and createStringArrayList gives null back for it, so
		// the tag lists need no separate presence flag.
		dest.writeStringList(tagNames)
		dest.writeStringList(tagGuids)
		dest.writeString(placeName)

		// A bare double cannot encode null, so each nullable Double is preceded by 1 when present
		// or 0 when absent; for example, latitude 12.5 writes 1 and then 12.5.
		latitude?.let {
			dest.writeInt(1)
			dest.writeDouble(it)
		} ?: run {
			dest.writeInt(0)
		}

		longitude?.let {
			dest.writeInt(1)
			dest.writeDouble(it)
		} ?: run {
			dest.writeInt(0)
		}

		altitude?.let {
			dest.writeInt(1)
			dest.writeDouble(it)
		} ?: run {
			dest.writeInt(0)
		}

		// Resources are written as a presence flag, then a count, then each element through its
		// own writeToParcel; the reader uses that count to know how many elements to read back.
		resources?.let {
			dest.writeInt(1)
			dest.writeInt(it.size)
			it.forEach {
				it.writeToParcel(dest, flags)
			}
		} ?: run {
			dest.writeInt(0)
		}
	}

	companion object {

		@JvmField
		val CREATOR = object : Parcelable.Creator<NoteRequestBean> {

			override fun createFromParcel(source: Parcel): NoteRequestBean {
				val guid = source.readString()
				val title = source.readString()
				val content = source.readString()
				val contentHashBase64 = source.readString()
				val contentLength = source.readInt()
				val notebookGuid = source.readString()
				// The value read here is the one written from source, and it goes positionally
				// into the constructor's source parameter.
				val sourceUrl = source.readString()
				val sourceApplication = source.readString()
				val tagNames = source.createStringArrayList()
				val tagGuids = source.createStringArrayList()
				val placeName = source.readString()
				val latitude = if (source.readInt() != 0) {
					source.readDouble()
				} else {
					null
				}
				val longitude = if (source.readInt() != 0) {
					source.readDouble()
				} else {
					null
				}
				val altitude = if (source.readInt() != 0) {
					source.readDouble()
				} else {
					null
				}
				val scannerResources = if (source.readInt() != 0) {
					val resourceSize = source.readInt()
					val resources = ArrayList<ScannerResource>(resourceSize)
					repeat(resourceSize) {
						resources.add(ScannerResource.CREATOR.createFromParcel(source))
					}
					resources
				} else {
					null
				}

				return NoteRequestBean(guid, title, content, contentHashBase64, contentLength,
						notebookGuid, sourceUrl, sourceApplication, tagNames, tagGuids, placeName,
						latitude, longitude, altitude, scannerResources)
			}

			override fun newArray(size: Int): Array<NoteRequestBean?> {
				return arrayOfNulls(size)
			}
		}
	}

}
