package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for findRelated: the note or plain text to find related content for.
 * Field ids are numbered in the order callers use the fields.
 */
public class RelatedQuery implements TBase<RelatedQuery> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedQuery");
    private static final TField NOTE_GUID_FIELD_DESC = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField PLAIN_TEXT_FIELD_DESC = new TField("plainText", TType.STRING, (short) 2);
    private static final TField FILTER_FIELD_DESC = new TField("filter", TType.STRUCT, (short) 3);
    private String noteGuid;
    private String plainText;
    private NoteFilter filter;

    public RelatedQuery() {
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    public String getPlainText() {
        return this.plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public boolean isSetPlainText() {
        return this.plainText != null;
    }

    public NoteFilter getFilter() {
        return this.filter;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
    }

    public boolean isSetFilter() {
        return this.filter != null;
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
                        this.noteGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.STRING) {
                        this.plainText = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.STRUCT) {
                        this.filter = new NoteFilter();
                        this.filter.read(iprot);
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
        if (this.noteGuid != null) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD_DESC);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (this.plainText != null) {
            oprot.writeFieldBegin(PLAIN_TEXT_FIELD_DESC);
            oprot.writeString(this.plainText);
            oprot.writeFieldEnd();
        }
        if (this.filter != null) {
            oprot.writeFieldBegin(FILTER_FIELD_DESC);
            this.filter.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
