package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct sent by sendLogRequest: a search record, exit information, or both.
 * Field ids are numbered in the order callers use the fields.
 */
public class LogRequest implements TBase<LogRequest> {
    private static final TStruct STRUCT_DESC = new TStruct("LogRequest");
    private static final TField SEARCH_RECORD_FIELD_DESC = new TField("searchRecord", TType.STRUCT, (short) 1);
    private static final TField EXIT_INFO_FIELD_DESC = new TField("exitInfo", TType.STRUCT, (short) 2);
    private SearchRecord searchRecord;
    private SearchExitInfo exitInfo;

    public LogRequest() {
    }

    public SearchRecord getSearchRecord() {
        return this.searchRecord;
    }

    public void setSearchRecord(SearchRecord searchRecord) {
        this.searchRecord = searchRecord;
    }

    public boolean isSetSearchRecord() {
        return this.searchRecord != null;
    }

    public SearchExitInfo getExitInfo() {
        return this.exitInfo;
    }

    public void setExitInfo(SearchExitInfo exitInfo) {
        this.exitInfo = exitInfo;
    }

    public boolean isSetExitInfo() {
        return this.exitInfo != null;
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
                    if (field.type == TType.STRUCT) {
                        this.searchRecord = new SearchRecord();
                        this.searchRecord.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.STRUCT) {
                        this.exitInfo = new SearchExitInfo();
                        this.exitInfo.read(iprot);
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
        if (this.searchRecord != null) {
            oprot.writeFieldBegin(SEARCH_RECORD_FIELD_DESC);
            this.searchRecord.write(oprot);
            oprot.writeFieldEnd();
        }
        if (this.exitInfo != null) {
            oprot.writeFieldBegin(EXIT_INFO_FIELD_DESC);
            this.exitInfo.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
