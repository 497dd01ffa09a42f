package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * One share of a notebook with one recipient.
 */
public class SharedNotebook implements TBase<SharedNotebook> {
  private static final TStruct STRUCT_DESC = new TStruct("SharedNotebook");
  /**
   * Type codes used here: 8 I32, 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
  private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 2);
  private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 3);
  private static final TField RECIPIENT_USERNAME_FIELD_DESC = new TField("recipientUsername", TType.STRING, (short) 4);
  private static final TField RECIPIENT_USER_ID_FIELD_DESC = new TField("recipientUserId", TType.I32, (short) 5);
  private static final TField GLOBAL_ID_FIELD_DESC = new TField("globalId", TType.STRING, (short) 6);
  private String notebookGuid;
  private String email;
  private String username;
  private String recipientUsername;
  private int recipientUserId;
  private String globalId;
  /**
   * One flag per primitive field, in declaration order: 0 recipientUserId.
   */
  private boolean[] __isset_vector = new boolean[1];

  public SharedNotebook() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public SharedNotebook(SharedNotebook other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetNotebookGuid()) {
      this.notebookGuid = other.notebookGuid;
    }
    if (other.isSetEmail()) {
      this.email = other.email;
    }
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    if (other.isSetRecipientUsername()) {
      this.recipientUsername = other.recipientUsername;
    }
    this.recipientUserId = other.recipientUserId;
    if (other.isSetGlobalId()) {
      this.globalId = other.globalId;
    }
  }

  public boolean isSetNotebookGuid() {
    return this.notebookGuid != null;
  }

  public String getNotebookGuid() {
    return this.notebookGuid;
  }

  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setNotebookGuidIsSet(boolean set) {
    if (!set) {
      this.notebookGuid = null;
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

  public boolean isSetRecipientUsername() {
    return this.recipientUsername != null;
  }

  public String getRecipientUsername() {
    return this.recipientUsername;
  }

  public void setRecipientUsername(String recipientUsername) {
    this.recipientUsername = recipientUsername;
  }

  public void setRecipientUsernameIsSet(boolean set) {
    if (!set) {
      this.recipientUsername = null;
    }
  }

  public boolean isSetRecipientUserId() {
    return this.__isset_vector[0];
  }

  public int getRecipientUserId() {
    return this.recipientUserId;
  }

  public void setRecipientUserId(int recipientUserId) {
    this.recipientUserId = recipientUserId;
    setRecipientUserIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setRecipientUserIdIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetGlobalId() {
    return this.globalId != null;
  }

  public String getGlobalId() {
    return this.globalId;
  }

  public void setGlobalId(String globalId) {
    this.globalId = globalId;
  }

  public void setGlobalIdIsSet(boolean set) {
    if (!set) {
      this.globalId = null;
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
          this.notebookGuid = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.email = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.username = iprot.readString();
          break;
        case 4:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recipientUsername = iprot.readString();
          break;
        case 5:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recipientUserId = iprot.readI32();
          setRecipientUserIdIsSet(true);
          break;
        case 6:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.globalId = iprot.readString();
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
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      oprot.writeString(this.notebookGuid);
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
    if (isSetRecipientUsername()) {
      oprot.writeFieldBegin(RECIPIENT_USERNAME_FIELD_DESC);
      oprot.writeString(this.recipientUsername);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientUserId()) {
      oprot.writeFieldBegin(RECIPIENT_USER_ID_FIELD_DESC);
      oprot.writeI32(this.recipientUserId);
      oprot.writeFieldEnd();
    }
    if (isSetGlobalId()) {
      oprot.writeFieldBegin(GLOBAL_ID_FIELD_DESC);
      oprot.writeString(this.globalId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof SharedNotebook)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    SharedNotebook other = (SharedNotebook) that;
    boolean thisHasNotebookGuid = isSetNotebookGuid();
    boolean thatHasNotebookGuid = other.isSetNotebookGuid();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasNotebookGuid || thatHasNotebookGuid) {
      if (!thisHasNotebookGuid || !thatHasNotebookGuid || !this.notebookGuid.equals(other.notebookGuid)) {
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
    boolean thisHasRecipientUsername = isSetRecipientUsername();
    boolean thatHasRecipientUsername = other.isSetRecipientUsername();
    if (thisHasRecipientUsername || thatHasRecipientUsername) {
      if (!thisHasRecipientUsername || !thatHasRecipientUsername || !this.recipientUsername.equals(other.recipientUsername)) {
        return false;
      }
    }
    boolean thisHasRecipientUserId = isSetRecipientUserId();
    boolean thatHasRecipientUserId = other.isSetRecipientUserId();
    if (thisHasRecipientUserId || thatHasRecipientUserId) {
      if (!thisHasRecipientUserId || !thatHasRecipientUserId || this.recipientUserId != other.recipientUserId) {
        return false;
      }
    }
    boolean thisHasGlobalId = isSetGlobalId();
    boolean thatHasGlobalId = other.isSetGlobalId();
    if (thisHasGlobalId || thatHasGlobalId) {
      if (!thisHasGlobalId || !thatHasGlobalId || !this.globalId.equals(other.globalId)) {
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
