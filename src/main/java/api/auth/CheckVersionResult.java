package api.auth;

import com.evernote.thrift.protocol.TType;

/**
 * Reply of checkVersion: a boolean in field 0.
 */
class CheckVersionResult {
  boolean success;
  private boolean[] __isset_vector = new boolean[1];

  public boolean isSetSuccess() {
    return this.__isset_vector[0];
  }

  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 0:
          if (field.type == TType.BOOL) {
            this.success = iprot.readBool();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
}
