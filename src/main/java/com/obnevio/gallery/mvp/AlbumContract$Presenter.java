/*
 * Presenter contract for album screens: start loading albums, and detach when finished.
 */
package com.obnevio.gallery.mvp;

public interface AlbumContract$Presenter extends AlbumBasePresenter {
    /**
     * load album
     */
    void loadAlbums();

    /**
     * detach
     */
    void detach();
}
