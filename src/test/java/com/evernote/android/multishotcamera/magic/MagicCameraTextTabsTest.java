package com.evernote.android.multishotcamera.magic;

import static com.evernote.android.multishotcamera.CameraTileTest.next;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.dialog.ScannerHomeTipDialog;
import com.evernote.android.multishotcamera.magic.tableocr.TableOcrCropActivity;
import com.evernote.android.multishotcamera.magic.tableocr.TableOcrResultActivity;
import com.obnevio.library.ocr.bean.OcrImage;
import com.obnevio.ocr.recognize.OcrRecgListActivity;
import com.obnevio.scannable.ScannerServiceTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import app.selroria.PreferenceHelper;
import scanner.user.ScannerUserManager;
import start.HostRunner;

/** The scanner camera's text tabs, picked in its tray: pictures taken by the shutter go on to their text or table. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MagicCameraTextTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() throws Exception {
        new ScannerServiceTest().signIn(); // signed in against the scanner's stand-in
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // the signed-in account agreed at an earlier start
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void twoPagesShotOnTheOcrTabAreRecognised() throws Exception {
        Activity camera = cameraOnTab(R.string.amsc_ocr_type);
        for (int shot = 1; shot <= 2; shot++) {
            int pages = shot;
            MagicCameraCardTabsTest.shoot(camera, () -> PreviewInfo.INSTANCE.getPreviewImageList().size() == pages);
        }
        touch(camera.findViewById(R.id.amsc_confirm_img)); // the tray's check opens the pages to read
        Activity extract = next(camera, MagicExtractActivity.class);
        touch(extract.findViewById(R.id.ams_extract_recognition));
        waitUntil(() -> shadowOf(extract).peekNextStartedActivity() != null || trial() != null);
        if (trial() != null) {
            touch(trial()); // a free user's trial
        }
        waitUntil(() -> shadowOf(extract).peekNextStartedActivity() != null);
        assertEquals(OcrRecgListActivity.class.getName(), shadowOf(extract).peekNextStartedActivity().getComponent().getClassName());
        ArrayList<OcrImage> read = shadowOf(extract).peekNextStartedActivity().getParcelableArrayListExtra("EXTRA_OCR_IMGS");
        assertEquals(2, read.size());
        assertTrue(read.get(0).getText(), read.get(0).getText().startsWith("Page read: ") && read.get(1).getText().startsWith("Page read: "));
        View result = next(extract, OcrRecgListActivity.class).getWindow().getDecorView(); // the text read, on its screen
        waitUntil(() -> shows(result, read.get(0).getText()));
        assertTrue(shows(result, read.get(0).getText()));
    }

    @Test
    public void aTableShotOnTheTableTabIsCroppedAndRead() throws Exception {
        Activity camera = cameraOnTab(R.string.amsc_table_ocr_type);
        MagicCameraCardTabsTest.shoot(camera, () -> shadowOf(camera).peekNextStartedActivity() != null);
        assertEquals(TableOcrCropActivity.class.getName(), shadowOf(camera).peekNextStartedActivity().getComponent().getClassName());
        Activity crop = next(camera, TableOcrCropActivity.class);
        waitUntil(() -> ((ImageView) crop.findViewById(R.id.iv_crop_image)).getDrawable() != null);
        touch(crop.findViewById(R.id.crop_finish));
        WebView excel = next(crop, TableOcrResultActivity.class).findViewById(R.id.web_view);
        waitUntil(() -> shadowOf(excel).getLastLoadedUrl() != null); // the Excel fetched, shown as its page
        String shown = new String(Files.readAllBytes(Paths.get(shadowOf(excel).getLastLoadedUrl().substring("file://".length()))));
        assertTrue(shown, shown.contains("Table read: "));
    }

    /** The camera, its first start's hint tapped away, on the tray's tab of that name, picked by a touch. */
    private Activity cameraOnTab(int tab) throws Exception {
        Activity camera = MagicCameraCardTabsTest.camera();
        RecyclerView tabs = camera.findViewById(R.id.scan_type_rv);
        String name = app.getString(tab);
        while (find(tabs, name) == null || !onScreen(find(tabs, name))) { // off to the left: the leftmost tab shown brings it on
            View left = null;
            for (int i = 0; i < tabs.getChildCount() && left == null; i++) {
                View child = tabs.getChildAt(i);
                left = onScreen(child) ? child : null;
            }
            touch(left);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        touch(find(tabs, name));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (ShadowDialog.getLatestDialog() instanceof ScannerHomeTipDialog) { // the table tab's tips, closed
            Dialog tips = ShadowDialog.getLatestDialog();
            touch(tips.findViewById(R.id.got_it));
            waitUntil(() -> !tips.isShowing());
        }
        return camera;
    }

    private static View trial() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.free_trial_continue) : null;
    }
}
