/*
 * Plain holder for an attachment's optional name, its URI, MIME type and hash bytes. The public
 * mutable fields are read and written directly by AttachmentJson.
 */
package app.notebook;

import android.net.Uri;

public class Attachment2 {
    public String name;
    public Uri uri;
    public String mime;
    public byte[] hash;


    /**
     * Leaves every field null.
     */
    protected Attachment2() {
    }

    public Attachment2(Uri uri0, String mime0, byte[] hash0) {
        // Delegates with a null name.
        this(null, uri0, mime0, hash0);
    }

    public Attachment2(String name0, Uri uri0, String mime0, byte[] hash0) {
        this.name = name0;
        this.uri = uri0;
        this.mime = mime0;
        this.hash = hash0;
    }
}
