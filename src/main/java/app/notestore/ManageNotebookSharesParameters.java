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
 * Thrift struct for manageNotebookShares: the notebook, the invitations to create or update and the
 * message that goes with them.
 * Field ids are numbered in the order callers use the fields.
 */
public class ManageNotebookSharesParameters implements TBase<ManageNotebookSharesParameters> {
    private static final TStruct STRUCT_DESC = new TStruct("ManageNotebookSharesParameters");
    private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short) 1);
    private static final TField INVITE_MESSAGE_FIELD_DESC = new TField("inviteMessage", TType.STRING, (short) 2);
    private static final TField INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC = new TField("invitationsToCreateOrUpdate", TType.LIST, (short) 3);
    private String notebookGuid;
    private String inviteMessage;
    private List<Invitation> invitationsToCreateOrUpdate;

    public ManageNotebookSharesParameters() {
    }

    public String getNotebookGuid() {
        return this.notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public boolean isSetNotebookGuid() {
        return this.notebookGuid != null;
    }

    public String getInviteMessage() {
        return this.inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public boolean isSetInviteMessage() {
        return this.inviteMessage != null;
    }

    public List<Invitation> getInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate;
    }

    public void setInvitationsToCreateOrUpdate(List<Invitation> invitationsToCreateOrUpdate) {
        this.invitationsToCreateOrUpdate = invitationsToCreateOrUpdate;
    }

    public void addToInvitationsToCreateOrUpdate(Invitation elem) {
        if (this.invitationsToCreateOrUpdate == null) {
            this.invitationsToCreateOrUpdate = new java.util.ArrayList<Invitation>();
        }
        this.invitationsToCreateOrUpdate.add(elem);
    }

    public boolean isSetInvitationsToCreateOrUpdate() {
        return this.invitationsToCreateOrUpdate != null;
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
                        this.notebookGuid = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.STRING) {
                        this.inviteMessage = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list_invitationsToCreateOrUpdate = iprot.readListBegin();
                        this.invitationsToCreateOrUpdate = new java.util.ArrayList<Invitation>(_list_invitationsToCreateOrUpdate.size);
                        for (int _i = 0; _i < _list_invitationsToCreateOrUpdate.size; ++_i) {
                          Invitation _elem = new Invitation();
                          _elem.read(iprot);
                          this.invitationsToCreateOrUpdate.add(_elem);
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
        if (this.notebookGuid != null) {
            oprot.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
            oprot.writeString(this.notebookGuid);
            oprot.writeFieldEnd();
        }
        if (this.inviteMessage != null) {
            oprot.writeFieldBegin(INVITE_MESSAGE_FIELD_DESC);
            oprot.writeString(this.inviteMessage);
            oprot.writeFieldEnd();
        }
        if (this.invitationsToCreateOrUpdate != null) {
            oprot.writeFieldBegin(INVITATIONS_TO_CREATE_OR_UPDATE_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.invitationsToCreateOrUpdate.size()));
            for (Invitation _elem : this.invitationsToCreateOrUpdate) {
              _elem.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
