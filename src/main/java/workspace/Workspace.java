/*
 * Holds one workspace record as a Thrift struct and converts it to and from a TProtocol stream.
 * Each of the thirteen fields has a notion of presence: object-typed fields count as present when
 * non-null, while the seven primitive fields record presence in a shared boolean vector that their
 * value setters turn on. write emits only present fields, tagged with the ids in the static TField
 * descriptors. read fills fields by id and skips ids it does not know or whose wire type does not
 * match. equals compares presence first and then values.
 */
package workspace;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Implements TBase so generic Thrift code can call read and write on it; no constructor is
 * declared, so a new instance starts with every field unset.
 */
public class Workspace implements TBase<Workspace> {
    /**
     * Object-typed fields such as this one use null to mean unset; their setters store the value
     * without touching __isset_vector, so setting null clears presence.
     */
    private String backingNotebookGuid;
    /**
     * A primitive cannot be null, so presence for contactId lives in __isset_vector; the default 0
     * held here does not by itself mean the field was set or received.
     */
    private int contactId;
    private WorkspacePrivilege defaultPrivilegeLevel;
    private String descriptionText;

    private String guid;
    private String name;

    private boolean sample;
    private long serviceCreated;
    private long serviceUpdated;
    private int sharingUpdateCounter;

    private int updateSequenceNum;

    private int userId;

    private WorkspaceVisibility workspaceType;

    /**
     * Thrift field names
     */
    private static final String GUID = "guid";
    private static final String CONTACT_ID = "contactId";
    private static final String NAME = "name";
    private static final String BACKING_NOTEBOOK_GUID = "backingNotebookGuid";
    private static final String SERVICE_CREATED = "serviceCreated";
    private static final String SERVICE_UPDATED = "serviceUpdated";
    private static final String USER_ID = "userId";
    private static final String UPDATE_SEQUENCE_NUM = "updateSequenceNum";
    private static final String SHARING_UPDATE_COUNTER = "sharingUpdateCounter";
    private static final String DESCRIPTION_TEXT = "descriptionText";
    private static final String WORKSPACE_TYPE = "workspaceType";
    private static final String DEFAULT_PRIVILEGE_LEVEL = "defaultPrivilegeLevel";

    /**
     * These names only feed the TField descriptors below; read dispatches on the numeric field id,
     * never on the name.
     */
    private static final String SAMPLE = "sample";


    /**
     * Thrift struct and field descriptors
     */
    private static final TStruct STRUCT_DESC = new TStruct("Workspace");
    /**
     * Each descriptor pairs a name with a wire type and field id; read's switch must use the same
     * id and type for each field, otherwise an incoming value is skipped instead of stored.
     */
    private static final TField GUID_FIELD_DESC = new TField(GUID, TType.STRING, (short) 1);
    private static final TField CONTACT_ID_FIELD_DESC = new TField(CONTACT_ID, TType.I32, (short) 2);
    private static final TField NAME_FIELD_DESC = new TField(NAME, TType.STRING, (short) 3);
    /**
     * Ids jump from 3 to 5 here; nothing uses id 4, so an incoming field 4 falls through to the
     * default skip in read.
     */
    private static final TField BACKING_NOTEBOOK_GUID_FIELD_DESC = new TField(BACKING_NOTEBOOK_GUID, TType.STRING, (short) 5);
    private static final TField SERVICE_CREATED_FIELD_DESC = new TField(SERVICE_CREATED, TType.I64, (short) 6);
    private static final TField SERVICE_UPDATED_FIELD_DESC = new TField(SERVICE_UPDATED, TType.I64, (short) 7);
    private static final TField USER_ID_FIELD_DESC = new TField(USER_ID, TType.I32, (short) 8);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD_DESC = new TField(UPDATE_SEQUENCE_NUM, TType.I32, (short) 9);
    private static final TField SHARING_UPDATE_COUNTER_FIELD_DESC = new TField(SHARING_UPDATE_COUNTER, TType.I32, (short) 10);
    private static final TField DESCRIPTION_TEXT_FIELD_DESC = new TField(DESCRIPTION_TEXT, TType.STRING, (short) 11);
    /**
     * Enum-typed fields travel as I32: write sends the enum's getValue and read maps the number
     * back with findByValue.
     */
    private static final TField WORKSPACE_TYPE_FIELD_DESC = new TField(WORKSPACE_TYPE, TType.I32, (short) 12);
    private static final TField DEFAULT_PRIVILEGE_LEVEL_FIELD_DESC = new TField(DEFAULT_PRIVILEGE_LEVEL, TType.I32, (short) 13);

