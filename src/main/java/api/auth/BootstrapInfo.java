package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

/**
 * Wire struct of the bootstrap reply: the profiles the client may connect to, the first one being
 * the default. The list is required.
 */
public class BootstrapInfo implements TBase<BootstrapInfo> {
    private static final TStruct structDesc = new TStruct("BootstrapInfo");
    private static final TField profilesField = new TField("profiles", TType.LIST, (short) 1);

    private List<BootstrapProfile> profiles;

    public BootstrapInfo() {
    }

    public BootstrapInfo(List<BootstrapProfile> profiles) {
        this();
        this.profiles = profiles;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof BootstrapInfo)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        BootstrapInfo other = (BootstrapInfo) that;
        boolean profilesTest = isSetProfiles();
        boolean otherProfilesTest = other.isSetProfiles();
        return !(profilesTest || otherProfilesTest) || (profilesTest && otherProfilesTest && this.profiles.equals(other.profiles));
    }

    public List<BootstrapProfile> getProfiles() {
        return this.profiles;
    }

    public void setProfiles(List<BootstrapProfile> profiles) {
        this.profiles = profiles;
    }

    public boolean isSetProfiles() {
        return this.profiles != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == (short) 1 && field.type == TType.LIST) {
                TList list = iprot.readListBegin();
                this.profiles = new ArrayList<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    BootstrapProfile profile = new BootstrapProfile();
                    profile.read(iprot);
                    this.profiles.add(profile);
                }
                iprot.readListEnd();
            } else {
                TProtocolUtil.skip(iprot, field.type);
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
        if (this.profiles != null) {
            oprot.writeFieldBegin(profilesField);
            oprot.writeListBegin(new TList(TType.STRUCT, this.profiles.size()));
            for (BootstrapProfile profile : this.profiles) {
                profile.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public String toString() {
        return "BootstrapInfo(profiles:" + this.profiles + ")";
    }

    public void validate() throws TException {
        if (!isSetProfiles()) {
            throw new TProtocolException("Required field 'profiles' is unset! Struct:" + toString());
        }
    }
}
