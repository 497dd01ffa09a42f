package com.evernote.android.multishotcamera.magic;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.scannable.ScannerFilesActivityTest.importPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.magic.erase.EraseStatus;
import com.evernote.android.multishotcamera.magic.erase.EraseWriteImageFragment;
import com.obnevio.scannable.R;
import com.obnevio.scannable.ScannerFilesActivity;
import com.obnevio.scannable.ScannerRecentActivity;
import com.obnevio.scannable.ScannerServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import scanner.user.ScannerUserManager;
import start.HostRunner;

/** The erase screen on an imported page (60x80) of a free user with erasures left, left with Back once the page is erased. */
@RunWith(HostRunner.class)
public class MagicEraseWriteActivityTest {
    private MagicEraseWriteActivity erase;
    private Dialog question;

    @Before
    public void eraseAPageAndPressBack() throws Exception {
        new ScannerServiceTest().signIn();
        ScannerUserManager.getInstance().fetchScannerUser(false);
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null);
        PreviewInfo.INSTANCE.addAll(importPicture("page", 0xff3366cc));
        erase = Robolectric.buildActivity(MagicEraseWriteActivity.class,
                MagicEraseWriteActivity.create(RuntimeEnvironment.getApplication())).setup().visible().get();
        EraseWriteImageFragment pages = (EraseWriteImageFragment) erase.getSupportFragmentManager()
                .findFragmentByTag("EraseWriteImageFragment");
        waitUntil(() -> pages.getAllImages() != null && !pages.getAllImages().isEmpty()
                && pages.getAllImages().get(0).getStatus() == EraseStatus.SUCCESS);
        erase.onBackPressed();
        question = ShadowDialog.getLatestDialog();
    }

    @Test
    public void pagesErasedAndSavedOnLeavingAreListedInFilesAndRecentWithTheirPageCount() throws Exception {
        String name = PreviewInfo.INSTANCE.getEraseWriteDocName(erase);
        question.findViewById(R.id.btn_confirm).performClick(); // the button that saves
        waitUntil(erase::isFinishing);
        assertTrue(erase.isFinishing());

        ScannerFilesActivity files = files();
        assertEquals("All files (1)", ((TextView) files.findViewById(R.id.tv_document_count)).getText().toString());
        assertEquals(name + " 1 pages", row(files.findViewById(R.id.amsc_rv_recent_list)));
        ScannerRecentActivity recent = Robolectric.buildActivity(ScannerRecentActivity.class).setup().get();
        RecyclerView recentList = recent.findViewById(R.id.amsc_recent_file_list);
        waitUntil(() -> recentList.getAdapter().getItemCount() == 1);
        assertEquals(name + " 1", row(recentList));
    }

    @Test
    public void theExitQuestionAsksToSaveAndDontSaveLeavesWithNothingSaved() throws Exception {
        assertTrue("asks to save", shows(question.getWindow().getDecorView(), "Save changes before leaving?"));
        assertEquals("Save", ((Button) question.findViewById(R.id.btn_confirm)).getText().toString());
        Button dontSave = question.findViewById(R.id.btn_cancel);
        assertEquals("Don't save", dontSave.getText().toString());
        dontSave.performClick();
        waitUntil(erase::isFinishing);
        assertTrue(erase.isFinishing());
        assertEquals("All files (0)", ((TextView) files().findViewById(R.id.tv_document_count)).getText().toString());
    }

    /** Files, once it has counted the user's documents. */
    private static ScannerFilesActivity files() throws Exception {
        ScannerFilesActivity files = Robolectric.buildActivity(ScannerFilesActivity.class).setup().get();
        waitUntil(() -> ((TextView) files.findViewById(R.id.tv_document_count)).getText().length() > 0);
        return files;
    }

    /** The first row's title and page count, as the list shows them. */
    private static String row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) row.findViewById(R.id.amsc_recent_doc_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.amsc_recent_numbers)).getText();
    }
}
