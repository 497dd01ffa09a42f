package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct with the sync pacing the service asks a client to keep: how long to wait between two
 * sync state checks.
 * Field ids are numbered in the order callers use the fields.
 */
public class ClientSyncRateConfig implements TBase<ClientSyncRateConfig> {
    private static final TStruct STRUCT_DESC = new TStruct("ClientSyncRateConfig");
    private static final TField SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC = new TField("syncStateIntervalMillis", TType.I32, (short) 1);
    // presence flags of the scalar fields, in field order
    private boolean[] __isset_vector = new boolean[1];
    private int syncStateIntervalMillis;

    public ClientSyncRateConfig() {
    }

    public int getSyncStateIntervalMillis() {
        return this.syncStateIntervalMillis;
    }

    public void setSyncStateIntervalMillis(int syncStateIntervalMillis) {
        this.syncStateIntervalMillis = syncStateIntervalMillis;
        setSyncStateIntervalMillisIsSet(true);
    }

    public boolean isSetSyncStateIntervalMillis() {
        return this.__isset_vector[0];
    }

    public void setSyncStateIntervalMillisIsSet(boolean value) {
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
                        this.syncStateIntervalMillis = iprot.readI32();
                        setSyncStateIntervalMillisIsSet(true);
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
        if (isSetSyncStateIntervalMillis()) {
            oprot.writeFieldBegin(SYNC_STATE_INTERVAL_MILLIS_FIELD_DESC);
            oprot.writeI32(this.syncStateIntervalMillis);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
