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
 * Thrift struct returned by getNotebookShares: who is invited to and who is a member of a notebook, and
 * which privileges the caller may not give in new invitations.
 * Field ids are numbered in the order callers use the fields.
 */
public class SharingInfo implements TBase<SharingInfo> {
    private static final TStruct STRUCT_DESC = new TStruct("SharingInfo");
    private static final TField INVITATIONS_FIELD_DESC = new TField("invitations", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_FIELD_DESC = new TField("memberships", TType.LIST, (short) 2);
    private static final TField INVITATION_RESTRICTIONS_FIELD_DESC = new TField("invitationRestrictions", TType.STRUCT, (short) 3);
    private List<Invitation> invitations;
    private List<Membership> memberships;
    private InvitationRestrictions invitationRestrictions;

    public SharingInfo() {
    }

    public List<Invitation> getInvitations() {
        return this.invitations;
    }

    public void setInvitations(List<Invitation> invitations) {
        this.invitations = invitations;
    }

    public boolean isSetInvitations() {
        return this.invitations != null;
    }

    public List<Membership> getMemberships() {
        return this.memberships;
    }

    public void setMemberships(List<Membership> memberships) {
        this.memberships = memberships;
    }

    public boolean isSetMemberships() {
        return this.memberships != null;
    }

    public InvitationRestrictions getInvitationRestrictions() {
        return this.invitationRestrictions;
    }

    public void setInvitationRestrictions(InvitationRestrictions invitationRestrictions) {
        this.invitationRestrictions = invitationRestrictions;
    }

    public boolean isSetInvitationRestrictions() {
        return this.invitationRestrictions != null;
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
                        com.evernote.thrift.protocol.TList _list17 = iprot.readListBegin();
                        this.invitations = new java.util.ArrayList<Invitation>(_list17.size);
                        for (int _i17 = 0; _i17 < _list17.size; ++_i17) {
                          Invitation _elem17;
                          _elem17 = new Invitation();
                          _elem17.read(iprot);
                          this.invitations.add(_elem17);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list18 = iprot.readListBegin();
                        this.memberships = new java.util.ArrayList<Membership>(_list18.size);
                        for (int _i18 = 0; _i18 < _list18.size; ++_i18) {
                          Membership _elem18;
                          _elem18 = new Membership();
                          _elem18.read(iprot);
                          this.memberships.add(_elem18);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.STRUCT) {
                        this.invitationRestrictions = new InvitationRestrictions();
                        this.invitationRestrictions.read(iprot);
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
        if (this.invitations != null) {
            oprot.writeFieldBegin(INVITATIONS_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.invitations.size()));
            for (Invitation _elem19 : this.invitations) {
              _elem19.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.memberships != null) {
            oprot.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.memberships.size()));
            for (Membership _elem20 : this.memberships) {
              _elem20.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.invitationRestrictions != null) {
            oprot.writeFieldBegin(INVITATION_RESTRICTIONS_FIELD_DESC);
            this.invitationRestrictions.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
