package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import account3.Contact;
import java.util.List;
import java.util.Map;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct with the lock and viewers of a note, returned by the note lock calls.
 * Field ids are numbered in the order callers use the fields.
 */
public class LockStatus implements TBase<LockStatus> {
    private static final TStruct STRUCT_DESC = new TStruct("LockStatus");
    private static final TField LOCK_HOLDER_USER_ID_FIELD_DESC = new TField("lockHolderUserId", TType.I32, (short) 1);
    private static final TField VIEWING_USER_IDS_FIELD_DESC = new TField("viewingUserIds", TType.LIST, (short) 2);
    private static final TField UNKNOWN_USERS_FIELD_DESC = new TField("unknownUsers", TType.MAP, (short) 3);
    private static final TField NOTE_UPDATE_SEQUENCE_NUMBER_FIELD_DESC = new TField("noteUpdateSequenceNumber", TType.I32, (short) 4);
    private static final TField LOCK_RENEW_BY_FIELD_DESC = new TField("lockRenewBy", TType.I64, (short) 5);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[3];
    private int lockHolderUserId;
    private List<Integer> viewingUserIds;
    private Map<Integer,Contact> unknownUsers;
    private int noteUpdateSequenceNumber;
    private long lockRenewBy;

    public LockStatus() {
    }

    public int getLockHolderUserId() {
        return this.lockHolderUserId;
    }

    public void setLockHolderUserId(int lockHolderUserId) {
        this.lockHolderUserId = lockHolderUserId;
        setLockHolderUserIdIsSet(true);
    }

    public boolean isSetLockHolderUserId() {
        return this.__isset_vector[0];
    }

    public void setLockHolderUserIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public int getNoteUpdateSequenceNumber() {
        return this.noteUpdateSequenceNumber;
    }

    public void setNoteUpdateSequenceNumber(int noteUpdateSequenceNumber) {
        this.noteUpdateSequenceNumber = noteUpdateSequenceNumber;
        setNoteUpdateSequenceNumberIsSet(true);
    }

    public boolean isSetNoteUpdateSequenceNumber() {
        return this.__isset_vector[1];
    }

    public void setNoteUpdateSequenceNumberIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public long getLockRenewBy() {
        return this.lockRenewBy;
    }

    public void setLockRenewBy(long lockRenewBy) {
        this.lockRenewBy = lockRenewBy;
        setLockRenewByIsSet(true);
    }

    public boolean isSetLockRenewBy() {
        return this.__isset_vector[2];
    }

    public void setLockRenewByIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public List<Integer> getViewingUserIds() {
        return this.viewingUserIds;
    }

    public void setViewingUserIds(List<Integer> viewingUserIds) {
        this.viewingUserIds = viewingUserIds;
    }

    public boolean isSetViewingUserIds() {
        return this.viewingUserIds != null;
    }

    public Map<Integer,Contact> getUnknownUsers() {
        return this.unknownUsers;
    }

    public void setUnknownUsers(Map<Integer,Contact> unknownUsers) {
        this.unknownUsers = unknownUsers;
    }

    public boolean isSetUnknownUsers() {
        return this.unknownUsers != null;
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
                        this.lockHolderUserId = iprot.readI32();
                        setLockHolderUserIdIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 2:
                    if (field.type == TType.LIST) {
                        com.evernote.thrift.protocol.TList _list13 = iprot.readListBegin();
                        this.viewingUserIds = new java.util.ArrayList<Integer>(_list13.size);
                        for (int _i13 = 0; _i13 < _list13.size; ++_i13) {
                          Integer _elem13;
                          _elem13 = iprot.readI32();
                          this.viewingUserIds.add(_elem13);
                        }
                        iprot.readListEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 3:
                    if (field.type == TType.MAP) {
                        com.evernote.thrift.protocol.TMap _map14 = iprot.readMapBegin();
                        this.unknownUsers = new java.util.HashMap<Integer, Contact>(2 * _map14.size);
                        for (int _i14 = 0; _i14 < _map14.size; ++_i14) {
                          Integer _key14;
                          Contact _val14;
                          _key14 = iprot.readI32();
                          _val14 = new Contact();
                          _val14.read(iprot);
                          this.unknownUsers.put(_key14, _val14);
                        }
                        iprot.readMapEnd();
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 4:
                    if (field.type == TType.I32) {
                        this.noteUpdateSequenceNumber = iprot.readI32();
                        setNoteUpdateSequenceNumberIsSet(true);
                    } else {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case (short) 5:
                    if (field.type == TType.I64) {
                        this.lockRenewBy = iprot.readI64();
                        setLockRenewByIsSet(true);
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
        if (isSetLockHolderUserId()) {
            oprot.writeFieldBegin(LOCK_HOLDER_USER_ID_FIELD_DESC);
            oprot.writeI32(this.lockHolderUserId);
            oprot.writeFieldEnd();
        }
        if (this.viewingUserIds != null) {
            oprot.writeFieldBegin(VIEWING_USER_IDS_FIELD_DESC);
            oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.I32, this.viewingUserIds.size()));
            for (Integer _elem15 : this.viewingUserIds) {
              oprot.writeI32(_elem15);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        if (this.unknownUsers != null) {
            oprot.writeFieldBegin(UNKNOWN_USERS_FIELD_DESC);
            oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap(TType.I32, TType.STRUCT, this.unknownUsers.size()));
            for (java.util.Map.Entry<Integer, Contact> _entry16 : this.unknownUsers.entrySet()) {
              oprot.writeI32(_entry16.getKey());
              _entry16.getValue().write(oprot);
            }
            oprot.writeMapEnd();
            oprot.writeFieldEnd();
        }
        if (isSetNoteUpdateSequenceNumber()) {
            oprot.writeFieldBegin(NOTE_UPDATE_SEQUENCE_NUMBER_FIELD_DESC);
            oprot.writeI32(this.noteUpdateSequenceNumber);
            oprot.writeFieldEnd();
        }
        if (isSetLockRenewBy()) {
            oprot.writeFieldBegin(LOCK_RENEW_BY_FIELD_DESC);
            oprot.writeI64(this.lockRenewBy);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
