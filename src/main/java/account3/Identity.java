package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * One identity a note or notebook is shared with, known by its id.
 */
public class Identity implements TBase<Identity> {
  private static final TStruct STRUCT_DESC = new TStruct("Identity");
  /**
   * Type codes used here: 10 I64. read() checks incoming fields against these same codes.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.I64, (short) 1);
  private long id;
  /**
   * One flag per primitive field, in declaration order: 0 id.
   */
  private boolean[] __isset_vector = new boolean[1];

  public Identity() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public Identity(Identity other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
  }

  public boolean isSetId() {
    return this.__isset_vector[0];
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setIdIsSet(boolean set) {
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
          this.id = iprot.readI64();
          setIdIsSet(true);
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
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeI64(this.id);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof Identity)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Identity other = (Identity) that;
    boolean thisHasId = isSetId();
    boolean thatHasId = other.isSetId();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasId || thatHasId) {
      if (!thisHasId || !thatHasId || this.id != other.id) {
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
