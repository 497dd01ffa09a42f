package com.obnevio.scannable;

import static com.obnevio.scannable.ScannerFilesActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.MagicCameraActivity;
import com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.dialog.ScannerHomeTipDialog;
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity;
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivityTest;
import com.evernote.android.multishotcamera.setting.MagicAboutActivity;
import com.evernote.android.multishotcamera.setting.ManagePermissionActivity;
import com.evernote.android.multishotcamera.setting.PermissionDetailActivity;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.client.NotesServiceSteps;
import com.evernote.util.ServiceLocator;
import com.obnevio.main.MainActivityTest;
import com.obnevio.scannable.indicator.MagicIndicatorPlanBActivity;
import com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2Test;

import account3.LinkedNotebookSync;
import app.selroria.PreferenceHelper;
import scanner.user.ScannerUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import start.HostRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A new user's first screen asks for privacy consent; agreeing opens the one-time intro. The Me page's About, and an imported PDF's AI answer exported. */
@RunWith(HostRunner.class)
public class MagicHomeActivityTest {

    @Test
    public void newUserAgreesToThePrivacyTermsAndGetsTheIntro() {
        MagicHomeActivity activity = Robolectric.buildActivity(MagicHomeActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The consent dialog is up, and the mask keeps the screen behind it from being used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.privacy_policy_mask).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.privacy_dialog_content)).getText().toString()
                .contains("Service Terms and Privacy Terms"));
        TextView agree = dialog.findViewById(R.id.privacy_dialog_agree);
        assertEquals("Agree", agree.getText().toString());
        assertEquals("Refuse", ((TextView) dialog.findViewById(R.id.privacy_dialog_refuse)).getText().toString());

        agree.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!dialog.isShowing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MagicIndicatorPlanBActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** About, opened from the Me page, shows its back at the top of a phone's screen; the back closes it. */
    @Test
    public void aboutsBackShowsAndClosesIt() throws Exception {
        Activity about = about();
        View back = about.findViewById(R.id.amsc_settings_advanced_back);
        MainActivityTest.laidOut(about.getWindow().getDecorView());
        assertTrue(MainActivityTest.onScreen(back));
        back.performClick();
        assertTrue(about.isFinishing());
    }

    /** About's permissions list the granted camera; its page's Go to settings opens this app's page of the phone's settings. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theCamerasPermissionPageGoesToTheAppsSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity about = about();
        about.findViewById(R.id.amsc_settings_permission).findViewById(R.id.item_arrow_container).performClick();
        Activity permissions = Robolectric.buildActivity(ManagePermissionActivity.class, shadowOf(about).getNextStartedActivity()).setup().visible().get();
        RecyclerView granted = permissions.findViewById(R.id.amsc_permission_recycler_view);
        ScannerNewPaymentActivityV2Test.touch(granted.getChildAt(0));
        Activity camera = Robolectric.buildActivity(PermissionDetailActivity.class, shadowOf(permissions).getNextStartedActivity()).setup().visible().get();
        TextView goToSettings = camera.findViewById(R.id.amsc_permission_detail_go_settings);
        assertEquals(camera.getString(R.string.amsc_go_to_settings), goToSettings.getText().toString());
        ScannerNewPaymentActivityV2Test.touch(goToSettings);
        Intent settings = shadowOf(camera).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + camera.getPackageName(), settings.getDataString());
    }

    /** About, opened from the Me page of a signed-in user. */
    private static Activity about() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        Activity me = Robolectric.buildActivity(MagicMineActivity.class).setup().visible().get();
        me.findViewById(R.id.amsc_me_about).performClick();
        return Robolectric.buildActivity(MagicAboutActivity.class, shadowOf(me).getNextStartedActivity()).setup().visible().get();
    }

    /**
     * A PDF imported on the convert screen and analysed by the AI (its terms agreed): the answer's export offers Word
     * and PDF, and a paid user's Word writes the answer's Word file and offers it to the share channels.
     */
    @Test
    public void anImportedPdfsAiAnswerIsExportedAsWord() throws Exception {
        new ScannerServiceTest().signIn(); // the scanner stand-in, which sums the PDF up
        LinkedNotebookSync phone = new LinkedNotebookSync();
        phone.setPhoneNumber("13800000000");
        ServiceLocator.accountManager().getActiveAccount().getAccountInfo().setUserMobile(phone); // the phone bound, which the AI asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity history = Robolectric.buildActivity(ConvertHistoryActivity.class).setup().visible().get();
        history.findViewById(R.id.amsc_import_pdf_file).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.amsc_import_from_phone).performClick();
        shadowOf(history).receiveResult(shadowOf(history).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setDataAndType(Uri.fromFile(ConvertHistoryActivityTest.pdf()), "application/pdf"));
        RecyclerView files = history.findViewById(R.id.rv_file_list);
        waitUntil(() -> files.getChildCount() > 0);
        files.getChildAt(0).findViewById(R.id.amsc_pdf_ai).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        terms.findViewById(R.id.cb_disclaimer).performClick();
        terms.findViewById(R.id.tv_experience).performClick();
        FragmentActivity chat = (FragmentActivity) Robolectric.buildActivity(PdfAiChatActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().visible().get();
        RecyclerView answers = chat.findViewById(R.id.pdf_ai_rv);
        View[] export = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < answers.getChildCount(); i++) {
                if (answers.getChildAt(i).findViewById(R.id.iv_export).isShown()) {
                    export[0] = answers.getChildAt(i).findViewById(R.id.iv_export);
                }
            }
            return export[0] != null;
        });
        export[0].performClick();
        waitUntil(() -> chat.getSupportFragmentManager().findFragmentByTag("PdfAiChatExportDialog") != null);
        DialogFragment sheet = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("PdfAiChatExportDialog");
        View word = sheet.requireView().findViewById(R.id.ll_export_word);
        MainActivityTest.laidOut(sheet.requireDialog().getWindow().getDecorView());
        assertTrue(MainActivityTest.onScreen(word) && MainActivityTest.onScreen(sheet.requireView().findViewById(R.id.ll_export_pdf)));
        waitUntil(() -> ScannerUserManager.getInstance().getScannerUser() != null); // as the screens fetched it
        ScannerUserManager.getInstance().getScannerUser().setLevel(2); // a paid user, whom the stand-in never sells to
        word.performClick();
        waitUntil(() -> sheet.getChildFragmentManager().findFragmentByTag("ShareChannelDialogFragment") != null);
        assertTrue(sheet.getChildFragmentManager().findFragmentByTag("ShareChannelDialogFragment").isAdded());
        assertEquals(1, MagicFileHelper.getWordDir().list((dir, name) -> name.endsWith(".docx")).length);
    }

    /** The camera home's "more" shows its picture at a phone's size; a touch on it opens the more-settings popup. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theCamerasMoreOpensItsSettings() throws Exception {
        Activity camera = cameraHome();
        ImageView more = MainActivityTest.laidOut(camera.getWindow().getDecorView()).findViewById(R.id.camera_more);
        assertTrue(MainActivityTest.onScreen(more) && more.getDrawable() != null);

        MainActivityTest.touch(more);
        waitUntil(() -> popup(camera, R.id.sw_switch_grid_line) != null);
        assertTrue(popup(camera, R.id.sw_switch_grid_line).isShown());
    }

    /** The Table tip that the camera home's Table opens says its close and its box; a touch on the close closes it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theTableTipsCloseClosesIt() throws Exception {
        Activity camera = cameraHome();
        MainActivityTest.touch(MainActivityTest.find(MainActivityTest.laidOut(camera.getWindow().getDecorView()),
                camera.getString(R.string.amsc_table_ocr_type)));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ScannerHomeTipDialog
                && MainActivityTest.onScreen(ShadowDialog.getLatestDialog().findViewById(R.id.got_it)));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(MainActivityTest.onScreen(MainActivityTest.find(tip.getWindow().getDecorView(), camera.getString(R.string.welcome_card_dont_show))));

        MainActivityTest.touch(MainActivityTest.find(tip.getWindow().getDecorView(), camera.getString(R.string.got_it)));
        waitUntil(() -> !tip.isShowing());
        assertTrue(!tip.isShowing());
    }

    /** The camera home, as the launch screen opens it for a returning user (terms agreed, intro seen) on a phone with a camera. */
    private static Activity cameraHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        MagicPref.setBoolean(app, "FIRST_LAUNCH", false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity launch = Robolectric.buildActivity(MagicHomeActivity.class, new Intent()).setup().get();
        Intent opened = shadowOf(launch).getNextStartedActivity();
        assertEquals(MagicCameraActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(MagicCameraActivity.class, opened).setup().visible().get();
    }

    /** The view of that id in a popup window that the screen shows over itself, if one shows. */
    private static View popup(Activity screen, int id) {
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (window != screen.getWindow().getDecorView() && window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }
}
