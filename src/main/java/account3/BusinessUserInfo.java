package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * The business a user belongs to.
 */
public class BusinessUserInfo implements TBase<BusinessUserInfo> {
  private static final TStruct STRUCT_DESC = new TStruct("BusinessUserInfo");
  /**
   * Type codes used here: 8 I32. read() checks incoming fields against these same codes.
   */
  private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 1);
  private int businessId;
  /**
   * One flag per primitive field, in declaration order: 0 businessId.
   */
  private boolean[] __isset_vector = new boolean[1];

  public BusinessUserInfo() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public BusinessUserInfo(BusinessUserInfo other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.businessId = other.businessId;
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
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof BusinessUserInfo)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    BusinessUserInfo other = (BusinessUserInfo) that;
    boolean thisHasBusinessId = isSetBusinessId();
    boolean thatHasBusinessId = other.isSetBusinessId();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasBusinessId || thatHasBusinessId) {
      if (!thisHasBusinessId || !thatHasBusinessId || this.businessId != other.businessId) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
