package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Whether a notebook may be moved into a container (a workspace).
 */
public class ContainerRestrictions implements TBase<ContainerRestrictions> {
  private static final TStruct STRUCT_DESC = new TStruct("ContainerRestrictions");
  /**
   * Type codes used here: 8 I32. read() checks incoming fields against these same codes.
   */
  private static final TField CAN_MOVE_TO_CONTAINER_FIELD_DESC = new TField("canMoveToContainer", TType.I32, (short) 1);
  private ContainerMovePermission canMoveToContainer;

  public ContainerRestrictions() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public ContainerRestrictions(ContainerRestrictions other) {
    if (other.isSetCanMoveToContainer()) {
      this.canMoveToContainer = other.canMoveToContainer;
    }
  }

  public boolean isSetCanMoveToContainer() {
    return this.canMoveToContainer != null;
  }

  public ContainerMovePermission getCanMoveToContainer() {
    return this.canMoveToContainer;
  }

  public void setCanMoveToContainer(ContainerMovePermission canMoveToContainer) {
    this.canMoveToContainer = canMoveToContainer;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setCanMoveToContainerIsSet(boolean set) {
    if (!set) {
      this.canMoveToContainer = null;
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
          this.canMoveToContainer = ContainerMovePermission.findByValue(iprot.readI32());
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
    if (isSetCanMoveToContainer()) {
      oprot.writeFieldBegin(CAN_MOVE_TO_CONTAINER_FIELD_DESC);
      oprot.writeI32(this.canMoveToContainer.getValue());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof ContainerRestrictions)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    ContainerRestrictions other = (ContainerRestrictions) that;
    boolean thisHasCanMoveToContainer = isSetCanMoveToContainer();
    boolean thatHasCanMoveToContainer = other.isSetCanMoveToContainer();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasCanMoveToContainer || thatHasCanMoveToContainer) {
      if (!thisHasCanMoveToContainer || !thatHasCanMoveToContainer || this.canMoveToContainer != other.canMoveToContainer) {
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
