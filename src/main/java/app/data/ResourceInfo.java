/*
 * Serializable record of a resource's data URI, guid and title, together with the external
 * directory and metadata file it reports through StorageLocations. The URI is kept as a string and
 * converted on each get and set, with null passed through in both directions.
 */
package app.data;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

import daltetro.export.StorageLocations;

/**
 * Serializable data model together with its storage locations.
 */
public class ResourceInfo implements Serializable, StorageLocations {

	
	/**
	 * Stored as a String because android.net.Uri is not Serializable; getDataUri parses a fresh
	 * Uri on every call.
	 */
	private String mDataUri;
	private String mGuid;
	private String mTitle;
	
	/**
	 * directory on external storage to store files.
	 */
	private File mExternalStorageDirectory;
	
    /**
     * Metadata file on persistent storage.
     */
    private File mMetadataFile;

	
	public Uri getDataUri() {
		return mDataUri == null ? null : Uri.parse(mDataUri);
	}
	
	@Override
	public File getExternalStorageDirectory() {
		return mExternalStorageDirectory;
	}
	
	public String getGuid() {
		return mGuid;
	}
	
	@Override
	public File getMetadataFile() {
		return mMetadataFile;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setDataUri(Uri dataUri) {
		this.mDataUri = dataUri == null ? null : dataUri.toString();
	}

	public void setExternalStorageDirectory(File externalStorageDirectory) {
		this.mExternalStorageDirectory = externalStorageDirectory;
	}

	public void setGuid(String guid) {
		this.mGuid = guid;
	}

	public void setMetadataFile(File metadataFile) {
		this.mMetadataFile = metadataFile;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
