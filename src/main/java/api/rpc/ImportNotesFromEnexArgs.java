/*
 * Carries the six arguments of importNotesFromEnex and writes them as one Thrift struct. Three
 * strings (token, URL, notebook guid) go under ids 1 to 3, and three boolean flags go under ids 4
 * to 6. The constructor takes every value at once, and write emits them in id order.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ImportNotesFromEnexArgs {
    private String authenticationToken;
    private String enexUrl;
    private String notebookGuid;
    /**
     * These flags are primitives with no null state, so nothing here can mark them as unset.
     */
    private boolean importNoteTags;
    private boolean importNoteCreated;
    private boolean importNoteUpdated;
    private static final TStruct STRUCT_DESC = new TStruct("importNotesFromEnex_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField ENEX_URL_FIELD_DESC = new TField("enexUrl", TType.STRING, (short) 2);
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 3);
    private static final TField IMPORT_NOTE_TAGS_FIELD_DESC = new TField("importNoteTags", TType.BOOL, (short) 4);
    private static final TField IMPORT_NOTE_CREATED_FIELD_DESC = new TField("importNoteCreated", TType.BOOL, (short) 5);
    private static final TField IMPORT_NOTE_UPDATED_FIELD_DESC = new TField("importNoteUpdated", TType.BOOL, (short) 6);

    public ImportNotesFromEnexArgs(String authenticationToken, String enexUrl, String notebookGuid, boolean importNoteTags, boolean importNoteCreated, boolean importNoteUpdated) {
        super();
        this.authenticationToken = authenticationToken;
        this.enexUrl = enexUrl;
        this.notebookGuid = notebookGuid;
        this.importNoteTags = importNoteTags;
        this.importNoteCreated = importNoteCreated;
        this.importNoteUpdated = importNoteUpdated;
    }
    
    /**
     * Strings are written only when non-null, but the three booleans are always written, so a
     * false flag is sent explicitly rather than left out. For example, a null notebook guid with
     * flags true, false, false yields fields 1, 2, 4, 5 and 6, then the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.enexUrl != null) {
            oprot.writeFieldBegin(ENEX_URL_FIELD_DESC);
            oprot.writeString(this.enexUrl);
            oprot.writeFieldEnd();
        }
        if (this.notebookGuid != null) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        // The flag fields follow the optional strings unconditionally, each with its own begin and
        // end framing.
        oprot.writeFieldBegin(IMPORT_NOTE_TAGS_FIELD_DESC);
        oprot.writeBool(this.importNoteTags);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(IMPORT_NOTE_CREATED_FIELD_DESC);
        oprot.writeBool(this.importNoteCreated);
        oprot.writeFieldEnd();
        oprot.writeFieldBegin(IMPORT_NOTE_UPDATED_FIELD_DESC);
        oprot.writeBool(this.importNoteUpdated);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
