package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct sent when a search session ends.
 * Field ids are numbered in the order callers use the fields.
 */
public class SearchExitInfo implements TBase<SearchExitInfo> {
    private static final TStruct STRUCT_DESC = new TStruct("SearchExitInfo");
    private static final TField EXIT_TIME_FIELD_DESC = new TField("exitTime", TType.I64, (short) 1);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 2);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private long exitTime;
    private byte[] searchContextBytes;

    public SearchExitInfo() {
    }

    public long getExitTime() {
        return this.exitTime;
    }

    public void setExitTime(long exitTime) {
        this.exitTime = exitTime;
        setExitTimeIsSet(true);
    }

    public boolean isSetExitTime() {
        return this.__isset_vector[0];
    }

    public void setExitTimeIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public byte[] getSearchContextBytes() {
        return this.searchContextBytes;
    }

    public void setSearchContextBytes(byte[] searchContextBytes) {
        this.searchContextBytes = searchContextBytes;
    }

    public boolean isSetSearchContextBytes() {
        return this.searchContextBytes != null;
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
                    if (field.type == TType.I64) {
                        this.exitTime = iprot.readI64();
                        setExitTimeIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.STRING) {
                        this.searchContextBytes = iprot.readBinary();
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
        if (isSetExitTime()) {
            oprot.writeFieldBegin(EXIT_TIME_FIELD_DESC);
            oprot.writeI64(this.exitTime);
            oprot.writeFieldEnd();
        }
        if (this.searchContextBytes != null) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            oprot.writeBinary(this.searchContextBytes);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
