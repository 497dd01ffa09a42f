package listener;

import com.obnevio.gallery.bean.AlbumFile;

/**
 * Decides on a tap on a picker file's check box: toggles the file when the selection allows it,
 * and answers through the callback.
 */
public interface Tracker {

    void checkFile(AlbumFile file, CheckCallback callback);
}
