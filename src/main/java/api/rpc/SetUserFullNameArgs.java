/*
 * Serializes a set-user-full-name request as a Thrift struct made of an authentication token and a
 * new full name. Construct it with both values, then call write to emit the non-null fields
 * followed by the stop marker.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SetUserFullNameArgs {
  private static final TStruct structDesc = new TStruct("setUserFullName_args");
  private static final TField authenticationTokenFieldDesc = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField nameFieldDesc = new TField("name", TType.STRING, (short)2);
 
  private String authenticationToken;
  private String fullName;
  
  public SetUserFullNameArgs(String authenticationToken, String fullName)
  {
    this.authenticationToken = authenticationToken;
    this.fullName = fullName;
  }
  
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(structDesc);
    if (this.authenticationToken != null) {
      oprot.writeFieldBegin(authenticationTokenFieldDesc);
      oprot.writeString(this.authenticationToken);
      oprot.writeFieldEnd();
    }
    // The fullName member goes out under the field descriptor named name, with id 2. A null name
    // omits the field entirely rather than sending an empty value.
    if (this.fullName != null) {
      oprot.writeFieldBegin(nameFieldDesc);
      oprot.writeString(this.fullName);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
