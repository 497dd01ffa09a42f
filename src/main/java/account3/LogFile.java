package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.Arrays;

/**
 * The bytes of a resource body or of an attached log: the body itself, its MD5 hash and its
 * length. A resource's data, recognition and alternate data all use this struct.
 */
public class LogFile implements TBase<LogFile> {
  private static final TStruct STRUCT_DESC = new TStruct("LogFile");
  /**
   * Type codes used here: 8 I32, 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField BODY_HASH_FIELD_DESC = new TField("bodyHash", TType.STRING, (short) 1);
  private static final TField SIZE_FIELD_DESC = new TField("size", TType.I32, (short) 2);
  private static final TField BODY_FIELD_DESC = new TField("body", TType.STRING, (short) 3);
  private byte[] bodyHash;
  private int size;
  private byte[] body;
  /**
   * One flag per primitive field, in declaration order: 0 size.
   */
  private boolean[] __isset_vector = new boolean[1];

  public LogFile() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public LogFile(LogFile other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetBodyHash()) {
      this.bodyHash = Arrays.copyOf(other.bodyHash, other.bodyHash.length);
    }
    this.size = other.size;
    if (other.isSetBody()) {
      this.body = Arrays.copyOf(other.body, other.body.length);
    }
  }

  public boolean isSetBodyHash() {
    return this.bodyHash != null;
  }

  public byte[] getBodyHash() {
    return this.bodyHash;
  }

  public void setBodyHash(byte[] bodyHash) {
    this.bodyHash = bodyHash;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setBodyHashIsSet(boolean set) {
    if (!set) {
      this.bodyHash = null;
    }
  }

  public boolean isSetSize() {
    return this.__isset_vector[0];
  }

  public int getSize() {
    return this.size;
  }

  public void setSize(int size) {
    this.size = size;
    setSizeIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setSizeIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetBody() {
    return this.body != null;
  }

  public byte[] getBody() {
    return this.body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  public void setBodyIsSet(boolean set) {
    if (!set) {
      this.body = null;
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
          this.bodyHash = iprot.readBinary();
          break;
        case 2:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.size = iprot.readI32();
          setSizeIsSet(true);
          break;
        case 3:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.body = iprot.readBinary();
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
    if (isSetBodyHash()) {
      oprot.writeFieldBegin(BODY_HASH_FIELD_DESC);
      oprot.writeBinary(this.bodyHash);
      oprot.writeFieldEnd();
    }
    if (isSetSize()) {
      oprot.writeFieldBegin(SIZE_FIELD_DESC);
      oprot.writeI32(this.size);
      oprot.writeFieldEnd();
    }
    if (isSetBody()) {
      oprot.writeFieldBegin(BODY_FIELD_DESC);
      oprot.writeBinary(this.body);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof LogFile)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    LogFile other = (LogFile) that;
    boolean thisHasBodyHash = isSetBodyHash();
    boolean thatHasBodyHash = other.isSetBodyHash();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasBodyHash || thatHasBodyHash) {
      if (!thisHasBodyHash || !thatHasBodyHash || !Arrays.equals(this.bodyHash, other.bodyHash)) {
        return false;
      }
    }
    boolean thisHasSize = isSetSize();
    boolean thatHasSize = other.isSetSize();
    if (thisHasSize || thatHasSize) {
      if (!thisHasSize || !thatHasSize || this.size != other.size) {
        return false;
      }
    }
    boolean thisHasBody = isSetBody();
    boolean thatHasBody = other.isSetBody();
    if (thisHasBody || thatHasBody) {
      if (!thisHasBody || !thatHasBody || !Arrays.equals(this.body, other.body)) {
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
