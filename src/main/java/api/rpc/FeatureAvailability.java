/*
 * Carries one feature's availability: an AuditScope key sent as its I32 value (field 1) and an
 * isAvailable flag (field 2, BOOL). The key counts as present when non-null, while the flag uses
 * slot 0 of __isset_vector, set by setIsAvailable or by read. read decodes fields until STOP
 * without a required-field check, and write emits only present fields, so an object with nothing
 * set round-trips as an empty struct.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class FeatureAvailability implements TBase<FeatureAvailability> {
    private AuditScope featureKey;
    private boolean isAvailable;
    /**
     * A single slot is enough because isAvailable is the only primitive field; featureKey's
     * presence is its non-nullness.
     */
    private boolean[] __isset_vector = new boolean[1];
    private static final TStruct STRUCT_DESC = new TStruct("FeatureAvailability");
    private static final TField FEATURE_KEY_FIELD = new TField("featureKey", TType.I32, (short) 1);
    private static final TField IS_AVAILABLE_FIELD = new TField("isAvailable", TType.BOOL, (short) 2);

    /**
     * Each field must be either absent on both sides or present on both with equal values. An
     * unset isAvailable is ignored even if the stored booleans differ.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof FeatureAvailability)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        FeatureAvailability fa = (FeatureAvailability) that;
        boolean this_present_featureKey = isSetFeatureKey();
        boolean that_present_featureKey = fa.isSetFeatureKey();
        if (this_present_featureKey || that_present_featureKey) {
            if (this_present_featureKey && that_present_featureKey && this.featureKey.equals(fa.featureKey)) {
            } else {
                return false;
            }
        }
        boolean this_present_isAvailable = isSetIsAvailable();
        boolean that_present_isAvailable = fa.isSetIsAvailable();
        if (this_present_isAvailable || that_present_isAvailable) {
            if (this_present_isAvailable && that_present_isAvailable && this.isAvailable == fa.isAvailable) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant hash keeps equal objects hashing alike, since equals ignores the values of unset
     * fields.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public AuditScope getFeatureKey() {
        return this.featureKey;
    }

    public void setFeatureKey(AuditScope featureKey) {
        this.featureKey = featureKey;
    }

    public boolean isSetFeatureKey() {
        return this.featureKey != null;
    }

    /**
     * Passing true does nothing; the key becomes set only by assigning a non-null AuditScope.
     */
    public void setFeatureKeyIsSet(boolean value) {
        if (!value) {
            this.featureKey = null;
        }
    }

    public boolean isIsAvailable() {
        return this.isAvailable;
    }

    /**
     * Marks slot 0 so that false is still written and compared as a present value.
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
        setIsAvailableIsSet(true);
    }

    public boolean isSetIsAvailable() {
        return this.__isset_vector[0];
    }

    public void setIsAvailableIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            byte fieldType = field.type;
            // Type 0 is Thrift's STOP marker, which ends the struct.
            if (fieldType == 0) {
                iprot.readStructEnd();
                return;
            }
            short fieldId = field.id;
            // Id 1 is decoded only with type 8 (I32) and id 2 only with type 2 (BOOL). Every other
            // id or type combination is skipped so the stream stays aligned.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    TProtocolUtil.skip(iprot, fieldType);
                } else if (fieldType == 2) {
                    this.isAvailable = iprot.readBool();
                    setIsAvailableIsSet(true);
                } else {
                    TProtocolUtil.skip(iprot, fieldType);
                }
            } else if (fieldType == 8) {
                // The integer is mapped through AuditScope.findByValue; if that returns null for
                // an unrecognised value, the key reads back as unset.
                this.featureKey = AuditScope.findByValue(iprot.readI32());
            } else {
                TProtocolUtil.skip(iprot, fieldType);
            }
            iprot.readFieldEnd();
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetFeatureKey()) {
            oprot.writeFieldBegin(FEATURE_KEY_FIELD);
            // Writes the enum's numeric value, which is the inverse of the findByValue mapping in
            // read.
            oprot.writeI32(this.featureKey.getValue());
            oprot.writeFieldEnd();
        }
        if (isSetIsAvailable()) {
            oprot.writeFieldBegin(IS_AVAILABLE_FIELD);
            oprot.writeBool(this.isAvailable);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
