package result;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * The service's not-found exception: an object named in the request does not exist. identifier
 * (id 1) names the kind of value, for example "Note.guid", and key (id 2) is the value that was
 * not found. Both are optional.
 */
public class AuthInfo extends Exception implements TBase<AuthInfo> {
  private static final TStruct STRUCT_DESC = new TStruct("AuthInfo");
  private static final TField IDENTIFIER_FIELD_DESC = new TField("identifier", TType.STRING, (short) 1);
  private static final TField KEY_FIELD_DESC = new TField("key", TType.STRING, (short) 2);

  private String identifier;
  private String key;

  public AuthInfo() {
  }

  public String getIdentifier() {
    return this.identifier;
  }

  public String getKey() {
    return this.key;
  }

  /**
   * The exception has no message of its own, so its fields are reported instead.
   */
  @Override
  public String getMessage() {
    return "AuthInfo(identifier:" + this.identifier + ", key:" + this.key + ")";
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.STRING) {
            this.identifier = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.key = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.identifier != null) {
      oprot.writeFieldBegin(IDENTIFIER_FIELD_DESC);
      oprot.writeString(this.identifier);
      oprot.writeFieldEnd();
    }
    if (this.key != null) {
      oprot.writeFieldBegin(KEY_FIELD_DESC);
      oprot.writeString(this.key);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
