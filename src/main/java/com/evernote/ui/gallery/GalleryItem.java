package com.evernote.ui.gallery;

import android.net.Uri;

/**
 * One image of the gallery: its resource uri and what the resource row says about it. hiresLoaded
 * is written by the loader and read by the fragment, both under the item's lock.
 */
public class GalleryItem {
    public Uri uri;
    /** The uri that the external viewer opens, once resolved; null until then. */
    public Uri daltetroUri;
    public String filePath;
    public String mimeType;
    /** The file name of the resource, null when it has none. */
    public String name;
    public String title;
    public double latitude;
    public double longitude;
    /** When the image was taken, 0 when unknown. */
    public long timestamp;
    public boolean isLinked;
    /** The image is a file on the device, not a resource of a note. */
    public boolean isLocal;
    public boolean hiresLoaded;

    public GalleryItem(Uri uri) {
        this.uri = uri;
    }
}
