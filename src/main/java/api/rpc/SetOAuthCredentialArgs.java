/*
 * Serializes the arguments of a setOAuthCredential call through a Thrift TProtocol: the
 * authentication token string as field 1 and an OAuthCredential struct as field 2. The constructor
 * only stores the two references. write emits them inside struct begin and end, and hands the
 * nested struct's encoding to that struct's own write.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SetOAuthCredentialArgs  {
  private String        authenticationToken;
  private OAuthCredential oAuthCredential;

  private static final TStruct        STRUCT_DESC                     = new TStruct("setOAuthCredential_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING,   (short) 1);
  private static final TField O_AUTH_CREDENTIAL_FIELD_DESC    = new TField("oAuthCredential",     TType.STRUCT,  (short) 2);

  public SetOAuthCredentialArgs(String authenticationToken, OAuthCredential oAuthCredential) {
    this.authenticationToken = authenticationToken;
    this.oAuthCredential = oAuthCredential;
  }


  public void write( TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (authenticationToken != null) {
      oprot.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      oprot.writeString(authenticationToken);
      oprot.writeFieldEnd();
    }
    // A null value is left out of the stream instead of being written, and the STOP marker ends
    // the struct in every case.
    if (oAuthCredential != null) {
      oprot.writeFieldBegin(O_AUTH_CREDENTIAL_FIELD_DESC);
      oAuthCredential.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
