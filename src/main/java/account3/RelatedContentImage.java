package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * One thumbnail of a related content item.
 */
public class RelatedContentImage implements TBase<RelatedContentImage> {
  private static final TStruct STRUCT_DESC = new TStruct("RelatedContentImage");
  /**
   * Type codes used here: 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField URL_FIELD_DESC = new TField("url", TType.STRING, (short) 1);
  private String url;

  public RelatedContentImage() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public RelatedContentImage(RelatedContentImage other) {
    if (other.isSetUrl()) {
      this.url = other.url;
    }
  }

  public boolean isSetUrl() {
    return this.url != null;
  }

  public String getUrl() {
    return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setUrlIsSet(boolean set) {
    if (!set) {
      this.url = null;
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
          this.url = iprot.readString();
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
    if (isSetUrl()) {
      oprot.writeFieldBegin(URL_FIELD_DESC);
      oprot.writeString(this.url);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof RelatedContentImage)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    RelatedContentImage other = (RelatedContentImage) that;
    boolean thisHasUrl = isSetUrl();
    boolean thatHasUrl = other.isSetUrl();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasUrl || thatHasUrl) {
      if (!thisHasUrl || !thatHasUrl || !this.url.equals(other.url)) {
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
