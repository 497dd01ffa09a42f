package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.Map;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct returned by findNoteCounts: the note count of each notebook, by notebook guid.
 * Field ids are numbered in the order callers use the fields.
 */
public class NoteCollectionCounts implements TBase<NoteCollectionCounts> {
    private static final TStruct STRUCT_DESC = new TStruct("NoteCollectionCounts");
    private static final TField NOTEBOOK_COUNTS_FIELD_DESC = new TField("notebookCounts", TType.MAP, (short) 1);
    private Map<String, Integer> notebookCounts;

    public NoteCollectionCounts() {
    }

    public Map<String, Integer> getNotebookCounts() {
        return this.notebookCounts;
    }

    public void setNotebookCounts(Map<String, Integer> notebookCounts) {
        this.notebookCounts = notebookCounts;
    }

    public boolean isSetNotebookCounts() {
        return this.notebookCounts != null;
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
                    if (field.type == TType.MAP) {
                        com.evernote.thrift.protocol.TMap _map1 = iprot.readMapBegin();
                        this.notebookCounts = new java.util.HashMap<String, Integer>(2 * _map1.size);
                        for (int _i1 = 0; _i1 < _map1.size; ++_i1) {
                          String _key1 = iprot.readString();
                          int _val1 = iprot.readI32();
                          this.notebookCounts.put(_key1, _val1);
                        }
                        iprot.readMapEnd();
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
        if (this.notebookCounts != null) {
            oprot.writeFieldBegin(NOTEBOOK_COUNTS_FIELD_DESC);
            oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap(TType.STRING, TType.I32, this.notebookCounts.size()));
            for (Map.Entry<String, Integer> _iter1 : this.notebookCounts.entrySet()) {
              oprot.writeString(_iter1.getKey());
              oprot.writeI32(_iter1.getValue());
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
