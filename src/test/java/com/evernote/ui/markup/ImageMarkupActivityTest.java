package com.evernote.ui.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.evernote.android.multishotcamera.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An image opened for markup, turned and saved, is written to the output the caller asked for. */
@RunWith(HostRunner.class)
public class ImageMarkupActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rotatedImageIsSavedToTheOutput() throws Exception {
        File input = folder.newFile("photo.png");
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(input)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(folder.getRoot(), "marked.png");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageMarkupActivity.class)
                .setAction("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
                .setDataAndType(Uri.fromFile(input), "image/*")
                .putExtra("com.evernote.daltetro.EXTRA_OUTPUT", Uri.fromFile(output))
                .putExtra("com.evernote.daltetro.EXTRA_IS_SHOW_SAVE_DIALOG", false);
        ImageMarkupActivity activity = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
        ShadowActivity screen = shadowOf(activity);
        waitUntil(() -> activity.findViewById(R.id.canvas_progress).getVisibility() != View.VISIBLE);

        assertTrue(screen.getOptionsMenu().findItem(R.id.action_save).isVisible());
        screen.clickMenuItem(R.id.action_rotate_right);
        screen.clickMenuItem(R.id.action_save);
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertNotNull(screen.getResultIntent().getStringExtra("RESOURCE"));
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertNotNull(saved);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
