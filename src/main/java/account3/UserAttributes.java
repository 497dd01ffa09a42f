package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Optional attributes of a user; the client reads when the e-mail address was last confirmed.
 */
public class UserAttributes implements TBase<UserAttributes> {
  private static final TStruct STRUCT_DESC = new TStruct("UserAttributes");
  /**
   * Type codes used here: 10 I64. read() checks incoming fields against these same codes.
   */
  private static final TField EMAIL_ADDRESS_LAST_CONFIRMED_FIELD_DESC = new TField("emailAddressLastConfirmed", TType.I64, (short) 1);
  private long emailAddressLastConfirmed;
  /**
   * One flag per primitive field, in declaration order: 0 emailAddressLastConfirmed.
   */
  private boolean[] __isset_vector = new boolean[1];

  public UserAttributes() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public UserAttributes(UserAttributes other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.emailAddressLastConfirmed = other.emailAddressLastConfirmed;
  }

  public boolean isSetEmailAddressLastConfirmed() {
    return this.__isset_vector[0];
  }

  public long getEmailAddressLastConfirmed() {
    return this.emailAddressLastConfirmed;
  }

  public void setEmailAddressLastConfirmed(long emailAddressLastConfirmed) {
    this.emailAddressLastConfirmed = emailAddressLastConfirmed;
    setEmailAddressLastConfirmedIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setEmailAddressLastConfirmedIsSet(boolean set) {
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
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.emailAddressLastConfirmed = iprot.readI64();
          setEmailAddressLastConfirmedIsSet(true);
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
    if (isSetEmailAddressLastConfirmed()) {
      oprot.writeFieldBegin(EMAIL_ADDRESS_LAST_CONFIRMED_FIELD_DESC);
      oprot.writeI64(this.emailAddressLastConfirmed);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof UserAttributes)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    UserAttributes other = (UserAttributes) that;
    boolean thisHasEmailAddressLastConfirmed = isSetEmailAddressLastConfirmed();
    boolean thatHasEmailAddressLastConfirmed = other.isSetEmailAddressLastConfirmed();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasEmailAddressLastConfirmed || thatHasEmailAddressLastConfirmed) {
      if (!thisHasEmailAddressLastConfirmed || !thatHasEmailAddressLastConfirmed || this.emailAddressLastConfirmed != other.emailAddressLastConfirmed) {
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
