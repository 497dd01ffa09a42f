package listener;

import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.bean.AlbumFolder;

import java.util.ArrayList;

/**
 * Told, on the main thread, when the picker's image folders have been read.
 */
public interface AlbumLoadListener {

    /**
     * @param albumFolders      the folders, the one holding every image first
     * @param currentAlbumFiles the files already checked
     */
    void onAlbumLoaded(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> currentAlbumFiles);
}
