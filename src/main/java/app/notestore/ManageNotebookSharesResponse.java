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
 * Thrift struct returned by manageNotebookShares: one error for each share that failed.
 * Field ids are numbered in the order callers use the fields.
 */
public class ManageNotebookSharesResponse implements TBase<ManageNotebookSharesResponse> {
    private static final TStruct STRUCT_DESC = new TStruct("ManageNotebookSharesResponse");
    private static final TField ERRORS_FIELD_DESC = new TField("errors", TType.LIST, (short) 1);
    private List<ManageNotebookSharesError> errors;

    public ManageNotebookSharesResponse() {
    }

    public List<ManageNotebookSharesError> getErrors() {
        return this.errors;
    }

    public void setErrors(List<ManageNotebookSharesError> errors) {
        this.errors = errors;
    }

    public boolean isSetErrors() {
        return this.errors != null;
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
                        com.evernote.thrift.protocol.TList _list_errors = iprot.readListBegin();
                        this.errors = new java.util.ArrayList<ManageNotebookSharesError>(_list_errors.size);
                        for (int _i = 0; _i < _list_errors.size; ++_i) {
                          ManageNotebookSharesError _elem = new ManageNotebookSharesError();
                          _elem.read(iprot);
                          this.errors.add(_elem);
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
        if (this.errors != null) {
            oprot.writeFieldBegin(ERRORS_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.errors.size()));
            for (ManageNotebookSharesError _elem : this.errors) {
              _elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
