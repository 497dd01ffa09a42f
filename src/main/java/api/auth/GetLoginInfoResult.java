package api.auth;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;

/**
 * Read-only result holder. payload stays null unless a field with struct code 12 arrives under
 * case 0.
 */
class GetLoginInfoResult {
  BootstrapInfo payload;

  public void read(TProtocol protocol)
          throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      byte i = field.type;
      if (i == 0)
      {
        protocol.readStructEnd();
        return;
      }
      // Every other field is skipped rather than treated as an error, so unexpected input leaves
      // payload as it was.
      if (field.id != 0) {
        TProtocolUtil.skip(protocol, i);
      } else if (i == 12) {
        payload = new BootstrapInfo();
        payload.read(protocol);
      } else {
        TProtocolUtil.skip(protocol, i);
      }
      protocol.readFieldEnd();
    }
  }
}
