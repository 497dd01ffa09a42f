/*
 * Holds an authentication token and a ConfigValuesRequest and writes them as the
 * getConfigValuesAsJSON_args struct, with the token as string field 1 and the request as struct
 * field 2. There is no read, so the class only serializes outgoing data.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetConfigValuesAsJSONArgs {
 private static final TStruct structDesc = new TStruct("getConfigValuesAsJSON_args");
 private static final TField authenticationTokenDesc = new TField("authenticationToken", TType.STRING, (short) 1);
 private static final TField requestDesc = new TField("request", TType.STRUCT, (short) 2);
 private String authenticationToken;
 private ConfigValuesRequest request;

 public GetConfigValuesAsJSONArgs(String authenticationToken, ConfigValuesRequest configValuesRequest) {
  this.authenticationToken = authenticationToken;
  this.request = configValuesRequest;
 }

 /**
  * A null field is left out rather than written, and writeFieldStop must come last so a reader
  * knows the struct has ended.
  */
 public void write(TProtocol out) throws TException {
  out.writeStructBegin(structDesc);
  if (this.authenticationToken != null) {
   out.writeFieldBegin(authenticationTokenDesc);
   out.writeString(this.authenticationToken);
   out.writeFieldEnd();
  }
  if (this.request != null) {
   out.writeFieldBegin(requestDesc);
   this.request.write(out);
   out.writeFieldEnd();
  }
  out.writeFieldStop();
  out.writeStructEnd();
 }
}
