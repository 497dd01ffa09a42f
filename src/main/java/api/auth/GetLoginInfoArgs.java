/*
 * Wraps one GetLoginInfoRequest as the argument struct of a getLoginInfo call and serializes it
 * with Thrift; this class only writes.
 */
package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class GetLoginInfoArgs {
  private static final TStruct structDesc = new TStruct("getLoginInfo_args");
  private static final TField getLoginInfoRequestField = new TField("getLoginInfoRequest", TType.STRUCT, (short) 1);
  private GetLoginInfoRequest getLoginInfoRequest;

  public GetLoginInfoArgs(GetLoginInfoRequest getLoginInfoRequest) {
    this.getLoginInfoRequest = getLoginInfoRequest;
  }

  public void write(TProtocol protocol)
          throws TException {
    protocol.writeStructBegin(structDesc);
    // A null request is left out, so the struct then holds only the stop marker written by
    // writeFieldStop.
    if (getLoginInfoRequest != null) {
      protocol.writeFieldBegin(getLoginInfoRequestField);
      getLoginInfoRequest.write(protocol);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
