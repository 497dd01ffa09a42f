package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * What the current user may not do with a note. Every flag defaults to false, which allows the
 * operation.
 */
public class NoteRestrictions implements TBase<NoteRestrictions> {
  private static final TStruct STRUCT_DESC = new TStruct("NoteRestrictions");
  /**
   * Type codes used here: 2 BOOL. read() checks incoming fields against these same codes.
   */
  private static final TField NO_UPDATE_TITLE_FIELD_DESC = new TField("noUpdateTitle", TType.BOOL, (short) 1);
  private static final TField NO_UPDATE_CONTENT_FIELD_DESC = new TField("noUpdateContent", TType.BOOL, (short) 2);
  private static final TField NO_EMAIL_FIELD_DESC = new TField("noEmail", TType.BOOL, (short) 3);
  private static final TField NO_SHARE_FIELD_DESC = new TField("noShare", TType.BOOL, (short) 4);
  private static final TField NO_SHARE_PUBLICLY_FIELD_DESC = new TField("noSharePublicly", TType.BOOL, (short) 5);
  private boolean noUpdateTitle;
  private boolean noUpdateContent;
  private boolean noEmail;
  private boolean noShare;
  private boolean noSharePublicly;
  /**
   * One flag per primitive field, in declaration order: 0 noUpdateTitle, 1 noUpdateContent, 2
   * noEmail, 3 noShare, 4 noSharePublicly.
   */
  private boolean[] __isset_vector = new boolean[5];

  public NoteRestrictions() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public NoteRestrictions(NoteRestrictions other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.noUpdateTitle = other.noUpdateTitle;
    this.noUpdateContent = other.noUpdateContent;
    this.noEmail = other.noEmail;
    this.noShare = other.noShare;
    this.noSharePublicly = other.noSharePublicly;
  }

  public boolean isSetNoUpdateTitle() {
    return this.__isset_vector[0];
  }

  public boolean isNoUpdateTitle() {
    return this.noUpdateTitle;
  }

  public void setNoUpdateTitle(boolean noUpdateTitle) {
    this.noUpdateTitle = noUpdateTitle;
    setNoUpdateTitleIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setNoUpdateTitleIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetNoUpdateContent() {
    return this.__isset_vector[1];
  }

  public boolean isNoUpdateContent() {
    return this.noUpdateContent;
  }

  public void setNoUpdateContent(boolean noUpdateContent) {
    this.noUpdateContent = noUpdateContent;
    setNoUpdateContentIsSet(true);
  }

  public void setNoUpdateContentIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetNoEmail() {
    return this.__isset_vector[2];
  }

  public boolean isNoEmail() {
    return this.noEmail;
  }

  public void setNoEmail(boolean noEmail) {
    this.noEmail = noEmail;
    setNoEmailIsSet(true);
  }

  public void setNoEmailIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetNoShare() {
    return this.__isset_vector[3];
  }

  public boolean isNoShare() {
    return this.noShare;
  }

  public void setNoShare(boolean noShare) {
    this.noShare = noShare;
    setNoShareIsSet(true);
  }

  public void setNoShareIsSet(boolean set) {
    this.__isset_vector[3] = set;
  }

  public boolean isSetNoSharePublicly() {
    return this.__isset_vector[4];
  }

  public boolean isNoSharePublicly() {
    return this.noSharePublicly;
  }

  public void setNoSharePublicly(boolean noSharePublicly) {
    this.noSharePublicly = noSharePublicly;
    setNoSharePubliclyIsSet(true);
  }

  public void setNoSharePubliclyIsSet(boolean set) {
    this.__isset_vector[4] = set;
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
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noUpdateTitle = iprot.readBool();
          setNoUpdateTitleIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noUpdateContent = iprot.readBool();
          setNoUpdateContentIsSet(true);
          break;
        case 3:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noEmail = iprot.readBool();
          setNoEmailIsSet(true);
          break;
        case 4:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noShare = iprot.readBool();
          setNoShareIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSharePublicly = iprot.readBool();
          setNoSharePubliclyIsSet(true);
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
    if (isSetNoUpdateTitle()) {
      oprot.writeFieldBegin(NO_UPDATE_TITLE_FIELD_DESC);
      oprot.writeBool(this.noUpdateTitle);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateContent()) {
      oprot.writeFieldBegin(NO_UPDATE_CONTENT_FIELD_DESC);
      oprot.writeBool(this.noUpdateContent);
      oprot.writeFieldEnd();
    }
    if (isSetNoEmail()) {
      oprot.writeFieldBegin(NO_EMAIL_FIELD_DESC);
      oprot.writeBool(this.noEmail);
      oprot.writeFieldEnd();
    }
    if (isSetNoShare()) {
      oprot.writeFieldBegin(NO_SHARE_FIELD_DESC);
      oprot.writeBool(this.noShare);
      oprot.writeFieldEnd();
    }
    if (isSetNoSharePublicly()) {
      oprot.writeFieldBegin(NO_SHARE_PUBLICLY_FIELD_DESC);
      oprot.writeBool(this.noSharePublicly);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof NoteRestrictions)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    NoteRestrictions other = (NoteRestrictions) that;
    boolean thisHasNoUpdateTitle = isSetNoUpdateTitle();
    boolean thatHasNoUpdateTitle = other.isSetNoUpdateTitle();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasNoUpdateTitle || thatHasNoUpdateTitle) {
      if (!thisHasNoUpdateTitle || !thatHasNoUpdateTitle || this.noUpdateTitle != other.noUpdateTitle) {
        return false;
      }
    }
    boolean thisHasNoUpdateContent = isSetNoUpdateContent();
    boolean thatHasNoUpdateContent = other.isSetNoUpdateContent();
    if (thisHasNoUpdateContent || thatHasNoUpdateContent) {
      if (!thisHasNoUpdateContent || !thatHasNoUpdateContent || this.noUpdateContent != other.noUpdateContent) {
        return false;
      }
    }
    boolean thisHasNoEmail = isSetNoEmail();
    boolean thatHasNoEmail = other.isSetNoEmail();
    if (thisHasNoEmail || thatHasNoEmail) {
      if (!thisHasNoEmail || !thatHasNoEmail || this.noEmail != other.noEmail) {
        return false;
      }
    }
    boolean thisHasNoShare = isSetNoShare();
    boolean thatHasNoShare = other.isSetNoShare();
    if (thisHasNoShare || thatHasNoShare) {
      if (!thisHasNoShare || !thatHasNoShare || this.noShare != other.noShare) {
        return false;
      }
    }
    boolean thisHasNoSharePublicly = isSetNoSharePublicly();
    boolean thatHasNoSharePublicly = other.isSetNoSharePublicly();
    if (thisHasNoSharePublicly || thatHasNoSharePublicly) {
      if (!thisHasNoSharePublicly || !thatHasNoSharePublicly || this.noSharePublicly != other.noSharePublicly) {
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
