package album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.bean.AlbumFolder;
import com.obnevio.scannable.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import listener.AlbumLoadListener;

/**
 * Reads the device's images from the media store, off the main thread, and groups them by folder.
 * The first folder holds every image; the others follow in the order their newest image is found.
 * Nothing is checked at load time, so the checked list handed on is empty.
 */
public class AlbumLoader {

    /**
     * The media type the picker asks for: images.
     */
    public static final int MEDIA_TYPE_IMAGE = 0;

    private final AlbumLoadListener listener;

    public AlbumLoader(AlbumLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Only images are read, whatever mediaType says. A failed query hands on no folders.
     */
    public void load(Context context, int mediaType) {
        final Context appContext = context.getApplicationContext();
        Single.fromCallable(() -> readFolders(appContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> listener.onAlbumLoaded(folders, new ArrayList<>()),
                        error -> listener.onAlbumLoaded(new ArrayList<>(), new ArrayList<>()));
    }

    private static ArrayList<AlbumFolder> readFolders(Context context) {
        AlbumFolder all = new AlbumFolder();
        all.setName(context.getString(R.string.album_all_images));
        all.setSelected(true);
        Map<String, AlbumFolder> byBucket = new LinkedHashMap<>();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String path = cursor.getString(1);
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                AlbumFile file = new AlbumFile();
                file.setPath(path);
                file.setUri(uri.toString());
                file.setMimeType(cursor.getString(2));
                all.addFile(file);
                String bucket = cursor.getString(3);
                if (bucket == null) {
                    continue;
                }
                AlbumFolder folder = byBucket.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.setName(bucket);
                    byBucket.put(bucket, folder);
                }
                folder.addFile(file);
            }
        }
        ArrayList<AlbumFolder> folders = new ArrayList<>();
        folders.add(all);
        folders.addAll(byBucket.values());
        return folders;
    }
}
