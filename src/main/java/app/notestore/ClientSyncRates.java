package app.notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct with the sync rates the service hands a client; SyncScheduler reads its config.
 * Field ids are numbered in the order callers use the fields.
 */
public class ClientSyncRates implements TBase<ClientSyncRates> {
    private static final TStruct STRUCT_DESC = new TStruct("ClientSyncRates");
    private static final TField CLIENT_SYNC_RATE_CONFIG_FIELD_DESC = new TField("clientSyncRateConfig", TType.STRUCT, (short) 1);
    private ClientSyncRateConfig clientSyncRateConfig;

    public ClientSyncRates() {
    }

    public ClientSyncRateConfig getClientSyncRateConfig() {
        return this.clientSyncRateConfig;
    }

    public void setClientSyncRateConfig(ClientSyncRateConfig clientSyncRateConfig) {
        this.clientSyncRateConfig = clientSyncRateConfig;
    }

    public boolean isSetClientSyncRateConfig() {
        return this.clientSyncRateConfig != null;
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
                    if (field.type == TType.STRUCT) {
                        this.clientSyncRateConfig = new ClientSyncRateConfig();
                        this.clientSyncRateConfig.read(iprot);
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
        if (this.clientSyncRateConfig != null) {
            oprot.writeFieldBegin(CLIENT_SYNC_RATE_CONFIG_FIELD_DESC);
            this.clientSyncRateConfig.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
