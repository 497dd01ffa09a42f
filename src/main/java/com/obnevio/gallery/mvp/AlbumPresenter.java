/*
 * Loads album folders for one media type and forwards them to an AlbumView. loadAlbums hands the
 * stored context and media type to an AlbumLoader, and the loader calls back through
 * onAlbumLoaded. That callback passes the folders and the current files straight to the view's
 * onFoldersLoaded. detach drops the loader reference.
 */
package com.obnevio.gallery.mvp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.bean.AlbumFolder;

import java.util.ArrayList;

import listener.AlbumLoadListener;

import album.AlbumLoader;

public class AlbumPresenter implements AlbumContract$Presenter, AlbumLoadListener {

    private Context context;
    private AlbumView callback;
    private int mediaType;
    private AlbumLoader loader;

    public AlbumPresenter(Context context,
                          AlbumView callback,
                          int mediaType) {
        this.context = context;
        this.callback = callback;
        this.mediaType = mediaType;
        // The presenter registers itself as the loader's listener, so results arrive in
        // onAlbumLoaded.
        loader = new AlbumLoader(this);
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return null;
    }

    @Override
    public void loadAlbums() {
        loader.load(context, mediaType);
    }

    @Override
    public void onAlbumLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> currentAlbumFiles) {
        callback.onFoldersLoaded(albumFolders, currentAlbumFiles);
    }

    @Override
    public void detach() {
        loader = null;
    }
}
