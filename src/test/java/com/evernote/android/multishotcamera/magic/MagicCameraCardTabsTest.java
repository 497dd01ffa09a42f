package com.evernote.android.multishotcamera.magic;

import static com.evernote.android.multishotcamera.CameraTileTest.next;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.scannable.IdScanCameraActivityTest.pause;
import static com.obnevio.scannable.IdScanCameraActivityTest.takeTheFront;
import static com.obnevio.scannable.IdScanCameraActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.camera.CameraController;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.obnevio.scannable.R;
import com.obnevio.scannable.idscan.IdScanCameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import app.selroria.PreferenceHelper;
import standin.camera.CameraPicture;
import start.HostRunner;

/**
 * The scanner camera's tabs whose pages are cards: on the ID card tab, picked in the tray by a touch, Start opens the
 * ID scan camera, whose shutter takes the card's front and back onto one page.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's
public class MagicCameraCardTabsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page's views drawn as Android draws them; the default mode scales no decode's pixels
    public void theIdCardTabsStartTakesTheFrontAndTheBackOntoOnePage() throws Exception {
        CameraPicture.set(picture(0xff33cc66)); // what the camera sees: a green card
        Activity camera = camera();
        pick(camera, "Certificate");
        View start = camera.findViewById(R.id.tvBegin); // the ID card's page, over the camera
        waitUntil(() -> onScreen(start));
        touch(start);
        IdScanCameraActivity scan = (IdScanCameraActivity) next(camera, IdScanCameraActivity.class);
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        takeTheFront(scan);
        pause();
        touch(scan.findViewById(R.id.scan_take_photo)); // the back
        Activity card = next(scan, CertificateResultEditActivity.class);
        List<Image> sides = ((CertificateResultEditActivity) card).getCertificateImageList();
        assertEquals(2, sides.size());
        for (Image side : sides) { // each side's picture on the page is the picture taken
            Bitmap shown = BitmapFactory.decodeFile(MagicFileHelper.getImageToShow(side).getPath());
            assertTrue(side.getShow(), shown != null && green(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
        }
        View page = card.findViewById(R.id.containerA4);
        for (int side : new int[] {R.id.firstPic, R.id.secondPic}) { // and the page shows both: its views drawn hold it
            ImageView view = page.findViewById(side);
            waitUntil(() -> view.getDrawable() != null);
            Bitmap seen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(seen));
            assertTrue(onScreen(view) && green(seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2)));
        }
    }

    /** On the ID card tab, where the tray hides its shutter, the tray's first and last tab shown each take a touch on their name: neither Files nor Tools lies over them. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' names measured as Android measures them
    public void theIdCardTabsTrayLeavesItsEndTabsToATouch() throws Exception {
        Activity camera = camera();
        for (boolean first : new boolean[] {true, false}) {
            pick(camera, "Certificate");
            RecyclerView tabs = camera.findViewById(R.id.scan_type_rv);
            waitUntil(() -> !camera.findViewById(R.id.amsc_camera_action_capture).isShown() && !tabs.isLayoutRequested());
            TextView end = null;
            Rect shown = new Rect();
            Rect at = new Rect();
            for (int i = 0; i < tabs.getChildCount(); i++) { // the first or the last tab's name shown
                TextView name = tabs.getChildAt(i).findViewById(R.id.scanTypeTv);
                if (name.isShown() && name.getGlobalVisibleRect(at) && (end == null || (first ? at.left < shown.left : at.right > shown.right))) {
                    end = name;
                    shown.set(at);
                }
            }
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a touch on the part of the name shown
                camera.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, shown.exactCenterX(), shown.exactCenterY(), 0));
            }
            String name = end.getText().toString();
            int picked = ContextCompat.getColor(camera, R.color.app_theme_green_color);
            waitUntil(() -> tabs.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    && find(tabs, name) instanceof TextView && ((TextView) find(tabs, name)).getCurrentTextColor() == picked);
            assertEquals(name, picked, ((TextView) find(tabs, name)).getCurrentTextColor());
            assertEquals(null, shadowOf(camera).peekNextStartedActivity()); // neither Files nor Tools opened
        }
    }

    /** After a shot the tray's back and check show in the shutter's place, each a picture of its own, unlike the shutter's. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aShotsBackAndCheckInTheTrayShowPicturesOfTheirOwn() throws Exception {
        Activity camera = camera();
        shoot(camera, () -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 1);
        ImageView back = camera.findViewById(R.id.amsc_camera_back);
        ImageView check = camera.findViewById(R.id.amsc_confirm_img);
        ImageView shutter = camera.findViewById(R.id.amsc_camera_icon);
        waitUntil(() -> onScreen(back) && onScreen(check) && onScreen(shutter));
        assertEquals(3, new HashSet<>(Arrays.asList(colour(back), colour(check), colour(shutter))).size());
    }

    /** Two shots deleted one after the other while the undo offer shows: its undo brings back the one deleted last. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theUndoAfterTwoDeletionsBringsBackTheShotDeletedLast() throws Exception {
        Activity camera = camera();
        shoot(camera, () -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 1);
        shoot(camera, () -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 2);
        String first = PreviewInfo.INSTANCE.getPreviewImageList().get(0).getGuid();
        camera.findViewById(R.id.amsc_preview_delete_img).performClick();
        waitUntil(() -> camera.findViewById(R.id.snackbar_action) != null);
        camera.findViewById(R.id.amsc_preview_delete_img).performClick();
        waitUntil(() -> camera.findViewById(R.id.take_photo_group).getVisibility() == View.GONE); // the tray shows no shot
        camera.findViewById(R.id.snackbar_action).performClick();
        waitUntil(() -> PreviewInfo.INSTANCE.getPreviewImageList().size() == 1);
        assertEquals(first, PreviewInfo.INSTANCE.getPreviewImageList().get(0).getGuid());
    }

    /** The ID card tab's page lists its ten card types on one screen, each with a picture of its own. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theIdCardTabsTypesShowPicturesOfTheirOwn() throws Exception {
        Activity camera = camera();
        pick(camera, "Certificate");
        Set<Integer> shown = new HashSet<>();
        waitUntil(() -> {
            RecyclerView types = camera.findViewById(R.id.rvPreviewIDs);
            for (int i = 0; types != null && i < types.getChildCount(); i++) {
                ImageView icon = types.getChildAt(i).findViewById(R.id.ivID);
                if (onScreen(icon)) {
                    shown.add(colour(icon));
                }
            }
            return shown.size() == 10;
        });
        assertEquals(10, shown.size());
    }

    /** The colour of the placeholder picture that the view shows. */
    private static int colour(ImageView view) {
        return ((GradientDrawable) view.getDrawable()).getColor().getDefaultColor();
    }

    @After
    public void thePlainPictureAgain() {
        CameraPicture.set(null);
    }

    /** A picture of one colour, as a JPEG file. */
    public static File picture(int colour) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), Integer.toHexString(colour) + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    /** Whether the colour is picture()'s green, 0xff33cc66, as a JPEG keeps it. */
    public static boolean green(int pixel) {
        return Math.abs(Color.red(pixel) - 0x33) < 12 && Math.abs(Color.green(pixel) - 0xcc) < 12 && Math.abs(Color.blue(pixel) - 0x66) < 12;
    }

    /** The scanner camera opened (the privacy terms agreed to at an earlier start, the camera allowed), its first start's hint touched away. */
    static Activity camera() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // and as a signed-in user
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(application, MagicCameraActivity.class))
                .setup().visible().get();
        View shutter = camera.findViewById(R.id.amsc_camera_action_capture);
        waitUntil(() -> CameraController.getInstance().isPreviewStarted() && onScreen(shutter));
        View hint = camera.getWindow().getDecorView().findViewById(R.id.remind_layout); // "Tap to scan", over the shutter
        if (hint != null && hint.isShown()) {
            touch(hint);
            waitUntil(() -> !hint.isShown());
        }
        return camera;
    }

    /** The tab of that name touched in the camera's tray, and the tray's list come to rest with it marked. */
    public static void pick(Activity camera, String tab) throws Exception {
        RecyclerView tabs = camera.findViewById(R.id.scan_type_rv);
        View name = find(tabs, tab);
        assertTrue(tab, onScreen(name));
        touch(name);
        int picked = ContextCompat.getColor(camera, R.color.app_theme_green_color);
        waitUntil(() -> tabs.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((TextView) find(tabs, tab)).getCurrentTextColor() == picked);
    }

    /**
     * The camera's shutter touched once the camera takes it (see ready) and after a user's pause (it drops a tap within
     * 300 ms of the last); then the picture's making waited for, as long as a busy machine takes (some minutes at most): the
     * camera comes back to its preview when the picture has landed.
     */
    static void shoot(Activity camera, BooleanSupplier landed) throws Exception {
        BaseMagicCameraActivity scanner = (BaseMagicCameraActivity) camera;
        waitUntil(() -> ready(scanner));
        pause();
        touch(camera.findViewById(R.id.amsc_camera_action_capture));
        for (int wait = 0; wait < 10 && !landed.getAsBoolean() && !scanner.getState().isPreviewState(); wait++) {
            waitUntil(() -> landed.getAsBoolean() || scanner.getState().isPreviewState());
        }
        waitUntil(landed);
        assertTrue("the shutter took no picture", landed.getAsBoolean());
    }

    /**
     * Whether the camera takes a shot: its preview runs and its worker is done with the last picture (the host's camera
     * hands the picture over before the worker's call returns; a press meanwhile joins that picture and takes none).
     */
    static boolean ready(BaseMagicCameraActivity scanner) {
        try {
            Field pending = CameraController.class.getDeclaredField("pendingActions");
            pending.setAccessible(true);
            return scanner.getState().isPreviewState() && scanner.isPreviewStarted()
                    && ((List<?>) pending.get(CameraController.getInstance())).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
