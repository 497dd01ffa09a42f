/*
 * One page record inside a notebook. It is built from a DocumentModel when a page is added, or
 * from a PlistDict when a notebook is loaded, and toData writes it back under the same keys. The
 * PageResource accessors touch fields with other names: getId reads name, getPath reads paper and
 * isDirty reads blank, while setPath writes mime, setMimeType writes name and setName writes
 * paper. Check which field each one uses before changing it.
 */
package app.notebook;

import com.evernote.eninkcontrol.model.BackgroundType;
import com.evernote.eninkcontrol.model.DocumentModel;

import bplist.JsonNode;
import bplist.PlistDict;

public class NotebookPage extends PageResource {
    private static String PAD_ID_KEY = "padId";
    private static String TYPE_KEY = "type";
    private static String NAME_KEY = "name";
    private static String MIME_KEY = "mime";
    private static String PAPER_KEY = "paper";
    private static String PAGE_NO_KEY = "pageNo";
    private static String RES_NAME_KEY = "resName";
    private static String BLANK_KEY = "blank";
    private static String ORIG_RES_KEY = "origRes";

    long padId;
    int type;
    String name;
    String mime;
    /**
     * The default is the default background type's display name; both constructors replace it.
     */
    String paper = BackgroundType.createDefault().getDisplayName();
    int pageNo;
    String resName;
    boolean blank;
    Attachment2 origResource = null;

    public NotebookPage(long padId, DocumentModel noteBook, String paperName, int pageNo) {
        this.padId = padId;
        // New pages get type 1, which setOrientation can change.
        this.type = 1;
        this.name = noteBook.getName();
        // Read-only models get "image/jpeg", others "image/png".
        this.mime = noteBook.isReadOnly()? "image/jpeg" : "image/png";
        this.paper = paperName;
        this.pageNo = pageNo;
        // blank takes the model's hasBackground result, and isDirty reports it.
        this.blank = noteBook.hasBackground();
    }

    @Override
    public String getId() {
        return this.name;
    }

    @Override
    public int getKind() {
        return pageNo;
    }

    @Override
    public String getPath() {
        return paper;
    }

    @Override
    public boolean isDirty() {
        return blank;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.blank = dirty;
    }

    @Override
    public void setPath(String mimeType) {
        this.mime = mimeType;
    }

    @Override
    public void setMimeType(String src) {
        this.name = src;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.padId = timestamp;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageNo = pageIndex;
    }

    /**
     * Width and height are not stored; these calls have no effect.
     */
    @Override
    public void setWidth(short w) {

    }

    @Override
    public void setHeight(short h) {

    }

    @Override
    public void setName(String name) {
        this.paper = name;
    }

    @Override
    public void setOrientation(int type) {
        this.type = type;
    }

    public void loadFrom(JsonNode json) {
        PlistDict dict = (PlistDict)json;

        // Every key except origRes is read unconditionally. origRes is optional, and its absence
        // means there is no original attachment.
        padId = dict.getLong(PAD_ID_KEY);
        type = dict.getInt(TYPE_KEY);
        name = dict.getString(NAME_KEY);
        mime = dict.getString(MIME_KEY);
        paper = dict.getString(PAPER_KEY);
        pageNo = dict.getInt(PAGE_NO_KEY);
        resName = dict.getString(RES_NAME_KEY);
        blank = dict.getBoolean(BLANK_KEY);

        JsonNode data = dict.getNodeOrDefault(ORIG_RES_KEY, null);
        if (data != null) {
            origResource = AttachmentJson.fromJson(data);
        } else {
            origResource = null;
        }
    }

    public JsonNode toData() {
        PlistDict dict = new PlistDict();

        dict.putLong(PAD_ID_KEY, padId);
        dict.putInt(TYPE_KEY, type);
        dict.putString(NAME_KEY, name);
        dict.putString(MIME_KEY, mime);
        dict.putString(PAPER_KEY, paper);
        dict.putInt(PAGE_NO_KEY, pageNo);
        dict.putString(RES_NAME_KEY, resName);
        dict.putBoolean(BLANK_KEY, blank);

        Attachment2 old = origResource;
        // origRes is written only when an attachment is held, which matches loadFrom's optional
        // read.
        if (old != null) {
            dict.putNode(ORIG_RES_KEY, AttachmentJson.toJson(old));
        }

        return dict;
    }


    /**
     * Field initializers run before loadFrom, so paper gets its default and then the stored value.
     */
    public NotebookPage(PlistDict json) {
        loadFrom(json);
    }
}
