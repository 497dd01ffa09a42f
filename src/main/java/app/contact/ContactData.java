/*
 * Plain holder that ContactParser.parse fills and NoteHtmlBuilder.buildNoteHtml reads; list fields
 * stay null until the parser adds a first entry, and single-valued fields keep the last parsed
 * value.
 */
package app.contact;

import java.util.ArrayList;

public class ContactData {
    public String displayName;
    public String organization;
    public String title;
    public ArrayList<ContactItem> emails;
    public ArrayList<ContactItem> phones;
    public ArrayList<ContactItem> addresses;
    public ArrayList<ContactItem> urls;
    public ArrayList<String> twitters;
    public ArrayList<String> weibos;
    public String linkedin;
    public String facebook;
    public String profileImage;
    public ArrayList<String> cardImages;
    public String noteBody;
}
