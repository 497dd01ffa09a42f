/*
 * Packs the two arguments of a call, an authentication token and a Credential, and writes them as
 * one Thrift struct. write is its only operation: it sends field 1 and then field 2, and it leaves
 * out either one when it is null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import account3.Credential;

class DissociateOpenIdFromUserArgs
{
  private static final TStruct _Fields = new TStruct("dissociateOpenIDFromUser_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField CREDENTIAL_FIELD_DESC = new TField("credential", TType.STRUCT, (short)2);
  private String authenticationToken;
  private Credential credential;

  public DissociateOpenIdFromUserArgs(String authenticationToken, Credential credential)
  {
    this.authenticationToken = authenticationToken;
    this.credential = credential;
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(_Fields);
    // A null token is not written at all, so the receiver sees the field as absent rather than
    // empty.
    if (this.authenticationToken != null)
    {
      protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      protocol.writeString(this.authenticationToken);
      protocol.writeFieldEnd();
    }
    if (this.credential != null)
    {
      protocol.writeFieldBegin(CREDENTIAL_FIELD_DESC);
      this.credential.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
