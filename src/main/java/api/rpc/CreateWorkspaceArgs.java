/*
 * Holds the token and workspace arguments of a createWorkspace call and writes them as one Thrift
 * struct with field ids 1 and 2. The constructor fixes both values, and write is the only
 * operation.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import workspace.Workspace;

class CreateWorkspaceArgs {
    private String authenticationToken;
    private Workspace workspace;
    private static final TStruct STRUCT_DESC = new TStruct("createWorkspace_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField WORKSPACE_FIELD_DESC = new TField("workspace", TType.STRUCT, (short) 2);

    public CreateWorkspaceArgs(String authenticationToken, Workspace workspace) {
        super();
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }
    
    /**
     * Nulls are skipped field by field. For example, a call with a null workspace sends only field
     * 1 and the stop marker.
     */
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.workspace != null) {
            oprot.writeFieldBegin(WORKSPACE_FIELD_DESC);
            this.workspace.write(oprot);
            oprot.writeFieldEnd();
        }
        // Terminates the field list, so the reading side's loop ends at this struct's boundary.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
