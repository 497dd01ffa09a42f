package com.obnevio.scannable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.android.multishotcamera.database.Convert;
import com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity;
import com.evernote.android.multishotcamera.magic.extract.OcrExtractHandler;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.ServiceLocator;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.obnevio.library.ocr.bean.OcrImage;
import com.obnevio.ocr.recognize.OcrRecgListActivity;
import com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.selroria.PreferenceHelper;
import scanner.user.ScannerUserManager;
import standin.scanner.ScannerService;
import standin.scanner.Tls;

/** The scanner's jobs that its service answers, signed in against the stand-in over TLS (the wallet forces it). */
@RunWith(start.HostRunner.class)
public class ScannerServiceTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ScannerUserManager users = ScannerUserManager.getInstance();

    @Before
    public void signIn() throws Exception {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        ScannerService.install(server);
        server.start();
        AccountManager2 accounts = ServiceLocator.accountManager();
        if (!accounts.hasActiveAccount()) {
            Account2 account = accounts.createAccount(7);
            account.getAccountInfo().setUsername("someone", true);
            account.getAccountInfo().setAuthToken("token-7", true);
            accounts.registerAccount(account, accounts.createAccountComponent(account));
        }
        accounts.getActiveAccount().getAccountInfo().setServiceUrl("https://127.0.0.1:" + server.getAddress().getPort(), true);
        users.clearScannerUser();
    }

    @Test
    public void theProfileShowsTheLevelAndQuotas() throws Exception {
        TextView level = Robolectric.buildActivity(MagicMineActivity.class).setup().get().findViewById(R.id.amsc_vip_info);
        waitFor(() -> app.getString(R.string.amsc_account_info_free).equals(level.getText().toString()));
        assertEquals(app.getString(R.string.amsc_account_info_free), level.getText().toString());
        assertEquals(10, users.getScannerUser().getOcrLeft());
    }

    @Test
    public void aPageIsRecognisedAndUsesOneRecognition() throws Exception {
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        OcrImage page = new OcrImage();
        page.setFilePath(new File(app.getFilesDir(), "page.jpg").getPath());
        ImageIO.write(new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB), "jpg", new File(page.getFilePath()));
        Activity mine = Robolectric.buildActivity(MagicMineActivity.class).setup().get();
        new OcrExtractHandler(mine, true).startExtractSingle(page, true, found -> {
            OcrRecgListActivity.Companion.launch(mine, found, true);
            return kotlin.Unit.INSTANCE;
        });
        waitFor(() -> shadowOf(mine).peekNextStartedActivity() != null);
        Activity result = Robolectric.buildActivity(OcrRecgListActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertTrue(shows(result.getWindow().getDecorView(), "Page read: 120 x 160 pixels"));
        assertEquals(9, users.getScannerUser().getOcrLeft());
    }

    @Test
    public void thePdfAiChatAnswersAQuestion() throws Exception {
        Convert convert = new Convert();
        convert.setFileName("Lease");
        File pdf = MagicFileHelper.getConvertFile(convert);
        pdf.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("The lease runs for two years. The monthly rent is 900 euros. Pets are not allowed."));
        document.close();
        Activity chat = Robolectric.buildActivity(PdfAiChatActivity.class,
                new Intent(app, PdfAiChatActivity.class).putExtra("extra_pdf_convert", convert)).setup().get();
        TextView input = chat.findViewById(R.id.search_src_text);
        waitFor(input::isEnabled);
        input.setText("What is the monthly rent?");
        chat.findViewById(R.id.search_close_btn).performClick();
        waitFor(() -> shows(chat.getWindow().getDecorView(), "The monthly rent is 900 euros."));
        assertTrue(shows(chat.getWindow().getDecorView(), "The monthly rent is 900 euros."));
    }

    @Test
    public void aPlanBoughtStaysUnpaidAndTheUserFree() throws Exception {
        Activity payment = Robolectric.buildActivity(ScannerNewPaymentActivityV2.class).setup().get();
        TextView buy = payment.findViewById(R.id.purchase_btn);
        waitFor(buy::isEnabled);
        ((CheckBox) payment.findViewById(R.id.cb_business_agreement)).setChecked(true);
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // the order is made unpaid; the pay app is not there to pay it, and the screen says so
        assertEquals(app.getString(R.string.feedback_destination_error_exceed_max_user), ShadowToast.getTextOfLatestToast());
        users.clearScannerUser();
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        assertEquals(1, users.getScannerUser().getLevel());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && !found; i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
