package account3;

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
 * A notebook as the service describes it: name, stack, shares, business publishing, the owner
 * (contact) and what the current user may do in it.
 */
public class Notebook implements TBase<Notebook> {
  private static final TStruct STRUCT_DESC = new TStruct("Notebook");
  /**
   * Type codes used here: 2 BOOL, 8 I32, 10 I64, 11 STRING, 12 STRUCT, 15 LIST. read() checks
   * incoming fields against these same codes.
   */
  private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
  private static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 2);
  private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField("updateSequenceNum", TType.I32, (short) 3);
  private static final TField DEFAULT_NOTEBOOK_FIELD_DESC = new TField("defaultNotebook", TType.BOOL, (short) 4);
  private static final TField SERVICE_CREATED_FIELD_DESC = new TField("serviceCreated", TType.I64, (short) 5);
  private static final TField SERVICE_UPDATED_FIELD_DESC = new TField("serviceUpdated", TType.I64, (short) 6);
  private static final TField PUBLISHED_FIELD_DESC = new TField("published", TType.BOOL, (short) 7);
  private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 8);
  private static final TField SHARED_NOTEBOOKS_FIELD_DESC = new TField("sharedNotebooks", TType.LIST, (short) 9);
  private static final TField BUSINESS_NOTEBOOK_FIELD_DESC = new TField("businessNotebook", TType.STRUCT, (short) 10);
  private static final TField CONTACT_FIELD_DESC = new TField("contact", TType.STRUCT, (short) 11);
  private static final TField RESTRICTIONS_FIELD_DESC = new TField("restrictions", TType.STRUCT, (short) 12);
  private static final TField RECIPIENT_SETTINGS_FIELD_DESC = new TField("recipientSettings", TType.STRUCT, (short) 13);
  private String guid;
  private String name;
  private int updateSequenceNum;
  private boolean defaultNotebook;
  private long serviceCreated;
  private long serviceUpdated;
  private boolean published;
  private String stack;
  private List<SharedNotebook> sharedNotebooks;
  private BusinessNotebook businessNotebook;
  private User contact;
  private NotebookRestrictions restrictions;
  private RecipientSettings recipientSettings;
  /**
   * One flag per primitive field, in declaration order: 0 updateSequenceNum, 1 defaultNotebook, 2
   * serviceCreated, 3 serviceUpdated, 4 published.
   */
  private boolean[] __isset_vector = new boolean[5];

  public Notebook() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public Notebook(Notebook other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      this.guid = other.guid;
    }
    if (other.isSetName()) {
      this.name = other.name;
    }
    this.updateSequenceNum = other.updateSequenceNum;
    this.defaultNotebook = other.defaultNotebook;
    this.serviceCreated = other.serviceCreated;
    this.serviceUpdated = other.serviceUpdated;
    this.published = other.published;
    if (other.isSetStack()) {
      this.stack = other.stack;
    }
    if (other.isSetSharedNotebooks()) {
      List<SharedNotebook> __this__sharedNotebooks = new ArrayList<SharedNotebook>();
      for (SharedNotebook other_element : other.sharedNotebooks) {
        __this__sharedNotebooks.add(new SharedNotebook(other_element));
      }
      this.sharedNotebooks = __this__sharedNotebooks;
    }
    if (other.isSetBusinessNotebook()) {
      this.businessNotebook = new BusinessNotebook(other.businessNotebook);
    }
    if (other.isSetContact()) {
      this.contact = new User(other.contact);
    }
    if (other.isSetRestrictions()) {
      this.restrictions = new NotebookRestrictions(other.restrictions);
    }
    if (other.isSetRecipientSettings()) {
      this.recipientSettings = new RecipientSettings(other.recipientSettings);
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

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setGuidIsSet(boolean set) {
    if (!set) {
      this.guid = null;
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

  public boolean isSetDefaultNotebook() {
    return this.__isset_vector[1];
  }

  public boolean isDefaultNotebook() {
    return this.defaultNotebook;
  }

  public void setDefaultNotebook(boolean defaultNotebook) {
    this.defaultNotebook = defaultNotebook;
    setDefaultNotebookIsSet(true);
  }

  public void setDefaultNotebookIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetServiceCreated() {
    return this.__isset_vector[2];
  }

  public long getServiceCreated() {
    return this.serviceCreated;
  }

  public void setServiceCreated(long serviceCreated) {
    this.serviceCreated = serviceCreated;
    setServiceCreatedIsSet(true);
  }

  public void setServiceCreatedIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetServiceUpdated() {
    return this.__isset_vector[3];
  }

  public long getServiceUpdated() {
    return this.serviceUpdated;
  }

  public void setServiceUpdated(long serviceUpdated) {
    this.serviceUpdated = serviceUpdated;
    setServiceUpdatedIsSet(true);
  }

  public void setServiceUpdatedIsSet(boolean set) {
    this.__isset_vector[3] = set;
  }

  public boolean isSetPublished() {
    return this.__isset_vector[4];
  }

  public boolean isPublished() {
    return this.published;
  }

  public void setPublished(boolean published) {
    this.published = published;
    setPublishedIsSet(true);
  }

  public void setPublishedIsSet(boolean set) {
    this.__isset_vector[4] = set;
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

  public boolean isSetSharedNotebooks() {
    return this.sharedNotebooks != null;
  }

  public List<SharedNotebook> getSharedNotebooks() {
    return this.sharedNotebooks;
  }

  public void setSharedNotebooks(List<SharedNotebook> sharedNotebooks) {
    this.sharedNotebooks = sharedNotebooks;
  }

  public void setSharedNotebooksIsSet(boolean set) {
    if (!set) {
      this.sharedNotebooks = null;
    }
  }

  public int getSharedNotebooksSize() {
    return (this.sharedNotebooks == null) ? 0 : this.sharedNotebooks.size();
  }

  /**
   * Creates the collection on first use, so adding an element to an unset field makes it set.
   */
  public void addToSharedNotebooks(SharedNotebook elem) {
    if (this.sharedNotebooks == null) {
      this.sharedNotebooks = new ArrayList<SharedNotebook>();
    }
    this.sharedNotebooks.add(elem);
  }

  public boolean isSetBusinessNotebook() {
    return this.businessNotebook != null;
  }

  public BusinessNotebook getBusinessNotebook() {
    return this.businessNotebook;
  }

  public void setBusinessNotebook(BusinessNotebook businessNotebook) {
    this.businessNotebook = businessNotebook;
  }

  public void setBusinessNotebookIsSet(boolean set) {
    if (!set) {
      this.businessNotebook = null;
    }
  }

  public boolean isSetContact() {
    return this.contact != null;
  }

  public User getContact() {
    return this.contact;
  }

  public void setContact(User contact) {
    this.contact = contact;
  }

  public void setContactIsSet(boolean set) {
    if (!set) {
      this.contact = null;
    }
  }

  public boolean isSetRestrictions() {
    return this.restrictions != null;
  }

  public NotebookRestrictions getRestrictions() {
    return this.restrictions;
  }

  public void setRestrictions(NotebookRestrictions restrictions) {
    this.restrictions = restrictions;
  }

  public void setRestrictionsIsSet(boolean set) {
    if (!set) {
      this.restrictions = null;
    }
  }

  public boolean isSetRecipientSettings() {
    return this.recipientSettings != null;
  }

  public RecipientSettings getRecipientSettings() {
    return this.recipientSettings;
  }

  public void setRecipientSettings(RecipientSettings recipientSettings) {
    this.recipientSettings = recipientSettings;
  }

  public void setRecipientSettingsIsSet(boolean set) {
    if (!set) {
      this.recipientSettings = null;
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
          this.guid = iprot.readString();
          break;
        case 2:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.name = iprot.readString();
          break;
        case 3:
          if (schemeField.type != TType.I32) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
          break;
        case 4:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.defaultNotebook = iprot.readBool();
          setDefaultNotebookIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.serviceCreated = iprot.readI64();
          setServiceCreatedIsSet(true);
          break;
        case 6:
          if (schemeField.type != TType.I64) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.serviceUpdated = iprot.readI64();
          setServiceUpdatedIsSet(true);
          break;
        case 7:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.published = iprot.readBool();
          setPublishedIsSet(true);
          break;
        case 8:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.stack = iprot.readString();
          break;
        case 9:
          if (schemeField.type != TType.LIST) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TList _list = iprot.readListBegin();
            this.sharedNotebooks = new ArrayList<SharedNotebook>(_list.size);
            for (int _i = 0; _i < _list.size; ++_i) {
              SharedNotebook _elem;
              _elem = new SharedNotebook();
              _elem.read(iprot);
              this.sharedNotebooks.add(_elem);
            }
            iprot.readListEnd();
          }
          break;
        case 10:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.businessNotebook = new BusinessNotebook();
          this.businessNotebook.read(iprot);
          break;
        case 11:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.contact = new User();
          this.contact.read(iprot);
          break;
        case 12:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.restrictions = new NotebookRestrictions();
          this.restrictions.read(iprot);
          break;
        case 13:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.recipientSettings = new RecipientSettings();
          this.recipientSettings.read(iprot);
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
    if (isSetGuid()) {
      oprot.writeFieldBegin(GUID_FIELD_DESC);
      oprot.writeString(this.guid);
      oprot.writeFieldEnd();
    }
    if (isSetName()) {
      oprot.writeFieldBegin(NAME_FIELD_DESC);
      oprot.writeString(this.name);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
      oprot.writeI32(this.updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetDefaultNotebook()) {
      oprot.writeFieldBegin(DEFAULT_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.defaultNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetServiceCreated()) {
      oprot.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
      oprot.writeI64(this.serviceCreated);
      oprot.writeFieldEnd();
    }
    if (isSetServiceUpdated()) {
      oprot.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
      oprot.writeI64(this.serviceUpdated);
      oprot.writeFieldEnd();
    }
    if (isSetPublished()) {
      oprot.writeFieldBegin(PUBLISHED_FIELD_DESC);
      oprot.writeBool(this.published);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(STACK_FIELD_DESC);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotebooks()) {
      oprot.writeFieldBegin(SHARED_NOTEBOOKS_FIELD_DESC);
      oprot.writeListBegin(new TList(TType.STRUCT, this.sharedNotebooks.size()));
      for (SharedNotebook _iter : this.sharedNotebooks) {
        _iter.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetBusinessNotebook()) {
      oprot.writeFieldBegin(BUSINESS_NOTEBOOK_FIELD_DESC);
      this.businessNotebook.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetContact()) {
      oprot.writeFieldBegin(CONTACT_FIELD_DESC);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(RESTRICTIONS_FIELD_DESC);
      this.restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRecipientSettings()) {
      oprot.writeFieldBegin(RECIPIENT_SETTINGS_FIELD_DESC);
      this.recipientSettings.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof Notebook)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    Notebook other = (Notebook) that;
    boolean thisHasGuid = isSetGuid();
    boolean thatHasGuid = other.isSetGuid();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasGuid || thatHasGuid) {
      if (!thisHasGuid || !thatHasGuid || !this.guid.equals(other.guid)) {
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
    boolean thisHasUpdateSequenceNum = isSetUpdateSequenceNum();
    boolean thatHasUpdateSequenceNum = other.isSetUpdateSequenceNum();
    if (thisHasUpdateSequenceNum || thatHasUpdateSequenceNum) {
      if (!thisHasUpdateSequenceNum || !thatHasUpdateSequenceNum || this.updateSequenceNum != other.updateSequenceNum) {
        return false;
      }
    }
    boolean thisHasDefaultNotebook = isSetDefaultNotebook();
    boolean thatHasDefaultNotebook = other.isSetDefaultNotebook();
    if (thisHasDefaultNotebook || thatHasDefaultNotebook) {
      if (!thisHasDefaultNotebook || !thatHasDefaultNotebook || this.defaultNotebook != other.defaultNotebook) {
        return false;
      }
    }
    boolean thisHasServiceCreated = isSetServiceCreated();
    boolean thatHasServiceCreated = other.isSetServiceCreated();
    if (thisHasServiceCreated || thatHasServiceCreated) {
      if (!thisHasServiceCreated || !thatHasServiceCreated || this.serviceCreated != other.serviceCreated) {
        return false;
      }
    }
    boolean thisHasServiceUpdated = isSetServiceUpdated();
    boolean thatHasServiceUpdated = other.isSetServiceUpdated();
    if (thisHasServiceUpdated || thatHasServiceUpdated) {
      if (!thisHasServiceUpdated || !thatHasServiceUpdated || this.serviceUpdated != other.serviceUpdated) {
        return false;
      }
    }
    boolean thisHasPublished = isSetPublished();
    boolean thatHasPublished = other.isSetPublished();
    if (thisHasPublished || thatHasPublished) {
      if (!thisHasPublished || !thatHasPublished || this.published != other.published) {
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
    boolean thisHasSharedNotebooks = isSetSharedNotebooks();
    boolean thatHasSharedNotebooks = other.isSetSharedNotebooks();
    if (thisHasSharedNotebooks || thatHasSharedNotebooks) {
      if (!thisHasSharedNotebooks || !thatHasSharedNotebooks || !this.sharedNotebooks.equals(other.sharedNotebooks)) {
        return false;
      }
    }
    boolean thisHasBusinessNotebook = isSetBusinessNotebook();
    boolean thatHasBusinessNotebook = other.isSetBusinessNotebook();
    if (thisHasBusinessNotebook || thatHasBusinessNotebook) {
      if (!thisHasBusinessNotebook || !thatHasBusinessNotebook || !this.businessNotebook.equals(other.businessNotebook)) {
        return false;
      }
    }
    boolean thisHasContact = isSetContact();
    boolean thatHasContact = other.isSetContact();
    if (thisHasContact || thatHasContact) {
      if (!thisHasContact || !thatHasContact || !this.contact.equals(other.contact)) {
        return false;
      }
    }
    boolean thisHasRestrictions = isSetRestrictions();
    boolean thatHasRestrictions = other.isSetRestrictions();
    if (thisHasRestrictions || thatHasRestrictions) {
      if (!thisHasRestrictions || !thatHasRestrictions || !this.restrictions.equals(other.restrictions)) {
        return false;
      }
    }
    boolean thisHasRecipientSettings = isSetRecipientSettings();
    boolean thatHasRecipientSettings = other.isSetRecipientSettings();
    if (thisHasRecipientSettings || thatHasRecipientSettings) {
      if (!thisHasRecipientSettings || !thatHasRecipientSettings || !this.recipientSettings.equals(other.recipientSettings)) {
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
