package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A member of the user's business, as listBusinessUsers returns it.
 */
public class BusinessUser implements TBase<BusinessUser> {
  private static final TStruct STRUCT_DESC = new TStruct("BusinessUser");
  /**
   * Type codes used here: 8 I32, 10 I64, 11 STRING. read() checks incoming fields against these
   * same codes.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
  private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 4);
  private static final TField JOINED_FIELD_DESC = new TField("joined", TType.I64, (short) 5);
  private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 6);
  private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 7);
  private int id;
  private String name;
  private String email;
  private String username;
  private long joined;
  private String photoUrl;
  private long photoLastUpdated;
  /**
   * One flag per primitive field, in declaration order: 0 id, 1 joined, 2 photoLastUpdated.
   */
  private boolean[] __isset_vector = new boolean[3];

  public BusinessUser() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public BusinessUser(BusinessUser other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetEmail()) {
      this.email = other.email;
    }
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    this.joined = other.joined;
    if (other.isSetPhotoUrl()) {
      this.photoUrl = other.photoUrl;
    }
    this.photoLastUpdated = other.photoLastUpdated;
  }

  public boolean isSetId() {
    return this.__isset_vector[0];
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
    setIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setIdIsSet(boolean set) {
    this.__isset_vector[0] = set;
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

  public boolean isSetEmail() {
    return this.email != null;
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setEmailIsSet(boolean set) {
    if (!set) {
      this.email = null;
    }
  }

  public boolean isSetUsername() {
    return this.username != null;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setUsernameIsSet(boolean set) {
    if (!set) {
      this.username = null;
    }
  }

  public boolean isSetJoined() {
    return this.__isset_vector[1];
  }

  public long getJoined() {
    return this.joined;
  }

  public void setJoined(long joined) {
    this.joined = joined;
    setJoinedIsSet(true);
  }

  public void setJoinedIsSet(boolean set) {
    this.__isset_vector[1] = set;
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

  public boolean isSetPhotoLastUpdated() {
    return this.__isset_vector[2];
  }

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  public void setPhotoLastUpdatedIsSet(boolean set) {
    this.__isset_vector[2] = set;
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
          this.id = iprot.readI32();
          setIdIsSet(true);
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
          this.email = iprot.readString();
          break;
        case 4:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.username = iprot.readString();
          break;
        case 5:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.joined = iprot.readI64();
          setJoinedIsSet(true);
          break;
        case 6:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.photoUrl = iprot.readString();
          break;
        case 7:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.photoLastUpdated = iprot.readI64();
          setPhotoLastUpdatedIsSet(true);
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
      oprot.writeI32(this.id);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(EMAIL_FIELD_DESC);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetJoined()) {
      oprot.writeFieldBegin(JOINED_FIELD_DESC);
      oprot.writeI64(this.joined);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoUrl()) {
      oprot.writeFieldBegin(PHOTO_URL_FIELD_DESC);
      oprot.writeString(this.photoUrl);
      oprot.writeFieldEnd();
    }
    if (isSetPhotoLastUpdated()) {
      oprot.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD_DESC);
      oprot.writeI64(this.photoLastUpdated);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof BusinessUser)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    BusinessUser other = (BusinessUser) that;
    boolean thisHasId = isSetId();
    boolean thatHasId = other.isSetId();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasId || thatHasId) {
      if (!thisHasId || !thatHasId || this.id != other.id) {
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
    boolean thisHasEmail = isSetEmail();
    boolean thatHasEmail = other.isSetEmail();
    if (thisHasEmail || thatHasEmail) {
      if (!thisHasEmail || !thatHasEmail || !this.email.equals(other.email)) {
        return false;
      }
    }
    boolean thisHasUsername = isSetUsername();
    boolean thatHasUsername = other.isSetUsername();
    if (thisHasUsername || thatHasUsername) {
      if (!thisHasUsername || !thatHasUsername || !this.username.equals(other.username)) {
        return false;
      }
    }
    boolean thisHasJoined = isSetJoined();
    boolean thatHasJoined = other.isSetJoined();
    if (thisHasJoined || thatHasJoined) {
      if (!thisHasJoined || !thatHasJoined || this.joined != other.joined) {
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
    boolean thisHasPhotoLastUpdated = isSetPhotoLastUpdated();
    boolean thatHasPhotoLastUpdated = other.isSetPhotoLastUpdated();
    if (thisHasPhotoLastUpdated || thatHasPhotoLastUpdated) {
      if (!thisHasPhotoLastUpdated || !thatHasPhotoLastUpdated || this.photoLastUpdated != other.photoLastUpdated) {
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
