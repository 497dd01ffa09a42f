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
 * The service's user exception: the request was refused because of what the caller sent or may
 * do. errorCode (id 1, required) says why; parameter (id 2, optional) names the offending input,
 * for example "authenticationToken" or "Note.title".
 */
public class AccountLimitsException extends Exception implements TBase<AccountLimitsException> {
  private static final TStruct STRUCT_DESC = new TStruct("AccountLimitsException");
  private static final TField ERROR_CODE_FIELD_DESC = new TField("errorCode", TType.I32, (short) 1);
  private static final TField PARAMETER_FIELD_DESC = new TField("parameter", TType.STRING, (short) 2);

  private ErrorCode errorCode;
  private String parameter;

  public AccountLimitsException() {
  }

  public AccountLimitsException(ErrorCode errorCode) {
    this.errorCode = errorCode;
  }

  public AccountLimitsException(ErrorCode errorCode, String parameter) {
    this.errorCode = errorCode;
    this.parameter = parameter;
  }

  public ErrorCode getErrorCode() {
    return this.errorCode;
  }

  public boolean isSetErrorCode() {
    return this.errorCode != null;
  }

  public String getParameter() {
    return this.parameter;
  }

  public boolean isSetParameter() {
    return this.parameter != null;
  }

  /**
   * The exception has no message of its own, so its fields are reported instead.
   */
  @Override
  public String getMessage() {
    return "AccountLimitsException(errorCode:" + this.errorCode + ", parameter:" + this.parameter + ")";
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
            // A code unknown to ErrorCode leaves the field unset, and validate() then fails.
            this.errorCode = ErrorCode.findByValue(iprot.readI32());
          } else {
            TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.parameter = iprot.readString();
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
    if (this.parameter != null) {
      oprot.writeFieldBegin(PARAMETER_FIELD_DESC);
      oprot.writeString(this.parameter);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  private void validate() throws TException {
    if (!isSetErrorCode()) {
      throw new TProtocolException("Required field 'errorCode' is unset! Struct:" + getMessage());
    }
  }
}
