package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.List;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct returned by findNotesMetadata.
 * Field ids are numbered in the order callers use the fields.
 */
public class NotesMetadataList implements TBase<NotesMetadataList> {
    private static final TStruct STRUCT_DESC = new TStruct("NotesMetadataList");
    private static final TField TOTAL_NOTES_FIELD_DESC = new TField("totalNotes", TType.I32, (short) 1);
    private static final TField SEARCH_CONTEXT_BYTES_FIELD_DESC = new TField("searchContextBytes", TType.STRING, (short) 2);
    private static final TField NOTES_FIELD_DESC = new TField("notes", TType.LIST, (short) 3);
    private static final TField SEARCHED_WORDS_FIELD_DESC = new TField("searchedWords", TType.LIST, (short) 4);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private int totalNotes;
    private byte[] searchContextBytes;
    private List<NoteTypes> notes;
    private List<String> searchedWords;

    public NotesMetadataList() {
    }

    public int getTotalNotes() {
        return this.totalNotes;
    }

    public void setTotalNotes(int totalNotes) {
        this.totalNotes = totalNotes;
        setTotalNotesIsSet(true);
    }

    public boolean isSetTotalNotes() {
        return this.__isset_vector[0];
    }

    public void setTotalNotesIsSet(boolean value) {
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

    public List<NoteTypes> getNotes() {
        return this.notes;
    }

    public void setNotes(List<NoteTypes> notes) {
        this.notes = notes;
    }

    public boolean isSetNotes() {
        return this.notes != null;
    }

    public List<String> getSearchedWords() {
        return this.searchedWords;
    }

    public void setSearchedWords(List<String> searchedWords) {
        this.searchedWords = searchedWords;
    }

    public boolean isSetSearchedWords() {
        return this.searchedWords != null;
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
                    if (field.type == TType.I32) {
                        this.totalNotes = iprot.readI32();
                        setTotalNotesIsSet(true);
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
                case (short) 3:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list1 = iprot.readListBegin();
                        this.notes = new java.util.ArrayList<NoteTypes>(_list1.size);
                        for (int _i1 = 0; _i1 < _list1.size; ++_i1) {
                          NoteTypes _elem1 = new NoteTypes();
                          _elem1.read(iprot);
                          this.notes.add(_elem1);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list3 = iprot.readListBegin();
                        this.searchedWords = new java.util.ArrayList<String>(_list3.size);
                        for (int _i3 = 0; _i3 < _list3.size; ++_i3) {
                          this.searchedWords.add(iprot.readString());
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
        if (isSetTotalNotes()) {
            oprot.writeFieldBegin(TOTAL_NOTES_FIELD_DESC);
            oprot.writeI32(this.totalNotes);
            oprot.writeFieldEnd();
        }
        if (this.searchContextBytes != null) {
            oprot.writeFieldBegin(SEARCH_CONTEXT_BYTES_FIELD_DESC);
            oprot.writeBinary(this.searchContextBytes);
            oprot.writeFieldEnd();
        }
        if (this.notes != null) {
            oprot.writeFieldBegin(NOTES_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.notes.size()));
            for (NoteTypes _elem2 : this.notes) {
              _elem2.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.searchedWords != null) {
            oprot.writeFieldBegin(SEARCHED_WORDS_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.searchedWords.size()));
            for (String _elem4 : this.searchedWords) {
              oprot.writeString(_elem4);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
