package com.obnevio.scannable;

import static com.obnevio.scannable.ScannerFilesActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.obnevio.gallery.bean.AlbumFile;
import com.evernote.android.multishotcamera.magic.MagicPicToPdfActivity;
import com.obnevio.scannable.toolpage.MagicToolPageActivity;
import com.obnevio.scannable.toolpage.ToolFeature;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import start.HostRunner;

/**
 * Two pictures picked from the album for the tool page's picture-to-PDF reach its screen, whose button makes the
 * PDF; the PDF writer's licence check stands (no licence file), so the user is told the PDF could not be made.
 */
@RunWith(HostRunner.class)
public class MagicPicToPdfActivityTest {

    @Test
    public void picturesFromTheAlbumGoToThePdfScreenWhoseButtonMeetsTheLicenceCheck() throws Exception {
        MagicToolPageActivity tools = Robolectric.buildActivity(MagicToolPageActivity.class).setup().get();
        tools.onAlbumSelected(ToolFeature.FEATURE_CONVERT_TO_PDF);
        Intent pick = shadowOf(tools).getNextStartedActivity();
        ArrayList<AlbumFile> picked = new ArrayList<>();
        picked.add(picture("a", 0xff3366cc));
        picked.add(picture("b", 0xffcc6633));
        shadowOf(tools).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CHECKED_IMAGES", picked));
        waitUntil(() -> shadowOf(tools).peekNextStartedActivity() != null);
        Intent next = shadowOf(tools).getNextStartedActivity();
        assertEquals(MagicPicToPdfActivity.class.getName(), next.getComponent().getClassName());

        MagicPicToPdfActivity pdf = Robolectric.buildActivity(MagicPicToPdfActivity.class, next).setup().get();
        pdf.findViewById(R.id.ams_extract_recognition).performClick();
        // The PDF writer's licence file is not there, so the PDF is refused and no PDF screen opens.
        waitUntil(() -> pdf.getString(R.string.amsc_toast_generate_pdf_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pdf).getNextStartedActivity());
    }

    private static AlbumFile picture(String name, int colour) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumFile albumFile = new AlbumFile();
        albumFile.setPath(file.getPath());
        albumFile.setUri(Uri.fromFile(file).toString());
        albumFile.setMimeType("image/jpeg");
        return albumFile;
    }
}