    private static final TField SAMPLE_FIELD_DESC = new TField(SAMPLE, TType.BOOL, (short) 14);

    /**
     * Presence flags for the primitive fields, indexed by slot rather than by field id: 0
     * contactId, 1 serviceCreated, 2 serviceUpdated, 3 userId, 4 updateSequenceNum, 5
     * sharingUpdateCounter, 6 sample; a new primitive field needs its own slot and a longer array.
     */
    private boolean[] __isset_vector = new boolean[7];


    public String getBackingNotebookGuid() {
        return backingNotebookGuid;
    }

    public void setBackingNotebookGuid(String backingNotebookGuid) {
        this.backingNotebookGuid = backingNotebookGuid;
    }

    /**
     * Passing false clears the value to null; passing true does nothing, because presence of this
     * field follows only from a non-null value.
     */
    public void setBackingNotebookGuidIsSet(boolean backingNotebookGuidIsSet) {
        if (!backingNotebookGuidIsSet) {
            this.backingNotebookGuid = null;
        }
    }

    // Returns true if field backingNotebookGuid is set (has been assigned a value) and false otherwise
    public boolean isSetBackingNotebookGuid() {
        return this.backingNotebookGuid != null;
    }


    public int getContactId() {
      return this.contactId;
    }

    /**
     * Storing any int, including 0, marks the field present, so write will emit it and equals will
     * compare it.
     */
    public void setContactId(final int contactId) {
        this.contactId = contactId;
        setContactIdIsSet(true);
    }

    /**
     * Only the flag changes; clearing it leaves the old int in contactId, but write and equals
     * then ignore that value.
     */
    public void setContactIdIsSet(boolean contactIdIsSet) {
        this.__isset_vector[0] = contactIdIsSet;
    }

    // Returns true if field contactId is set (has been assigned a value) and false otherwise
    public boolean isSetContactId() {
        return this.__isset_vector[0];
    }


    public WorkspacePrivilege getDefaultPrivilegeLevel() {
        return this.defaultPrivilegeLevel;
    }

    /**
     * Passing null here has the same effect as setDefaultPrivilegeLevelIsSet(false).
     */
    public void setDefaultPrivilegeLevel(WorkspacePrivilege defaultPrivilegeLevel) {
        this.defaultPrivilegeLevel = defaultPrivilegeLevel;
    }

    public void setDefaultPrivilegeLevelIsSet(boolean defaultPrivilegeLevelIsSet) {
        if (!defaultPrivilegeLevelIsSet) {
            this.defaultPrivilegeLevel = null;
        }
    }

    public boolean isSetDefaultPrivilegeLevel() {
        return this.defaultPrivilegeLevel != null;
    }


    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setDescriptionTextIsSet(boolean descriptionTextIsSet) {
        if (!descriptionTextIsSet) {
            this.descriptionText = null;
        }
    }

    public boolean isSetDescriptionText() {
        return this.descriptionText != null;
    }


    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setGuidIsSet(boolean guidIsSet) {
        if (!guidIsSet) {
            this.guid = null;
        }
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }


    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameIsSet(boolean nameIsSet) {
        if (!nameIsSet) {
            this.name = null;
        }
    }

    // Returns true if field name is set (has been assigned a value) and false otherwise
    public boolean isSetName() {
        return this.name != null;
    }


    /**
     * Returns false both when the field is unset and when it was set to false; isSetSample tells
     * the two cases apart.
     */
    public boolean isSample() {
        return sample;
    }

    public void setSample(final boolean sample) {
        this.sample = sample;
        setSampleIsSet(true);
    }

    public void setSampleIsSet(boolean sampleIsSet) {
        this.__isset_vector[6] = sampleIsSet;
    }

    /**
     * @return true if field sample is set (has been assigned a value) and false otherwise
     */
    public boolean isSetSample() {
        return this.__isset_vector[6];
    }


    public long getServiceCreated() {
        return serviceCreated;
    }

