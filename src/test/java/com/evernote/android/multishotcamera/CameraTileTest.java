package com.evernote.android.multishotcamera;

import static com.evernote.note.composer.NewNoteActivityTest.tile;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.android.camera.CameraController;
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.skittles.SkittleType;
import com.obnevio.gallery.ui.GalleryMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.selroria.PreferenceHelper;
import start.HostRunner;

/**
 * The notes app's camera tile: a picture taken with the multi-shot camera's shutter, or two pictures imported from the
 * album in it, finished in its page gallery come back to the note that started it, as the note's pictures.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CameraTileTest {

    @Test
    public void twoPicturesImportedInTheCameraAreTheNotesPictures() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true); // a phone with a camera
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // agreed at an earlier start, signed in
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        for (int colour : new int[] {0xff3366cc, 0xffcc6633, 0xff33cc66}) { // three pictures on the phone
            File picture = new File(app.getCacheDir(), Integer.toHexString(colour) + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put("_data", picture.getPath());
            row.put("mime_type", "image/jpeg");
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.CAMERA, account))
                .setup().get();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent start = shadowOf(editor).getNextStartedActivity();
        Activity camera = startedFor(editor, start);

        // the camera's import, then the album: three pictures ticked, the last one unticked again
        camera.findViewById(R.id.camera_import).performClick();
        waitUntil(() -> window(camera, R.id.tv_import_from_album) != null);
        window(camera, R.id.tv_import_from_album).performClick();
        GalleryMainActivity picker = (GalleryMainActivity) next(camera, GalleryMainActivity.class);
        RecyclerView pictures = picker.findViewById(R.id.album_recycler_view);
        waitUntil(() -> pictures.getChildCount() == 3);
        for (int item : new int[] {0, 1, 2, 2}) {
            pictures.getChildAt(item).findViewById(R.id.album_item_check_box).performClick();
        }
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.album_menu_finish));
        waitUntil(() -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 2);

        handedToTheNote(account, editor, start, camera, 2);
    }

    @Test
    public void aPictureTakenWithTheShutterIsTheNotesPicture() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // agreed at an earlier start, signed in
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class, tile(SkittleType.CAMERA, account))
                .setup().get();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent start = shadowOf(editor).getNextStartedActivity();
        Activity camera = startedFor(editor, start);

        View shutter = camera.findViewById(R.id.amsc_camera_action_capture);
        waitUntil(() -> CameraController.getInstance().isPreviewStarted() && onScreen(shutter));
        View hint = camera.getWindow().getDecorView().findViewById(R.id.remind_layout); // "Tap to scan", over the shutter
        touch(hint);
        waitUntil(() -> !hint.isShown());
        com.obnevio.scannable.IdScanCameraActivityTest.pause();
        touch(shutter);
        waitUntil(() -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 1);
        assertEquals(1, PreviewInfo.INSTANCE.getPreviewImageList().size());
        handedToTheNote(account, editor, start, camera, 1);
    }

    /** The camera that the editor started for its result, opened. */
    private static Activity startedFor(NewNoteActivity editor, Intent start) throws Exception {
        ActivityController<? extends Activity> started = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start);
        shadowOf(started.get()).setCallingActivity(editor.getComponentName());
        return started.setup().visible().get();
    }

    /** The tray's check opens the page gallery; its export hands the pages back to the note, as its pictures. */
    private static void handedToTheNote(Account2 account, NewNoteActivity editor, Intent start, Activity camera,
            int pictures) throws Exception {
        touch(camera.findViewById(R.id.amsc_confirm_img));
        Activity gallery = next(camera, MagicGalleryActivity.class);
        touch(gallery.findViewById(R.id.amsc_gallery_export));
        waitUntil(gallery::isFinishing);
        shadowOf(camera).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(),
                shadowOf(gallery).getResultIntent());
        waitUntil(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(editor).receiveResult(start, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle(); // the editor takes the pictures in
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(editor::isFinishing);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> DatabaseUtils.longForQuery(db, "SELECT count(*) FROM notes JOIN resources ON note_guid=notes.guid", null) == pictures);
        try (Cursor images = db.rawQuery(
                "SELECT resources.mime FROM notes JOIN resources ON note_guid=notes.guid", null)) {
            assertEquals(pictures, images.getCount());
            while (images.moveToNext()) {
                assertEquals("image/jpeg", images.getString(0));
            }
        }
    }

    /** A view of a window that the screen shows over itself (a popup). */
    private static View window(Activity screen, int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        for (View window : windows) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** The screen that the given one started, opened. */
    public static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null && shadowOf(from).peekNextStartedActivity().getComponent() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName() + " not started", type.getName(), started == null ? null : started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().visible().get();
    }
}
