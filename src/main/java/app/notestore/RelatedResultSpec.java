package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import java.util.Set;
import account3.RelatedContentType;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct for findRelated: how many notes and related items to return, and of which kinds.
 * Field ids are numbered in the order callers use the fields.
 */
public class RelatedResultSpec implements TBase<RelatedResultSpec> {
    private static final TStruct STRUCT_DESC = new TStruct("RelatedResultSpec");
    private static final TField MAX_NOTES_FIELD_DESC = new TField("maxNotes", TType.I32, (short) 1);
    private static final TField MAX_RELATED_CONTENT_FIELD_DESC = new TField("maxRelatedContent", TType.I32, (short) 2);
    private static final TField WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC = new TField("writableNotebooksOnly", TType.BOOL, (short) 3);
    private static final TField INCLUDE_DEBUG_INFO_FIELD_DESC = new TField("includeDebugInfo", TType.BOOL, (short) 4);
    private static final TField RELATED_CONTENT_TYPES_FIELD_DESC = new TField("relatedContentTypes", TType.SET, (short) 5);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[4];
    private int maxNotes;
    private int maxRelatedContent;
    private boolean writableNotebooksOnly;
    private boolean includeDebugInfo;
    private Set<RelatedContentType> relatedContentTypes;

    public RelatedResultSpec() {
    }

    public int getMaxNotes() {
        return this.maxNotes;
    }

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
        setMaxNotesIsSet(true);
    }

    public boolean isSetMaxNotes() {
        return this.__isset_vector[0];
    }

    public void setMaxNotesIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getMaxRelatedContent() {
        return this.maxRelatedContent;
    }

    public void setMaxRelatedContent(int maxRelatedContent) {
        this.maxRelatedContent = maxRelatedContent;
        setMaxRelatedContentIsSet(true);
    }

    public boolean isSetMaxRelatedContent() {
        return this.__isset_vector[1];
    }

    public void setMaxRelatedContentIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isWritableNotebooksOnly() {
        return this.writableNotebooksOnly;
    }

    public void setWritableNotebooksOnly(boolean writableNotebooksOnly) {
        this.writableNotebooksOnly = writableNotebooksOnly;
        setWritableNotebooksOnlyIsSet(true);
    }

    public boolean isSetWritableNotebooksOnly() {
        return this.__isset_vector[2];
    }

    public void setWritableNotebooksOnlyIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isIncludeDebugInfo() {
        return this.includeDebugInfo;
    }

    public void setIncludeDebugInfo(boolean includeDebugInfo) {
        this.includeDebugInfo = includeDebugInfo;
        setIncludeDebugInfoIsSet(true);
    }

    public boolean isSetIncludeDebugInfo() {
        return this.__isset_vector[3];
    }

    public void setIncludeDebugInfoIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public Set<RelatedContentType> getRelatedContentTypes() {
        return this.relatedContentTypes;
    }

    public void setRelatedContentTypes(Set<RelatedContentType> relatedContentTypes) {
        this.relatedContentTypes = relatedContentTypes;
    }

    public boolean isSetRelatedContentTypes() {
        return this.relatedContentTypes != null;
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
                        this.maxNotes = iprot.readI32();
                        setMaxNotesIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.I32) {
                        this.maxRelatedContent = iprot.readI32();
                        setMaxRelatedContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.BOOL) {
                        this.writableNotebooksOnly = iprot.readBool();
                        setWritableNotebooksOnlyIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.BOOL) {
                        this.includeDebugInfo = iprot.readBool();
                        setIncludeDebugInfoIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.SET) {
                        com.evernote.thrift.protocol.TSet _set1 = iprot.readSetBegin();
                        this.relatedContentTypes = new java.util.HashSet<RelatedContentType>(2 * _set1.size);
                        for (int _i1 = 0; _i1 < _set1.size; ++_i1) {
                          // An unknown value reads as null and is left out.
                          RelatedContentType _elem1 = RelatedContentType.findByValue(iprot.readI32());
                          if (_elem1 != null) {
                            this.relatedContentTypes.add(_elem1);
                          }
                        }
                        iprot.readSetEnd();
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
        if (isSetMaxNotes()) {
            oprot.writeFieldBegin(MAX_NOTES_FIELD_DESC);
            oprot.writeI32(this.maxNotes);
            oprot.writeFieldEnd();
        }
        if (isSetMaxRelatedContent()) {
            oprot.writeFieldBegin(MAX_RELATED_CONTENT_FIELD_DESC);
            oprot.writeI32(this.maxRelatedContent);
            oprot.writeFieldEnd();
        }
        if (isSetWritableNotebooksOnly()) {
            oprot.writeFieldBegin(WRITABLE_NOTEBOOKS_ONLY_FIELD_DESC);
            oprot.writeBool(this.writableNotebooksOnly);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeDebugInfo()) {
            oprot.writeFieldBegin(INCLUDE_DEBUG_INFO_FIELD_DESC);
            oprot.writeBool(this.includeDebugInfo);
            oprot.writeFieldEnd();
        }
        if (this.relatedContentTypes != null) {
            oprot.writeFieldBegin(RELATED_CONTENT_TYPES_FIELD_DESC);
            oprot.writeSetBegin(new com.evernote.thrift.protocol.TSet(TType.I32, this.relatedContentTypes.size()));
            for (RelatedContentType _elem2 : this.relatedContentTypes) {
              oprot.writeI32(_elem2.getValue());
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
