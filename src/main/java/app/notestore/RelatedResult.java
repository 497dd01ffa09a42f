package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import account3.Note;
import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct returned by findRelated.
 * Field ids are numbered in the order callers use the fields.
 */
public class RelatedResult implements TBase<RelatedResult> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResult");
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 1);
    private static final TField RELATED_CONTENT_FIELD_DESC = new TField("relatedContent", TType.LIST, (short) 2);
    private List<Note> notes;
    private List<account3.RelatedContent> relatedContent;

    public RelatedResult() {
    }

    public List<Note> getNotes() {
        return this.notes;
    }

    public void setNotes(List<Note> notes) {
        this.notes = notes;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public List<account3.RelatedContent> getRelatedContent() {
        return this.relatedContent;
    }

    public void setRelatedContent(List<account3.RelatedContent> relatedContent) {
        this.relatedContent = relatedContent;
    }

    public boolean isSetRelatedContent() {
        return this.relatedContent != null;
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
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list9 = iprot.readListBegin();
                        this.notes = new java.util.ArrayList<Note>(_list9.size);
                        for (int _i9 = 0; _i9 < _list9.size; ++_i9) {
                          Note _elem9;
                          _elem9 = new Note();
                          _elem9.read(iprot);
                          this.notes.add(_elem9);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list10 = iprot.readListBegin();
                        this.relatedContent = new java.util.ArrayList<account3.RelatedContent>(_list10.size);
                        for (int _i10 = 0; _i10 < _list10.size; ++_i10) {
                          account3.RelatedContent _elem10;
                          _elem10 = new account3.RelatedContent();
                          _elem10.read(iprot);
                          this.relatedContent.add(_elem10);
                        }
                        iprot.readListEnd();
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
        if (this.notes != null) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.notes.size()));
            for (Note _elem11 : this.notes) {
              _elem11.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.relatedContent != null) {
            oprot.writeFieldBegin(RELATED_CONTENT_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.relatedContent.size()));
            for (account3.RelatedContent _elem12 : this.relatedContent) {
              _elem12.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
