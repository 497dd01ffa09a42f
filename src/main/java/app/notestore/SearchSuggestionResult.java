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
 * Thrift struct returned by findSearchSuggestions: the type-ahead suggestions.
 * Field ids are numbered in the order callers use the fields.
 */
public class SearchSuggestionResult implements TBase<SearchSuggestionResult> {
    private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionResult");
    private static final TField TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("typeAheadSuggestions", TType.LIST, (short) 1);
    private List<SearchSuggestion> typeAheadSuggestions;

    public SearchSuggestionResult() {
    }

    public List<SearchSuggestion> getTypeAheadSuggestions() {
        return this.typeAheadSuggestions;
    }

    public void setTypeAheadSuggestions(List<SearchSuggestion> typeAheadSuggestions) {
        this.typeAheadSuggestions = typeAheadSuggestions;
    }

    public boolean isSetTypeAheadSuggestions() {
        return this.typeAheadSuggestions != null;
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
                        com.evernote.thrift.protocol.TList _list_typeAheadSuggestions = iprot.readListBegin();
                        this.typeAheadSuggestions = new java.util.ArrayList<SearchSuggestion>(_list_typeAheadSuggestions.size);
                        for (int _i = 0; _i < _list_typeAheadSuggestions.size; ++_i) {
                          SearchSuggestion _elem = new SearchSuggestion();
                          _elem.read(iprot);
                          this.typeAheadSuggestions.add(_elem);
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
        if (this.typeAheadSuggestions != null) {
            oprot.writeFieldBegin(TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.typeAheadSuggestions.size()));
            for (SearchSuggestion _elem : this.typeAheadSuggestions) {
              _elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
