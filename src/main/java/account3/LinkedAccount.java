/*
 * Holds a linked-account record of six optional fields and converts it to and from a Thrift
 * protocol stream. The two int fields track presence through a boolean flag array, and the four
 * string fields track it by being non-null. read fills fields from the stream, and write emits
 * only the fields that are present. equals treats a field as matching when it is unset on both
 * sides or set on both with equal values. The copy constructor reproduces both the values and the
 * presence state.
 */
package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class LinkedAccount implements TBase<LinkedAccount> {
  /**
   * These descriptors supply the names, wire types and ids 1 to 6 that write emits. read's switch
   * matches the same ids and types, so changing either breaks exchange with peers that use the old
   * layout.
   */
  private static final TStruct STRUCT_DESC = new TStruct("LinkedAccount");
  private static final TField IN_ACCOUNT_USER_ID_FIELD_DESC = new TField("inAccountUserId", TType.I32, (short) 1);
  private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 2);
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 3);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 4);
  private static final TField NOTE_STORE_URL_FIELD_DESC = new TField("noteStoreUrl", TType.STRING, (short) 5);
  private static final TField WEB_API_URL_PREFIX_FIELD_DESC = new TField("webApiUrlPrefix", TType.STRING, (short) 6);
  private String guid;
  private int inAccountUserId;
  private String noteStoreUrl;
  private String shardId;
  private int updateSequenceNum;
  private String webApiUrlPrefix;
  /**
   * Presence flags for the primitive fields, which cannot be null: index 0 is inAccountUserId and
   * index 1 is updateSequenceNum.
   */
  private boolean[] __isset_vector = new boolean[2];

  public boolean isSetInAccountUserId() {
    return this.__isset_vector[0];
  }

  public int getInAccountUserId() {
    return this.inAccountUserId;
  }

  /**
   * Marking the field present means write emits it even when the value is 0.
   */
  public void setInAccountUserId(int inAccountUserId) {
    this.inAccountUserId = inAccountUserId;
    setInAccountUserIdIsSet(true);
  }

  /**
   * Clearing the flag leaves the stored int in place; only the flag decides whether write and
   * equals see the field.
   */
  public void setInAccountUserIdIsSet(boolean set) {
    this.__isset_vector[0] = set;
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

  /**
   * Passing true has no effect; a string field becomes present only when given a non-null value
   * through its setter.
   */
  public void setShardIdIsSet(boolean set) {
    if (!set) {
      this.shardId = null;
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
    return this.__isset_vector[1];
  }

  public int getUpdateSequenceNum() {
    return this.updateSequenceNum;
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  public void setUpdateSequenceNumIsSet(boolean set) {
    this.__isset_vector[1] = set;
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

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    // Loops over fields in whatever order they arrive until the STOP marker. Fields are not reset
    // first, so any field absent from the stream keeps its previous value.
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      if (schemeField.type == TType.STOP) {
        iprot.readStructEnd();
        return;
      }
      switch (schemeField.id) {
        case 1:
          // A known id arriving with the wrong wire type is skipped and the member is left
          // unchanged. For example, id 1 sent as STRING leaves isSetInAccountUserId as it was.
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.inAccountUserId = iprot.readI32();
          setInAccountUserIdIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.shardId = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.guid = iprot.readString();
          break;
        case 4:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noteStoreUrl = iprot.readString();
          break;
        case 6:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.webApiUrlPrefix = iprot.readString();
          break;
        // Unknown ids are skipped, so a stream carrying extra fields still parses.
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
          break;
      }
      // Runs for skipped fields too, keeping the protocol balanced before the next readFieldBegin.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    // Fields are written in id order, each only if present, so unset fields take no space on the
    // wire.
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetInAccountUserId()) {
      oprot.writeFieldBegin(IN_ACCOUNT_USER_ID_FIELD_DESC);
      oprot.writeI32(this.inAccountUserId);
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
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
    // The STOP marker is what ends read's loop on the receiving side.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // A null argument fails instanceof, so comparing with null returns false rather than throwing.
    if (!(that instanceof LinkedAccount)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    LinkedAccount linkedAccount = (LinkedAccount) that;
    boolean thisHasInAccountUserId = isSetInAccountUserId();
    boolean thatHasInAccountUserId = linkedAccount.isSetInAccountUserId();
    // Presence is part of equality. For example, one side with updateSequenceNum set to 0 and the
    // other with it unset are unequal, even though both ints hold 0.
    if (thisHasInAccountUserId || thatHasInAccountUserId) {
      if (!thisHasInAccountUserId || !thatHasInAccountUserId || this.inAccountUserId != linkedAccount.inAccountUserId) {
        return false;
      }
    }
    boolean thisHasShard = isSetShardId();
    boolean thatHasShard = linkedAccount.isSetShardId();
    if (thisHasShard || thatHasShard) {
      // The equals call is only reached when both sides are set, which for strings means non-null,
      // so it cannot dereference null.
      if (!thisHasShard || !thatHasShard || !this.shardId.equals(linkedAccount.shardId)) {
        return false;
      }
    }
    boolean thisHasGuid = isSetGuid();
    boolean thatHasGuid = linkedAccount.isSetGuid();
    if (thisHasGuid || thatHasGuid) {
      if (!thisHasGuid || !thatHasGuid || !this.guid.equals(linkedAccount.guid)) {
        return false;
      }
    }
    boolean thisHasUSN = isSetUpdateSequenceNum();
    boolean thatHasUSN = linkedAccount.isSetUpdateSequenceNum();
    if (thisHasUSN || thatHasUSN) {
      if (!thisHasUSN || !thatHasUSN || this.updateSequenceNum != linkedAccount.updateSequenceNum) {
        return false;
      }
    }
    boolean thisHasNoteStoreUrl = isSetNoteStoreUrl();
    boolean thatHasNoteStoreUrl = linkedAccount.isSetNoteStoreUrl();
    if (thisHasNoteStoreUrl || thatHasNoteStoreUrl) {
      if (!thisHasNoteStoreUrl || !thatHasNoteStoreUrl || !this.noteStoreUrl.equals(linkedAccount.noteStoreUrl)) {
        return false;
      }
    }
    boolean thisHasWebApiUrlPrefix = isSetWebApiUrlPrefix();
    boolean thatHasWebApiUrlPrefix = linkedAccount.isSetWebApiUrlPrefix();
    if (thisHasWebApiUrlPrefix || thatHasWebApiUrlPrefix) {
      if (!thisHasWebApiUrlPrefix || !thatHasWebApiUrlPrefix || !this.webApiUrlPrefix.equals(linkedAccount.webApiUrlPrefix)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Every instance gets the same hash, which keeps the equals/hashCode contract but puts all
    // instances in one bucket of a hash-based collection.
    return 0;
  }

  public LinkedAccount(LinkedAccount other) {
    // The flags are copied first, so the two ints below carry their presence state with them. The
    // strings are copied only when set, which leaves them null otherwise, as in the source.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.inAccountUserId = other.inAccountUserId;
    if (other.isSetShardId()) {
      this.shardId = other.shardId;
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
  }

  /**
   * Starts with every field unset: the strings are null and both flags are false.
   */
  public LinkedAccount() {
  }
}
