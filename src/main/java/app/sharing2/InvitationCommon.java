/*
 * Holds the shared fields of an invitation (two strings, two ints and three longs) and moves them
 * to and from the Thrift field-tagged format. The strings count as set when they are non-null.
 * Each of the five primitives counts as set only when its slot in __isset_vector is true, and each
 * setter and each successful read raises that slot. write emits only set fields, in ascending id
 * order, and read fills fields in place from a stream, so set fields survive a write then read
 * while unset ones are dropped. equals compares a field only when both objects have it set.
 */
package app.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class InvitationCommon implements com.evernote.thrift.TBase<InvitationCommon> {
    /**
     * Each descriptor carries a field's wire name, type and id; write hands them to
     * writeFieldBegin, and read matches the same ids 1 to 7 in its switch.
     */
    private static final TStruct STRUCT_DESC = new TStruct("InvitationCommon");
    private static final com.evernote.thrift.protocol.TField GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("guid", TType.STRING, (short)1);
    private static final com.evernote.thrift.protocol.TField ENTITY_OWNER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("entityOwnerId", TType.I32, (short)2);
    private static final com.evernote.thrift.protocol.TField SHARER_USER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("sharerUserId", TType.I32, (short)3);
    private static final com.evernote.thrift.protocol.TField SERVICE_CREATED_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceCreated", TType.I64, (short)4);
    private static final com.evernote.thrift.protocol.TField SERVICE_UPDATED_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceUpdated", TType.I64, (short)5);
    private static final com.evernote.thrift.protocol.TField SERVICE_ASSIGNED_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceAssigned", TType.I64, (short)6);
    private static final com.evernote.thrift.protocol.TField MEMBERSHIP_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("membershipGuid", TType.STRING, (short)7);
    /**
     * Getters return the stored value whether or not it is set. Flag slots are: entityOwnerId 0,
     * sharerUserId 1, serviceCreated 2, serviceUpdated 3 and serviceAssigned 4. An unset primitive
     * still holds its last value, but write and equals ignore it.
     */
    private String guid;
    private int entityOwnerId;
    private int sharerUserId;
    private long serviceCreated;
    private long serviceUpdated;
    private long serviceAssigned;
    private String membershipGuid;
    // Tracks which primitive fields have been set
    private boolean[] __isset_vector = new boolean[5];

    /**
     * Checks fields in id order and returns false at the first mismatch. A field unset on both
     * sides counts as equal even if the stored primitives differ: with entityOwnerId 5 and 7 but
     * both flags false, the objects still match. A field set on only one side makes them unequal.
     * A null argument fails instanceof and yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InvitationCommon)) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            InvitationCommon other = (InvitationCommon) obj;
            boolean isset = isSetGuid();
            boolean isset2 = other.isSetGuid();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                // guid is non-null here because both sides passed isSetGuid, so the dereference
                // cannot hit null.
                if (!guid.equals(other.guid)) {
                    return false;
                }
            }

            isset = isSetEntityOwnerId();
            isset2 = other.isSetEntityOwnerId();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (entityOwnerId != other.entityOwnerId) {
                    return false;
                }
            }

            isset = isSetSharerUserId();
            isset2 = other.isSetSharerUserId();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (sharerUserId != other.sharerUserId) {
                    return false;
                }
            }

            isset = isSetServiceCreated();
            isset2 = other.isSetServiceCreated();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (serviceCreated != other.serviceCreated) {
                    return false;
                }
            }

            isset = isSetServiceUpdated();
            isset2 = other.isSetServiceUpdated();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (serviceUpdated != other.serviceUpdated) {
                    return false;
                }
            }

            isset = isSetServiceAssigned();
            isset2 = other.isSetServiceAssigned();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (serviceAssigned != other.serviceAssigned) {
                    return false;
                }
            }

            // The last field decides the result directly: true when neither side has
            // membershipGuid, false when only one has it, otherwise the string comparison.
            isset = isSetMembershipGuid();
            isset2 = other.isSetMembershipGuid();
            if (isset || isset2) {
                return isset && isset2 ? membershipGuid.equals(other.membershipGuid) : false;
            } else {
                return true;
            }
        }
    }

    public int getEntityOwnerId() {
        return entityOwnerId;
    }

    public String getGuid() {
        return guid;
    }

    public String getMembershipGuid() {
        return membershipGuid;
    }

    public long getServiceAssigned() {
        return serviceAssigned;
    }

    public long getServiceCreated() {
        return serviceCreated;
    }

    public long getServiceUpdated() {
        return serviceUpdated;
    }

    public int getSharerUserId() {
        return sharerUserId;
    }

    /**
     * Every instance hashes to 0, so objects that are equal under equals always share a hash,
     * whatever their fields hold.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Primitive fields read their set state from __isset_vector, not from the value, so a stored 0
     * can be set or unset.
     */
    public boolean isSetEntityOwnerId() {
        return __isset_vector[0];
    }

    /**
     * The strings need no flag slot; null is their unset state.
     */
    public boolean isSetGuid() {
        return guid != null;
    }

    public boolean isSetMembershipGuid() {
        return membershipGuid != null;
    }

    public boolean isSetServiceAssigned() {
        return __isset_vector[4];
    }

    public boolean isSetServiceCreated() {
        return __isset_vector[2];
    }

    public boolean isSetServiceUpdated() {
        return __isset_vector[3];
    }

    public boolean isSetSharerUserId() {
        return __isset_vector[1];
    }

    /**
     * Loops until the stop marker, type 0, then calls readStructEnd and returns. Codes 11, 8 and
     * 10 are TType.STRING, I32 and I64, matching the descriptors. Nothing is cleared first, so a
     * field missing from the stream keeps its earlier value and flag, and a repeated id leaves the
     * later value.
     */
    @Override
    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();

        while (true) {
            com.evernote.thrift.protocol.TField field = protocol.readFieldBegin();
            byte fieldType = field.type;
            if (fieldType == 0) {
                protocol.readStructEnd();
                return;
            }

            // An unknown id or a type that does not match goes to TProtocolUtil.skip without assignment, so
            // that field stays as it was.
            switch (field.id) {
                case 1:
                    if (fieldType == 11) {
                        // Assigning a non-null string is enough to mark guid as set.
                        guid = protocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 2:
                    if (fieldType == 8) {
                        entityOwnerId = protocol.readI32();
                        // Raising the flag is what lets write and equals see the int; without it
                        // the value would be read and then ignored.
                        setEntityOwnerIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 3:
                    if (fieldType == 8) {
                        sharerUserId = protocol.readI32();
                        setSharerUserIdIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 4:
                    if (fieldType == 10) {
                        serviceCreated = protocol.readI64();
                        setServiceCreatedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 5:
                    if (fieldType == 10) {
                        serviceUpdated = protocol.readI64();
                        setServiceUpdatedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 6:
                    if (fieldType == 10) {
                        serviceAssigned = protocol.readI64();
                        setServiceAssignedIsSet(true);
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 7:
                    if (fieldType == 11) {
                        membershipGuid = protocol.readString();
                        break;
                    }
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                default:
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
            }

            // Every handled or skipped field is closed here before the next readFieldBegin.
            protocol.readFieldEnd();
        }
    }

    /**
     * Assigns the value and marks it set, so even 0 is then written and compared.
     */
    public void setEntityOwnerId(int value) {
        entityOwnerId = value;
        setEntityOwnerIdIsSet(true);
    }

    /**
     * Passing false hides the value from write and equals but leaves entityOwnerId itself
     * unchanged.
     */
    public void setEntityOwnerIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Passing null unsets guid, since the null check is its only set state.
     */
    public void setGuid(String str) {
        guid = str;
    }

    /**
     * Only false has an effect, clearing guid to null; true cannot mark a null guid as set.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            guid = null;
        }
    }

    public void setMembershipGuid(String str) {
        membershipGuid = str;
    }

    /**
     * As with guid, false clears the string and true changes nothing.
     */
    public void setMembershipGuidIsSet(boolean value) {
        if (!value) {
            membershipGuid = null;
        }
    }

    public void setServiceAssigned(long value) {
        serviceAssigned = value;
        setServiceAssignedIsSet(true);
    }

    /**
     * Drives slot 4, the serviceAssigned flag.
     */
    public void setServiceAssignedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public void setServiceCreated(long value) {
        serviceCreated = value;
        setServiceCreatedIsSet(true);
    }

    /**
     * Drives slot 2, the serviceCreated flag.
     */
    public void setServiceCreatedIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public void setServiceUpdated(long value) {
        serviceUpdated = value;
        setServiceUpdatedIsSet(true);
    }

    /**
     * Drives slot 3, the serviceUpdated flag.
     */
    public void setServiceUpdatedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    public void setSharerUserId(int value) {
        sharerUserId = value;
        setSharerUserIdIsSet(true);
    }

    /**
     * Drives slot 1, the sharerUserId flag.
     */
    public void setSharerUserIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    /**
     * Emits each set field in ascending id order and leaves unset fields out entirely, with no
     * default written in their place. For example, with only guid and serviceCreated set, the
     * stream holds field 1 as a string, then field 4 as an i64, then the stop marker.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(guid);
            protocol.writeFieldEnd();
        }

        if (isSetEntityOwnerId()) {
            protocol.writeFieldBegin(ENTITY_OWNER_ID_FIELD_DESC);
            protocol.writeI32(entityOwnerId);
            protocol.writeFieldEnd();
        }
        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            protocol.writeI32(sharerUserId);
            protocol.writeFieldEnd();
        }
        if (isSetServiceCreated()) {
            protocol.writeFieldBegin(SERVICE_CREATED_FIELD_DESC);
            protocol.writeI64(serviceCreated);
            protocol.writeFieldEnd();
        }
        if (isSetServiceUpdated()) {
            protocol.writeFieldBegin(SERVICE_UPDATED_FIELD_DESC);
            protocol.writeI64(serviceUpdated);
            protocol.writeFieldEnd();
        }
        if (isSetServiceAssigned()) {
            protocol.writeFieldBegin(SERVICE_ASSIGNED_FIELD_DESC);
            protocol.writeI64(serviceAssigned);
            protocol.writeFieldEnd();
        }
        if (isSetMembershipGuid()) {
            protocol.writeFieldBegin(MEMBERSHIP_GUID_FIELD_DESC);
            protocol.writeString(membershipGuid);
            protocol.writeFieldEnd();
        }

        // The stop marker ends read's loop; without it a reader would keep asking for fields past
        // the struct.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
