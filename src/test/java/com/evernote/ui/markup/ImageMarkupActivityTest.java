package com.evernote.ui.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.markup.appservice.MarkupServiceHelper;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NewNoteActivityTest;
import com.evernote.skitchkit.views.DaltetroSingleDocumentView;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.ui.skittles.SkittleType;
import com.obnevio.scannable.ScannerServiceTest;
import com.obnevio.scannable.annotate.AnnotateDialog;

import com.evernote.android.multishotcamera.R;

import java.io.File;
import java.io.FileOutputStream;

import host.ShadowCeEditorPage;

import scanner.user.ScannerUserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * An image opened for markup, turned, or marked with pen, arrow and text, and saved, is written to the output the caller asked for;
 * a paid user's save, from a note's picture, asks whether to keep the original, and the note keeps it beside the
 * marked picture or holds the marked one only.
 */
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

        // The bar's tick is the screen's save: for a user who has not paid it offers the upgrade, and the
        // menu shows no Save beside it. The tests save through the menu item's handler.
        assertFalse(screen.getOptionsMenu().findItem(R.id.action_save).isVisible());
        screen.clickMenuItem(R.id.action_rotate_right);
        activity.getSupportActionBar().getCustomView().findViewById(R.id.amsc_select_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScannerUpgradeDialog);
        assertFalse(activity.isFinishing());
        screen.clickMenuItem(R.id.action_save);
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertNotNull(screen.getResultIntent().getStringExtra("RESOURCE"));
        Bitmap saved = BitmapFactory.decodeFile(output.getPath());
        assertNotNull(saved);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());

        // The markup's app service, bound by its helper, is found through its action.
        boolean[] bound = {false};
        new MarkupServiceHelper(activity, connected -> bound[0] = connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bound[0]);
    }

    @Test
    public void penAndArrowAreSavedAndReopenForEditing() throws Exception {
        File input = folder.newFile("card.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(input)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(folder.getRoot(), "marked.png");
        ImageMarkupActivity activity = open(input, output);
        DaltetroSingleDocumentView canvas = activity.findViewById(R.id.canvas_view);
        drag(canvas, 100, 100, 300, 150);
        tool(activity, com.evernote.skitchkit.R.id.arrow_tool_dot);
        drag(canvas, 100, 300, 300, 400);
        assertEquals("[DaltetroDomVectorImpl, DaltetroDomArrowImpl]", nodes(canvas));
        // A text typed at a tapped point is committed by a tap outside its box.
        tool(activity, com.evernote.skitchkit.R.id.text_tool_dot);
        drag(canvas, 100, 100, 100, 100);
        android.widget.FrameLayout frame = canvas.getActiveDrawingView().getFrameLayout();
        ((android.widget.EditText) frame.getChildAt(frame.getChildCount() - 1)).setText("Hello card");
        drag(canvas, 300, 350, 300, 350);
        assertEquals(1, canvas.getActiveDrawingView().getDocument().getTextLayer().getChildren().size());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitUntil(activity::isFinishing);

        ImageMarkupActivity again = open(output, output);
        DaltetroSingleDocumentView reopened = again.findViewById(R.id.canvas_view);
        assertEquals("[DaltetroDomVectorImpl, DaltetroDomArrowImpl]", nodes(reopened));
        assertEquals("Hello card", ((com.evernote.skitchkit.models.DaltetroDomText) reopened.getActiveDrawingView()
                .getDocument().getTextLayer().getChildren().get(0)).getText());
        drag(reopened, 100, 150, 250, 250);
        shadowOf(again).clickMenuItem(R.id.action_save);
        waitUntil(again::isFinishing);
        assertEquals("[DaltetroDomVectorImpl, DaltetroDomArrowImpl, DaltetroDomVectorImpl]",
                nodes(open(output, output).findViewById(R.id.canvas_view)));
    }

    @Test
    public void aPaidUsersSaveAsksWhetherToKeepTheOriginalAndTheNoteKeepsItOrNot() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        new ScannerServiceTest().signIn();
        ScannerUserManager.getInstance().fetchScannerUser(false);
        // the answer, a free user, turns the watermark on once the user is taken
        waitUntil(() -> MagicPref.INSTANCE.getBoolean(RuntimeEnvironment.getApplication(), "WATER_MARK_SWITCH", false));
        for (boolean keep : new boolean[]{true, false}) {
            // a note's picture, long-pressed in the editor, opened in the markup by Annotate
            NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, NewNoteActivityTest.tile(SkittleType.ATTACHMENT, account))
                    .setup().get();
            NewNoteActivityTest.idle(20);
            File input = folder.newFile(keep + ".png");
            try (FileOutputStream out = new FileOutputStream(input)) {
                Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(input)));
            NewNoteActivityTest.idle(20);
            ((TextView) note.findViewById(com.evernote.R.id.title)).setText("Kept " + keep);
            ShadowCeEditorPage.press((WebView) ((ViewGroup) note.findViewById(com.evernote.R.id.edit_text_content)).getChildAt(0));
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < options.getAdapter().getCount(); i++) {
                if ("Annotate".contentEquals(((TextView) options.getAdapter().getView(i, null, options)).getText())) {
                    options.performItemClick(null, i, 0);
                }
            }
            Intent intent = shadowOf(note).getNextStartedActivityForResult().intent;
            ImageMarkupActivity activity = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
            waitUntil(() -> activity.findViewById(R.id.canvas_progress).getVisibility() != View.VISIBLE);
            shadowOf(activity).clickMenuItem(R.id.action_rotate_right);
            ScannerUserManager.getInstance().getScannerUser().setLevel(2); // paid, which the stand-in never sells
            activity.getSupportActionBar().getCustomView().findViewById(R.id.amsc_select_img).performClick();

            Dialog question = ShadowDialog.getLatestDialog();
            assertTrue(String.valueOf(question), question instanceof AnnotateDialog);
            View content = question.findViewById(android.R.id.content);
            assertTrue(DrawerNoteListActivityTest.shows(content, "Keep the original picture?")
                    && DrawerNoteListActivityTest.shows(content, "Keep the original picture")
                    && DrawerNoteListActivityTest.shows(content, "Delete the original picture"));
            question.findViewById(keep ? R.id.save_original_btn : R.id.delete_original_btn).performClick();
            waitUntil(activity::isFinishing);
            assertFalse(question.isShowing());
            shadowOf(note).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            NewNoteActivityTest.idle(20);
            note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

            // kept, the note holds the original and the marked picture; deleted, the marked one only
            SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
            String pictures = "SELECT count(*) FROM resources WHERE note_guid = (SELECT guid FROM notes WHERE title = 'Kept " + keep + "')";
            waitUntil(() -> DatabaseUtils.longForQuery(db, pictures, null) == (keep ? 2 : 1));
            assertTrue(note.isFinishing());
        }
    }

    /** The bar's back and tick and the tool menu's tools each show a picture; a rectangle picked there and drawn is saved by the tick. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's 1080 x 1920
    public void theBarAndToolsShowAndADrawnRectangleIsSavedByTheTick() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        new ScannerServiceTest().signIn();
        ScannerUserManager.getInstance().fetchScannerUser(false);
        // the answer, a free user, turns the watermark on once the user is taken
        waitUntil(() -> MagicPref.INSTANCE.getBoolean(RuntimeEnvironment.getApplication(), "WATER_MARK_SWITCH", false));
        File input = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(folder.getRoot(), "marked.png");
        ImageMarkupActivity activity = open(input, output);
        View bar = activity.getSupportActionBar().getCustomView();
        DaltetroSingleDocumentView canvas = activity.findViewById(R.id.canvas_view);
        shown(activity, bar.findViewById(R.id.amsc_back_img), bar.findViewById(R.id.amsc_select_img));
        // the collapsed menu's dot, the pen, opens the tools; the shapes' dot opens the shapes
        shown(activity, activity.findViewById(R.id.pen_tool_dot)).performClick();
        int[] dots = {R.id.arrow_tool_dot, R.id.text_tool_dot, R.id.pixelate_tool_dot, R.id.pan_tool_dot,
                R.id.line_tool_dot, R.id.pen_tool_dot, R.id.stamp_tool_dot_check};
        for (int dot : dots) {
            shown(activity, activity.findViewById(dot));
        }
        shown(activity, activity.findViewById(R.id.line_tool_dot)).performClick();
        shown(activity, activity.findViewById(R.id.round_rect_dot), activity.findViewById(R.id.ellipse_tool_dot));
        shown(activity, activity.findViewById(R.id.rect_dot)).performClick();
        drag(canvas, 100, 100, 300, 250);
        assertEquals("[DaltetroDomRectangleImpl]", nodes(canvas));
        ScannerUserManager.getInstance().getScannerUser().setLevel(2); // paid, which the stand-in never sells
        shown(activity, bar.findViewById(R.id.amsc_select_img)).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(BitmapFactory.decodeFile(output.getPath()));
    }

    /** At a phone's size touches through the window open and close the colours by their swatch, choose blue, which the pen then draws in, and select Pixelate. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aColourAndPixelateAreChosenByTouches() throws Exception {
        ImageMarkupActivity activity = openPage();
        DaltetroSingleDocumentView canvas = activity.findViewById(R.id.canvas_view);
        touch(activity, R.id.selected_color_size_dot);
        touch(activity, R.id.selected_color_size_dot); // opened by mistake, the swatch closes the colours again
        assertFalse(activity.findViewById(R.id.blue_color_dot).isShown());
        touch(activity, R.id.selected_color_size_dot);
        touch(activity, R.id.blue_color_dot);
        drag(canvas, 100, 100, 300, 150);
        assertEquals(daltetro.style.ColorPreset.BLUE, ((com.evernote.skitchkit.models.DaltetroDomVector) canvas.getActiveDrawingView()
                .getDocument().getAnnotationLayer().getChildren().get(0)).getColor());
        com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer tools = activity.findViewById(R.id.tool_canvas_config);
        touch(activity, R.id.pen_tool_dot);
        touch(activity, R.id.pixelate_tool_dot);
        assertEquals(R.id.pixelate_tool_dot, tools.getSelectedViewId());
    }

    /** At a phone's size, by touches, red chosen and then the pen draw the first stroke in red: the tools show once a colour is chosen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void aColourChosenAndThenThePenDrawTheFirstStrokeInThatColour() throws Exception {
        ImageMarkupActivity activity = openPage();
        touch(activity, R.id.selected_color_size_dot);
        touch(activity, R.id.red_color_dot);
        touch(activity, R.id.pen_tool_dot); // the closed menu's pen opens the tools
        touch(activity, R.id.pen_tool_dot); // opens the pen and the highlighter
        touch(activity, R.id.pen_tool_dot);
        shown(activity, activity.findViewById(R.id.selected_color_size_dot));
        DaltetroSingleDocumentView canvas = activity.findViewById(R.id.canvas_view);
        android.graphics.Rect seen = new android.graphics.Rect();
        canvas.getGlobalVisibleRect(seen);
        drag(activity.getWindow().getDecorView(), seen.centerX() - 60, seen.centerY(), seen.centerX() + 60, seen.centerY() + 40);
        java.util.List<?> marks = canvas.getActiveDrawingView().getDocument().getAnnotationLayer().getChildren();
        assertEquals(1, marks.size());
        assertEquals(daltetro.style.ColorPreset.RED, ((com.evernote.skitchkit.models.DaltetroDomVector) marks.get(0)).getColor());
    }

    /** At a phone's size, by touches: the closed tool menu shows the pen, the tool, and opens the tools; an ellipse picked from the shapes closes them, shows alone and draws. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void aToolPickedFromTheShapesShowsAloneAsTheClosedToolMenuAndDraws() throws Exception {
        ImageMarkupActivity activity = openPage();
        touch(activity, R.id.pen_tool_dot);
        touch(activity, R.id.line_tool_dot); // opens the shapes
        touch(activity, R.id.ellipse_tool_dot);
        shown(activity, activity.findViewById(R.id.ellipse_tool_dot));
        for (int other : new int[]{R.id.arrow_tool_dot, R.id.text_tool_dot, R.id.line_tool_dot, R.id.pen_tool_dot, R.id.stamp_tool_dot_check}) {
            assertFalse(activity.getResources().getResourceEntryName(other), activity.findViewById(other).isShown());
        }
        DaltetroSingleDocumentView canvas = activity.findViewById(R.id.canvas_view);
        drag(canvas, 100, 100, 300, 250);
        assertEquals("[DaltetroDomEllipseImpl]", nodes(canvas));
    }

    /** A second pen stroke undone by a touch while it still dries stays gone once its drying has ended. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp")
    public void aStrokeUndoneWhileItDriesStaysGone() throws Exception {
        ImageMarkupActivity activity = openPage();
        DaltetroSingleDocumentView canvas = activity.findViewById(R.id.canvas_view);
        drag(canvas, 100, 100, 300, 150);
        assertEquals("[DaltetroDomVectorImpl]", nodes(canvas));
        long t = android.os.SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 250, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 250, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View button = activity.findViewById(R.id.markup_undo_button); // in English it shows its word, not its icon
        android.graphics.Rect undo = new android.graphics.Rect();
        assertTrue(button.isShown() && button.getGlobalVisibleRect(undo) && !undo.isEmpty());
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_DOWN, undo.exactCenterX(), undo.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, undo.exactCenterX(), undo.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // the stroke's drying thread ends, and what it posted runs
        waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.isAlive()
                && thread.getClass().getEnclosingClass() == com.evernote.skitchkit.views.active.wetpen.WetPenStroke.class));
        assertEquals("[DaltetroDomVectorImpl]", nodes(canvas));
    }

    /** A tap sent through the window at the centre of the view, which shows with a picture. */
    private static void touch(Activity activity, int id) throws Exception {
        android.graphics.Rect seen = new android.graphics.Rect();
        shown(activity, activity.findViewById(id)).getGlobalVisibleRect(seen);
        drag(activity.getWindow().getDecorView(), seen.exactCenterX(), seen.exactCenterY(), seen.exactCenterX(), seen.exactCenterY());
    }

    /** Each view shows, laid out at the screen's size, inside the window, with a picture; the last is returned. */
    private static View shown(Activity activity, View... views) {
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, screen.widthPixels, screen.heightPixels);
        for (View view : views) {
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(String.valueOf(view), view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                    && new android.graphics.Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(seen)
                    && ((android.widget.ImageView) view).getDrawable() != null);
        }
        return views[views.length - 1];
    }

    private static String nodes(DaltetroSingleDocumentView canvas) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object node : canvas.getActiveDrawingView().getDocument().getAnnotationLayer().getChildren()) {
            names.add(node.getClass().getSimpleName());
        }
        return names.toString();
    }

    private ImageMarkupActivity open(File input, File output) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageMarkupActivity.class)
                .setAction("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE")
                .setDataAndType(Uri.fromFile(input), "image/*")
                .putExtra("com.evernote.daltetro.EXTRA_DALTETRO_TOOL_TYPE", daltetro.style.ToolType.PEN)
                .putExtra("com.evernote.daltetro.EXTRA_OUTPUT", Uri.fromFile(output))
                .putExtra("com.evernote.daltetro.EXTRA_IS_SHOW_SAVE_DIALOG", false);
        ImageMarkupActivity activity = Robolectric.buildActivity(ImageMarkupActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.canvas_progress).getVisibility() != View.VISIBLE);
        return activity;
    }

    /** A blank 400 x 300 page opened for markup with the pen. */
    private ImageMarkupActivity openPage() throws Exception {
        File input = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(input)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return open(input, new File(folder.getRoot(), "marked.png"));
    }

    private static void tool(Activity activity, int id) {
        activity.findViewById(id).performClick();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
