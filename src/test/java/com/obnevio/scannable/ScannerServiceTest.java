package com.obnevio.scannable;

import static com.obnevio.scannable.IdScanCameraActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.android.multishotcamera.database.Convert;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.MagicCameraCardTabsTest;
import com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity;
import com.evernote.android.multishotcamera.magic.extract.OcrExtractHandler;
import com.evernote.android.multishotcamera.magic.tableocr.TableOcrCropActivity;
import com.evernote.android.multishotcamera.magic.tableocr.TableOcrResultActivity;
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity;
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivityTest;
import com.evernote.android.multishotcamera.magic.towrod.ConvertPreviewActivity;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.ServiceLocator;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.main.MainActivityTest;
import com.obnevio.library.ocr.bean.OcrImage;
import com.obnevio.ocr.pre.PreOcrActivity;
import com.obnevio.selroria.PhotoCameraActivity;
import com.obnevio.selroria.PhotoConfirmActivity;
import com.obnevio.selroria.bean.SavedIdPhoto;
import com.obnevio.selroria.save.PhotoSavedActivity;
import com.obnevio.selroria.share.PhotoShareActivity;
import com.obnevio.selroria.web.IdPhotoWebActivity;
import com.obnevio.ocr.recognize.OcrRecgListActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.scannable.invoice.MagicInvoiceActivity;
import com.obnevio.scannable.toolpage.MagicToolPageActivity;
import com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2;
import com.obnevio.wallet.TranscriptionsPaymentActivity;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import com.obnevio.wallet.WalletActivity;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.WalletPaymentActivity;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.selroria.PreferenceHelper;
import config.ConfigManager;
import host.IdPhotoPage;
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
        server.setExecutor(Executors.newCachedThreadPool(run -> { // requests answered side by side, as a service does
            Thread thread = new Thread(run);
            thread.setDaemon(true);
            return thread;
        }));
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
    public void theInvoicesPageSaysThereIsNoPaidOrderYetAndCloses() throws Exception {
        Activity mine = Robolectric.buildActivity(MagicMineActivity.class).setup().get();
        mine.findViewById(R.id.amsc_btn_invoice).performClick(); // the orders asked for: none paid
        Activity invoices = next(mine, MagicInvoiceActivity.class);
        assertTrue(shows(invoices.getWindow().getDecorView(), app.getString(R.string.amsc_me_row_invoice))
                && shows(invoices.getWindow().getDecorView(), app.getString(R.string.amsc_invoice_none)));
        invoices.findViewById(R.id.amsc_invoice_back).performClick();
        assertTrue(invoices.isFinishing());
    }

    @Test
    public void aPageIsRecognisedAndUsesOneRecognition() throws Exception {
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        OcrImage page = page(120);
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
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theToolPageOffersPdfAiWhoseChatSumsThePdfUpAndAnswersAQuestion() throws Exception {
        Robolectric.buildActivity(MagicToolPageActivity.class).setup(); // the app's first screen fetches its remote settings
        waitFor(() -> ConfigManager.getInstance().getValue("scanner_show_pdf_ai", false));
        Activity tools = Robolectric.buildActivity(MagicToolPageActivity.class).setup().visible().get();
        laidOut((RecyclerView) tools.findViewById(R.id.rv_tool_convert)).getChildAt(3).performClick(); // PDF AI
        assertEquals("pdfAi", shadowOf(tools).getNextStartedActivity().getStringExtra("extra_tab_type"));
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
                new Intent(app, PdfAiChatActivity.class).putExtra("extra_pdf_convert", convert)).setup().visible().get();
        TextView input = chat.findViewById(R.id.search_src_text);
        waitFor(input::isEnabled);
        assertTrue(shows(chat.getWindow().getDecorView(), "1 page(s). The lease runs for two years."));
        input.setText("What is the monthly rent?");
        TextView send = chat.findViewById(R.id.search_close_btn);
        assertEquals("Send", send.getText().toString());
        assertTrue(MainActivityTest.onScreen(input) && input.getWidth() > chat.getWindow().getDecorView().getWidth() / 2);
        MainActivityTest.touch(send);
        RecyclerView rows = chat.findViewById(R.id.pdf_ai_rv);
        String[] texts = {"What is the monthly rent?", "The monthly rent is 900 euros."};
        int last = rows.getChildCount(); // the summary's rows, then the question's and its answer's
        waitFor(() -> rows.getChildCount() == last + 2 && shows(rows.getChildAt(last), texts[0]) && shows(rows.getChildAt(last + 1), texts[1]));
        for (int i = 0; i < texts.length; i++) {
            View row = rows.getChildAt(last + i); // one row each, shorter than the list
            assertTrue(texts(rows), row != null && MainActivityTest.onScreen(row.findViewById(R.id.tv_content)) && row.getHeight() < rows.getHeight());
        }
    }

    @Test
    public void aPdfConvertedToExcelAndToWordOpensItsPreviewWithItsExportButton() throws Exception {
        File pdf = ConvertHistoryActivityTest.pdf(); // a PDF on the phone
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity history = Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get();
        View add = history.findViewById(R.id.amsc_import_pdf_file);
        waitFor(() -> add.getWidth() > 0);
        assertTrue(add.isShown() && add.getWidth() > 0); // the import button, seen before it is tapped
        add.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.amsc_import_from_phone).performClick();
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        RecyclerView files = history.findViewById(R.id.rv_file_list);
        int screen = history.findViewById(android.R.id.content).getWidth();
        waitFor(() -> files.getChildCount() == 1 && files.getChildAt(0).getWidth() == screen);
        assertTrue(files.isShown() && files.getChildAt(0).getWidth() == screen); // the PDF's row across the screen
        int[] types = {R.id.amsc_convert_to_excel, R.id.amsc_convert_to_word};
        String[] exports = {"Export as Excel", "Export as Word"};
        for (int i = 0; i < types.length; i++) {
            files.getChildAt(0).findViewById(R.id.amsc_pdf_convert).performClick();
            ShadowDialog.getLatestDialog().findViewById(types[i]).performClick();
            Activity preview = next(history, ConvertPreviewActivity.class);
            View page = preview.findViewById(R.id.doc_view);
            waitFor(() -> page.isShown() && page.getWidth() > 0); // the PDF laid out across the screen
            assertTrue(page.isShown() && page.getWidth() > 0);
            assertEquals(exports[i], ((TextView) preview.findViewById(R.id.tv_export)).getText().toString());
            preview.finish();
        }
        history.findViewById(R.id.amsc_converted).performClick(); // the Converted tab lists what was converted
        waitFor(() -> history.findViewById(R.id.rv_converted) != null
                && ((RecyclerView) history.findViewById(R.id.rv_converted)).getAdapter().getItemCount() == 2);
        assertTrue(history.findViewById(R.id.rv_converted).isShown());
    }

    @Test
    public void aPlanBoughtStaysUnpaidAndTheUserFree() throws Exception {
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        Activity payment = Robolectric.buildActivity(ScannerNewPaymentActivityV2.class).setup().get();
        TextView buy = payment.findViewById(R.id.purchase_btn);
        waitFor(() -> buy.getText().length() > 0); // the monthly plan, picked at load
        RecyclerView cards = payment.findViewById(R.id.rv_sku); // each plan's card, with its term and price
        String shown = "";
        RecyclerView.ViewHolder[] card = new RecyclerView.ViewHolder[cards.getAdapter().getItemCount()];
        for (int i = 0; i < card.length; i++) {
            card[i] = cards.getAdapter().createViewHolder(cards, cards.getAdapter().getItemViewType(i));
            cards.getAdapter().bindViewHolder(card[i], i);
            shown += texts(card[i].itemView);
        }
        assertTrue(shown, shown.matches(".*\\|15\\.00\\|.*\\|Renews monthly\\|.*\\|38\\.00\\|.*\\|3 months\\|.*"
                + "\\|128\\.00\\|.*\\|Renews yearly\\|.*"));
        View terms = payment.findViewById(R.id.cb_business_agreement);
        card[1].itemView.findViewById(R.id.bg_container).performClick(); // three months, bought once: no renewal terms
        assertEquals(View.GONE, terms.getVisibility());
        card[0].itemView.findViewById(R.id.bg_container).performClick(); // back to the monthly plan, which renews
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(app.getString(R.string.scanner_payment_upgrade), buy.getText().toString());
        ((CheckBox) terms).setChecked(true);
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String pay = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()); // the plan's renewal date and price
        assertTrue(pay, pay.matches("(?s).*Renews on \\d{4}-\\d{2}-\\d{2} at \\u00a515\\.00.*"));
        ShadowDialog.getLatestDialog().findViewById(R.id.purchase_btn).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // the order is made unpaid; the pay app is not there to pay it, and the screen says so
        assertEquals(app.getString(R.string.feedback_destination_error_exceed_max_user), ShadowToast.getTextOfLatestToast());
        users.clearScannerUser();
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        assertEquals(1, users.getScannerUser().getLevel());
    }

    @Test
    public void aTranscriptionPacketBoughtStaysUnpaidAndTheUserIsTold() throws Exception {
        Activity pay = walletPayScreen();
        ((CheckBox) pay.findViewById(R.id.agreement_check)).setChecked(true);
        pay.findViewById(R.id.alipay_radio).performClick();
        pay.findViewById(R.id.confirm_text).performClick();
        // the order is made unpaid; the pay app answers that the payer left, and the screen says so
        BooleanSupplier told = () -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Payment failed. Try again?");
        waitFor(told);
        assertTrue(told.getAsBoolean());
        WalletManager.getInstance().updateCurrency(-1);
        WalletManager.getInstance().fetchAvailableTime();
        waitFor(() -> !WalletManager.getInstance().getCurrencyCode().isEmpty());
        assertEquals("0", WalletManager.getInstance().getCurrencyCode()); // no transcription time bought
    }

    @Test
    public void theWalletPayButtonWaitsForTheAgreementTicked() throws Exception {
        Activity pay = walletPayScreen();
        View button = pay.findViewById(R.id.confirm_text);
        assertFalse(button.isEnabled()); // the terms are not accepted yet
        ((CheckBox) pay.findViewById(R.id.agreement_check)).setChecked(true);
        assertTrue(button.isEnabled());
    }

    @Test
    public void theWalletShowsANewBalance() throws Exception {
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        BalanceInfo info = new BalanceInfo();
        info.nonITunesBalanceInCents = 1250;
        info.balanceUnit = "CNY";
        WalletManager.getInstance().onBalanceUpdated(info);
        assertEquals("12.50", ((TextView) wallet.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void twoPagesAreRecognisedInOneBatch() throws Exception {
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        Activity batch = Robolectric.buildActivity(PreOcrActivity.class, new Intent().putExtra("extra_is_batch", true)
                .putParcelableArrayListExtra("extra_image_paths", new ArrayList<>(Arrays.asList(page(120), page(140)))))
                .setup().visible().get();
        RecyclerView grid = batch.findViewById(R.id.ocr_batch_recycler_view);
        for (int row : new int[] {0, 0, 1, 0}) { // the first picked, dropped, then both
            grid.getChildAt(row).findViewById(R.id.selection_thumbnail).performClick();
            waitFor(() -> true);
        }
        assertEquals("2", ((TextView) laidOut(grid).getChildAt(0).findViewById(R.id.selection_indicator_index)).getText().toString());
        batch.findViewById(R.id.btn_start_batch_ocr).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.free_trial_continue).performClick(); // a free user's trial
        waitFor(() -> shadowOf(batch).peekNextStartedActivity() != null);
        ArrayList<OcrImage> read = shadowOf(batch).getNextStartedActivity().getParcelableArrayListExtra("EXTRA_OCR_IMGS");
        assertTrue(read.get(0).getText().contains("Page read: 140 x 160") && read.get(1).getText().contains("120 x 160"));
        assertEquals(8, users.getScannerUser().getOcrLeft());
    }

    @Test
    public void pagesPickedForABatchAreRecognisedAfterTheScreenIsRecreated() throws Exception {
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        ActivityController<PreOcrActivity> screen = Robolectric.buildActivity(PreOcrActivity.class, new Intent().putExtra("extra_is_batch", true)
                .putParcelableArrayListExtra("extra_image_paths", new ArrayList<>(Arrays.asList(page(120), page(140)))))
                .setup().visible();
        RecyclerView grid = screen.get().findViewById(R.id.ocr_batch_recycler_view);
        for (int row : new int[] {0, 1}) { // both picked
            grid.getChildAt(row).findViewById(R.id.selection_thumbnail).performClick();
            waitFor(() -> true);
        }
        Activity batch = screen.recreate().get(); // a configuration change, such as the dark theme switched on
        RecyclerView shown = laidOut((RecyclerView) batch.findViewById(R.id.ocr_batch_recycler_view));
        assertEquals("2", ((TextView) shown.getChildAt(1).findViewById(R.id.selection_indicator_index)).getText().toString());
        batch.findViewById(R.id.btn_start_batch_ocr).performClick();
        assertNotNull("refused: " + ShadowToast.getTextOfLatestToast(), ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.free_trial_continue).performClick(); // a free user's trial
        waitFor(() -> shadowOf(batch).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(batch).getNextStartedActivity().getParcelableArrayListExtra("EXTRA_OCR_IMGS").size());
    }

    @Test
    public void aTablePickedFromTheAlbumIsCroppedAndRead() throws Exception {
        users.fetchScannerUser(false);
        waitFor(() -> users.getScannerUser() != null);
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(app, MagicCameraActivity.class)
                .putExtra("extra_tab_type", "picToExcel")).setup().visible().get(); // the tool page's table OCR
        AlbumFile picked = new AlbumFile();
        picked.setPath(page(120).getFilePath());
        RxBus.getInstance().post(new ArrayList<>(Arrays.asList(picked))); // the album's pick, as the album hands it on
        Activity crop = next(camera, TableOcrCropActivity.class);
        waitFor(() -> ((ImageView) crop.findViewById(R.id.iv_crop_image)).getDrawable() != null);
        crop.findViewById(R.id.crop_finish).performClick();
        WebView excel = next(crop, TableOcrResultActivity.class).findViewById(R.id.web_view); // read, on to its result
        waitFor(() -> shadowOf(excel).getLastLoadedUrl() != null); // the Excel fetched, shown as its page
        String shown = new String(Files.readAllBytes(Paths.get(shadowOf(excel).getLastLoadedUrl().substring("file://".length()))));
        assertTrue(shown, shown.contains("Table read: "));
    }

    @Test
    public void aPortraitPickedOnTheIdPhotoPageBecomesAnIdPhotoOfItsSize() throws Exception {
        File portrait = new File(app.getCacheDir(), "portrait.jpg");
        ImageIO.write(new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB), "jpg", portrait);
        ContentValues picture = new ContentValues(); // the device's picture
        picture.put("_data", portrait.getPath());
        picture.put("mime_type", "image/jpeg");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        Activity page = oneInchPage();
        WebView site = page.findViewById(R.id.identity_photo_web);
        tap(site, "album");
        next(page, GalleryMainActivity.class).onBackPressed(); // back without a pick
        tap(site, "album");
        GalleryMainActivity album = (GalleryMainActivity) next(page, GalleryMainActivity.class);
        ((RecyclerView) album.findViewById(R.id.album_recycler_view)).getChildAt(0).findViewById(R.id.album_item_check_box).performClick();
        album.onOptionsItemSelected(new RoboMenuItem(R.id.album_menu_finish));
        BufferedImage saved = confirmedAndSaved(next(page, PhotoConfirmActivity.class));
        assertEquals(295 + "x" + 413, saved.getWidth() + "x" + saved.getHeight());

        // My ID photos lists the photo made; deleted on its page, it leaves the list
        Activity mine = Robolectric.buildActivity(PhotoSavedActivity.class).setup().visible().get();
        RecyclerView photos = mine.findViewById(R.id.rv_saved_photo);
        waitFor(() -> laidOut(photos).getChildCount() == 1);
        assertTrue(shows(photos, "One inch"));
        photos.getChildAt(0).performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        Activity photo = Robolectric.buildActivity(PhotoShareActivity.class, opened).setup().visible().get();
        photo.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(photo::isFinishing);
        shadowOf(mine).receiveResult(opened, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.empty_layout).getVisibility());
        View again = Robolectric.buildActivity(PhotoSavedActivity.class).setup().get().findViewById(R.id.empty_layout);
        waitFor(() -> again.getVisibility() == View.VISIBLE); // the service's list is empty too
        assertEquals(View.VISIBLE, again.getVisibility());
    }

    /** Deleting an ID photo that the service no longer holds says so, and its page stays open. */
    @Test
    public void anIdPhotoTheServiceNoLongerHoldsIsNotReportedDeleted() throws Exception {
        Intent opened = new Intent(app, PhotoShareActivity.class)
                .putExtra("photo_info", new SavedIdPhoto("gone-1", "", "一寸", "", 295, 413, "One inch"));
        Activity photo = Robolectric.buildActivity(PhotoShareActivity.class, opened).setup().visible().get();
        photo.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.identity_network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(photo.isFinishing());
    }

    /** On the ID photo home, reached from Tools by a touch, My ID photos opens the ID photo list; on the File and Certificate tabs Files and Tools open theirs. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theTraysLinksOpenTheirOwnPagesOnTheIdPhotoDocumentAndIdCardTabs() throws Exception {
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // the terms agreed to as a signed-in user
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity tools = Robolectric.buildActivity(MagicToolPageActivity.class).setup().visible().get();
        waitFor(() -> MainActivityTest.find(tools.findViewById(R.id.rv_all_scan), "ID photo") != null);
        touch(MainActivityTest.find(tools.findViewById(R.id.rv_all_scan), "ID photo"));
        Activity home = next(tools, MagicCameraActivity.class);
        View mine = MainActivityTest.find(home.findViewById(R.id.scan_type_rv).getRootView(), "My ID photos");
        waitFor(() -> MainActivityTest.onScreen(mine));
        touch(mine);
        assertEquals(PhotoSavedActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        for (String tab : new String[] {"File", "Certificate"}) {
            MagicCameraCardTabsTest.pick(home, tab);
            for (int link : new int[] {R.id.iv_recent_files, R.id.iv_all_tools}) {
                waitFor(() -> MainActivityTest.onScreen(home.findViewById(link)));
                touch(home.findViewById(link));
                Intent opened = shadowOf(home).getNextStartedActivity();
                assertEquals(tab, (link == R.id.iv_all_tools ? MagicToolPageActivity.class : ScannerFilesActivity.class).getName(),
                        opened == null ? null : opened.getComponent().getClassName());
            }
        }
    }

    /** The camera on the ID photo size's page takes a portrait, which goes on to that size's edit page and is saved at its size. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPortraitTakenByTheIdPhotoCameraBecomesAnIdPhotoOfItsSize() throws Exception {
        Activity camera = idPhotoCamera();
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        touch(camera.findViewById(R.id.identity_take_photo));
        BufferedImage saved = confirmedAndSaved(next(camera, PhotoConfirmActivity.class));
        assertEquals(295 + "x" + 413, saved.getWidth() + "x" + saved.getHeight());
    }

    /** On the ID photo camera's back camera the flash's picture tells its three modes apart; on the front one (no flash) Close closes it. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theIdPhotoCamerasCloseClosesItAndItsFlashShowsItsMode() throws Exception {
        Activity camera = idPhotoCamera();
        ImageView flash = camera.findViewById(R.id.identity_flash);
        touch(camera.findViewById(R.id.identity_flip_camera)); // the back camera, with a flash
        waitFor(() -> MainActivityTest.onScreen(flash));
        Set<Integer> shown = new HashSet<>();
        for (int mode = 0; mode < 3; mode++) {
            touch(flash);
            shown.add(((GradientDrawable) flash.getDrawable()).getColor().getDefaultColor());
        }
        assertEquals(3, shown.size());
        touch(camera.findViewById(R.id.identity_flip_camera)); // the front camera again, without
        waitFor(() -> !flash.isShown() && !flash.getRootView().isLayoutRequested());
        touch(camera.findViewById(R.id.identity_action_close));
        assertTrue(camera.isFinishing());
        assertEquals(null, shadowOf(camera).peekNextStartedActivity()); // no photo taken
    }

    /** The ID photo camera's Close, album, shutter, timer and switch-camera show pictures of their own; touched, the timer counts down three, two, one, each its own picture, and takes the photo. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theIdPhotoCamerasButtonsShowTheirOwnPicturesAndTheTimerItsCount() throws Exception {
        Activity camera = idPhotoCamera();
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        ImageView timer = camera.findViewById(R.id.identity_stop_watch);
        Set<Integer> shown = new HashSet<>(); // the pictures seen: the buttons', the timer's and its count's
        for (int id : new int[] {R.id.identity_action_close, R.id.identity_action_album, R.id.identity_take_photo,
                R.id.identity_flip_camera, R.id.identity_stop_watch}) {
            ImageView button = camera.findViewById(id);
            assertTrue(MainActivityTest.onScreen(button));
            shown.add(((GradientDrawable) button.getDrawable()).getColor().getDefaultColor());
        }
        touch(timer);
        waitFor(() -> {
            shown.add(((GradientDrawable) timer.getDrawable()).getColor().getDefaultColor());
            return shadowOf(camera).peekNextStartedActivity() != null; // counted down, the photo taken
        });
        assertEquals(PhotoConfirmActivity.class.getName(), shadowOf(camera).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(8, shown.size());
    }

    /** The ID photo camera, opened by the One inch page's camera (its permissions granted). */
    private Activity idPhotoCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES");
        Activity page = oneInchPage();
        tap(page.findViewById(R.id.identity_photo_web), "camera");
        return next(page, PhotoCameraActivity.class);
    }

    /** A user's tap on the ID photo page's button, once the page shows it (set up by the app). */
    private static void tap(WebView page, String button) throws InterruptedException {
        waitFor(() -> IdPhotoPage.shows(page, button));
        IdPhotoPage.tap(page, button);
    }

    /** Confirm on the portrait's confirm page, then Save on the size's edit page: the ID photo shown and saved to the phone. */
    private BufferedImage confirmedAndSaved(Activity confirm) throws Exception {
        confirm.findViewById(R.id.identity_confirm).performClick();
        Activity edit = next(confirm, IdPhotoWebActivity.class);
        tap(edit.findViewById(R.id.identity_photo_web), "save");
        Activity share = next(edit, PhotoShareActivity.class);
        waitFor(() -> ((ImageView) share.findViewById(R.id.iv_share_photo)).getDrawable() != null
                && app.getString(R.string.identity_save_tip).equals(ShadowToast.getTextOfLatestToast())); // shown, saved to the phone
        assertNotNull(((ImageView) share.findViewById(R.id.iv_share_photo)).getDrawable());
        assertEquals(app.getString(R.string.identity_save_tip), ShadowToast.getTextOfLatestToast());
        BufferedImage saved = ImageIO.read(MagicFileHelper.INSTANCE.getIdentityDir().listFiles()[0]);
        assertEquals(saved.getWidth() + "px x " + saved.getHeight() + "px", ((TextView) share.findViewById(R.id.tv_width)).getText()
                + " x " + ((TextView) share.findViewById(R.id.tv_height)).getText()); // its size, in pixels
        return saved;
    }

    /** The ID photo's One inch page, reached from the tool page (its terms agreed to on the way). */
    private Activity oneInchPage() throws Exception {
        Activity tools = Robolectric.buildActivity(MagicToolPageActivity.class).setup().visible().get();
        laidOut((RecyclerView) tools.findViewById(R.id.rv_all_scan)).getChildAt(3).performClick(); // ID photo
        Activity home = next(tools, MagicCameraActivity.class);
        RecyclerView sizes = home.findViewById(R.id.rv_normal_size);
        waitFor(() -> laidOut(sizes).getChildCount() == 2);
        sizes.getChildAt(0).performClick(); // the ID photo terms first
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_dialog_agree).performClick();
        sizes.getChildAt(0).performClick(); // One inch
        return next(home, IdPhotoWebActivity.class);
    }

    private static <V extends View> V laidOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    private OcrImage page(int width) throws Exception {
        OcrImage page = new OcrImage();
        page.setFilePath(new File(app.getFilesDir(), width + ".jpg").getPath());
        ImageIO.write(new BufferedImage(width, 160, BufferedImage.TYPE_INT_RGB), "jpg", new File(page.getFilePath()));
        return page;
    }

    /** The wallet's pay screen for the transcription packet picked first, its price shown. */
    private static Activity walletPayScreen() throws Exception {
        Activity packets = Robolectric.buildActivity(TranscriptionsPaymentActivity.class).setup().get();
        waitFor(() -> shows(packets.getWindow().getDecorView(), "Was 15 coins"));
        packets.findViewById(R.id.bt_confirm).performClick();
        Activity pay = next(packets, WalletPaymentActivity.class);
        waitFor(() -> shows(pay.getWindow().getDecorView(), "12.00"));
        return pay;
    }

    private static Activity next(Activity from, Class<? extends Activity> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity() == null ? null
                : shadowOf(from).peekNextStartedActivity().getComponent().getClassName()); // reached, not timed out
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().visible().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static String texts(View view) {
        String texts = view instanceof TextView ? "|" + ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount() && !found; i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
