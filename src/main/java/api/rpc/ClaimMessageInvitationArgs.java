/*
 * Serializes the two string arguments of a claim-message-invitation call as one Thrift struct. The
 * constructor fixes both values, and write emits them in field-id order followed by a stop marker,
 * so a caller only needs to construct the object and write it once per request.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class ClaimMessageInvitationArgs {
  private static final TStruct structDesc = new TStruct("claimMessageInvitation_args");
  private static final TField authenticationTokenFieldDesc = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField messageInvitationIdFieldDesc = new TField("messageInvitationId", TType.STRING, (short)2);
 
  private String authenticationToken;
  private String messageInvitationId;
  
  public ClaimMessageInvitationArgs(String authenticationToken, String messageInvitationId)
  {
    this.authenticationToken = authenticationToken;
    this.messageInvitationId = messageInvitationId;
  }
  
  /**
   * A null argument is left out rather than written, so the receiver sees that field as absent.
   * The struct is still closed with a stop marker and struct end when both arguments are null.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(structDesc);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(authenticationTokenFieldDesc);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.messageInvitationId != null) {
      oprot.writeFieldBegin(messageInvitationIdFieldDesc);
      oprot.writeString(this.messageInvitationId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
