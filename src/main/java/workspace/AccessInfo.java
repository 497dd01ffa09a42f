/*
 * Holds three optional values, a viewed flag and two 64-bit timestamps, and converts them to and
 * from a Thrift protocol stream. All three are primitives and cannot be null, so presence is
 * tracked in a separate boolean array. Each setter stores its value and raises that field's flag,
 * and read raises the flag for each field it decodes. write and equals look only at the flags, so
 * a field whose flag is false is neither written nor compared, whatever value its variable still
 * holds.
 */
package workspace;

import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AccessInfo implements com.evernote.thrift.TBase<AccessInfo> {
  private static final TStruct STRUCT_DESC = new TStruct("AccessInfo");
  /**
   * The wire ids 1 to 3 and types given here are what write emits; read matches incoming fields
   * against the same ids and types.
   */
  private static final com.evernote.thrift.protocol.TField VIEWED_FIELD_DESC = new com.evernote.thrift.protocol.TField("viewed", TType.BOOL, (short)1);
  private static final com.evernote.thrift.protocol.TField VIEWED_TIMESTAMP_FIELD_DESC = new com.evernote.thrift.protocol.TField("viewedTimestamp", TType.I64, (short)2);
  private static final com.evernote.thrift.protocol.TField ACCESS_REQUESTED_TIMESTAMP_FIELD_DESC = new com.evernote.thrift.protocol.TField("accessRequestedTimestamp", TType.I64, (short)3);

  private long accessRequestedTimestamp;
  private boolean viewed;
  private long viewedTimestamp;
  /**
   * Presence flags, indexed 0 = viewed, 1 = viewedTimestamp, 2 = accessRequestedTimestamp. A new
   * instance has all three false, so nothing is written until a setter or read runs.
   */
  private boolean[] __isset_vector = new boolean[3];

  public AccessInfo() {
  }

  @Override
  public boolean equals(Object that) {
    // Instances are equal when the same fields are present and every present field holds the same
    // value. For example, an instance with only setViewed(false) called differs from an empty one,
    // even though both hold false in viewed.
    if (!(that instanceof AccessInfo)) return false;
    if (this == that) return true;
    AccessInfo other = (AccessInfo)that;

    boolean this_present_viewed = true && this.isSetViewed();
    boolean that_present_viewed = true && other.isSetViewed();
    if (this_present_viewed || that_present_viewed) {
      if (!(this_present_viewed && that_present_viewed))
        return false;
      if (this.viewed != other.viewed)
        return false;
    }

    boolean this_present_viewedTimestamp = true && this.isSetViewedTimestamp();
    boolean that_present_viewedTimestamp = true && other.isSetViewedTimestamp();
    if (this_present_viewedTimestamp || that_present_viewedTimestamp) {
      if (!(this_present_viewedTimestamp && that_present_viewedTimestamp))
        return false;
      if (this.viewedTimestamp != other.viewedTimestamp)
        return false;
    }

    boolean this_present_accessRequestedTimestamp = true && this.isSetAccessRequestedTimestamp();
    boolean that_present_accessRequestedTimestamp = true && other.isSetAccessRequestedTimestamp();
    if (this_present_accessRequestedTimestamp || that_present_accessRequestedTimestamp) {
      if (!(this_present_accessRequestedTimestamp && that_present_accessRequestedTimestamp))
        return false;
      if (this.accessRequestedTimestamp != other.accessRequestedTimestamp)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns 0, which never contradicts equals because equal objects always share
    // this hash.
    return 0;
  }

  public long getAccessRequestedTimestamp() {
    // Returns the stored value without checking presence, so an unset field reads as 0; use
    // isSetAccessRequestedTimestamp to tell 0 from absent.
    return this.accessRequestedTimestamp;
  }

  public long getViewedTimestamp() {
    return this.viewedTimestamp;
  }

  public boolean isSetAccessRequestedTimestamp() {
    return this.__isset_vector[2];
  }

  public boolean isSetViewed() {
    return this.__isset_vector[0];
  }

  public boolean isSetViewedTimestamp() {
    return this.__isset_vector[1];
  }

  public boolean isViewed() {
    return this.viewed;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField __field;
    iprot.readStructBegin();
    // Loops over fields until the STOP marker and keeps only the three known ids with their
    // expected wire types. An unknown id, or a known id with a different type, is skipped and
    // leaves that field as it was. Nothing is cleared first, so values already present on this
    // instance survive when the stream lacks them.
    while (true) {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) {
        break;
      }
      switch (__field.id) {
        case 1:
          if (__field.type == TType.BOOL) {
            this.viewed = iprot.readBool();
            this.setViewedIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.I64) {
            this.viewedTimestamp = iprot.readI64();
            this.setViewedTimestampIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.I64) {
            this.accessRequestedTimestamp = iprot.readI64();
            this.setAccessRequestedTimestampIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void setAccessRequestedTimestamp(long accessRequestedTimestamp) {
    this.accessRequestedTimestamp = accessRequestedTimestamp;
    this.setAccessRequestedTimestampIsSet(true);
  }

  public void setAccessRequestedTimestampIsSet(boolean __value) {
    // Clearing the flag keeps the stored value but makes write omit the field and equals ignore
    // it.
    this.__isset_vector[2] = __value;
  }

  public void setViewed(boolean viewed) {
    this.viewed = viewed;
    this.setViewedIsSet(true);
  }

  public void setViewedIsSet(boolean __value) {
    this.__isset_vector[0] = __value;
  }

  public void setViewedTimestamp(long viewedTimestamp) {
    this.viewedTimestamp = viewedTimestamp;
    this.setViewedTimestampIsSet(true);
  }

  public void setViewedTimestampIsSet(boolean __value) {
    this.__isset_vector[1] = __value;
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Writes only the present fields, in ascending id order, and then the STOP marker that ends
    // read's loop.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetViewed()) {
      oprot.writeFieldBegin(VIEWED_FIELD_DESC);
      oprot.writeBool(this.viewed);
      oprot.writeFieldEnd();
    }
    if (this.isSetViewedTimestamp()) {
      oprot.writeFieldBegin(VIEWED_TIMESTAMP_FIELD_DESC);
      oprot.writeI64(this.viewedTimestamp);
      oprot.writeFieldEnd();
    }
    if (this.isSetAccessRequestedTimestamp()) {
      oprot.writeFieldBegin(ACCESS_REQUESTED_TIMESTAMP_FIELD_DESC);
      oprot.writeI64(this.accessRequestedTimestamp);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
