package com.obnevio.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.R;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.gallery.ui.PreviewActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The album picker lists the device's pictures, previews the ones picked, and hands them on when done. */
@RunWith(start.HostRunner.class)
public class GalleryMainActivityTest {

    private final List<List<AlbumFile>> handedOn = new ArrayList<>();

    @RxBusSubscribe
    public void onPicked(ArrayList<AlbumFile> picks) {
        handedOn.add(picks);
    }

    @Test
    public void twoPicturesArePickedPreviewedAndHandedOn() {
        for (int id = 1; id <= 3; id++) { // the device's pictures, newest first
            ContentValues picture = new ContentValues();
            picture.put("_data", "/sdcard/DCIM/" + id + ".jpg");
            picture.put("mime_type", "image/jpeg");
            picture.put("bucket_display_name", "Camera");
            picture.put("date_added", 10 - id);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        RxBus.getInstance().register(this);
        GalleryMainActivity picker = Robolectric.buildActivity(GalleryMainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = picker.findViewById(R.id.album_recycler_view);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(2).findViewById(R.id.album_item_check_box).performClick();
        grid.getChildAt(0).findViewById(R.id.album_item_check_box).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        picker.findViewById(R.id.album_footer_btn_preview).performClick();
        Activity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(picker).getNextStartedActivity())
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", String.valueOf(((Toolbar) preview.findViewById(R.id.preview_toolbar)).getTitle()));
        assertEquals("Done (2/9)", ((TextView) preview.findViewById(R.id.preview_toolbar_btn_finish)).getText().toString());

        picker.onOptionsItemSelected(new RoboMenuItem(R.id.album_menu_finish));
        RxBus.getInstance().post(new AlbumFile()); // the receiver has taken them
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handedOn.size());
        assertEquals("/sdcard/DCIM/3.jpg", handedOn.get(0).get(0).getPath());
        assertEquals("/sdcard/DCIM/1.jpg", handedOn.get(0).get(1).getPath());
        assertTrue(picker.isFinishing());
    }
}
