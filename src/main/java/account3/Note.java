/*
 * Holds one note as a Thrift struct with twenty optional fields and moves it to and from a
 * TProtocol stream. read takes fields by numeric id until a STOP marker. write emits only the
 * fields now present, in id order, then a STOP. Presence is tracked two ways: reference fields
 * count as present when non-null, while the six primitive fields rely on flags in __isset_vector
 * that their setters and read switch on. equals, write and the copy constructor all go through the
 * same isSet checks, so an unset primitive's stored value never affects comparison or output.
 */
package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TBaseHelper;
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
 * Implements TBase so protocol code can call read and write generically; nested structs and list
 * elements are handled the same way, by calling their own read and write on the same protocol.
 */
public class Note implements TBase<Note> {
  /**
   * Struct header passed to writeStructBegin; on the reading side fields are matched by the short
   * ids below, not by name.
   */
  private static final TStruct noteStruct = new TStruct("Note");

  /**
   * Each TField pairs a wire id with a wire type; read accepts a value only when both id and type
   * match, so changing an id or a type here must be mirrored in the read switch or the field will
   * be skipped.
   */
  private static final TField guidField = new TField(
		  "guid", TType.STRING, (short)1);
  private String guid;
  private static final TField titleField = new TField(
		  "title", TType.STRING, (short)2);
  private String title;
  private static final TField contentField = new TField(
		  "content", TType.STRING, (short)3);
  private String content;
  private static final TField contentHashField = new TField(
		  "contentHash", TType.STRING, (short)4);
  /**
   * contentHash and rteContent are declared STRING on the wire but carried as raw bytes through
   * readBinary and writeBinary, so no text decoding is applied.
   */
  private byte[] contentHash;
  private static final TField contentLengthField = new TField(
		  "contentLength", TType.I32, (short)5);
  /**
   * Primitive fields cannot be null, so their presence lives in __isset_vector; a 0 here may mean
   * either unset or an explicit zero, and only the flag tells them apart.
   */
  private int contentLength;
  private static final TField createdField = new TField(
		  "created", TType.I64, (short)6);
  private long created;
  private static final TField updatedField = new TField(
		  "updated", TType.I64, (short)7);
  private long updated;
  private static final TField deletedField = new TField(
		  "deleted", TType.I64, (short)8);
  private long deleted;
  private static final TField activeField = new TField(
		  "active", TType.BOOL, (short)9);
  private boolean active;
  private static final TField updateSequenceNumField = new TField(
		  "updateSequenceNum", TType.I32, (short)10);
  private int updateSequenceNum;
  private static final TField notebookGuidField = new TField(
		  "notebookGuid", TType.STRING, (short)11);
  private String notebookGuid;
  private static final TField tagGuidsField = new TField(
		  "tagGuids", TType.LIST, (short)12);
  private List<String> tagGuids;
  private static final TField resourcesField = new TField(
		  "resources", TType.LIST, (short)13);
  /**
   * List fields stay null until assigned, read, or first added to; null means absent and is not
   * written, while an empty list is present and is written with a count of 0.
   */
  private List<Resource2> resources;
  private static final TField attributesField = new TField(
		  "attributes", TType.STRUCT, (short)14);
  private NoteAttributes attributes;
  private static final TField tagNamesField = new TField(
		  "tagNames", TType.LIST, (short)15);
  private List<String> tagNames;
  private static final TField sharedNotesField = new TField(
		  "sharedNotes", TType.LIST, (short)16);
  private List<SharedNote> sharedNotes;
  private static final TField restrictionsField = new TField(
		  "restrictions", TType.STRUCT, (short)17);
  private NoteRestrictions restrictions;
  private static final TField limitsField = new TField(
		  "limits", TType.STRUCT, (short)18);
  private NoteLimits limits;
  private static final TField rteContentField = new TField(
		  "rteContent", TType.STRING, (short)19);
  private byte[] rteContent;
  private static final TField quotaField = new TField(
		  "quota", TType.STRUCT, (short)20);
  private Quota quota;
  // set flags of the primitive fields: contentLength, created, updated, deleted, active, updateSequenceNum
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Starts with every reference field null and every flag false, so write on a fresh note emits
   * only the struct header and the STOP marker.
   */
  public Note() {
  }

