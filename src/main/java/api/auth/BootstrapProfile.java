package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Wire struct for one bootstrap profile: the name of a service and its settings. Both fields are
 * required.
 */
public class BootstrapProfile implements TBase<BootstrapProfile> {
    private static final TStruct structDesc = new TStruct("BootstrapProfile");
    private static final TField nameField = new TField("name", TType.STRING, (short) 1);
    private static final TField settingsField = new TField("settings", TType.STRUCT, (short) 2);

    private String name;
    private BootstrapSettings settings;

    public BootstrapProfile() {
    }

    public BootstrapProfile(String name, BootstrapSettings settings) {
        this();
        this.name = name;
        this.settings = settings;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof BootstrapProfile)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        BootstrapProfile other = (BootstrapProfile) that;
        boolean nameTest = isSetName();
        boolean otherNameTest = other.isSetName();
        if ((nameTest || otherNameTest) && (!nameTest || !otherNameTest || !this.name.equals(other.name))) {
            return false;
        }
        boolean settingsTest = isSetSettings();
        boolean otherSettingsTest = other.isSetSettings();
        return !(settingsTest || otherSettingsTest) || (settingsTest && otherSettingsTest && this.settings.equals(other.settings));
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public BootstrapSettings getSettings() {
        return this.settings;
    }

    public void setSettings(BootstrapSettings settings) {
        this.settings = settings;
    }

    public boolean isSetSettings() {
        return this.settings != null;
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
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                    } else {
                        this.name = iprot.readString();
                    }
                    break;
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                    } else {
                        this.settings = new BootstrapSettings();
                        this.settings.read(iprot);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        validate();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(structDesc);
        if (this.name != null) {
            oprot.writeFieldBegin(nameField);
            oprot.writeString(this.name);
            oprot.writeFieldEnd();
        }
        if (this.settings != null) {
            oprot.writeFieldBegin(settingsField);
            this.settings.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        return "BootstrapProfile(name:" + this.name + ", settings:" + this.settings + ")";
    }

    public void validate() throws TException {
        if (!isSetName()) {
            throw new TProtocolException("Required field 'name' is unset! Struct:" + toString());
        }
        if (!isSetSettings()) {
            throw new TProtocolException("Required field 'settings' is unset! Struct:" + toString());
        }
    }
}
