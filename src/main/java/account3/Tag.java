package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A tag: its name, its parent tag and its update sequence number.
 */
public class Tag implements TBase<Tag> {
  private static final TStruct STRUCT_DESC = new TStruct("Tag");
  /**
   * Type codes used here: 8 I32, 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  private static final TField PARENT_GUID_FIELD_DESC = new TField("parentGuid", TType.STRING, (short) 3);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 4);
  private String guid;
  private String name;
  private String parentGuid;
  private int updateSequenceNum;
  /**
   * One flag per primitive field, in declaration order: 0 updateSequenceNum.
   */
  private boolean[] __isset_vector = new boolean[1];

  public Tag() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public Tag(Tag other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetParentGuid()) {
      this.parentGuid = other.parentGuid;
    }
    this.updateSequenceNum = other.updateSequenceNum;
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setGuidIsSet(boolean set) {
    if (!set) {
      this.guid = null;
    }
  }

  public boolean isSetName() {
    return this.name != null;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNameIsSet(boolean set) {
    if (!set) {
      this.name = null;
    }
  }

  public boolean isSetParentGuid() {
    return this.parentGuid != null;
  }

  public String getParentGuid() {
    return this.parentGuid;
  }

  public void setParentGuid(String parentGuid) {
    this.parentGuid = parentGuid;
  }

  public void setParentGuidIsSet(boolean set) {
    if (!set) {
      this.parentGuid = null;
    }
  }

  public boolean isSetUpdateSequenceNum() {
    return this.__isset_vector[0];
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setUpdateSequenceNumIsSet(boolean set) {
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
          this.guid = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.name = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.parentGuid = iprot.readString();
          break;
        case 4:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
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
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetParentGuid()) {
      oprot.writeFieldBegin(PARENT_GUID_FIELD_DESC);
      oprot.writeString(this.parentGuid);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof Tag)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Tag other = (Tag) that;
    boolean thisHasGuid = isSetGuid();
    boolean thatHasGuid = other.isSetGuid();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasGuid || thatHasGuid) {
      if (!thisHasGuid || !thatHasGuid || !this.guid.equals(other.guid)) {
        return false;
      }
    }
    boolean thisHasName = isSetName();
    boolean thatHasName = other.isSetName();
    if (thisHasName || thatHasName) {
      if (!thisHasName || !thatHasName || !this.name.equals(other.name)) {
        return false;
      }
    }
    boolean thisHasParentGuid = isSetParentGuid();
    boolean thatHasParentGuid = other.isSetParentGuid();
    if (thisHasParentGuid || thatHasParentGuid) {
      if (!thisHasParentGuid || !thatHasParentGuid || !this.parentGuid.equals(other.parentGuid)) {
        return false;
      }
    }
    boolean thisHasUpdateSequenceNum = isSetUpdateSequenceNum();
    boolean thatHasUpdateSequenceNum = other.isSetUpdateSequenceNum();
    if (thisHasUpdateSequenceNum || thatHasUpdateSequenceNum) {
      if (!thisHasUpdateSequenceNum || !thatHasUpdateSequenceNum || this.updateSequenceNum != other.updateSequenceNum) {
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