  /**
   * Creates the list lazily on first use, which also makes the field count as present for write
   * and equals from then on.
   */
  public void addToResources(Resource2 elem) {
    if (resources == null)
      resources = new ArrayList<Resource2>();
    resources.add(elem);
  }

  /**
   * Same lazy creation as addToResources; elements are appended in call order and duplicates are
   * kept.
   */
  public void addToSharedNotes(SharedNote elem) {
    if (sharedNotes == null)
      sharedNotes = new ArrayList<SharedNote>();
    sharedNotes.add(elem);
  }

  /**
   * A tag guid added twice appears twice in the list and is written twice.
   */
  public void addToTagGuids(String elem) {
    if (tagGuids == null)
      tagGuids = new ArrayList<String>();
    tagGuids.add(elem);
  }

  /**
   * Appends to the list held in tagNames, which may be a list the caller passed to setTagNames.
   */
  public void addToTagNames(String elem) {
    if (tagNames == null)
      tagNames = new ArrayList<String>();
    tagNames.add(elem);
  }

  /**
   * For each field, two notes match when neither has it set, or both have it set with equal
   * values; one set and the other unset makes them unequal. Unset primitives are therefore ignored
   * even if their stored values differ: two notes with created 5 and 9 but neither created flag on
   * still compare equal.
   */
  @Override
  public boolean equals(Object that) {
    // instanceof is checked first, so a null argument returns false before any cast.
    if (!(that instanceof Note)) return false;
    if (this == that) return true;
    Note that1 = (Note)that;
    // For reference fields presence is just non-null, so the equals calls below only run on
    // non-null values.
    boolean this_present_guid = isSetGuid();
    boolean that_present_guid = that1.isSetGuid();
    if (this_present_guid || that_present_guid) {
      if (!this_present_guid || !that_present_guid)
        return false;
      if (!guid.equals(that1.guid))
        return false;
    }
    boolean this_present_title = isSetTitle();
    boolean that_present_title = that1.isSetTitle();
    if (this_present_title || that_present_title) {
      if (!this_present_title || !that_present_title)
        return false;
      if (!title.equals(that1.title))
        return false;
    }
    boolean this_present_content = isSetContent();
    boolean that_present_content = that1.isSetContent();
    if (this_present_content || that_present_content) {
      if (!this_present_content || !that_present_content)
        return false;
      if (!content.equals(that1.content))
        return false;
    }
    boolean this_present_contentHash = isSetContentHash();
    boolean that_present_contentHash = that1.isSetContentHash();
    if (this_present_contentHash || that_present_contentHash) {
      if (!this_present_contentHash || !that_present_contentHash)
        return false;
      // Byte arrays are compared by content through TBaseHelper.compareTo rather than by
      // reference; two distinct arrays holding the same bytes give 0 and count as equal.
      if (TBaseHelper.compareTo(contentHash, that1.contentHash) != 0)
        return false;
    }
    boolean this_present_contentLength = isSetContentLength();
    boolean that_present_contentLength = that1.isSetContentLength();
    if (this_present_contentLength || that_present_contentLength) {
      if (!this_present_contentLength || !that_present_contentLength)
        return false;
      if (contentLength != that1.contentLength)
        return false;
    }
    boolean this_present_created = isSetCreated();
    boolean that_present_created = that1.isSetCreated();
    if (this_present_created || that_present_created) {
      if (!this_present_created || !that_present_created)
        return false;
      if (created != that1.created)
        return false;
    }
    boolean this_present_updated = isSetUpdated();
    boolean that_present_updated = that1.isSetUpdated();
    if (this_present_updated || that_present_updated) {
      if (!this_present_updated || !that_present_updated)
        return false;
      if (updated != that1.updated)
        return false;
    }
    boolean this_present_deleted = isSetDeleted();
    boolean that_present_deleted = that1.isSetDeleted();
    if (this_present_deleted || that_present_deleted) {
      if (!this_present_deleted || !that_present_deleted)
        return false;
      if (deleted != that1.deleted)
        return false;
    }
    boolean this_present_active = isSetActive();
    boolean that_present_active = that1.isSetActive();
    if (this_present_active || that_present_active) {
      if (!this_present_active || !that_present_active)
        return false;
      // Reached only when both active flags are on, so false versus unset is decided by the flag
      // check above, not here.
      if (active != that1.active)
        return false;
    }
    boolean this_present_updateSequenceNum = isSetUpdateSequenceNum();
    boolean that_present_updateSequenceNum = that1.isSetUpdateSequenceNum();
    if (this_present_updateSequenceNum || that_present_updateSequenceNum) {
      if (!this_present_updateSequenceNum || !that_present_updateSequenceNum)
        return false;
      if (updateSequenceNum != that1.updateSequenceNum)
        return false;
    }
    boolean this_present_notebookGuid = isSetNotebookGuid();
    boolean that_present_notebookGuid = that1.isSetNotebookGuid();
    if (this_present_notebookGuid || that_present_notebookGuid) {
      if (!this_present_notebookGuid || !that_present_notebookGuid)
        return false;
      if (!notebookGuid.equals(that1.notebookGuid))
        return false;
    }
    boolean this_present_tagGuids = isSetTagGuids();
    boolean that_present_tagGuids = that1.isSetTagGuids();
    if (this_present_tagGuids || that_present_tagGuids) {
      if (!this_present_tagGuids || !that_present_tagGuids)
        return false;
      // List equality is element-wise and order-sensitive, so the same tag guids in a different
      // order make the notes unequal.
      if (!tagGuids.equals(that1.tagGuids))
        return false;
    }
    boolean this_present_resources = isSetResources();
    boolean that_present_resources = that1.isSetResources();
    if (this_present_resources || that_present_resources) {
      if (!this_present_resources || !that_present_resources)
        return false;
      if (!resources.equals(that1.resources))
        return false;
    }
    boolean this_present_attributes = isSetAttributes();
    boolean that_present_attributes = that1.isSetAttributes();
    if (this_present_attributes || that_present_attributes) {
      if (!this_present_attributes || !that_present_attributes)
        return false;
      // Nested structs delegate to their own equals, so what counts as equal there is decided by
      // NoteAttributes.
      if (!attributes.equals(that1.attributes))
        return false;
    }
    boolean this_present_tagNames = isSetTagNames();
    boolean that_present_tagNames = that1.isSetTagNames();
    if (this_present_tagNames || that_present_tagNames) {
      if (!this_present_tagNames || !that_present_tagNames)
        return false;
      if (!tagNames.equals(that1.tagNames))
        return false;
    }
    boolean this_present_sharedNotes = isSetSharedNotes();
    boolean that_present_sharedNotes = that1.isSetSharedNotes();
    if (this_present_sharedNotes || that_present_sharedNotes) {
      if (!this_present_sharedNotes || !that_present_sharedNotes)
        return false;
      if (!sharedNotes.equals(that1.sharedNotes))
        return false;
    }
    boolean this_present_restrictions = isSetRestrictions();
    boolean that_present_restrictions = that1.isSetRestrictions();
    if (this_present_restrictions || that_present_restrictions) {
      if (!this_present_restrictions || !that_present_restrictions)
        return false;
      if (!restrictions.equals(that1.restrictions))
        return false;
    }
    boolean this_present_limits = isSetLimits();
    boolean that_present_limits = that1.isSetLimits();
    if (this_present_limits || that_present_limits) {
      if (!this_present_limits || !that_present_limits)
        return false;
      if (!limits.equals(that1.limits))
        return false;
    }
    boolean this_present_rteContent = isSetRteContent();
    boolean that_present_rteContent = that1.isSetRteContent();
    if (this_present_rteContent || that_present_rteContent) {
      if (!this_present_rteContent || !that_present_rteContent)
        return false;
      if (TBaseHelper.compareTo(rteContent, that1.rteContent) != 0)
        return false;
    }
    boolean this_present_quota = isSetQuota();
    boolean that_present_quota = that1.isSetQuota();
    if (this_present_quota || that_present_quota) {
      if (!this_present_quota || !that_present_quota)
        return false;
      if (!quota.equals(that1.quota))
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Returns the same value for every instance, which stays consistent with equals whatever
    // fields are set.
    return 0;
  }

  public NoteAttributes getAttributes() {
    return attributes;
  }

  public String getContent() {
    return content;
  }

  /**
   * Returns the stored array itself, so changes made by the caller alter this note.
   */
  public byte[] getContentHash() {
    return contentHash;
  }

  /**
   * Returns the stored value even when isSetContentLength is false; after
   * setContentLengthIsSet(false) the old number is still returned here.
   */
  public int getContentLength() {
    return contentLength;
  }

  public long getCreated() {
    return created;
  }

  public long getDeleted() {
    return deleted;
  }

  public String getGuid() {
    return guid;
  }

  public NoteLimits getLimits() {
    return limits;
  }

  public String getNotebookGuid() {
    return notebookGuid;
  }

  public Quota getQuota() {
    return quota;
  }

  /**
   * Returns the live list or null; adding to it changes this note, and null means the field is
   * absent.
   */
  public List<Resource2> getResources() {
    return resources;
  }

  public NoteRestrictions getRestrictions() {
    return restrictions;
  }

  public byte[] getRteContent() {
    return rteContent;
  }

  public List<SharedNote> getSharedNotes() {
    return sharedNotes;
  }

  public List<String> getTagGuids() {
    return tagGuids;
  }

  public List<String> getTagNames() {
    return tagNames;
  }

  public String getTitle() {
    return title;
  }

  public int getUpdateSequenceNum() {
    return updateSequenceNum;
  }

  public long getUpdated() {
    return updated;
  }

  /**
   * Returns false both for an unset field and for an explicit false; isSetActive tells them apart.
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Index 4 is the active flag; the index used in each isSet method and its matching IsSet setter
   * must agree or read, write and equals will track the wrong field.
   */
  public boolean isSetActive() {
    return __isset_vector[4];
  }

  /**
   * Reference fields need no flag: non-null means present.
   */
  public boolean isSetAttributes() {
    return attributes != null;
  }

  public boolean isSetContent() {
    return content != null;
  }

  public boolean isSetContentHash() {
    return contentHash != null;
  }

  public boolean isSetContentLength() {
    return __isset_vector[0];
  }

  public boolean isSetCreated() {
    return __isset_vector[1];
  }

  public boolean isSetDeleted() {
    return __isset_vector[3];
  }

  public boolean isSetGuid() {
    return guid != null;
  }

  public boolean isSetLimits() {
    return limits != null;
  }

  public boolean isSetNotebookGuid() {
    return notebookGuid != null;
  }

  public boolean isSetQuota() {
    return quota != null;
  }

  public boolean isSetResources() {
    return resources != null;
  }

  public boolean isSetRestrictions() {
    return restrictions != null;
  }

  public boolean isSetRteContent() {
    return rteContent != null;
  }

  public boolean isSetSharedNotes() {
    return sharedNotes != null;
  }

  public boolean isSetTagGuids() {
    return tagGuids != null;
  }

  public boolean isSetTagNames() {
    return tagNames != null;
  }

  public boolean isSetTitle() {
    return title != null;
  }

  public boolean isSetUpdateSequenceNum() {
    return __isset_vector[5];
  }

  public boolean isSetUpdated() {
    return __isset_vector[2];
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      // STOP ends the struct; readFieldEnd is not called for it, matching writeFieldStop on the
      // write side.
      if (field.type == TType.STOP) {
		break;
      }
      // Dispatch is on id alone; the type check inside each case makes a known id with an
      // unexpected type get skipped, leaving the previous value and flag untouched.
      switch (field.id) {
      case 1:
        if (field.type == TType.STRING) {
          guid = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRING) {
          title = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == TType.STRING) {
          content = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 4:
        if (field.type == TType.STRING) {
          // Field 4 is read as binary so arbitrary bytes survive without string decoding.
          contentHash = iprot.readBinary();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 5:
        if (field.type == TType.I32) {
          contentLength = iprot.readI32();
          // The flag must be set here as well; without it write and equals would treat the value
          // just read as absent.
          setContentLengthIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 6:
        if (field.type == TType.I64) {
          created = iprot.readI64();
          setCreatedIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 7:
        if (field.type == TType.I64) {
          updated = iprot.readI64();
          setUpdatedIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 8:
        if (field.type == TType.I64) {
          deleted = iprot.readI64();
          setDeletedIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 9:
        if (field.type == TType.BOOL) {
          active = iprot.readBool();
          setActiveIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 10:
        if (field.type == TType.I32) {
          updateSequenceNum = iprot.readI32();
          setUpdateSequenceNumIsSet(true);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 11:
        if (field.type == TType.STRING) {
          notebookGuid = iprot.readString();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 12:
        if (field.type == TType.LIST) {
          // The list header gives element type and count; the element type is not checked here,
          // and each element is read as a string.
          TList list = iprot.readListBegin();
          // The declared size presizes the list and bounds the loop; exactly that many strings are
          // read before readListEnd.
          tagGuids = new ArrayList<String>(list.size);
          for (int i = 0; i < list.size; i++) {
            String elem;
			elem = iprot.readString();
            tagGuids.add(elem);
          }
          iprot.readListEnd();
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 13:
        if (field.type == TType.LIST) {
          TList list = iprot.readListBegin();
          resources = new ArrayList<Resource2>(list.size);
          for (int i = 0; i < list.size; i++) {
            Resource2 elem;
            // Each element is a fresh Resource2 that reads itself from the same stream, so the
            // nested struct is fully consumed before the next element starts.
            elem = new Resource2();
            elem.read(iprot);
            resources.add(elem);
          }
          iprot.readListEnd();
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 14:
        if (field.type == TType.STRUCT) {
          // A new instance is created before reading, so any earlier attributes object is replaced
          // rather than merged into.
          attributes = new NoteAttributes();
          attributes.read(iprot);
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 15:
        if (field.type == TType.LIST) {
          TList list = iprot.readListBegin();
          tagNames = new ArrayList<String>(list.size);
          for (int i = 0; i < list.size; i++) {
            String elem;
				elem = iprot.readString();
            tagNames.add(elem);
          }
          iprot.readListEnd();
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 16:
        if (field.type == TType.LIST) {
          TList list = iprot.readListBegin();
          // Same pattern as resources: presized list, one fresh SharedNote per declared element,
          // each reading itself.
          sharedNotes = new ArrayList<SharedNote>(list.size);
          for (int i = 0; i < list.size; i++) {
            SharedNote elem;
            elem = new SharedNote();
            elem.read(iprot);
            sharedNotes.add(elem);
          }
          iprot.readListEnd();
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 17:
        if (field.type == TType.STRUCT) {
          restrictions = new NoteRestrictions();
          restrictions.read(iprot);
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 18:
        if (field.type == TType.STRUCT) {
          limits = new NoteLimits();
          limits.read(iprot);
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 19:
        if (field.type == TType.STRING) {
          // Field 19 mirrors field 4: a STRING on the wire, kept as raw bytes.
          rteContent = iprot.readBinary();
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 20:
        if (field.type == TType.STRUCT) {
          quota = new Quota();
          quota.read(iprot);
        } else { 
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
    	  // Unknown ids are skipped whole, so a stream carrying extra fields still reads the known
    	  // ones.
    	  TProtocolUtil.skip(iprot, field.type);
        break;
      }
      // Called after every non-STOP field, including skipped ones, to keep the protocol framing
      // balanced.
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  /**
   * Setting a primitive value always marks it present; to keep a value without the flag,
   * setActiveIsSet(false) has to be called afterwards.
   */
  public void setActive(boolean active) {
    this.active = active;
    setActiveIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in the field; only write, equals and isSetActive stop
   * seeing it.
   */
  public void setActiveIsSet(boolean __value) {
    __isset_vector[4] = __value;
  }

  /**
   * Passing null here makes the field absent for write and equals.
   */
  public void setAttributes(NoteAttributes attributes) {
    this.attributes = attributes;
  }

  /**
   * Only false has an effect, by nulling the field; passing true cannot make a null field present,
   * since presence for reference fields is just non-null.
   */
  public void setAttributesIsSet(boolean __value) {
    if (!__value) {
      this.attributes = null;
    }
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Stores the caller's array without copying, so later edits to that array show up in this note
   * and in what write sends.
   */
  public void setContentHash(byte[] contentHash) {
    this.contentHash = contentHash;
  }

  public void setContentHashIsSet(boolean __value) {
    if (!__value) {
      this.contentHash = null;
    }
  }

  public void setContentIsSet(boolean __value) {
    if (!__value) {
      this.content = null;
    }
  }

  public void setContentLength(int contentLength) {
    this.contentLength = contentLength;
    setContentLengthIsSet(true);
  }

  /**
   * Index 0 belongs to contentLength; read, setContentLength and isSetContentLength all use it.
   */
  public void setContentLengthIsSet(boolean __value) {
    __isset_vector[0] = __value;
  }

  public void setCreated(long created) {
    this.created = created;
    setCreatedIsSet(true);
  }

  /**
   * Index 1 belongs to created.
   */
  public void setCreatedIsSet(boolean __value) {
    __isset_vector[1] = __value;
  }

  public void setDeleted(long deleted) {
    this.deleted = deleted;
    setDeletedIsSet(true);
  }

  /**
   * Index 3 belongs to deleted; index 2 is updated, so the order differs from the field
   * declaration order only in name, not in position.
   */
  public void setDeletedIsSet(boolean __value) {
    __isset_vector[3] = __value;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }

  public void setGuidIsSet(boolean __value) {
    if (!__value) {
      this.guid = null;
    }
  }

  public void setLimits(NoteLimits limits) {
    this.limits = limits;
  }

  public void setLimitsIsSet(boolean __value) {
    if (!__value) {
      this.limits = null;
    }
  }

  public void setNotebookGuid(String notebookGuid) {
    this.notebookGuid = notebookGuid;
  }

  public void setNotebookGuidIsSet(boolean __value) {
    if (!__value) {
      this.notebookGuid = null;
    }
  }

  public void setQuota(Quota quota) {
    this.quota = quota;
  }

  public void setQuotaIsSet(boolean __value) {
    if (!__value) {
      this.quota = null;
    }
  }

  /**
   * Keeps the caller's list instance; later addToResources calls append to that same list.
   */
  public void setResources(List<Resource2> resources) {
    this.resources = resources;
  }

  public void setResourcesIsSet(boolean __value) {
    if (!__value) {
      this.resources = null;
    }
  }

  public void setRestrictions(NoteRestrictions restrictions) {
    this.restrictions = restrictions;
  }

  public void setRestrictionsIsSet(boolean __value) {
    if (!__value) {
      this.restrictions = null;
    }
  }

  public void setRteContent(byte[] rteContent) {
    this.rteContent = rteContent;
  }

  public void setRteContentIsSet(boolean __value) {
    if (!__value) {
      this.rteContent = null;
    }
  }

  public void setSharedNotes(List<SharedNote> sharedNotes) {
    this.sharedNotes = sharedNotes;
  }

  public void setSharedNotesIsSet(boolean __value) {
    if (!__value) {
      this.sharedNotes = null;
    }
  }

  public void setTagGuids(List<String> tagGuids) {
    this.tagGuids = tagGuids;
  }

  public void setTagGuidsIsSet(boolean __value) {
    if (!__value) {
      this.tagGuids = null;
    }
  }

  public void setTagNames(List<String> tagNames) {
    this.tagNames = tagNames;
  }

  public void setTagNamesIsSet(boolean __value) {
    if (!__value) {
      this.tagNames = null;
    }
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTitleIsSet(boolean __value) {
    if (!__value) {
      this.title = null;
    }
  }

  public void setUpdateSequenceNum(int updateSequenceNum) {
    this.updateSequenceNum = updateSequenceNum;
    setUpdateSequenceNumIsSet(true);
  }

  /**
   * Index 5 belongs to updateSequenceNum, the last of the six flags.
   */
  public void setUpdateSequenceNumIsSet(boolean __value) {
    __isset_vector[5] = __value;
  }

  public void setUpdated(long updated) {
    this.updated = updated;
    setUpdatedIsSet(true);
  }

  public void setUpdatedIsSet(boolean __value) {
    __isset_vector[2] = __value;
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(noteStruct);
    if (isSetGuid()) {
      oprot.writeFieldBegin(guidField);
      oprot.writeString(guid);
      oprot.writeFieldEnd();
    }
    if (isSetTitle()) {
      oprot.writeFieldBegin(titleField);
      oprot.writeString(title);
      oprot.writeFieldEnd();
    }
    if (isSetContent()) {
      oprot.writeFieldBegin(contentField);
      oprot.writeString(content);
      oprot.writeFieldEnd();
    }
    if (isSetContentHash()) {
      oprot.writeFieldBegin(contentHashField);
      oprot.writeBinary(contentHash);
      oprot.writeFieldEnd();
    }
    // Primitive fields are written only when their flag is on, so a note from the no-arg
    // constructor never sends contentLength 0 unless setContentLength(0) was called.
    if (isSetContentLength()) {
      oprot.writeFieldBegin(contentLengthField);
      oprot.writeI32(contentLength);
      oprot.writeFieldEnd();
    }
    if (isSetCreated()) {
      oprot.writeFieldBegin(createdField);
      oprot.writeI64(created);
      oprot.writeFieldEnd();
    }
    if (isSetUpdated()) {
      oprot.writeFieldBegin(updatedField);
      oprot.writeI64(updated);
      oprot.writeFieldEnd();
    }
    if (isSetDeleted()) {
      oprot.writeFieldBegin(deletedField);
      oprot.writeI64(deleted);
      oprot.writeFieldEnd();
    }
    if (isSetActive()) {
      oprot.writeFieldBegin(activeField);
      oprot.writeBool(active);
      oprot.writeFieldEnd();
    }
    if (isSetUpdateSequenceNum()) {
      oprot.writeFieldBegin(updateSequenceNumField);
      oprot.writeI32(updateSequenceNum);
      oprot.writeFieldEnd();
    }
    if (isSetNotebookGuid()) {
      oprot.writeFieldBegin(notebookGuidField);
      oprot.writeString(notebookGuid);
      oprot.writeFieldEnd();
    }
    if (isSetTagGuids()) {
      oprot.writeFieldBegin(tagGuidsField);
      // The header carries the element type and the count taken from size(); a reader uses that
      // count to know how many strings follow.
      oprot.writeListBegin(new TList(TType.STRING, tagGuids.size()));
      for (String elem : tagGuids)        {
        oprot.writeString(elem);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetResources()) {
      oprot.writeFieldBegin(resourcesField);
      // Resource and shared-note elements are written as nested structs, each framing itself
      // through its own write.
      oprot.writeListBegin(new TList(TType.STRUCT, resources.size()));
      for (Resource2 elem : resources)        {
        elem.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    // Nested structs are wrapped in a field header of type STRUCT, which is what read's case 14
    // checks before calling NoteAttributes.read.
    if (isSetAttributes()) {
      oprot.writeFieldBegin(attributesField);
      attributes.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetTagNames()) {
      oprot.writeFieldBegin(tagNamesField);
      oprot.writeListBegin(new TList(TType.STRING, tagNames.size()));
      for (String elem : tagNames)        {
        oprot.writeString(elem);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetSharedNotes()) {
      oprot.writeFieldBegin(sharedNotesField);
      oprot.writeListBegin(new TList(TType.STRUCT, sharedNotes.size()));
      for (SharedNote elem : sharedNotes)        {
        elem.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (isSetRestrictions()) {
      oprot.writeFieldBegin(restrictionsField);
      restrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetLimits()) {
      oprot.writeFieldBegin(limitsField);
      limits.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetRteContent()) {
      oprot.writeFieldBegin(rteContentField);
      oprot.writeBinary(rteContent);
      oprot.writeFieldEnd();
    }
    if (isSetQuota()) {
      oprot.writeFieldBegin(quotaField);
      quota.write(oprot);
      oprot.writeFieldEnd();
    }
    // writeFieldStop is what lets read's loop terminate; without it a reader would go on parsing
    // whatever bytes follow.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  /**
   * Copies another note's state: strings are shared since they are immutable, byte arrays and
   * string lists get new storage, and each nested struct or list element is rebuilt through its
   * own copy constructor.
   */
  public Note(Note other) {
    // Flags are copied first, so the primitive values copied below keep the same present or absent
    // status they had in other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    if (other.isSetGuid()) {
      guid = other.guid;
    }
    if (other.isSetTitle()) {
      title = other.title;
    }
    if (other.isSetContent()) {
      content = other.content;
    }
    if (other.isSetContentHash()) {
      contentHash = new byte[other.contentHash.length];
      System.arraycopy(other.contentHash, 0, contentHash, 0, other.contentHash.length);
    }
    // Primitives are copied whether or not they are set; the flags copied above decide whether
    // they count.
    this.contentLength = other.contentLength;
    this.created = other.created;
    this.updated = other.updated;
    this.deleted = other.deleted;
    this.active = other.active;
    this.updateSequenceNum = other.updateSequenceNum;
    if (other.isSetNotebookGuid()) {
      notebookGuid = other.notebookGuid;
    }
    if (other.isSetTagGuids()) {
      // A new list, so adding to one note's tag guids does not affect the other; the string
      // elements themselves are shared.
      List<String> __this__tagGuids = new ArrayList<String>();
      for (String other_element : other.tagGuids) {
        __this__tagGuids.add(other_element);
      }
      this.tagGuids = __this__tagGuids;
    }
    if (other.isSetResources()) {
      List<Resource2> __this__resources = new ArrayList<Resource2>();
      for (Resource2 other_element : other.resources) {
        // Each element goes through the Resource2 copy constructor instead of sharing the
        // reference.
        __this__resources.add(new Resource2(other_element));
      }
      this.resources = __this__resources;
    }
    if (other.isSetAttributes()) {
      attributes = new NoteAttributes(other.attributes);
    }
    if (other.isSetTagNames()) {
      List<String> __this__tagNames = new ArrayList<String>();
      for (String other_element : other.tagNames) {
        __this__tagNames.add(other_element);
      }
      this.tagNames = __this__tagNames;
    }
    if (other.isSetSharedNotes()) {
      List<SharedNote> __this__sharedNotes = new ArrayList<SharedNote>();
      for (SharedNote other_element : other.sharedNotes) {
        __this__sharedNotes.add(new SharedNote(other_element));
      }
      this.sharedNotes = __this__sharedNotes;
    }
    if (other.isSetRestrictions()) {
      restrictions = new NoteRestrictions(other.restrictions);
    }
    if (other.isSetLimits()) {
      limits = new NoteLimits(other.limits);
    }
    if (other.isSetRteContent()) {
      // Only reached when isSetRteContent is true, so an absent array stays null in the copy
      // rather than becoming an empty one.
      rteContent = new byte[other.rteContent.length];
      System.arraycopy(other.rteContent, 0, rteContent, 0, other.rteContent.length);
    }
    if (other.isSetQuota()) {
      // The quota is rebuilt through the Quota copy constructor; a null quota stays null.
      quota = new Quota(other.quota);
    }
  }

}
