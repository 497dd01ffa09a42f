package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for one type-ahead suggestion of findSearchSuggestions.
 * Field ids are numbered in the order callers use the fields.
 */
public class SearchSuggestion implements TBase<SearchSuggestion> {
    private static final TStruct STRUCT_DESC = new TStruct("SearchSuggestion");
    private static final TField SUGGESTION_TEXT_FIELD_DESC = new TField("suggestionText", TType.STRING, (short) 1);
    private String suggestionText;

    public SearchSuggestion() {
    }

    public String getSuggestionText() {
        return this.suggestionText;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    public boolean isSetSuggestionText() {
        return this.suggestionText != null;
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
                        this.suggestionText = iprot.readString();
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
        if (this.suggestionText != null) {
            oprot.writeFieldBegin(SUGGESTION_TEXT_FIELD_DESC);
            oprot.writeString(this.suggestionText);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
