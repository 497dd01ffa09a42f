package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.List;

import account3.Note;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for emailNote: the note and the mail to send it in.
 * Field ids are numbered in the order callers use the fields.
 */
public class NoteEmailParameters implements TBase<NoteEmailParameters> {
    private static final TStruct STRUCT_DESC = new TStruct("NoteEmailParameters");
    private static final TField GUID_FIELD_DESC = new TField("guid", TType.STRING, (short) 1);
    private static final TField TO_ADDRESSES_FIELD_DESC = new TField("toAddresses", TType.LIST, (short) 2);
    private static final TField CC_ADDRESSES_FIELD_DESC = new TField("ccAddresses", TType.LIST, (short) 3);
    private static final TField SUBJECT_FIELD_DESC = new TField("subject", TType.STRING, (short) 4);
    private static final TField MESSAGE_FIELD_DESC = new TField("message", TType.STRING, (short) 5);
    private static final TField NOTE_FIELD_DESC = new TField("note", TType.STRUCT, (short) 6);
    private String guid;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;
    private Note note;

    public NoteEmailParameters() {
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSetGuid() {
        return this.guid != null;
    }

    public List<String> getToAddresses() {
        return this.toAddresses;
    }

    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public boolean isSetToAddresses() {
        return this.toAddresses != null;
    }

    public List<String> getCcAddresses() {
        return this.ccAddresses;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public boolean isSetCcAddresses() {
        return this.ccAddresses != null;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public boolean isSetSubject() {
        return this.subject != null;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSetMessage() {
        return this.message != null;
    }

    public Note getNote() {
        return this.note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public boolean isSetNote() {
        return this.note != null;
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
                        this.guid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list5 = iprot.readListBegin();
                        this.toAddresses = new java.util.ArrayList<String>(_list5.size);
                        for (int _i5 = 0; _i5 < _list5.size; ++_i5) {
                          String _elem5;
                          _elem5 = iprot.readString();
                          this.toAddresses.add(_elem5);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list6 = iprot.readListBegin();
                        this.ccAddresses = new java.util.ArrayList<String>(_list6.size);
                        for (int _i6 = 0; _i6 < _list6.size; ++_i6) {
                          String _elem6;
                          _elem6 = iprot.readString();
                          this.ccAddresses.add(_elem6);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.STRING) {
                        this.subject = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.STRING) {
                        this.message = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 6:
                    if (field.type == TType.STRUCT) {
                        this.note = new Note();
                        this.note.read(iprot);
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
        if (this.guid != null) {
            oprot.writeFieldBegin(GUID_FIELD_DESC);
            oprot.writeString(this.guid);
            oprot.writeFieldEnd();
        }
        if (this.toAddresses != null) {
            oprot.writeFieldBegin(TO_ADDRESSES_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.toAddresses.size()));
            for (String _elem7 : this.toAddresses) {
              oprot.writeString(_elem7);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.ccAddresses != null) {
            oprot.writeFieldBegin(CC_ADDRESSES_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.ccAddresses.size()));
            for (String _elem8 : this.ccAddresses) {
              oprot.writeString(_elem8);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.subject != null) {
            oprot.writeFieldBegin(SUBJECT_FIELD_DESC);
            oprot.writeString(this.subject);
            oprot.writeFieldEnd();
        }
        if (this.message != null) {
            oprot.writeFieldBegin(MESSAGE_FIELD_DESC);
            oprot.writeString(this.message);
            oprot.writeFieldEnd();
        }
        if (this.note != null) {
            oprot.writeFieldBegin(NOTE_FIELD_DESC);
            this.note.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