    /**
     * Like the other primitive setters, this turns on its presence slot (1), so write emits the
     * field even for 0.
     */
    public void setServiceCreated(final long serviceCreated) {
        this.serviceCreated = serviceCreated;
        setServiceCreatedIsSet(true);
    }

    public void setServiceCreatedIsSet(boolean serviceCreatedIsSet) {
        this.__isset_vector[1] = serviceCreatedIsSet;
    }

    /**
     * @return true if field serviceCreated is set (has been assigned a value) and false otherwise
     */
    public boolean isSetServiceCreated() {
        return this.__isset_vector[1];
    }


    public long getServiceUpdated() {
        return serviceUpdated;
    }

    public void setServiceUpdated(final long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        setServiceUpdatedIsSet(true);
    }

    public void setServiceUpdatedIsSet(boolean serviceUpdatedIsSet) {
        this.__isset_vector[2] = serviceUpdatedIsSet;
    }

    /**
     * @return true if field serviceUpdated is set (has been assigned a value) and false otherwise
     */
    public boolean isSetServiceUpdated() {
        return this.__isset_vector[2];
    }


    public int getSharingUpdateCounter() {
        return this.sharingUpdateCounter;
    }

    public void setSharingUpdateCounter(final int sharingUpdateCounter) {
        this.sharingUpdateCounter = sharingUpdateCounter;
        setSharingUpdateCounterIsSet(true);
    }

    public void setSharingUpdateCounterIsSet(boolean sharingUpdateCounterIsSet) {
        this.__isset_vector[5] = sharingUpdateCounterIsSet;
    }

    public boolean isSetSharingUpdateCounter() {
        return this.__isset_vector[5];
    }


    public int getUpdateSequenceNum() {
        return this.updateSequenceNum;
    }

    /**
     * Slot 4 of __isset_vector backs this field, not slot 9, even though its wire id is 9.
     */
    public void setUpdateSequenceNum(final int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        setUpdateSequenceNumIsSet(true);
    }

    public void setUpdateSequenceNumIsSet(boolean updateSequenceNumIsSet) {
        this.__isset_vector[4] = updateSequenceNumIsSet;
    }

    public boolean isSetUpdateSequenceNum() {
        return this.__isset_vector[4];
    }


    public int getUserId() {
        return this.userId;
    }

    public void setUserId(final int userId) {
        this.userId = userId;
        setUserIdIsSet(true);
    }

    public void setUserIdIsSet(boolean userIdIsSet) {
        this.__isset_vector[3] = userIdIsSet;
    }

    public boolean isSetUserId() {
        return this.__isset_vector[3];
    }


    public WorkspaceVisibility getWorkspaceType() {
        return this.workspaceType;
    }

    public void setWorkspaceType(WorkspaceVisibility workspaceType) {
        this.workspaceType = workspaceType;
    }

    public void setWorkspaceTypeIsSet(boolean workspaceTypeIsSet) {
        if (!workspaceTypeIsSet) {
            this.workspaceType = null;
        }
    }

    public boolean isSetWorkspaceType() {
        return this.workspaceType != null;
    }

    /**
     * Equality definition: fields must agree in being set and, where set, in value.
     */
    @Override
    public boolean equals(Object obj)
    {

        // instanceof is false for null, so a null argument returns false here before any cast is
        // attempted.
        if (!(obj instanceof Workspace))
            return false;

        if (this == obj)
            return true;

        Workspace that = (Workspace)obj;

        // Each block below follows one pattern: if either side has the field, both must have it
        // and the values must match; if neither has it, any leftover primitive values are ignored.
        boolean thisIsSet;
        boolean thatIsSet;

        thisIsSet = this.isSetGuid();
        thatIsSet = that.isSetGuid();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            // guid is non-null on both sides here because both reported it set, so equals is never
            // called on null.
            if (!this.guid.equals(that.guid))
                return false;
        }

