package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A search the user saved: its name, its query text and format, and its update sequence number, the
 * fields that the sync stores in the saved searches table.
 */
public class SavedSearch implements TBase<SavedSearch> {
  private static final TStruct STRUCT_DESC = new TStruct("SavedSearch");
  /**
   * Type codes used here: 8 I32, 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  private static final TField QUERY_FIELD_DESC = new TField("query", TType.STRING, (short) 3);
  private static final TField FORMAT_FIELD_DESC = new TField("format", TType.I32, (short) 4);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 5);
  private String guid;
  private String name;
  private String query;
  private int format;
  private int updateSequenceNum;

  public SavedSearch() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public SavedSearch(SavedSearch other) {
    this.guid = other.guid;
    this.name = other.name;
    this.query = other.query;
    this.format = other.format;
    this.updateSequenceNum = other.updateSequenceNum;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getQuery() {
    return this.query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public int getFormat() {
    return this.format;
  }

  public void setFormat(int format) {
    this.format = format;
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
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
      // A field of another type than its id's is skipped, as an unknown one is.
      boolean string = schemeField.id >= 1 && schemeField.id <= 3;
      if ((string && schemeField.type != TType.STRING) || (!string && schemeField.type != TType.I32)) {
        TProtocolUtil.skip(iprot, schemeField.type);
        iprot.readFieldEnd();
        continue;
      }
      switch (schemeField.id) {
        case 1:
          this.guid = iprot.readString();
          break;
        case 2:
          this.name = iprot.readString();
          break;
        case 3:
          this.query = iprot.readString();
          break;
        case 4:
          this.format = iprot.readI32();
          break;
        case 5:
          this.updateSequenceNum = iprot.readI32();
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
    for (TField field : new TField[]{GUID_FIELD_DESC, NAME_FIELD_DESC, QUERY_FIELD_DESC}) {
      String value = field == GUID_FIELD_DESC ? this.guid : field == NAME_FIELD_DESC ? this.name : this.query;
      if (value != null) {
        oprot.writeFieldBegin(field);
        oprot.writeString(value);
        oprot.writeFieldEnd();
      }
    }
    oprot.writeFieldBegin(FORMAT_FIELD_DESC);
    oprot.writeI32(this.format);
    oprot.writeFieldEnd();
    oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
    oprot.writeI32(this.updateSequenceNum);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof SavedSearch)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    SavedSearch other = (SavedSearch) that;
    return java.util.Objects.equals(this.guid, other.guid) && java.util.Objects.equals(this.name, other.name)
        && java.util.Objects.equals(this.query, other.query) && this.format == other.format
        && this.updateSequenceNum == other.updateSequenceNum;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
