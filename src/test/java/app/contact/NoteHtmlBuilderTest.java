package app.contact;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A scanned card's fields go into its note through the contact-note template, and are read back from the note. */
@RunWith(start.HostRunner.class)
public class NoteHtmlBuilderTest {

    @Test
    public void cardFieldsSurviveTheNote() throws Exception {
        ContactData card = new ContactData();
        card.displayName = "Ada Byron";
        card.organization = "Analytical Engines";
        card.title = "Engineer";
        card.emails = new ArrayList<>();
        ContactItem email = new ContactItem();
        email.value = "ada@example.com";
        email.label = "work";
        card.emails.add(email);

        String note = new NoteHtmlBuilder().buildNoteHtml(RuntimeEnvironment.getApplication(), card);
        ContactData read = new ContactParser().parse(note);

        assertEquals("Ada Byron", read.displayName);
        assertEquals("Analytical Engines", read.organization);
        assertEquals("Engineer", read.title);
        assertEquals("ada@example.com", read.emails.get(0).value);
    }
}
