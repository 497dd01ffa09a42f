package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct that says how many suggestions findSearchSuggestions returns.
 * Field ids are numbered in the order callers use the fields.
 */
public class SearchSuggestionResultSpec implements TBase<SearchSuggestionResultSpec> {
    private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestionResultSpec");
    private static final TField MAX_TYPE_AHEAD_SUGGESTIONS_FIELD_DESC = new TField("maxTypeAheadSuggestions", TType.I32, (short) 1);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private int maxTypeAheadSuggestions;

    public SearchSuggestionResultSpec() {
    }

    public int getMaxTypeAheadSuggestions() {
        return this.maxTypeAheadSuggestions;
    }

    public void setMaxTypeAheadSuggestions(int maxTypeAheadSuggestions) {
        this.maxTypeAheadSuggestions = maxTypeAheadSuggestions;
        setMaxTypeAheadSuggestionsIsSet(true);
    }

    public boolean isSetMaxTypeAheadSuggestions() {
        return this.__isset_vector[0];
    }

    public void setMaxTypeAheadSuggestionsIsSet(boolean value) {
        this.__isset_vector[0] = value;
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
                        this.maxTypeAheadSuggestions = iprot.readI32();
                        setMaxTypeAheadSuggestionsIsSet(true);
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
        if (isSetMaxTypeAheadSuggestions()) {
            oprot.writeFieldBegin(MAX_TYPE_AHEAD_SUGGESTIONS_FIELD_DESC);
            oprot.writeI32(this.maxTypeAheadSuggestions);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
