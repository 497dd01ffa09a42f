/*
 * Fills a raw template resource with contact data: buildNoteHtml loads the template as one string
 * and swaps each <!--x-evernote:...--> placeholder comment for markup from the protected builders.
 * These builders emit the same type, context and value style markers and en-media elements that
 * ContactParser reads. Values are escaped with TextUtils.htmlEncode before they are inserted. The
 * first address becomes a maps link, while further addresses, URLs and the note body are merged
 * into one block with <br /> line breaks.
 */
package app.contact;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.android.edam.R;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * This class constructs the note html for an Evernote note based on the data provided
 */
public class NoteHtmlBuilder {

    /**
     * The href comes from buildMapsLink on the raw address, which escapes its own result, while
     * the visible text is escaped here; the entry is wrapped in the same two layout divs that
     * buildEntries uses.
     */
    protected String buildAddress(String address) {
        String safeAddress = htmlEscape(address);
        String div = "<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\">" +
                "<div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">%s</div>" +
                "</div>";

        String valueElem = String.format("<div style=\"x-evernote:address;-evernote-editable:address;\">%s<div style=\"x-evernote:value;\">" +
                "<a href=\"%s\">%s</a></div></div>",
                buildLabel("Address"), buildMapsLink(address), safeAddress);
        return String.format(div, valueElem);
    }

    private static String htmlEscape(String s)
    {
        return TextUtils.htmlEncode(s);
    }

