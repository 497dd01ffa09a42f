package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * A notebook of another account that this account has joined: where it lives (shard, note
 * store and web prefix) and how it was shared.
 */
public class LinkedNotebook implements TBase<LinkedNotebook> {
  private static final TStruct STRUCT_DESC = new TStruct("LinkedNotebook");
  /**
   * Type codes used here: 8 I32, 11 STRING. read() checks incoming fields against these same codes.
   */
  private static final TField SHARE_NAME_FIELD_DESC = new TField("shareName", TType.STRING, (short) 1);
  private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
  private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 3);
  private static final TField SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC = new TField("sharedNotebookGlobalId", TType.STRING, (short) 4);
  private static final TField URI_FIELD_DESC = new TField("uri", TType.STRING, (short) 5);
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 6);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 7);
  private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 8);
  private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 9);
  private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 10);
  private static final TField BUSINESS_ID_FIELD_DESC = new TField("businessId", TType.I32, (short) 11);
  private String shareName;
  private String username;
  private String shardId;
  private String sharedNotebookGlobalId;
  private String uri;
  private String guid;
  private int updateSequenceNum;
  private String noteStoreUrl;
  private String webApiUrlPrefix;
  private String stack;
  private int businessId;
  /**
   * One flag per primitive field, in declaration order: 0 updateSequenceNum, 1 businessId.
   */
  private boolean[] __isset_vector = new boolean[2];

  public LinkedNotebook() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public LinkedNotebook(LinkedNotebook other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetShareName()) {
      this.shareName = other.shareName;
    }
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    if (other.isSetShardId()) {
      this.shardId = other.shardId;
    }
    if (other.isSetSharedNotebookGlobalId()) {
      this.sharedNotebookGlobalId = other.sharedNotebookGlobalId;
    }
    if (other.isSetUri()) {
      this.uri = other.uri;
    }
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetNoteStoreUrl()) {
      this.noteStoreUrl = other.noteStoreUrl;
    }
    if (other.isSetWebApiUrlPrefix()) {
      this.webApiUrlPrefix = other.webApiUrlPrefix;
    }
    if (other.isSetStack()) {
      this.stack = other.stack;
    }
    this.businessId = other.businessId;
  }

  public boolean isSetShareName() {
    return this.shareName != null;
  }

  public String getShareName() {
    return this.shareName;
  }

  public void setShareName(String shareName) {
    this.shareName = shareName;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setShareNameIsSet(boolean set) {
    if (!set) {
      this.shareName = null;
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

  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  public void setShardIdIsSet(boolean set) {
    if (!set) {
      this.shardId = null;
    }
  }

  public boolean isSetSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId != null;
  }

  public String getSharedNotebookGlobalId() {
    return this.sharedNotebookGlobalId;
  }

  public void setSharedNotebookGlobalId(String sharedNotebookGlobalId) {
    this.sharedNotebookGlobalId = sharedNotebookGlobalId;
  }

  public void setSharedNotebookGlobalIdIsSet(boolean set) {
    if (!set) {
      this.sharedNotebookGlobalId = null;
    }
  }

  public boolean isSetUri() {
    return this.uri != null;
  }

  public String getUri() {
    return this.uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public void setUriIsSet(boolean set) {
    if (!set) {
      this.uri = null;
    }
  }

  public boolean isSetGuid() {
    return this.guid != null;
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void setGuidIsSet(boolean set) {
    if (!set) {
      this.guid = null;
    }
  }

  public boolean isSetUpdateSequenceNum() {
    return this.__isset_vector[0];
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setUpdateSequenceNumIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetNoteStoreUrl() {
    return this.noteStoreUrl != null;
  }

  public String getNoteStoreUrl() {
    return this.noteStoreUrl;
  }

  public void setNoteStoreUrl(String noteStoreUrl) {
    this.noteStoreUrl = noteStoreUrl;
  }

  public void setNoteStoreUrlIsSet(boolean set) {
    if (!set) {
      this.noteStoreUrl = null;
    }
  }

  public boolean isSetWebApiUrlPrefix() {
    return this.webApiUrlPrefix != null;
  }

  public String getWebApiUrlPrefix() {
    return this.webApiUrlPrefix;
  }

  public void setWebApiUrlPrefix(String webApiUrlPrefix) {
    this.webApiUrlPrefix = webApiUrlPrefix;
  }

  public void setWebApiUrlPrefixIsSet(boolean set) {
    if (!set) {
      this.webApiUrlPrefix = null;
    }
  }

  public boolean isSetStack() {
    return this.stack != null;
  }

  public String getStack() {
    return this.stack;
  }

  public void setStack(String stack) {
    this.stack = stack;
  }

  public void setStackIsSet(boolean set) {
    if (!set) {
      this.stack = null;
    }
  }

  public boolean isSetBusinessId() {
    return this.__isset_vector[1];
  }

  public int getBusinessId() {
    return this.businessId;
  }

  public void setBusinessId(int businessId) {
    this.businessId = businessId;
    setBusinessIdIsSet(true);
  }

  public void setBusinessIdIsSet(boolean set) {
    this.__isset_vector[1] = set;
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
          this.shareName = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.username = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.shardId = iprot.readString();
          break;
        case 4:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.sharedNotebookGlobalId = iprot.readString();
          break;
        case 5:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.uri = iprot.readString();
          break;
        case 6:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.guid = iprot.readString();
          break;
        case 7:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
          break;
        case 8:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noteStoreUrl = iprot.readString();
          break;
        case 9:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.webApiUrlPrefix = iprot.readString();
          break;
        case 10:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.stack = iprot.readString();
          break;
        case 11:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.businessId = iprot.readI32();
          setBusinessIdIsSet(true);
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
    if (isSetShareName()) {
      oprot.writeFieldBegin(SHARE_NAME_FIELD_DESC);
      oprot.writeString(this.shareName);
      oprot.writeFieldEnd();
    }
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebookGlobalId()) {
      oprot.writeFieldBegin(SHARED_NOTEBOOK_GLOBAL_ID_FIELD_DESC);
      oprot.writeString(this.sharedNotebookGlobalId);
      oprot.writeFieldEnd();
    }
    if (isSetUri()) {
      oprot.writeFieldBegin(URI_FIELD_DESC);
      oprot.writeString(this.uri);
      oprot.writeFieldEnd();
    }
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetNoteStoreUrl()) {
      oprot.writeFieldBegin(NOTE_STORE_URL_FIELD_DESC);
      oprot.writeString(this.noteStoreUrl);
      oprot.writeFieldEnd();
    }
    if (isSetWebApiUrlPrefix()) {
      oprot.writeFieldBegin(WEB_API_URL_PREFIX_FIELD_DESC);
      oprot.writeString(this.webApiUrlPrefix);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(STACK_FIELD_DESC);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    if (isSetBusinessId()) {
      oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
      oprot.writeI32(this.businessId);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof LinkedNotebook)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    LinkedNotebook other = (LinkedNotebook) that;
    boolean thisHasShareName = isSetShareName();
    boolean thatHasShareName = other.isSetShareName();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasShareName || thatHasShareName) {
      if (!thisHasShareName || !thatHasShareName || !this.shareName.equals(other.shareName)) {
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
    boolean thisHasShardId = isSetShardId();
    boolean thatHasShardId = other.isSetShardId();
    if (thisHasShardId || thatHasShardId) {
      if (!thisHasShardId || !thatHasShardId || !this.shardId.equals(other.shardId)) {
        return false;
      }
    }
    boolean thisHasSharedNotebookGlobalId = isSetSharedNotebookGlobalId();
    boolean thatHasSharedNotebookGlobalId = other.isSetSharedNotebookGlobalId();
    if (thisHasSharedNotebookGlobalId || thatHasSharedNotebookGlobalId) {
      if (!thisHasSharedNotebookGlobalId || !thatHasSharedNotebookGlobalId || !this.sharedNotebookGlobalId.equals(other.sharedNotebookGlobalId)) {
        return false;
      }
    }
    boolean thisHasUri = isSetUri();
    boolean thatHasUri = other.isSetUri();
    if (thisHasUri || thatHasUri) {
      if (!thisHasUri || !thatHasUri || !this.uri.equals(other.uri)) {
        return false;
      }
    }
    boolean thisHasGuid = isSetGuid();
    boolean thatHasGuid = other.isSetGuid();
    if (thisHasGuid || thatHasGuid) {
      if (!thisHasGuid || !thatHasGuid || !this.guid.equals(other.guid)) {
        return false;
      }
    }
    boolean thisHasUpdateSequenceNum = isSetUpdateSequenceNum();
    boolean thatHasUpdateSequenceNum = other.isSetUpdateSequenceNum();
    if (thisHasUpdateSequenceNum || thatHasUpdateSequenceNum) {
      if (!thisHasUpdateSequenceNum || !thatHasUpdateSequenceNum || this.updateSequenceNum != other.updateSequenceNum) {
        return false;
      }
    }
    boolean thisHasNoteStoreUrl = isSetNoteStoreUrl();
    boolean thatHasNoteStoreUrl = other.isSetNoteStoreUrl();
    if (thisHasNoteStoreUrl || thatHasNoteStoreUrl) {
      if (!thisHasNoteStoreUrl || !thatHasNoteStoreUrl || !this.noteStoreUrl.equals(other.noteStoreUrl)) {
        return false;
      }
    }
    boolean thisHasWebApiUrlPrefix = isSetWebApiUrlPrefix();
    boolean thatHasWebApiUrlPrefix = other.isSetWebApiUrlPrefix();
    if (thisHasWebApiUrlPrefix || thatHasWebApiUrlPrefix) {
      if (!thisHasWebApiUrlPrefix || !thatHasWebApiUrlPrefix || !this.webApiUrlPrefix.equals(other.webApiUrlPrefix)) {
        return false;
      }
    }
    boolean thisHasStack = isSetStack();
    boolean thatHasStack = other.isSetStack();
    if (thisHasStack || thatHasStack) {
      if (!thisHasStack || !thatHasStack || !this.stack.equals(other.stack)) {
        return false;
      }
    }
    boolean thisHasBusinessId = isSetBusinessId();
    boolean thatHasBusinessId = other.isSetBusinessId();
    if (thisHasBusinessId || thatHasBusinessId) {
      if (!thisHasBusinessId || !thatHasBusinessId || this.businessId != other.businessId) {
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
