/*
 * Serializes the single argument of a getMessageInvitation call: write() opens a struct named
 * getMessageInvitation_args, emits messageInvitationId as string field 1, then writes the stop
 * marker and closes the struct.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetMessageInvitationArgs {
    private static final TStruct STRUCT_DESC = new TStruct("getMessageInvitation_args");
    private static final TField MESSAGE_INVITATION_ID_FIELD_DESC = new TField("messageInvitationId", TType.STRING, (short) 1);
    private String messageInvitationId;

    public GetMessageInvitationArgs(String messageInvitationId) {
        this.messageInvitationId = messageInvitationId;
    }

    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        // A null id yields an argument struct with no fields at all, only the stop marker.
        if (this.messageInvitationId != null) {
            protocol.writeFieldBegin(MESSAGE_INVITATION_ID_FIELD_DESC);
            protocol.writeString(this.messageInvitationId);
            protocol.writeFieldEnd();
        }
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
