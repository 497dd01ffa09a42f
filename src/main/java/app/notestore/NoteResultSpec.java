package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct that says which parts of a note getNoteWithResultSpec returns.
 * Field ids are numbered in the order callers use the fields.
 */
public class NoteResultSpec implements TBase<NoteResultSpec> {
    private static final TStruct STRUCT_DESC = new TStruct("NoteResultSpec");
    private static final TField INCLUDE_CONTENT_FIELD_DESC = new TField("includeContent", TType.BOOL, (short) 1);
    private static final TField INCLUDE_RESOURCES_DATA_FIELD_DESC = new TField("includeResourcesData", TType.BOOL, (short) 2);
    private static final TField INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC = new TField("includeResourcesRecognition", TType.BOOL, (short) 3);
    private static final TField INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC = new TField("includeResourcesAlternateData", TType.BOOL, (short) 4);
    private static final TField INCLUDE_SHARED_NOTES_FIELD_DESC = new TField("includeSharedNotes", TType.BOOL, (short) 5);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[5];
    private boolean includeContent;
    private boolean includeResourcesData;
    private boolean includeResourcesRecognition;
    private boolean includeResourcesAlternateData;
    private boolean includeSharedNotes;

    public NoteResultSpec() {
    }

    public boolean isIncludeContent() {
        return this.includeContent;
    }

    public void setIncludeContent(boolean includeContent) {
        this.includeContent = includeContent;
        setIncludeContentIsSet(true);
    }

    public boolean isSetIncludeContent() {
        return this.__isset_vector[0];
    }

    public void setIncludeContentIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public boolean isIncludeResourcesData() {
        return this.includeResourcesData;
    }

    public void setIncludeResourcesData(boolean includeResourcesData) {
        this.includeResourcesData = includeResourcesData;
        setIncludeResourcesDataIsSet(true);
    }

    public boolean isSetIncludeResourcesData() {
        return this.__isset_vector[1];
    }

    public void setIncludeResourcesDataIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isIncludeResourcesRecognition() {
        return this.includeResourcesRecognition;
    }

    public void setIncludeResourcesRecognition(boolean includeResourcesRecognition) {
        this.includeResourcesRecognition = includeResourcesRecognition;
        setIncludeResourcesRecognitionIsSet(true);
    }

    public boolean isSetIncludeResourcesRecognition() {
        return this.__isset_vector[2];
    }

    public void setIncludeResourcesRecognitionIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public boolean isIncludeResourcesAlternateData() {
        return this.includeResourcesAlternateData;
    }

    public void setIncludeResourcesAlternateData(boolean includeResourcesAlternateData) {
        this.includeResourcesAlternateData = includeResourcesAlternateData;
        setIncludeResourcesAlternateDataIsSet(true);
    }

    public boolean isSetIncludeResourcesAlternateData() {
        return this.__isset_vector[3];
    }

    public void setIncludeResourcesAlternateDataIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public boolean isIncludeSharedNotes() {
        return this.includeSharedNotes;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
        setIncludeSharedNotesIsSet(true);
    }

    public boolean isSetIncludeSharedNotes() {
        return this.__isset_vector[4];
    }

    public void setIncludeSharedNotesIsSet(boolean value) {
        this.__isset_vector[4] = value;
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
                    if (field.type == TType.BOOL) {
                        this.includeContent = iprot.readBool();
                        setIncludeContentIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.BOOL) {
                        this.includeResourcesData = iprot.readBool();
                        setIncludeResourcesDataIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.BOOL) {
                        this.includeResourcesRecognition = iprot.readBool();
                        setIncludeResourcesRecognitionIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.BOOL) {
                        this.includeResourcesAlternateData = iprot.readBool();
                        setIncludeResourcesAlternateDataIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.BOOL) {
                        this.includeSharedNotes = iprot.readBool();
                        setIncludeSharedNotesIsSet(true);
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
        if (isSetIncludeContent()) {
            oprot.writeFieldBegin(INCLUDE_CONTENT_FIELD_DESC);
            oprot.writeBool(this.includeContent);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResourcesData()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_DATA_FIELD_DESC);
            oprot.writeBool(this.includeResourcesData);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResourcesRecognition()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_RECOGNITION_FIELD_DESC);
            oprot.writeBool(this.includeResourcesRecognition);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeResourcesAlternateData()) {
            oprot.writeFieldBegin(INCLUDE_RESOURCES_ALTERNATE_DATA_FIELD_DESC);
            oprot.writeBool(this.includeResourcesAlternateData);
            oprot.writeFieldEnd();
        }
        if (isSetIncludeSharedNotes()) {
            oprot.writeFieldBegin(INCLUDE_SHARED_NOTES_FIELD_DESC);
            oprot.writeBool(this.includeSharedNotes);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
