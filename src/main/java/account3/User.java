package account3;

import account2.ServiceLevel;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * A user of the service: ids, names, photo, privilege and service level, and the nested
 * attributes, accounting, business and subscription data.
 */
public class User implements TBase<User> {
  private static final TStruct STRUCT_DESC = new TStruct("User");
  /**
   * Type codes used here: 2 BOOL, 8 I32, 10 I64, 11 STRING, 12 STRUCT, 15 LIST. read() checks
   * incoming fields against these same codes.
   */
  private static final TField ID_FIELD_DESC = new TField("id", TType.I32, (short) 1);
  private static final TField USERNAME_FIELD_DESC = new TField("username", TType.STRING, (short) 2);
  private static final TField EMAIL_FIELD_DESC = new TField("email", TType.STRING, (short) 3);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 4);
  private static final TField PRIVILEGE_FIELD_DESC = new TField("privilege", TType.I32, (short) 5);
  private static final TField SERVICE_LEVEL_FIELD_DESC = new TField("serviceLevel", TType.I32, (short) 6);
  private static final TField SHARD_ID_FIELD_DESC = new TField("shardId", TType.STRING, (short) 7);
  private static final TField PHOTO_URL_FIELD_DESC = new TField("photoUrl", TType.STRING, (short) 8);
  private static final TField PHOTO_LAST_UPDATED_FIELD_DESC = new TField("photoLastUpdated", TType.I64, (short) 9);
  private static final TField ATTRIBUTES_FIELD_DESC = new TField("attributes", TType.STRUCT, (short) 10);
  private static final TField ACCOUNTING_FIELD_DESC = new TField("accounting", TType.STRUCT, (short) 11);
  private static final TField BUSINESS_USER_INFO_FIELD_DESC = new TField("businessUserInfo", TType.STRUCT, (short) 12);
  private static final TField IDENTITY_VERIFIED_FIELD_DESC = new TField("identityVerified", TType.BOOL, (short) 13);
  private static final TField SUBSCRIPTION_INFO_FIELD_DESC = new TField("subscriptionInfo", TType.STRUCT, (short) 14);
  private static final TField LOGIN_CHANNELS_FIELD_DESC = new TField("loginChannels", TType.LIST, (short) 15);
  private static final TField CREATED_FIELD_DESC = new TField("created", TType.I64, (short) 16);
  private static final TField EXPUNGE_ALLOWED_FIELD_DESC = new TField("expungeAllowed", TType.BOOL, (short) 17);
  private int id;
  private String username;
  private String email;
  private String name;
  private PrivilegeLevel privilege;
  private ServiceLevel serviceLevel;
  private String shardId;
  private String photoUrl;
  private long photoLastUpdated;
  private UserAttributes attributes;
  private Accounting accounting;
  private BusinessUserInfo businessUserInfo;
  private boolean identityVerified;
  private SubscriptionInfo subscriptionInfo;
  private List<LinkedNotebookSync> loginChannels;
  private long created;
  /** Whether the user may delete the account from the app (the account settings' delete entry). */
  private boolean expungeAllowed;
  /**
   * One flag per primitive field, in declaration order: 0 id, 1 photoLastUpdated, 2
   * identityVerified, 3 created, 4 expungeAllowed.
   */
  private boolean[] __isset_vector = new boolean[5];

  public User() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public User(User other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.id = other.id;
    if (other.isSetUsername()) {
      this.username = other.username;
    }
    if (other.isSetEmail()) {
      this.email = other.email;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    if (other.isSetPrivilege()) {
      this.privilege = other.privilege;
    }
    if (other.isSetServiceLevel()) {
      this.serviceLevel = other.serviceLevel;
    }
    if (other.isSetShardId()) {
      this.shardId = other.shardId;
    }
    if (other.isSetPhotoUrl()) {
      this.photoUrl = other.photoUrl;
    }
    this.photoLastUpdated = other.photoLastUpdated;
    if (other.isSetAttributes()) {
      this.attributes = new UserAttributes(other.attributes);
    }
    if (other.isSetAccounting()) {
      this.accounting = new Accounting(other.accounting);
    }
    if (other.isSetBusinessUserInfo()) {
      this.businessUserInfo = new BusinessUserInfo(other.businessUserInfo);
    }
    this.identityVerified = other.identityVerified;
    if (other.isSetSubscriptionInfo()) {
      this.subscriptionInfo = new SubscriptionInfo(other.subscriptionInfo);
    }
    if (other.isSetLoginChannels()) {
      List<LinkedNotebookSync> __this__loginChannels = new ArrayList<LinkedNotebookSync>();
      for (LinkedNotebookSync other_element : other.loginChannels) {
        __this__loginChannels.add(new LinkedNotebookSync(other_element));
      }
      this.loginChannels = __this__loginChannels;
    }
    this.created = other.created;
    this.expungeAllowed = other.expungeAllowed;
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

  public boolean isSetUsername() {
    return this.username != null;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setUsernameIsSet(boolean set) {
    if (!set) {
      this.username = null;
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

  public boolean isSetName() {
    return this.name != null;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNameIsSet(boolean set) {
    if (!set) {
      this.name = null;
    }
  }

  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public PrivilegeLevel getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(PrivilegeLevel privilege) {
    this.privilege = privilege;
  }

  public void setPrivilegeIsSet(boolean set) {
    if (!set) {
      this.privilege = null;
    }
  }

  public boolean isSetServiceLevel() {
    return this.serviceLevel != null;
  }

  public ServiceLevel getServiceLevel() {
    return this.serviceLevel;
  }

  public void setServiceLevel(ServiceLevel serviceLevel) {
    this.serviceLevel = serviceLevel;
  }

  public void setServiceLevelIsSet(boolean set) {
    if (!set) {
      this.serviceLevel = null;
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
    return this.__isset_vector[1];
  }

  public long getPhotoLastUpdated() {
    return this.photoLastUpdated;
  }

  public void setPhotoLastUpdated(long photoLastUpdated) {
    this.photoLastUpdated = photoLastUpdated;
    setPhotoLastUpdatedIsSet(true);
  }

  public void setPhotoLastUpdatedIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetCreated() {
    return this.__isset_vector[3];
  }

  /** When the account was made, in ms since the epoch. */
  public long getCreated() {
    return this.created;
  }

  public void setCreated(long created) {
    this.created = created;
    this.__isset_vector[3] = true;
  }

  public boolean isSetAttributes() {
    return this.attributes != null;
  }

  public UserAttributes getAttributes() {
    return this.attributes;
  }

  public void setAttributes(UserAttributes attributes) {
    this.attributes = attributes;
  }

  public void setAttributesIsSet(boolean set) {
    if (!set) {
      this.attributes = null;
    }
  }

  public boolean isSetAccounting() {
    return this.accounting != null;
  }

  public Accounting getAccounting() {
    return this.accounting;
  }

  public void setAccounting(Accounting accounting) {
    this.accounting = accounting;
  }

  public void setAccountingIsSet(boolean set) {
    if (!set) {
      this.accounting = null;
    }
  }

  public boolean isSetBusinessUserInfo() {
    return this.businessUserInfo != null;
  }

  public BusinessUserInfo getBusinessUserInfo() {
    return this.businessUserInfo;
  }

  public void setBusinessUserInfo(BusinessUserInfo businessUserInfo) {
    this.businessUserInfo = businessUserInfo;
  }

  public void setBusinessUserInfoIsSet(boolean set) {
    if (!set) {
      this.businessUserInfo = null;
    }
  }

  public boolean isSetIdentityVerified() {
    return this.__isset_vector[2];
  }

  public boolean isIdentityVerified() {
    return this.identityVerified;
  }

  public void setIdentityVerified(boolean identityVerified) {
    this.identityVerified = identityVerified;
    setIdentityVerifiedIsSet(true);
  }

  public void setIdentityVerifiedIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetExpungeAllowed() {
    return this.__isset_vector[4];
  }

  public boolean isExpungeAllowed() {
    return this.expungeAllowed;
  }

  public void setExpungeAllowed(boolean expungeAllowed) {
    this.expungeAllowed = expungeAllowed;
    this.__isset_vector[4] = true;
  }

  public boolean isSetSubscriptionInfo() {
    return this.subscriptionInfo != null;
  }

  public SubscriptionInfo getSubscriptionInfo() {
    return this.subscriptionInfo;
  }

  public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
    this.subscriptionInfo = subscriptionInfo;
  }

  public void setSubscriptionInfoIsSet(boolean set) {
    if (!set) {
      this.subscriptionInfo = null;
    }
  }

  public boolean isSetLoginChannels() {
    return this.loginChannels != null;
  }

  public List<LinkedNotebookSync> getLoginChannels() {
    return this.loginChannels;
  }

  public void setLoginChannels(List<LinkedNotebookSync> loginChannels) {
    this.loginChannels = loginChannels;
  }

  public void setLoginChannelsIsSet(boolean set) {
    if (!set) {
      this.loginChannels = null;
    }
  }

  public int getLoginChannelsSize() {
    return (this.loginChannels == null) ? 0 : this.loginChannels.size();
  }

  /**
   * Creates the collection on first use, so adding an element to an unset field makes it set.
   */
  public void addToLoginChannels(LinkedNotebookSync elem) {
    if (this.loginChannels == null) {
      this.loginChannels = new ArrayList<LinkedNotebookSync>();
    }
    this.loginChannels.add(elem);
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
          this.username = iprot.readString();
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
          this.name = iprot.readString();
          break;
        case 5:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.privilege = PrivilegeLevel.findByValue(iprot.readI32());
          break;
        case 6:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.serviceLevel = ServiceLevel.findByValue(iprot.readI32());
          break;
        case 7:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.shardId = iprot.readString();
          break;
        case 8:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.photoUrl = iprot.readString();
          break;
        case 9:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.photoLastUpdated = iprot.readI64();
          setPhotoLastUpdatedIsSet(true);
          break;
        case 10:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.attributes = new UserAttributes();
          this.attributes.read(iprot);
          break;
        case 11:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.accounting = new Accounting();
          this.accounting.read(iprot);
          break;
        case 12:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.businessUserInfo = new BusinessUserInfo();
          this.businessUserInfo.read(iprot);
          break;
        case 13:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.identityVerified = iprot.readBool();
          setIdentityVerifiedIsSet(true);
          break;
        case 14:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.subscriptionInfo = new SubscriptionInfo();
          this.subscriptionInfo.read(iprot);
          break;
        case 15:
          if (schemeField.type != TType.LIST) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TList _list = iprot.readListBegin();
            this.loginChannels = new ArrayList<LinkedNotebookSync>(_list.size);
            for (int _i = 0; _i < _list.size; ++_i) {
              LinkedNotebookSync _elem;
              _elem = new LinkedNotebookSync();
              _elem.read(iprot);
              this.loginChannels.add(_elem);
            }
            iprot.readListEnd();
          }
          break;
        case 16:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          setCreated(iprot.readI64());
          break;
        case 17:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          setExpungeAllowed(iprot.readBool());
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
    if (isSetUsername()) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    if (isSetEmail()) {
      oprot.writeFieldBegin(EMAIL_FIELD_DESC);
      oprot.writeString(this.email);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetPrivilege()) {
      oprot.writeFieldBegin(PRIVILEGE_FIELD_DESC);
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetServiceLevel()) {
      oprot.writeFieldBegin(SERVICE_LEVEL_FIELD_DESC);
      oprot.writeI32(this.serviceLevel.getValue());
      oprot.writeFieldEnd();
    }
    if (isSetShardId()) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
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
    if (isSetAttributes()) {
      oprot.writeFieldBegin(ATTRIBUTES_FIELD_DESC);
      this.attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetAccounting()) {
      oprot.writeFieldBegin(ACCOUNTING_FIELD_DESC);
      this.accounting.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetBusinessUserInfo()) {
      oprot.writeFieldBegin(BUSINESS_USER_INFO_FIELD_DESC);
      this.businessUserInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetIdentityVerified()) {
      oprot.writeFieldBegin(IDENTITY_VERIFIED_FIELD_DESC);
      oprot.writeBool(this.identityVerified);
      oprot.writeFieldEnd();
    }
    if (isSetSubscriptionInfo()) {
      oprot.writeFieldBegin(SUBSCRIPTION_INFO_FIELD_DESC);
      this.subscriptionInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetLoginChannels()) {
      oprot.writeFieldBegin(LOGIN_CHANNELS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.loginChannels.size()));
      for (LinkedNotebookSync _iter : this.loginChannels) {
        _iter.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(CREATED_FIELD_DESC);
      oprot.writeI64(this.created);
      oprot.writeFieldEnd();
    }
    if (isSetExpungeAllowed()) {
      oprot.writeFieldBegin(EXPUNGE_ALLOWED_FIELD_DESC);
      oprot.writeBool(this.expungeAllowed);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof User)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    User other = (User) that;
    boolean thisHasId = isSetId();
    boolean thatHasId = other.isSetId();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasId || thatHasId) {
      if (!thisHasId || !thatHasId || this.id != other.id) {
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
    boolean thisHasEmail = isSetEmail();
    boolean thatHasEmail = other.isSetEmail();
    if (thisHasEmail || thatHasEmail) {
      if (!thisHasEmail || !thatHasEmail || !this.email.equals(other.email)) {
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
    boolean thisHasPrivilege = isSetPrivilege();
    boolean thatHasPrivilege = other.isSetPrivilege();
    if (thisHasPrivilege || thatHasPrivilege) {
      if (!thisHasPrivilege || !thatHasPrivilege || this.privilege != other.privilege) {
        return false;
      }
    }
    boolean thisHasServiceLevel = isSetServiceLevel();
    boolean thatHasServiceLevel = other.isSetServiceLevel();
    if (thisHasServiceLevel || thatHasServiceLevel) {
      if (!thisHasServiceLevel || !thatHasServiceLevel || this.serviceLevel != other.serviceLevel) {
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
    boolean thisHasAttributes = isSetAttributes();
    boolean thatHasAttributes = other.isSetAttributes();
    if (thisHasAttributes || thatHasAttributes) {
      if (!thisHasAttributes || !thatHasAttributes || !this.attributes.equals(other.attributes)) {
        return false;
      }
    }
    boolean thisHasAccounting = isSetAccounting();
    boolean thatHasAccounting = other.isSetAccounting();
    if (thisHasAccounting || thatHasAccounting) {
      if (!thisHasAccounting || !thatHasAccounting || !this.accounting.equals(other.accounting)) {
        return false;
      }
    }
    boolean thisHasBusinessUserInfo = isSetBusinessUserInfo();
    boolean thatHasBusinessUserInfo = other.isSetBusinessUserInfo();
    if (thisHasBusinessUserInfo || thatHasBusinessUserInfo) {
      if (!thisHasBusinessUserInfo || !thatHasBusinessUserInfo || !this.businessUserInfo.equals(other.businessUserInfo)) {
        return false;
      }
    }
    boolean thisHasIdentityVerified = isSetIdentityVerified();
    boolean thatHasIdentityVerified = other.isSetIdentityVerified();
    if (thisHasIdentityVerified || thatHasIdentityVerified) {
      if (!thisHasIdentityVerified || !thatHasIdentityVerified || this.identityVerified != other.identityVerified) {
        return false;
      }
    }
    boolean thisHasSubscriptionInfo = isSetSubscriptionInfo();
    boolean thatHasSubscriptionInfo = other.isSetSubscriptionInfo();
    if (thisHasSubscriptionInfo || thatHasSubscriptionInfo) {
      if (!thisHasSubscriptionInfo || !thatHasSubscriptionInfo || !this.subscriptionInfo.equals(other.subscriptionInfo)) {
        return false;
      }
    }
    boolean thisHasLoginChannels = isSetLoginChannels();
    boolean thatHasLoginChannels = other.isSetLoginChannels();
    if (thisHasLoginChannels || thatHasLoginChannels) {
      if (!thisHasLoginChannels || !thatHasLoginChannels || !this.loginChannels.equals(other.loginChannels)) {
        return false;
      }
    }
    if (isSetCreated() != other.isSetCreated() || this.created != other.created) {
      return false;
    }
    if (isSetExpungeAllowed() != other.isSetExpungeAllowed() || this.expungeAllowed != other.expungeAllowed) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
