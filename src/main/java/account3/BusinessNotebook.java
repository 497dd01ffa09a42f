package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Details of a notebook published to the business library: its description, the privilege
 * given to business members and whether it is recommended.
 */
public class BusinessNotebook implements TBase<BusinessNotebook> {
  private static final TStruct STRUCT_DESC = new TStruct("BusinessNotebook");
  /**
   * Type codes used here: 2 BOOL, 8 I32, 11 STRING. read() checks incoming fields against these
   * same codes.
   */
  private static final TField NOTEBOOK_DESCRIPTION_FIELD_DESC = new TField("notebookDescription", TType.STRING, (short) 1);
  private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 2);
  private static final TField RECOMMENDED_FIELD_DESC = new TField("recommended", TType.BOOL, (short) 3);
  private String notebookDescription;
  private NotebookPrivilege privilege;
  private boolean recommended;
  /**
   * One flag per primitive field, in declaration order: 0 recommended.
   */
  private boolean[] __isset_vector = new boolean[1];

  public BusinessNotebook() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public BusinessNotebook(BusinessNotebook other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetNotebookDescription()) {
      this.notebookDescription = other.notebookDescription;
    }
    if (other.isSetPrivilege()) {
      this.privilege = other.privilege;
    }
    this.recommended = other.recommended;
  }

  public boolean isSetNotebookDescription() {
    return this.notebookDescription != null;
  }

  public String getNotebookDescription() {
    return this.notebookDescription;
  }

  public void setNotebookDescription(String notebookDescription) {
    this.notebookDescription = notebookDescription;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setNotebookDescriptionIsSet(boolean set) {
    if (!set) {
      this.notebookDescription = null;
    }
  }

  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public NotebookPrivilege getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(NotebookPrivilege privilege) {
    this.privilege = privilege;
  }

  public void setPrivilegeIsSet(boolean set) {
    if (!set) {
      this.privilege = null;
    }
  }

  public boolean isSetRecommended() {
    return this.__isset_vector[0];
  }

  public boolean isRecommended() {
    return this.recommended;
  }

  public void setRecommended(boolean recommended) {
    this.recommended = recommended;
    setRecommendedIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setRecommendedIsSet(boolean set) {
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
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.notebookDescription = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.privilege = NotebookPrivilege.findByValue(iprot.readI32());
          break;
        case 3:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recommended = iprot.readBool();
          setRecommendedIsSet(true);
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
    if (isSetNotebookDescription()) {
      oprot.writeFieldBegin(NOTEBOOK_DESCRIPTION_FIELD_DESC);
      oprot.writeString(this.notebookDescription);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetRecommended()) {
      oprot.writeFieldBegin(RECOMMENDED_FIELD_DESC);
      oprot.writeBool(this.recommended);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof BusinessNotebook)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    BusinessNotebook other = (BusinessNotebook) that;
    boolean thisHasNotebookDescription = isSetNotebookDescription();
    boolean thatHasNotebookDescription = other.isSetNotebookDescription();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasNotebookDescription || thatHasNotebookDescription) {
      if (!thisHasNotebookDescription || !thatHasNotebookDescription || !this.notebookDescription.equals(other.notebookDescription)) {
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
    boolean thisHasRecommended = isSetRecommended();
    boolean thatHasRecommended = other.isSetRecommended();
    if (thisHasRecommended || thatHasRecommended) {
      if (!thisHasRecommended || !thatHasRecommended || this.recommended != other.recommended) {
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
