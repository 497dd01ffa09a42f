/*
 * Holds the shared fields of a membership (a string, a recipient kind, a long recipient id, two
 * ints and two timestamps) and moves them to and from the Thrift field-tagged format under ids 1,
 * 2, 3, 4, 7, 9 and 10. guid and recipientType count as set when non-null. The five primitives
 * rely on flag slots in __isset_vector, which their setters and read raise. write emits set fields
 * in id order, read fills fields in place, and equals compares only fields set on both sides.
 */
package app.sharing2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MembershipCommon implements com.evernote.thrift.TBase<MembershipCommon> {
    private static final TStruct STRUCT_DESC = new TStruct("MembershipCommon");
    /**
     * The descriptor ids skip 5, 6 and 8; read's switch follows the same ids, so a new field must
     * take a matching id in both places.
     */
    private static final com.evernote.thrift.protocol.TField GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("guid", TType.STRING, (short)1);
    private static final com.evernote.thrift.protocol.TField RECIPIENT_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField("recipientType", TType.I32, (short)2);
    private static final com.evernote.thrift.protocol.TField RECIPIENT_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("recipientId", TType.I64, (short)3);
    private static final com.evernote.thrift.protocol.TField SHARER_USER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("sharerUserId", TType.I32, (short)4);
    private static final com.evernote.thrift.protocol.TField ENTITY_OWNER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("entityOwnerId", TType.I32, (short)7);
    private static final com.evernote.thrift.protocol.TField SERVICE_CREATED_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceCreated", TType.I64, (short)9);
    private static final com.evernote.thrift.protocol.TField SERVICE_UPDATED_FIELD_DESC = new com.evernote.thrift.protocol.TField("serviceUpdated", TType.I64, (short)10);
    /**
     * Flag slots are: recipientId 0, sharerUserId 1, entityOwnerId 2, serviceCreated 3 and
     * serviceUpdated 4. Getters return stored values even when unset.
     */
    private String guid;
    private RecipientType recipientType;
    private long recipientId;
    private int sharerUserId;
    private int entityOwnerId;
    private long serviceCreated;
    private long serviceUpdated;
    // Tracks which primitive fields have been set
    private boolean[] __isset_vector = new boolean[5];

    /**
     * Compares fields in id order and stops at the first mismatch. A field unset on both sides
     * counts as equal whatever it stores, and a field set on one side only makes the objects
     * unequal. A null or foreign argument fails instanceof and gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MembershipCommon)) {
            return false;
        } else if (this == obj) {
            return true;
        } else {
            MembershipCommon other = (MembershipCommon) obj;
            boolean isset = isSetGuid();
            boolean isset2 = other.isSetGuid();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (!guid.equals(other.guid)) {
                    return false;
                }
            }

            isset = isSetRecipientType();
            isset2 = other.isSetRecipientType();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                // Both sides passed isSetRecipientType, so neither is null, and enum constants
                // compare by identity.
                if (!recipientType.equals(other.recipientType)) {
                    return false;
                }
            }

            isset = isSetRecipientId();
            isset2 = other.isSetRecipientId();
            if (isset || isset2) {
                if (!isset || !isset2) {
                    return false;
                }

                if (recipientId != other.recipientId) {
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

            // serviceUpdated, the last field, decides the result: true when both lack it, false
            // when one lacks it, otherwise the longs must match.
            isset = isSetServiceUpdated();
            isset2 = other.isSetServiceUpdated();
            if (isset || isset2) {
                return isset && isset2 ? serviceUpdated == other.serviceUpdated : false;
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

    public long getRecipientId() {
        return recipientId;
    }

    public RecipientType getRecipientType() {
        return recipientType;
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
     * A constant hash keeps equal objects hashing alike regardless of which fields are set.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetEntityOwnerId() {
        return __isset_vector[2];
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    /**
     * Set state for primitives comes from the flag, so a recipientId of 0 may be set or unset.
     */
    public boolean isSetRecipientId() {
        return __isset_vector[0];
    }

    /**
     * An enum field, like guid, uses null as its unset state.
     */
    public boolean isSetRecipientType() {
        return recipientType != null;
    }

    public boolean isSetServiceCreated() {
        return __isset_vector[3];
    }

    public boolean isSetServiceUpdated() {
        return __isset_vector[4];
    }

    public boolean isSetSharerUserId() {
        return __isset_vector[1];
    }

    /**
     * Loops until the type 0 stop marker, then ends the struct and returns. Codes 11, 8 and 10 are
     * TType.STRING, I32 and I64. No field is reset first: one missing from the stream keeps its
     * prior value, and a repeated id keeps the later one.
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

            switch (field.id) {
                case 1:
                    if (fieldType == 11) {
                        guid = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                    break;
                case 2:
                    if (fieldType == 8) {
                        // findByValue maps 1 to USER and 2 to BUSINESS; any other code yields
                        // null. That overwrites any earlier recipientType and leaves the field
                        // unset, so write then omits it. For example, a wire value of 3 reads as
                        // null and disappears on the next write.
                        recipientType = RecipientType.findByValue(protocol.readI32());
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                    break;
                case 3:
                    if (fieldType == 10) {
                        recipientId = protocol.readI64();
                        // The flag is what makes write and equals take notice of recipientId.
                        setRecipientIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                    break;
                case 4:
                    if (fieldType == 8) {
                        sharerUserId = protocol.readI32();
                        setSharerUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                    break;
                // Ids 5, 6, 8 and any unknown id are passed to TProtocolUtil.skip and never stored.
                case 5:
                case 6:
                case 8:
                default:
                    TProtocolUtil.skip(protocol, fieldType);
                    break;
                case 7:
                    if (fieldType == 8) {
                        entityOwnerId = protocol.readI32();
                        setEntityOwnerIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                    break;
                // serviceCreated arrives under id 9, not in sequence with the earlier ids.
                case 9:
                    if (fieldType == 10) {
                        serviceCreated = protocol.readI64();
                        setServiceCreatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
                    break;
                // As the final case, it falls out of the switch to readFieldEnd without a break.
                case 10:
                    if (fieldType == 10) {
                        serviceUpdated = protocol.readI64();
                        setServiceUpdatedIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, fieldType);
                    }
            }

            // Closes each handled or skipped field before the next readFieldBegin.
            protocol.readFieldEnd();
        }
    }

    /**
     * Assigns the value and raises slot 2, so even 0 is written afterwards.
     */
    public void setEntityOwnerId(int value) {
        entityOwnerId = value;
        setEntityOwnerIdIsSet(true);
    }

    /**
     * false hides entityOwnerId from write and equals without changing its value.
     */
    public void setEntityOwnerIdIsSet(boolean value) {
        __isset_vector[2] = value;
    }

    public void setGuid(String str) {
        guid = str;
    }

    /**
     * Only false acts, nulling guid; true leaves a null guid unset.
     */
    public void setGuidIsSet(boolean value) {
        if (!value) {
            guid = null;
        }
    }

    /**
     * Marks recipientId set along with the value, so it is then written and compared.
     */
    public void setRecipientId(long value) {
        recipientId = value;
        setRecipientIdIsSet(true);
    }

    public void setRecipientIdIsSet(boolean value) {
        __isset_vector[0] = value;
    }

    /**
     * Passing null unsets the recipient type.
     */
    public void setRecipientType(RecipientType recipientType) {
        this.recipientType = recipientType;
    }

    /**
     * Only false acts, clearing recipientType to null.
     */
    public void setRecipientTypeIsSet(boolean value) {
        if (!value) {
            recipientType = null;
        }
    }

    public void setServiceCreated(long value) {
        serviceCreated = value;
        setServiceCreatedIsSet(true);
    }

    public void setServiceCreatedIsSet(boolean value) {
        __isset_vector[3] = value;
    }

    /**
     * Raises slot 4, which equals checks last.
     */
    public void setServiceUpdated(long value) {
        serviceUpdated = value;
        setServiceUpdatedIsSet(true);
    }

    public void setServiceUpdatedIsSet(boolean value) {
        __isset_vector[4] = value;
    }

    public void setSharerUserId(int value) {
        sharerUserId = value;
        setSharerUserIdIsSet(true);
    }

    public void setSharerUserIdIsSet(boolean value) {
        __isset_vector[1] = value;
    }

    /**
     * Writes set fields in ascending id order, then the stop marker that read needs to end its
     * loop. Unset fields produce no bytes. For example, with only recipientType USER and
     * recipientId set, the stream holds field 2 as i32 1, then field 3 as i64, then stop.
     */
    @Override
    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(STRUCT_DESC);
        if (isSetGuid()) {
            protocol.writeFieldBegin(GUID_FIELD_DESC);
            protocol.writeString(guid);
            protocol.writeFieldEnd();
        }

        if (isSetRecipientType()) {
            protocol.writeFieldBegin(RECIPIENT_TYPE_FIELD_DESC);
            // getValue supplies the int code, the inverse of findByValue in read.
            protocol.writeI32(recipientType.getValue());
            protocol.writeFieldEnd();
        }
        if (isSetRecipientId()) {
            protocol.writeFieldBegin(RECIPIENT_ID_FIELD_DESC);
            protocol.writeI64(recipientId);
            protocol.writeFieldEnd();
        }

        if (isSetSharerUserId()) {
            protocol.writeFieldBegin(SHARER_USER_ID_FIELD_DESC);
            protocol.writeI32(sharerUserId);
            protocol.writeFieldEnd();
        }
        if (isSetEntityOwnerId()) {
            protocol.writeFieldBegin(ENTITY_OWNER_ID_FIELD_DESC);
            protocol.writeI32(entityOwnerId);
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
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
