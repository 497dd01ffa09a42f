package com.obnevio.gallery.mvp;

import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.bean.AlbumFolder;

import java.util.ArrayList;

/**
 * The picker screen as its presenter sees it: it is handed the loaded folders.
 */
public interface AlbumView {

    void onFoldersLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedImages);
}
