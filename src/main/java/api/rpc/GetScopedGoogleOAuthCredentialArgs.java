/*
 * Serializes the two string arguments of a scoped Google OAuth credential call as a Thrift struct.
 * The values are fixed at construction, and write emits them as fields 1 and 2, followed by the
 * stop marker and struct end.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetScopedGoogleOAuthCredentialArgs {
  private static final TStruct structDesc = new TStruct("getScopedGoogleOAuthCredential_args");
  private static final TField authenticationTokenFieldDesc = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField googleOAuthScopeFieldDesc = new TField("googleOAuthScope", TType.STRING, (short)2);
 
  private String authenticationToken;
  private String googleOAuthScope;
  
  public GetScopedGoogleOAuthCredentialArgs(String authenticationToken, String googleOAuthScope)
  {
    this.authenticationToken = authenticationToken;
    this.googleOAuthScope = googleOAuthScope;
  }
  
  /**
   * Each field is written only when its value is non-null, so a null scope or token reaches the
   * receiver as a missing field rather than an empty string. Field order on the wire follows the
   * order of the checks below.
   */
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(structDesc);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(authenticationTokenFieldDesc);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    if (this.googleOAuthScope != null) {
      oprot.writeFieldBegin(googleOAuthScopeFieldDesc);
      oprot.writeString(this.googleOAuthScope);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
