/*
 * A Thrift struct with one optional field: an email type enum carried on the wire as its i32 code
 * under id 1. Null stands for unset, and the isSet check, the setter pair, equals and write all
 * test the field against null. read fills the field from a stream and write emits it, forming the
 * two halves of a round trip through a protocol.
 */
package api.rpc;

import utility.MarketingEmailType;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class MarketingEmailParameters implements TBase<MarketingEmailParameters> {
    private MarketingEmailType marketingEmailType;
    private static final TStruct STRUCT_DESC = new TStruct("MarketingEmailParameters");
    private static final TField MARKETING_EMAIL_TYPE_FIELD_DESC = new TField("marketingEmailType", TType.I32, (short) 1);

    /**
     * Two instances are equal when both leave the type unset or both hold equal types. One set and
     * one unset compare unequal.
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test comes first and also rejects null, since instanceof is false for a
        // null reference.
        if (!(obj instanceof MarketingEmailParameters)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        MarketingEmailParameters other = (MarketingEmailParameters) obj;
        boolean thisSet = this.isSetMarketingEmailType();
        boolean otherSet = other.isSetMarketingEmailType();
        if (thisSet || otherSet) {
            if (!thisSet || !otherSet) {
                return false;
            }
            if (!this.marketingEmailType.equals(other.marketingEmailType)) {
                return false;
            }
        }
        return true;
    }

    public MarketingEmailType getMarketingEmailType() {
        return this.marketingEmailType;
    }

    public boolean isSetMarketingEmailType() {
        return this.marketingEmailType != null;
    }

    /**
     * Loops over field headers until the stop marker. Field 1 carrying an i32 is decoded. Field 1
     * of any other type, and any unknown id, is skipped, so a stream with extra fields still
     * parses.
     */
    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        // An i32 with no matching MarketingEmailType constant yields null. The field then
                        // reads as unset instead of failing.
                        this.marketingEmailType = MarketingEmailType.findByValue(iprot.readI32());
                        break;
                    }
                    // Reached when id 1 arrives with a type other than i32. The value is consumed
                    // and discarded, and the field keeps whatever it held before.
                    TProtocolUtil.skip(iprot, field.type);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void setMarketingEmailType(MarketingEmailType marketingEmailType) {
        this.marketingEmailType = marketingEmailType;
    }

    /**
     * Passing true does nothing, because being set is derived from the value itself. Only false
     * has an effect, and it clears the type.
     */
    public void setMarketingEmailTypeIsSet(boolean isSet) {
        if (!isSet) {
            this.marketingEmailType = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.isSetMarketingEmailType()) {
            oprot.writeFieldBegin(MARKETING_EMAIL_TYPE_FIELD_DESC);
            oprot.writeI32(this.marketingEmailType.getValue());
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
