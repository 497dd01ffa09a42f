package com.evernote.android.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.ui.phone.DrawerNoteListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Collect on (its test group; the permission screen's yes): two pictures a camera app adds show in the gallery, and its
 * menu's Save all (past the gallery's welcome) makes a note of each in the signed-in account.
 */
@RunWith(start.HostRunner.class)
public class CollectGalleryTest {

    @Test
    public void cameraPicturesInTheGalleryAreSavedAsNotes() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        new CollectTest().setOverrideGroup(CollectTest.CollectGroup.B_COLLECT.getGroupName());
        Activity gallery = Robolectric.buildActivity(CollectGalleryActivity.class).setup().get();
        Intent explain = shadowOf(gallery).getNextStartedActivity();
        Activity permission = Robolectric.buildActivity(ExplainStoragePermissionActivity.class, explain).setup().get();
        permission.findViewById(R.id.collect_textView_yes).performClick();
        DrawerNoteListActivityTest.waitUntil(() -> shadowOf(permission).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(permission).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        permission.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        for (int i = 0; i < 2; i++) {
            Bitmap page = Bitmap.createBitmap(600 + 40 * i, 800, Bitmap.Config.ARGB_8888);
            page.eraseColor(i == 0 ? Color.WHITE : Color.LTGRAY);
            File picture = new File(dcim, "page" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, picture.getPath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Android starts the service that the job asks for; Robolectric records it
        Intent[] collect = new Intent[1];
        DrawerNoteListActivityTest.waitUntil(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(CollectImagesForegroundService.class.getName())) {
                collect[0] = started;
            }
            return collect[0] != null;
        });
        Robolectric.buildService(CollectImagesForegroundService.class, collect[0]).create().startCommand(0, 1);
        DrawerNoteListActivityTest.waitUntil(() -> CollectManager.getInstance().getItemManager().getFilteredImages().size() == 2);

        Activity shown = Robolectric.buildActivity(CollectGalleryActivity.class).setup().get();
        RecyclerView pictures = shown.findViewById(R.id.collect_gallery_recycler_view);
        DrawerNoteListActivityTest.waitUntil(() -> pictures.getAdapter().getItemCount() == 2);
        assertEquals(2, pictures.getAdapter().getItemCount());

        // the first visit welcomes the user over the gallery: its button views the photos
        shown.findViewById(R.id.collect_textView_yes).performClick();
        Toolbar toolbar = shown.findViewById(R.id.collect_toolbar);
        DrawerNoteListActivityTest.waitUntil(() -> toolbar.getMenu().findItem(R.id.collect_action_save_all) != null
                && toolbar.getMenu().findItem(R.id.collect_action_save_all).isVisible());
        MenuItem saveAll = toolbar.getMenu().findItem(R.id.collect_action_save_all);
        assertTrue(saveAll.isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.collect_action_save_all, 0);

        String query = "SELECT n.guid, r.mime, lower(hex(r.hash)) FROM notes n JOIN resources r ON r.note_guid = n.guid ORDER BY n.title";
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        DrawerNoteListActivityTest.waitUntil(() -> {
            try (Cursor saved = db.rawQuery(query, null)) {
                return saved.getCount() == 2;
            }
        });
        try (Cursor saved = db.rawQuery(query, null)) {
            assertEquals(2, saved.getCount());
            saved.moveToFirst();
            String[] first = {saved.getString(0), saved.getString(1), saved.getString(2)};
            saved.moveToNext();
            // a note of each picture, each with its own picture
            assertEquals("image/jpeg", first[1]);
            assertEquals("image/jpeg", saved.getString(1));
            assertNotEquals(first[0], saved.getString(0));
            assertNotEquals(first[2], saved.getString(2));
            assertTrue(new File(account.getNoteProvider().getResourcePath(first[0], first[2], false, false)).length() > 0);
            assertTrue(new File(account.getNoteProvider().getResourcePath(saved.getString(0), saved.getString(2), false, false)).length() > 0);
        }
    }
}
