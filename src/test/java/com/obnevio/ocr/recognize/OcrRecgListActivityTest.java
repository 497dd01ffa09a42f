package com.obnevio.ocr.recognize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog;
import com.obnevio.library.ocr.bean.OcrImage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import start.HostRunner;

/** Two recognised pages show as rows: copy puts both texts on the clipboard; translating asks an unpaid user to upgrade. */
@RunWith(HostRunner.class)
public class OcrRecgListActivityTest {

    @Test
    public void theRecognisedTextIsCopiedAndItsTranslationStaysBehindTheUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<OcrImage> pages = new ArrayList<>();
        for (String text : new String[] {"first page", "second page"}) {
            OcrImage page = new OcrImage();
            page.setText(text);
            page.setStatus(1);
            pages.add(page);
        }
        Intent intent = new Intent(app, OcrRecgListActivity.class).putParcelableArrayListExtra("EXTRA_OCR_IMGS", pages);
        OcrRecgListActivity activity = Robolectric.buildActivity(OcrRecgListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each page is a row of the list, across the screen, with its text.
        RecyclerView list = activity.findViewById(R.id.ocr_identify_list);
        assertEquals(activity.getWindow().getDecorView().getWidth(), list.getWidth());
        assertEquals("second page", ((TextView) list.getChildAt(1).findViewById(R.id.ocr_text)).getText().toString());

        activity.findViewById(R.id.amsc_copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first page\nsecond page\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        activity.findViewById(R.id.amsc_translate_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog);
    }
}
