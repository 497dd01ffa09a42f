package com.obnevio.scannable;

import static com.obnevio.scannable.ScannerFilesActivityTest.importPicture;
import static com.obnevio.scannable.ScannerFilesActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.CertificateResultEditActivity;
import com.obnevio.scannable.idscan.IdScanCameraActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import start.HostRunner;

/** An ID card's front and then its back go together, as one card of two pages, to the certificate's result, which lays them out on one page. */
@RunWith(HostRunner.class)
public class IdScanCameraActivityTest {

    @Test
    public void theFrontAndTheBackOfAnIdCardBecomeOneResult() throws Exception {
        PreviewInfo.INSTANCE.setScanFileType(ScanFileType.CERTIFICATING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdScanCameraActivity camera = Robolectric.buildActivity(IdScanCameraActivity.class).setup().get();
        camera.onImagesReceived(importPicture("front", 0xff3366cc));
        assertEquals(null, shadowOf(camera).peekNextStartedActivity());
        List<Image> back = importPicture("back", 0xffcc6633);
        camera.onImagesReceived(back);
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(CertificateResultEditActivity.class.getName(), next.getComponent().getClassName());
        List<Image> pages = next.getParcelableArrayListExtra("extra_certificate_images");
        assertEquals(2, pages.size());
        assertEquals(back.get(0).getGuid(), pages.get(1).getGuid());
        // the result screen lays both sides out on its one A4 page
        View page = Robolectric.buildActivity(CertificateResultEditActivity.class, next).setup().visible().get()
                .findViewById(R.id.containerA4);
        waitUntil(() -> ((ImageView) page.findViewById(R.id.secondPic)).getDrawable() != null);
        assertNotNull(((ImageView) page.findViewById(R.id.firstPic)).getDrawable());
        assertNotNull(((ImageView) page.findViewById(R.id.secondPic)).getDrawable());
    }
}
