/*
 * Marker presenter type for the gallery: every presenter built on it is also a LifecycleOwner.
 */
package com.obnevio.gallery.mvp;

import androidx.lifecycle.LifecycleOwner;

public interface AlbumBasePresenter extends LifecycleOwner {
}
