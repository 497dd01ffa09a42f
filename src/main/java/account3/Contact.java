package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A person to share with or a person's profile: a display name, an id in the space of its type
 * (a user id, a phone number, an e-mail address...) and a photo.
 */
public class Contact implements TBase<Contact> {
  private static final TStruct STRUCT_DESC = new TStruct("Contact");
  /**
   * Type codes used here: 8 I32, 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
  private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 2);
  private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short) 3);
  private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 4);
  private String name;
  private String id;
  private ContactType type;
  private String photoUrl;

  public Contact() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public Contact(Contact other) {
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetId()) {
      this.id = other.id;
    }
    if (other.isSetType()) {
      this.type = other.type;
    }
    if (other.isSetPhotoUrl()) {
      this.photoUrl = other.photoUrl;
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

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setNameIsSet(boolean set) {
    if (!set) {
      this.name = null;
    }
  }

  public boolean isSetId() {
    return this.id != null;
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIdIsSet(boolean set) {
    if (!set) {
      this.id = null;
    }
  }

  public boolean isSetType() {
    return this.type != null;
  }

  public ContactType getType() {
    return this.type;
  }

  public void setType(ContactType type) {
    this.type = type;
  }

  public void setTypeIsSet(boolean set) {
    if (!set) {
      this.type = null;
    }
  }

  public boolean isSetPhotoUrl() {
    return this.photoUrl != null;
  }

  public String getPhotoUrl() {
    return this.photoUrl;
  }

  public void setPhotoUrl(String photoUrl) {
    this.photoUrl = photoUrl;
  }

  public void setPhotoUrlIsSet(boolean set) {
    if (!set) {
      this.photoUrl = null;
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
          this.name = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.id = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.type = ContactType.findByValue(iprot.readI32());
          break;
        case 4:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.photoUrl = iprot.readString();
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
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetId()) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetType()) {
      oprot.writeFieldBegin(TYPE_FIELD_DESC);
      oprot.writeI32(this.type.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof Contact)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Contact other = (Contact) that;
    boolean thisHasName = isSetName();
    boolean thatHasName = other.isSetName();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasName || thatHasName) {
      if (!thisHasName || !thatHasName || !this.name.equals(other.name)) {
        return false;
      }
    }
    boolean thisHasId = isSetId();
    boolean thatHasId = other.isSetId();
    if (thisHasId || thatHasId) {
      if (!thisHasId || !thatHasId || !this.id.equals(other.id)) {
        return false;
      }
    }
    boolean thisHasType = isSetType();
    boolean thatHasType = other.isSetType();
    if (thisHasType || thatHasType) {
      if (!thisHasType || !thatHasType || this.type != other.type) {
        return false;
      }
    }
    boolean thisHasPhotoUrl = isSetPhotoUrl();
    boolean thatHasPhotoUrl = other.isSetPhotoUrl();
    if (thisHasPhotoUrl || thatHasPhotoUrl) {
      if (!thisHasPhotoUrl || !thatHasPhotoUrl || !this.photoUrl.equals(other.photoUrl)) {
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
