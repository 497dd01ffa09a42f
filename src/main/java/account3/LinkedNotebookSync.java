package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A login channel of a user: the phone number the account can sign in with.
 */
public class LinkedNotebookSync implements TBase<LinkedNotebookSync> {
  private static final TStruct STRUCT_DESC = new TStruct("LinkedNotebookSync");
  /**
   * Type codes used here: 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField PHONE_NUMBER_FIELD_DESC = new TField("phoneNumber", TType.STRING, (short) 1);
  private String phoneNumber;

  public LinkedNotebookSync() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public LinkedNotebookSync(LinkedNotebookSync other) {
    if (other.isSetPhoneNumber()) {
      this.phoneNumber = other.phoneNumber;
    }
  }

  public boolean isSetPhoneNumber() {
    return this.phoneNumber != null;
  }

  public String getPhoneNumber() {
    return this.phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setPhoneNumberIsSet(boolean set) {
    if (!set) {
      this.phoneNumber = null;
    }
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
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.phoneNumber = iprot.readString();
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
    if (isSetPhoneNumber()) {
      oprot.writeFieldBegin(PHONE_NUMBER_FIELD_DESC);
      oprot.writeString(this.phoneNumber);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof LinkedNotebookSync)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    LinkedNotebookSync other = (LinkedNotebookSync) that;
    boolean thisHasPhoneNumber = isSetPhoneNumber();
    boolean thatHasPhoneNumber = other.isSetPhoneNumber();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasPhoneNumber || thatHasPhoneNumber) {
      if (!thisHasPhoneNumber || !thatHasPhoneNumber || !this.phoneNumber.equals(other.phoneNumber)) {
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