        thisIsSet = this.isSetContactId();
        thatIsSet = that.isSetContactId();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            // Example: a calls setContactId(0) and b never sets it; both hold 0, yet the presence
            // check above already returned false because only a is marked set.
            if (this.contactId != that.contactId)
                return false;
        }

        thisIsSet = this.isSetName();
        thatIsSet = that.isSetName();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (!this.name.equals(that.name))
                return false;
        }

        thisIsSet = this.isSetBackingNotebookGuid();
        thatIsSet = that.isSetBackingNotebookGuid();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (!this.backingNotebookGuid.equals(that.backingNotebookGuid))
                return false;
        }

        thisIsSet = this.isSetServiceCreated();
        thatIsSet = that.isSetServiceCreated();
        if (thisIsSet || thatIsSet) {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (this.serviceCreated != that.serviceCreated)
                return false;
        }

        thisIsSet = this.isSetServiceUpdated();
        thatIsSet = that.isSetServiceUpdated();
        if (thisIsSet || thatIsSet) {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (this.serviceUpdated != that.serviceUpdated)
                return false;
        }

        thisIsSet = this.isSetUserId();
        thatIsSet = that.isSetUserId();
        if (thisIsSet || thatIsSet) {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (this.userId != that.userId)
                return false;
        }

        thisIsSet = this.isSetUpdateSequenceNum();
        thatIsSet = that.isSetUpdateSequenceNum();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (this.updateSequenceNum != that.updateSequenceNum)
                return false;
        }

        thisIsSet = this.isSetSharingUpdateCounter();
        thatIsSet = that.isSetSharingUpdateCounter();
        if (thisIsSet || thatIsSet) {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (this.sharingUpdateCounter != that.sharingUpdateCounter)
                return false;
        }

        thisIsSet = this.isSetDescriptionText();
        thatIsSet = that.isSetDescriptionText();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (!this.descriptionText.equals(that.descriptionText))
                return false;
        }

        thisIsSet = this.isSetWorkspaceType();
        thatIsSet = that.isSetWorkspaceType();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            // Enum values are compared by equals; both are non-null because presence of this field
            // means non-null.
            if (!this.workspaceType.equals(that.workspaceType))
                return false;
        }

        thisIsSet = this.isSetDefaultPrivilegeLevel();
        thatIsSet = that.isSetDefaultPrivilegeLevel();
        if (thisIsSet || thatIsSet)
        {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (!this.defaultPrivilegeLevel.equals(that.defaultPrivilegeLevel))
                return false;
        }

        thisIsSet = this.isSetSample();
        thatIsSet = that.isSetSample();
        if (thisIsSet || thatIsSet) {
            if (!(thisIsSet && thatIsSet))
                return false;
            if (this.sample != that.sample)
                return false;
        }

        // Reached only when every one of the thirteen fields matched in presence and, where
        // present, in value.
        return true;
    }

    // Constant hash, consistent with equals
    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException
    {
        TField __field;

        // Fields may arrive in any order and may repeat; each case simply assigns, so a later
        // occurrence of an id overwrites an earlier one.
        iprot.readStructBegin();

        while (true)
        {
            __field = iprot.readFieldBegin();
            // Field type 0 marks the end of the struct
            if (__field.type == TType.STOP)
            {
                break;
            }
            // Dispatch is on the numeric id; the name carried in __field is not used.
            switch (__field.id)
            {
                case 1:
                    // A known id arriving with an unexpected wire type is skipped rather than
                    // read, leaving the field as it was before.
                    if (__field.type == TType.STRING)
                    {
                        // Strings need no presence flag: a non-null result is enough to make
                        // isSetGuid true.
                        this.guid = iprot.readString();
                        break;
                    }
                    // skip consumes the value's bytes so that the next readFieldBegin starts at
                    // the following field header.
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 2:
                    if (__field.type == TType.I32)
                    {
                        this.contactId = iprot.readI32();
                        // Primitive reads must also set their flag; without it write would drop
                        // the value and equals would treat it as absent.
                        setContactIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 3:
                    if (__field.type == TType.STRING)
                    {
                        this.name = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 5:
                    if (__field.type == TType.STRING)
                    {
                        this.backingNotebookGuid = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 6:
                    if (__field.type == TType.I64)
                    {
                        this.serviceCreated = iprot.readI64();
                        setServiceCreatedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 7:
                    if (__field.type == TType.I64)
                    {
                        this.serviceUpdated = iprot.readI64();
                        setServiceUpdatedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 8:
                    if (__field.type == TType.I32)
                    {
                        this.userId = iprot.readI32();
                        setUserIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 9:
                    if (__field.type == TType.I32)
                    {
                        this.updateSequenceNum = iprot.readI32();
                        setUpdateSequenceNumIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 10:
                    if (__field.type == TType.I32)
                    {
                        this.sharingUpdateCounter = iprot.readI32();
                        setSharingUpdateCounterIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 11:
                    if (__field.type == TType.STRING)
                    {
                        this.descriptionText = iprot.readString();
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 12:
                    if (__field.type == TType.I32)
                    {
                        // Stores whatever findByValue returns for the number, so whether this
                        // field counts as present depends on that result being non-null.
                        this.workspaceType = WorkspaceVisibility.findByValue(iprot.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 13:
                    if (__field.type == TType.I32)
                    {
                        this.defaultPrivilegeLevel = WorkspacePrivilege.findByValue(iprot.readI32());
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                case 14:
                    if (__field.type == TType.BOOL) {
                        this.sample = iprot.readBool();
                        setSampleIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(iprot, (__field.type));
                    break;
                // Ids not listed, such as 4 or anything above 14, are skipped, so data carrying
                // extra fields can still be read.
                default:
                    TProtocolUtil.skip(iprot, __field.type);
                    break;
            }
            // Every readFieldBegin that did not hit STOP is paired with readFieldEnd, whichever
            // case ran.
            iprot.readFieldEnd();
        }
        // read never clears fields that are absent from the input, so reading into a reused
        // instance keeps their earlier values and presence.
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException
    {
        // Fields are written in ascending id order and only when present; an absent field produces
        // no bytes at all.
        oprot.writeStructBegin(STRUCT_DESC);

        if (isSetGuid())
        {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }

        if (isSetContactId())
        {
            oprot.writeFieldBegin(CONTACT_ID_FIELD_DESC);
            oprot.writeI32(this.contactId);
            oprot.writeFieldEnd();
        }

        if (isSetName())
        {
            oprot.writeFieldBegin(NAME_FIELD_DESC);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }

        if (isSetBackingNotebookGuid())
        {
            oprot.writeFieldBegin(BACKING_NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.backingNotebookGuid);
            oprot.writeFieldEnd();
        }

        if (isSetServiceCreated())
        {
            oprot.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
            oprot.writeI64(this.serviceCreated);
            oprot.writeFieldEnd();
        }

        if (isSetServiceUpdated())
        {
            oprot.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
            oprot.writeI64(this.serviceUpdated);
            oprot.writeFieldEnd();
        }

        if (isSetUserId())
        {
            oprot.writeFieldBegin(USER_ID_FIELD_DESC);
            oprot.writeI32(this.userId);
            oprot.writeFieldEnd();
        }

        if (isSetUpdateSequenceNum())
        {
            oprot.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD_DESC);
            oprot.writeI32(this.updateSequenceNum);
            oprot.writeFieldEnd();
        }

        if (isSetSharingUpdateCounter())
        {
            oprot.writeFieldBegin(SHARING_UPDATE_COUNTER_FIELD_DESC);
            oprot.writeI32(this.sharingUpdateCounter);
            oprot.writeFieldEnd();
        }

        if (isSetDescriptionText())
        {
            oprot.writeFieldBegin(DESCRIPTION_TEXT_FIELD_DESC);
            oprot.writeString(this.descriptionText);
            oprot.writeFieldEnd();
        }

        if (isSetWorkspaceType())
        {
            oprot.writeFieldBegin(WORKSPACE_TYPE_FIELD_DESC);
            // getValue turns the enum into the I32 that read decodes with findByValue.
            oprot.writeI32(this.workspaceType.getValue());
            oprot.writeFieldEnd();
        }

        if (isSetDefaultPrivilegeLevel())
        {
            oprot.writeFieldBegin(DEFAULT_PRIVILEGE_LEVEL_FIELD_DESC);
            oprot.writeI32(this.defaultPrivilegeLevel.getValue());
            oprot.writeFieldEnd();
        }

        if (isSetSample()) {
            oprot.writeFieldBegin(SAMPLE_FIELD_DESC);
            oprot.writeBool(this.sample);
            oprot.writeFieldEnd();
        }

        // The STOP marker is what ends the reading loop on the receiving side, so it must come
        // after the last field and before writeStructEnd.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
