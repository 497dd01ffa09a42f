package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct describing a time zone, for findTimeZones.
 * Field ids are numbered in the order callers use the fields.
 */
public class TimezoneInfo implements TBase<TimezoneInfo> {
    private static final TStruct STRUCT_DESC = new TStruct("TimezoneInfo");
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
    private static final TField RAW_UTCOFFSET_MILLIS_FIELD_DESC = new TField("rawUTCOffsetMillis", TType.I32, (short) 2);
    private static final TField DST_SAVINGS_ADJUSTMENT_MILLIS_FIELD_DESC = new TField("dstSavingsAdjustmentMillis", TType.I32, (short) 3);
    private static final TField NEXT_ENTER_DAYLIGHT_SAVINGS_FIELD_DESC = new TField("nextEnterDaylightSavings", TType.I64, (short) 4);
    private static final TField NEXT_LEAVE_DAYLIGHT_SAVINGS_FIELD_DESC = new TField("nextLeaveDaylightSavings", TType.I64, (short) 5);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[4];
    private String id;
    private int rawUTCOffsetMillis;
    private int dstSavingsAdjustmentMillis;
    private long nextEnterDaylightSavings;
    private long nextLeaveDaylightSavings;

    public TimezoneInfo() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSetId() {
        return this.id != null;
    }

    public int getRawUTCOffsetMillis() {
        return this.rawUTCOffsetMillis;
    }

    public void setRawUTCOffsetMillis(int rawUTCOffsetMillis) {
        this.rawUTCOffsetMillis = rawUTCOffsetMillis;
        setRawUTCOffsetMillisIsSet(true);
    }

    public boolean isSetRawUTCOffsetMillis() {
        return this.__isset_vector[0];
    }

    public void setRawUTCOffsetMillisIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getDstSavingsAdjustmentMillis() {
        return this.dstSavingsAdjustmentMillis;
    }

    public void setDstSavingsAdjustmentMillis(int dstSavingsAdjustmentMillis) {
        this.dstSavingsAdjustmentMillis = dstSavingsAdjustmentMillis;
        setDstSavingsAdjustmentMillisIsSet(true);
    }

    public boolean isSetDstSavingsAdjustmentMillis() {
        return this.__isset_vector[1];
    }

    public void setDstSavingsAdjustmentMillisIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getNextEnterDaylightSavings() {
        return this.nextEnterDaylightSavings;
    }

    public void setNextEnterDaylightSavings(long nextEnterDaylightSavings) {
        this.nextEnterDaylightSavings = nextEnterDaylightSavings;
        setNextEnterDaylightSavingsIsSet(true);
    }

    public boolean isSetNextEnterDaylightSavings() {
        return this.__isset_vector[2];
    }

    public void setNextEnterDaylightSavingsIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getNextLeaveDaylightSavings() {
        return this.nextLeaveDaylightSavings;
    }

    public void setNextLeaveDaylightSavings(long nextLeaveDaylightSavings) {
        this.nextLeaveDaylightSavings = nextLeaveDaylightSavings;
        setNextLeaveDaylightSavingsIsSet(true);
    }

    public boolean isSetNextLeaveDaylightSavings() {
        return this.__isset_vector[3];
    }

    public void setNextLeaveDaylightSavingsIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.STRING) {
                        this.id = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.I32) {
                        this.rawUTCOffsetMillis = iprot.readI32();
                        setRawUTCOffsetMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.I32) {
                        this.dstSavingsAdjustmentMillis = iprot.readI32();
                        setDstSavingsAdjustmentMillisIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.I64) {
                        this.nextEnterDaylightSavings = iprot.readI64();
                        setNextEnterDaylightSavingsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.I64) {
                        this.nextLeaveDaylightSavings = iprot.readI64();
                        setNextLeaveDaylightSavingsIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        // Unset fields are left out.
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.id != null) {
            oprot.writeFieldBegin(ID_FIELD_DESC);
            oprot.writeString(this.id);
            oprot.writeFieldEnd();
        }
        if (isSetRawUTCOffsetMillis()) {
            oprot.writeFieldBegin(RAW_UTCOFFSET_MILLIS_FIELD_DESC);
            oprot.writeI32(this.rawUTCOffsetMillis);
            oprot.writeFieldEnd();
        }
        if (isSetDstSavingsAdjustmentMillis()) {
            oprot.writeFieldBegin(DST_SAVINGS_ADJUSTMENT_MILLIS_FIELD_DESC);
            oprot.writeI32(this.dstSavingsAdjustmentMillis);
            oprot.writeFieldEnd();
        }
        if (isSetNextEnterDaylightSavings()) {
            oprot.writeFieldBegin(NEXT_ENTER_DAYLIGHT_SAVINGS_FIELD_DESC);
            oprot.writeI64(this.nextEnterDaylightSavings);
            oprot.writeFieldEnd();
        }
        if (isSetNextLeaveDaylightSavings()) {
            oprot.writeFieldBegin(NEXT_LEAVE_DAYLIGHT_SAVINGS_FIELD_DESC);
            oprot.writeI64(this.nextLeaveDaylightSavings);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