    private static boolean isBlank(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Each item becomes two layout divs around contentFormatString, which is filled with the label
     * markup and the escaped value, the value once when numberOfArguments is 2 and twice otherwise
     * (href and text). A blank label falls back to defaultLabel, and a null list gives an empty
     * string.
     */
    protected String buildEntries(ArrayList<ContactItem> array,
                                  String contentFormatString,
                                  int numberOfArguments,
                                  String defaultLabel)
    {
        StringBuilder s = new StringBuilder();

        if (array != null) {
            for (ContactItem item : array) {
                String value = htmlEscape(item.value);

                String label = item.label;
                if( isBlank(label) )
                    label = defaultLabel;
                // Escaped here because buildLabel inserts the label as is.
                label = htmlEscape(label);

                String div = "<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\">";
                String div2 =
                    div +
                    "<div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">";
                s.append(div2);

                if(numberOfArguments == 2) {
                    String content = String.format(contentFormatString, buildLabel(label), value);
                    s.append(content);
                }
                else {
                    String content = String.format(contentFormatString,
                            buildLabel(label), value, value);
                    s.append(content);
                }
                s.append("</div>");
                s.append("</div>");
            }
        }
        return s.toString();
    }

    /**
     * Wraps plain strings as label-less ContactItems so every entry shows defaultLabel. Blank
     * strings are skipped, and a null or empty list or a blank default label yields an empty
     * string.
     */
    protected String buildStringEntries(ArrayList<String> array,
                                        String contentFormatString,
                                        int numberOfArguments,
                                        String defaultLabel)
    {
        if (array == null ||
                array.size() == 0 ||
                isBlank(defaultLabel))
            return "";

        ArrayList<ContactItem> valuesArray = new ArrayList<ContactItem>();
        for( String value : array ) {
            if( !isBlank(value) ) {
                ContactItem item = new ContactItem();
                item.value = value;
                valuesArray.add( item );
            }
        }

        return buildEntries(valuesArray, contentFormatString, numberOfArguments, defaultLabel);
    }

    /**
     * Serves both LinkedIn and Facebook: the escaped profile URL is the href, and the link text is
     * always 'View Profile'.
     */
    protected String buildProfileLink(String linkedInProfile,
                                   String format,
                                   String label)
    {
        String profile = htmlEscape(linkedInProfile);
        String linkedin = String.format(format, buildLabel(label), profile, "View Profile");

        String div = "<div style=\"float: left; clear: left; min-width: 400px;overflow:hidden; _overflow:visible; zoom:1;\">" +
                "<div style=\"margin: 0;padding: 0;text-align: left;overflow:hidden; _overflow:visible; zoom:1;margin-bottom:6px;\">%s</div>" +
                "</div>";

        return String.format(div, linkedin);
    }

    protected String buildMapsLink(String address)
    {
        String ret = address;

        // Newlines become spaces, then double spaces are collapsed until the length stops
        // changing: '1 Main St\n\n  Town' goes from four spaces to two to one, giving '1 Main St
        // Town'.
        int oldLength = ret.length();
        ret = ret.replace("\n", " ");
        while( true ) {
            ret = ret.replace("  ", " ");
            int newLength = ret.length();
            if( newLength == oldLength ) break;
            oldLength = newLength;
        }

        // The query is URL-encoded, so spaces become '+', and the whole URL is then HTML-escaped
        // for use inside an attribute.
        String format = "%s%s";
        String prefix = "http://maps.google.com/?q=";
        ret = String.format(format, prefix, urlEncode(ret));
        return htmlEscape(ret);
    }

    /**
     * String.replace swaps every occurrence of a placeholder. When their data is blank, the
     * display name, LinkedIn, Facebook and first-address placeholders are left in the HTML, while
     * the other sections get empty markup, a blank div or &nbsp;.
     */
    public String buildNoteHtml(Context context, ContactData data) throws FileNotFoundException
    {
        String html = null;

        String name = data.displayName;
        ArrayList<ContactItem> emailsArray = data.emails;
        ArrayList<ContactItem> phonesArray = data.phones;
        ArrayList<String> twittersArray = data.twitters;
        ArrayList<String> weibosArray = data.weibos;
        ArrayList<ContactItem> addressesArray = data.addresses;
        ArrayList<ContactItem> urlsArray = data.urls;
        // Collects extra addresses, URLs and the note body as newline-separated escaped text,
        // which later fills the note-body section.
        StringBuilder notes = new StringBuilder();

        // try loading the template note to a string
        try {
            InputStream is = context.getResources().openRawResource(R.raw.edam_contact_note_template);
            if (is != null) {
                // Any exception while reading or closing is swallowed, so every loading failure
                // ends in the FileNotFoundException below.
                try {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream as one token.
                    final Scanner scanner = new Scanner(is,"UTF-8");
                    String content = scanner.useDelimiter("\\A").next();
                    if( !isBlank(content) ) {
                        html = content;
                    }
                }
                catch(Exception e) {
                }
                finally {
                    is.close();
                }
            }
        }
        catch(Exception e) {
        }

        // in case of failure, just fail for now
        if( isBlank(html) ) {
            throw new FileNotFoundException();
        }

        // display name
        if( !isBlank(name) )
            html = html.replace("<!--x-evernote:display-as-->", htmlEscape(name));

        // e-mails
        html = html.replace("<!--x-evernote:emails-->",
                buildEntries(
                        emailsArray,
                        "<div style=\"x-evernote:email; -evernote-editable:email; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"mailto:%s\">%s</a></div></div>",
                        3,
                        "email"));

        // phones
        html = html.replace("<!--x-evernote:phones-->",
                buildEntries(
                        phonesArray,
                        "<div style=\"x-evernote:phone; -evernote-editable:phone; word-wrap: break-word;\">%s<span style=\"x-evernote:value; color: #6f6f6f;\">%s</span></div>",
                        2,
                        "phone"));

        // twitter
        html = html.replace("<!--x-evernote:twitters-->",
                buildStringEntries(
                        twittersArray,
                        "<div style=\"x-evernote:twitter; -evernote-editable:twitter; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"http://twitter.com/%s\">%s</a></div></div>",
                        3,
                        "Twitter"));

        // weibo
        html = html.replace("<!--x-evernote:weibos-->",
                buildStringEntries(
                        weibosArray,
                        "<div style=\"x-evernote:weibo; -evernote-editable:weibo; word-wrap: break-word;\">%s<div style=\"x-evernote:value; color: #6f6f6f;\"><a href=\"http://www.weibo.com/%s\">%s</a></div></div>",
                        3,
                        "Weibo"));

        // address
        if (addressesArray != null) {
            // Counts only non-blank addresses, so the first non-blank one fills the address slot
            // and each later one becomes a trimmed, escaped line in notes.
            int i = 0;
            for (ContactItem item : addressesArray) {
                String address = item.value;
                if (!isBlank(address)) {
                    if( i == 0 )
                        html = html.replace("<!--x-evernote:place-address-->", buildAddress(address));
                    else
                        notes.append(htmlEscape(address.trim()) + "\n");
                    i++;
                }
            }
        }

        // linkedin
        String linkedin = data.linkedin;
        if( !isBlank(linkedin) ) {
            html = html.replace("<!--x-evernote:linkedin-->", buildProfileLink(
                    linkedin,
                    "<div style=\"x-evernote:linkedin;-evernote-editable:linkedin;word-wrap: break-word;\">%s<div style=\"x-evernote:value;\">" +
                            "<a href=\"%s\">%s</a></div></div>",
                    "LinkedIn"
            ));
        }

        // facebook
        String facebook = data.facebook;
        if( !isBlank(facebook) ) {
            html = html.replace("<!--x-evernote:facebook-->", buildProfileLink(
                    facebook,
                    "<div style=\"x-evernote:facebook;-evernote-editable:facebook;word-wrap: break-word;\">%s<div style=\"x-evernote:value;\">" +
                            "<a href=\"%s\">%s</a></div></div>",
                    "Facebook"
            ));
        }

        // profile image
        String profileImage = data.profileImage;
        // Without a profile image hash, a fixed-size blank div is inserted; otherwise an en-media
        // reference typed image/jpeg.
        html = html.replace("<!--x-evernote:profile-image-->", !isBlank(profileImage) ? buildMediaImage(profileImage, "image/jpeg") : "<div style=\"width:130px; height; 130px; display:block;\">&nbsp;</div>");

        // title
        String title = data.title;
        if( !isBlank(title) )
            html = html.replace("<!--x-evernote:contact-title-->", htmlEscape(title));
        else
            html = html.replace("<!--x-evernote:contact-title-->", "&nbsp;");

        // company
        String company = data.organization;
        if( !isBlank(company) )
            html = html.replace("<!--x-evernote:contact-org-->", htmlEscape(company));
        else
            html = html.replace("<!--x-evernote:contact-org-->", "&nbsp;");

        // card images
        StringBuilder attachments = new StringBuilder();
        ArrayList<String> cardImages = data.cardImages;
        if( cardImages != null && cardImages.size() > 0 ) {
            for( String cardImage : data.cardImages ) {
                if( isBlank(cardImage) )
                    continue;
                // %% in the format yields a literal percent sign; each non-blank card image hash
                // becomes one en-media block typed image/jpeg.
                attachments.append(String.format(
                                        "<div style=\"x-evernote:card-image;width: 500px; height:auto; padding: 20px; margin-bottom: 20px;\"><en-media style=\"width: 93%%;height:auto;margin-left: 3.5%%;\" hash=\"%s\" type=\"%s\"/></div>",
                                        htmlEscape(cardImage),
                                        "image/jpeg"));
            }
        }
        html = html.replace("<!--x-evernote:attachments-->", attachments.toString());

        // URLs
        if (urlsArray != null) {
            // A blank line separates the URLs from any address lines already queued.
            if( notes.length() > 0 )
                notes.append("\n");
            for (ContactItem item : urlsArray) {
                String url = item.value;
                if (!isBlank(url)) {
                    notes.append(htmlEscape(url.trim()) + "\n");
                }
            }
        }

        // notes
        String note = data.noteBody;
        if( !isBlank(note) ) {
            if( notes.length() > 0 )
                notes.append("\n----\n\n");
            notes.append(htmlEscape(note.trim()));
        }
        // Text is escaped before newlines become <br />, so the inserted tags stay markup; extra
        // address 'A', URL 'u' and note 'n' give 'A<br /><br />u<br /><br />----<br /><br />n'.
        html = html.replace("<!--x-evernote:note-body-->", notes.toString().trim().replace("\n", "<br />"));

        return html;
    }

    protected String buildLabel(String label)
    {
        // treat a missing label as empty

        if( label == null)
            label = "";

        // The label appears twice: lowercased as the context name in the style ('Twitter' gives
        // 'twitter') and as the visible text. It is not escaped here, so callers pass escaped text
        // or fixed literals.
        label = String.format(
            "<div style=\"float: left;margin: 0;padding: 0;width: 77px;text-align: left;\">" +
                "<p style=\"margin:0;padding:0;\"><span style=\"-webkit-appearance: none;border: none;color: #aaaaaa;font-size: 14px;font-family: Helvetica;\">" +
                "<span style=\"x-evernote:context;-evernote-context-name:%s\">%s</span>" +
                "</span>" +
                "</p>" +
            "</div>",
            label.toLowerCase(), label);

        return label;
    }

    protected String buildMediaImage(String ref, String type)
    {
        String ret = "";

        // A null hash or type gives the same blank placeholder div that buildNoteHtml uses when
        // there is no profile image.
        if( ref == null || type == null )
            return "<div style=\"width:130px; height; 130px; display:block;\">&nbsp;</div>";

        ret += String.format(
                "<en-media style=\"%s\" hash=\"%s\" type=\"%s\" />",
                "width:80px;height:80px;-webkit-border-radius:3px;-moz-border-radius:3px;border-radius: 3px;box-shadow:0 1px 3px rgba(0,0,0,.6);margin-left:10px;",
                htmlEscape(ref),
                htmlEscape(type));

        return ret;
    }

    protected String urlEncode(String input)
    {
        // Every Java platform must support UTF-8, so the unencoded fallback is not reached in
        // practice.
        try {
            return URLEncoder.encode(input, "UTF-8");
        }
        catch (UnsupportedEncodingException exception)
        {
            // fall back to the unencoded input
            return input;
        }
    }

}
