package com.evernote.cardscan;

import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.phone.DrawerNoteListActivityTest;
import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A card picture taken with the note editor's card camera becomes a contact note with what the card server read. */
@RunWith(start.HostRunner.class)
public class CardScanNoteTest {

    @Test
    public void twoCardPicturesBecomeTwoContactNotesEachWithItsOwnCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        Intent i = new Intent("com.obnevio.scannable.action.NEW_BUSINESS_CARD_NOTE");
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(i, account)).setup().get();
        idle(10);
        // the camera hands back two cards and a picture that is no image (the server can't read it)
        ArrayList<MagicImageResult> cards = new ArrayList<>();
        cards.add(card(320, 200));
        cards.add(card(300, 180));
        cards.add(card(0, 0));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                MagicResultIntent.create(true, cards).createIntent());
        idle(40);
        // the three pictures are read side by side, each on its own worker thread
        ArrayList<Intent> started = new ArrayList<>();
        String notAdded = RuntimeEnvironment.getApplication().getString(com.evernote.R.string.camera_photo_not_added);
        DrawerNoteListActivityTest.waitUntil(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.size() == 2 && notAdded.equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(notAdded, ShadowToast.getTextOfLatestToast());
        assertEquals(2, started.size());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(NewNoteActivity.class, started.get(0)).setup();
        Robolectric.buildActivity(NewNoteActivity.class, started.get(1)).setup();
        idle(40);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase(); // each note's row is written last
        DrawerNoteListActivityTest.waitUntil(() -> DatabaseUtils.queryNumEntries(db, "notes", "content_class = ?",
                new String[]{"evernote.contact.1"}) == 2);
        String enml = "";
        try (Cursor note = account.getDatabaseHelper().getReadableDatabase().rawQuery(
                "SELECT guid FROM notes WHERE content_class = ?", new String[]{"evernote.contact.1"})) {
            while (note.moveToNext()) {
                enml += new String(Files.readAllBytes(new File(account.getNoteProvider()
                        .getNotePath2(note.getString(0), false, true), "content.enml").toPath()), "UTF-8");
            }
        }
        assertTrue(enml, enml.contains("Card read: 320 x 200 pixels") && enml.contains("Card read: 300 x 180 pixels"));
    }

    /** A contact note opened to edit, as the note view's Edit does, shows its card in the editor. */
    @Test
    public void contactNoteOpenedToEditShowsItsCard() throws Exception {
        Account2 account = DrawerNoteListActivityTest.signIn();
        String guid = DrawerNoteListActivityTest.quickNote(account, "Ann Lee", "Ann Lee");
        account.getDatabaseHelper().getWritableDatabase().execSQL("UPDATE notes SET content_class = ? WHERE guid = ?",
                new Object[]{"evernote.contact.1", guid});
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_TYPE", 4)
                .putExtra("CONTENT_CLASS", "evernote.contact.1").putExtra("note_guid", guid).putExtra("force_edit", true);
        NewNoteActivity editor = Robolectric.buildActivity(NewNoteActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(edit, account)).setup().get();
        idle(20);
        CardscanNoteFragment card = (CardscanNoteFragment) editor.getMainFragment();
        assertTrue(card.cardView.isShown());
    }

    /** A card item whose first child is not its text keeps the items after it read. */
    @Test
    public void itemWithoutTextKeepsTheItemsAfterIt() throws Exception {
        BizCardParser parser = new BizCardParser();
        parser.parse(new StringReader("<card><item fldType=\"title\"><mark/></item>"
                + "<item fldType=\"name\"><t w=\"90\">Ann Lee</t></item></card>"));
        assertEquals(1, parser.names.size());
        assertEquals("Ann Lee", parser.names.iterator().next().value);
    }

    /** A picture the card camera took (none if its size is 0). */
    private static MagicImageResult card(int width, int height) throws Exception {
        File file = File.createTempFile("card", ".jpg");
        if (width > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Constructor<MagicImageResult> c = MagicImageResult.class.getDeclaredConstructor(long.class, String.class);
        c.setAccessible(true);
        return c.newInstance((long) width, file.getPath());
    }
}
