package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A share of a single note: who shared it, with which identity, and with what permission.
 */
public class SharedNote implements TBase<SharedNote> {
  private static final TStruct STRUCT_DESC = new TStruct("SharedNote");
  /**
   * Type codes used here: 8 I32, 12 STRUCT. read() checks incoming fields against these same codes.
   */
  private static final TField SHARER_USER_ID_FIELD_DESC = new TField("sharerUserID", TType.I32, (short) 1);
  private static final TField RECIPIENT_IDENTITY_FIELD_DESC = new TField("recipientIdentity", TType.STRUCT, (short) 2);
  private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 3);
  private int sharerUserID;
  private Identity recipientIdentity;
  private PermissionType privilege;
  /**
   * One flag per primitive field, in declaration order: 0 sharerUserID.
   */
  private boolean[] __isset_vector = new boolean[1];

  public SharedNote() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public SharedNote(SharedNote other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.sharerUserID = other.sharerUserID;
    if (other.isSetRecipientIdentity()) {
      this.recipientIdentity = new Identity(other.recipientIdentity);
    }
    if (other.isSetPrivilege()) {
      this.privilege = other.privilege;
    }
  }

  public boolean isSetSharerUserID() {
    return this.__isset_vector[0];
  }

  public int getSharerUserID() {
    return this.sharerUserID;
  }

  public void setSharerUserID(int sharerUserID) {
    this.sharerUserID = sharerUserID;
    setSharerUserIDIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setSharerUserIDIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetRecipientIdentity() {
    return this.recipientIdentity != null;
  }

  public Identity getRecipientIdentity() {
    return this.recipientIdentity;
  }

  public void setRecipientIdentity(Identity recipientIdentity) {
    this.recipientIdentity = recipientIdentity;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setRecipientIdentityIsSet(boolean set) {
    if (!set) {
      this.recipientIdentity = null;
    }
  }

  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public PermissionType getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(PermissionType privilege) {
    this.privilege = privilege;
  }

  public void setPrivilegeIsSet(boolean set) {
    if (!set) {
      this.privilege = null;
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
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sharerUserID = iprot.readI32();
          setSharerUserIDIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recipientIdentity = new Identity();
          this.recipientIdentity.read(iprot);
          break;
        case 3:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.privilege = PermissionType.findByValue(iprot.readI32());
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
    if (isSetSharerUserID()) {
      oprot.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
      oprot.writeI32(this.sharerUserID);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientIdentity()) {
      oprot.writeFieldBegin(RECIPIENT_IDENTITY_FIELD_DESC);
      this.recipientIdentity.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof SharedNote)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    SharedNote other = (SharedNote) that;
    boolean thisHasSharerUserID = isSetSharerUserID();
    boolean thatHasSharerUserID = other.isSetSharerUserID();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasSharerUserID || thatHasSharerUserID) {
      if (!thisHasSharerUserID || !thatHasSharerUserID || this.sharerUserID != other.sharerUserID) {
        return false;
      }
    }
    boolean thisHasRecipientIdentity = isSetRecipientIdentity();
    boolean thatHasRecipientIdentity = other.isSetRecipientIdentity();
    if (thisHasRecipientIdentity || thatHasRecipientIdentity) {
      if (!thisHasRecipientIdentity || !thatHasRecipientIdentity || !this.recipientIdentity.equals(other.recipientIdentity)) {
        return false;
      }
    }
    boolean thisHasPrivilege = isSetPrivilege();
    boolean thatHasPrivilege = other.isSetPrivilege();
    if (thisHasPrivilege || thatHasPrivilege) {
      if (!thisHasPrivilege || !thatHasPrivilege || this.privilege != other.privilege) {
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
