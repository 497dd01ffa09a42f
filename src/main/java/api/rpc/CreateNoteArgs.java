/*
 * Holds the arguments of a createNote call and serializes them as one Thrift struct: a token
 * string, a note struct and a resources-create struct under field ids 1, 2 and 3. A caller builds
 * the object once through the constructor and then calls write on an output protocol. Nothing is
 * ever read back into it.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import account3.Note;

class CreateNoteArgs {
    private String authenticationToken;
    private Note note;
    private static final TStruct STRUCT_DESC = new TStruct("createNote_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 2);
    private static final TField RESOURCES_CREATE_REQUEST_FIELD_DESC = new TField("resourcesCreateRequest", TType.STRUCT, (short) 3);
    private ResourcesCreateRequest resourcesCreateRequest;

    public CreateNoteArgs(String authenticationToken, Note note, ResourcesCreateRequest resourcesCreateRequest) {
        super();
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.resourcesCreateRequest = resourcesCreateRequest;
    }
    
    /**
     * Each argument is written only when non-null, so a null argument is left out of the struct
     * rather than sent as an empty value. Fields go out in id order.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.note != null) {
            oprot.writeFieldBegin(NOTE_FIELD_DESC);
            // The nested struct writes its own begin, fields and end inside the field framing
            // opened on the line before.
            this.note.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.resourcesCreateRequest != null) {
            oprot.writeFieldBegin(RESOURCES_CREATE_REQUEST_FIELD_DESC);
            this.resourcesCreateRequest.write(oprot);
            oprot.writeFieldEnd();
        }
        // The stop marker ends the field list. Readers loop over field headers until they see it,
        // so without it the receiver would keep reading past this struct.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
