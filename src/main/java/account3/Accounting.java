package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Accounting data of a user; the client reads the business the user belongs to and the month's upload limit and its
 * end.
 */
public class Accounting implements TBase<Accounting> {
  private static final TStruct STRUCT_DESC = new TStruct("Accounting");
  /**
   * Type codes used here: 8 I32, 10 I64. read() checks incoming fields against these same codes.
   */
  private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 1);
  private static final TField UPLOAD_LIMIT_FIELD_DESC = new TField("uploadLimit", TType.I64, (short) 2);
  private static final TField UPLOAD_LIMIT_END_FIELD_DESC = new TField("uploadLimitEnd", TType.I64, (short) 3);
  private int businessId;
  private long uploadLimit;
  private long uploadLimitEnd;
  /**
   * One flag per primitive field, in declaration order: 0 businessId, 1 uploadLimit, 2 uploadLimitEnd.
   */
  private boolean[] __isset_vector = new boolean[3];

  public Accounting() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public Accounting(Accounting other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.businessId = other.businessId;
    this.uploadLimit = other.uploadLimit;
    this.uploadLimitEnd = other.uploadLimitEnd;
  }

  public boolean isSetBusinessId() {
    return this.__isset_vector[0];
  }

  public int getBusinessId() {
    return this.businessId;
  }

  public void setBusinessId(int businessId) {
    this.businessId = businessId;
    setBusinessIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setBusinessIdIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetUploadLimit() {
    return this.__isset_vector[1];
  }

  /** The bytes that the account may upload in the current month. */
  public long getUploadLimit() {
    return this.uploadLimit;
  }

  public void setUploadLimit(long uploadLimit) {
    this.uploadLimit = uploadLimit;
    this.__isset_vector[1] = true;
  }

  public boolean isSetUploadLimitEnd() {
    return this.__isset_vector[2];
  }

  /** When the current upload limit ends (ms), and the month's upload count starts again. */
  public long getUploadLimitEnd() {
    return this.uploadLimitEnd;
  }

  public void setUploadLimitEnd(long uploadLimitEnd) {
    this.uploadLimitEnd = uploadLimitEnd;
    this.__isset_vector[2] = true;
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      // Type 0 is the STOP marker written by writeFieldStop(), so it ends the struct.
      if (schemeField.type == TType.STOP) {
        iprot.readStructEnd();
        return;
      }
      switch (schemeField.id) {
        case 1:
          // If a known id arrives with an unexpected type, its payload is skipped. The field then
          // stays as it was rather than failing the read.
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.businessId = iprot.readI32();
          setBusinessIdIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.uploadLimit = iprot.readI64();
          this.__isset_vector[1] = true;
          break;
        case 3:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.uploadLimitEnd = iprot.readI64();
          this.__isset_vector[2] = true;
          break;
        default:
          // Unknown ids are skipped so that input carrying newer fields can still be read.
          TProtocolUtil.skip(iprot, schemeField.type);
          break;
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetBusinessId()) {
      oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
      oprot.writeI32(this.businessId);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimit()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_FIELD_DESC);
      oprot.writeI64(this.uploadLimit);
      oprot.writeFieldEnd();
    }
    if (isSetUploadLimitEnd()) {
      oprot.writeFieldBegin(UPLOAD_LIMIT_END_FIELD_DESC);
      oprot.writeI64(this.uploadLimitEnd);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof Accounting)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Accounting other = (Accounting) that;
    boolean thisHasBusinessId = isSetBusinessId();
    boolean thatHasBusinessId = other.isSetBusinessId();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasBusinessId || thatHasBusinessId) {
      if (!thisHasBusinessId || !thatHasBusinessId || this.businessId != other.businessId) {
        return false;
      }
    }
    if (isSetUploadLimit() != other.isSetUploadLimit() || this.uploadLimit != other.uploadLimit
        || isSetUploadLimitEnd() != other.isSetUploadLimitEnd() || this.uploadLimitEnd != other.uploadLimitEnd) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
