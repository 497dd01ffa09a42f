/*
 * Writes the arguments for turning a related-content source on or off as a Thrift struct with a
 * token, a source id and an activation flag. Null strings are left out of the output. The boolean
 * is always written.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

@SuppressWarnings("all")
class SetRelatedContentSourceActivatedArgs {
    private static final TStruct STRUCT_DESC = new TStruct("setRelatedContentSourceActivated_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", TType.STRING, (short) 2);
    private static final TField ACTIVATED_FIELD_DESC = new TField("activated", TType.BOOL, (short) 3);
    private String authenticationToken;
    /**
     * A primitive has no absent state, so this flag is written on every call.
     */
    private boolean activated;
    private String sourceId;

    public SetRelatedContentSourceActivatedArgs(String authenticationToken, String sourceId, boolean activated) {
        this.authenticationToken = authenticationToken;
        this.sourceId = sourceId;
        this.activated = activated;
    }

    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
            tProtocol.writeFieldEnd();
        }
        // A null source id produces no field 2 at all, rather than an empty string.
        if (this.sourceId != null) {
            tProtocol.writeFieldBegin(SOURCE_ID_FIELD_DESC);
            tProtocol.writeString(this.sourceId);
            tProtocol.writeFieldEnd();
        }
        // Written without a presence check, so a receiver always sees field 3.
        tProtocol.writeFieldBegin(ACTIVATED_FIELD_DESC);
        tProtocol.writeBool(this.activated);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
