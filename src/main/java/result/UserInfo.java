package result;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * The service's system exception: the request failed on the service side. errorCode (id 1,
 * required) says why, message (id 2) describes it, and rateLimitDuration (id 3) gives the seconds
 * to wait when errorCode is RATE_LIMIT_REACHED.
 */
public class UserInfo extends Exception implements TBase<UserInfo> {
  private static final TStruct STRUCT_DESC = new TStruct("UserInfo");
  private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
  private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 2);
  private static final TField RATE_LIMIT_DURATION_FIELD_DESC = new TField("rateLimitDuration", TType.I32, (short) 3);

  private ErrorCode errorCode;
  private String message;
  private int rateLimitDuration;
  // index 0: rateLimitDuration
  private boolean[] __isset_vector = new boolean[1];

  public UserInfo() {
  }

  public ErrorCode getErrorCode() {
    return this.errorCode;
  }

  public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  /**
   * The message sent by the service, or null if it sent none.
   */
  @Override
  public String getMessage() {
    return this.message;
  }

  public boolean isSetMessage() {
    return this.message != null;
  }

  public int getRateLimitDuration() {
    return this.rateLimitDuration;
  }

  public boolean isSetRateLimitDuration() {
    return this.__isset_vector[0];
  }

  @Override
  public String toString() {
    return "UserInfo(errorCode:" + this.errorCode + ", message:" + this.message
        + (isSetRateLimitDuration() ? ", rateLimitDuration:" + this.rateLimitDuration : "") + ")";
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
          if (field.type == TType.I32) {
            this.errorCode = ErrorCode.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.message = iprot.readString();
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            this.rateLimitDuration = iprot.readI32();
            this.__isset_vector[0] = true;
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
    validate();
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    validate();
    oprot.writeStructBegin(STRUCT_DESC);
    oprot.writeFieldBegin(ERROR_CODE_FIELD_DESC);
    oprot.writeI32(this.errorCode.getValue());
    oprot.writeFieldEnd();
    if (this.message != null) {
      oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
      oprot.writeString(this.message);
      oprot.writeFieldEnd();
    }
    if (isSetRateLimitDuration()) {
      oprot.writeFieldBegin(RATE_LIMIT_DURATION_FIELD_DESC);
      oprot.writeI32(this.rateLimitDuration);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  private void validate() throws TException {
    if (!isSetErrorCode()) {
      throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + toString());
    }
  }
}
