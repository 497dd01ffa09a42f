package galleryutil;

import com.obnevio.gallery.bean.AlbumFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The one list of files the picker grid shows. The grid's adapter clears and refills it.
 */
public final class AlbumFileStore {

    private static final List<AlbumFile> FILES = new ArrayList<>();

    private AlbumFileStore() {
    }

    public static List<AlbumFile> getFiles() {
        return FILES;
    }
}
