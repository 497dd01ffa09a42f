/*
 * Serializes the arguments of a createNotebook call onto a Thrift protocol, with an authentication
 * token as field 1 and a notebook struct as field 2. The class only writes. The constructor fills
 * both fields, and write emits each non-null one followed by the stop marker.
 */
package app.notestore;

import account3.Notebook;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class CreateNotebookArgs {
    private static final TStruct STRUCT_DESC = new TStruct("createNotebook_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOK_FIELD_DESC = new TField("notebook", TType.STRUCT, (short) 2);
    private String authenticationToken;
    private Notebook notebook;

    public CreateNotebookArgs(String authenticationToken, Notebook notebook) {
        this.authenticationToken = authenticationToken;
        this.notebook = notebook;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // A null token is left out rather than written, so the receiving side sees field 1 as
        // absent.
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.notebook != null) {
            oprot.writeFieldBegin(NOTEBOOK_FIELD_DESC);
            this.notebook.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
