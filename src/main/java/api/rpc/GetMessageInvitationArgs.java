package api.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.j_2;

class GetMessageInvitationArgs {
    private static final j_2 STRUCT_DESC = new j_2("getMessageInvitation_args");
    private static final b_2 MESSAGE_INVITATION_ID_FIELD_DESC = new b_2("messageInvitationId", (byte) 11, (short) 1);
    private String messageInvitationId;

    public GetMessageInvitationArgs(String messageInvitationId) {
        this.messageInvitationId = messageInvitationId;
    }

    /**
     * A null messageInvitationId is omitted rather than written, so the receiver sees the field as
     * absent.
     */
    public void write(f_2 protocol) throws d_2 {
        protocol.R(STRUCT_DESC);
        if (this.messageInvitationId != null) {
            protocol.B(MESSAGE_INVITATION_ID_FIELD_DESC);
            protocol.Q(this.messageInvitationId);
            protocol.C();
        }
        protocol.D();
        protocol.S();
    }
}
