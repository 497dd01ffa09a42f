package com.obnevio.gallery;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.R;
import com.evernote.android.multishotcamera.CameraTileTest;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.ui.AlbumFolderDialog;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.gallery.ui.PreviewActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The album picker lists the device's pictures, previews the ones picked, and hands them on when done. */
@RunWith(start.HostRunner.class)
@Config(shadows = host.ShadowBackPress.class)
public class GalleryMainActivityTest {

    private final List<List<AlbumFile>> handedOn = new ArrayList<>();

    @RxBusSubscribe
    public void onPicked(ArrayList<AlbumFile> picks) {
        handedOn.add(picks);
    }

    /** The album over the device's three pictures of ours, 1.jpg to 3.jpg, newest first; what it hands on lands in handedOn. */
    private GalleryMainActivity album() {
        pictures();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        RxBus.getInstance().register(this);
        GalleryMainActivity picker = Robolectric.buildActivity(GalleryMainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The device's three pictures of ours, 1.jpg to 3.jpg in the folder Camera, newest first. */
    private static void pictures() {
        for (int id = 1; id <= 3; id++) {
            ContentValues picture = new ContentValues();
            picture.put("_data", "/sdcard/DCIM/" + id + ".jpg");
            picture.put("mime_type", "image/jpeg");
            picture.put("bucket_display_name", "Camera");
            picture.put("date_added", 10 - id);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        }
    }

    /** The folder list opened while the album still waits for leave to read the pictures is empty; opened again once
     *  the pictures are read, it lists their folder. */
    @Test
    public void theFolderListOpenedAgainAfterThePicturesLoadListsTheirFolder() throws Exception {
        pictures();
        GalleryMainActivity album = Robolectric.buildActivity(GalleryMainActivity.class).setup().visible().get();
        touch(album.findViewById(R.id.album_footer_btn_switch)); // before leave to read the pictures
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlbumFolderDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        waitUntil(() -> shadowOf(album).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        touch(album.findViewById(R.id.album_footer_btn_switch));
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.album_folder_list);
        waitUntil(() -> folders.getChildCount() > 0);
    }

    @Test
    public void twoPicturesArePickedPreviewedAndHandedOn() {
        GalleryMainActivity picker = album();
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

    /** A tick changed in the preview shows in the album's ticks and count when the preview closes by Back or by its up
     *  arrow, and the album's Done hands on just those pictures. */
    @Test
    public void aTickChangedInThePreviewShowsInTheAlbumAfterBackAndTheUpArrow() throws Exception {
        GalleryMainActivity album = album();
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        waitUntil(() -> grid.getChildCount() == 3 && onScreen(grid.getChildAt(2).findViewById(R.id.album_item_check_box)));
        touch(grid.getChildAt(0).findViewById(R.id.album_item_check_box)); // 1.jpg
        touch(grid.getChildAt(2).findViewById(R.id.album_item_check_box)); // 3.jpg
        touch(album.findViewById(R.id.album_footer_btn_preview)); // the two ticked, from 1.jpg
        Activity preview = CameraTileTest.next(album, PreviewActivity.class);
        TextView done = preview.findViewById(R.id.preview_toolbar_btn_finish);
        waitUntil(() -> "Done (2/9)".contentEquals(done.getText()));
        touch(preview.findViewById(R.id.preview_footer_btn_select)); // 1.jpg unticked
        waitUntil(() -> "Done (1/9)".contentEquals(done.getText()));
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) { // Back, its key through the window
            preview.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        closed(album, preview, "1/9 selected", "--+");
        touch(grid.getChildAt(1).findViewById(R.id.album_item_imge)); // 2.jpg, large
        Activity second = CameraTileTest.next(album, PreviewActivity.class);
        Toolbar bar = second.findViewById(R.id.preview_toolbar);
        waitUntil(() -> "2/3".contentEquals(bar.getTitle()));
        touch(second.findViewById(R.id.preview_footer_btn_select)); // 2.jpg ticked
        waitUntil(() -> "Done (2/9)".contentEquals(((TextView) second.findViewById(R.id.preview_toolbar_btn_finish)).getText()));
        touch(java.util.stream.IntStream.range(0, bar.getChildCount()).mapToObj(bar::getChildAt)
                .filter(ImageButton.class::isInstance).findFirst().get()); // the up arrow
        closed(album, second, "2/9 selected", "-++");
        waitUntil(() -> onScreen(album.findViewById(R.id.album_menu_finish)));
        touch(album.findViewById(R.id.album_menu_finish)); // Done
        waitUntil(() -> handedOn.size() == 1);
        assertEquals("[/sdcard/DCIM/3.jpg, /sdcard/DCIM/2.jpg]", handedOn.get(0).stream().map(AlbumFile::getPath).collect(Collectors.toList()).toString());
    }

    /** The preview closes; the album then shows the count and the cells' ticks (+ ticked, - not) given. */
    private static void closed(GalleryMainActivity album, Activity preview, String count, String ticks) throws Exception {
        waitUntil(preview::isFinishing);
        RecyclerView grid = album.findViewById(R.id.album_recycler_view);
        Toolbar bar = album.findViewById(R.id.album_toolbar);
        waitUntil(() -> !grid.isLayoutRequested() && !grid.hasPendingAdapterUpdates()); // the cells bound again
        assertEquals(count + " " + ticks, bar.getSubtitle() + " " + java.util.stream.IntStream.range(0, 3)
                .mapToObj(i -> shadowOf(((ImageView) grid.getChildAt(i).findViewById(R.id.album_item_check_box)).getDrawable())
                        .getCreatedFromResId() == R.drawable.vd_album_select ? "+" : "-").collect(Collectors.joining()));
    }
}
