/*
 * Wraps a set of string keys as a Thrift struct with one optional set field, id 1. The set can be
 * built with addToKeys or setKeys and sent with write, or filled from the wire with read. A null
 * keys reference means unset: write omits the field, equals treats two unset instances as equal,
 * and read leaves it null if field 1 never arrives.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashSet;
import java.util.Set;

public class ConfigValuesRequest implements TBase<ConfigValuesRequest> {
    private static final TStruct structDesc = new TStruct("ConfigValuesRequest");
    private static final TField keysFieldDesc = new TField("keys", TType.SET, (short) 1);

    private Set<String> keys;

    /**
     * The set is created on the first add, so a fresh instance stays unset until a key is added.
     * Adding a duplicate key changes nothing because the backing store is a HashSet.
     */
    public void addToKeys(String prop) {
        if (this.keys == null) {
            this.keys = new HashSet<>();
        }
        this.keys.add(prop);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConfigValuesRequest)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ConfigValuesRequest configValuesRequest = (ConfigValuesRequest)obj;
        // Two requests match only when both leave keys unset or both hold equal sets. One empty
        // set compared with one unset field gives false.
        boolean thisIsSetKeys = isSetKeys();
        boolean thatIsSetKeys = configValuesRequest.isSetKeys();
        boolean eitherIsSetKeys = thisIsSetKeys || thatIsSetKeys;
        if (eitherIsSetKeys) {
            if (!thisIsSetKeys || !thatIsSetKeys) {
                return false;
            }
            boolean thisKeysEquals = this.keys.equals(configValuesRequest.keys);
            if (!thisKeysEquals) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    public Set<String> getKeys() {
        return this.keys;
    }

    public boolean isSetKeys() {
        return this.keys != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type != TType.STOP) {
                // Unknown field ids, and a field 1 whose type is not a set, are skipped rather
                // than rejected, so the reader can step over fields it does not expect.
                if (field.id != 1) {
                    TProtocolUtil.skip(iprot, field.type);
                } else {
                    if (field.type != TType.SET) {
                        TProtocolUtil.skip(iprot, field.type);
                    } else {
                        TSet set = iprot.readSetBegin();
                        // Any earlier set is replaced, not merged. An initial capacity of twice
                        // the announced count keeps the default load-factor threshold above the
                        // count, so for 5 keys a capacity of at least 10 fills without rehashing.
                        this.keys = new HashSet<>(set.size * 2);
                        for (int i = 0; i < set.size; i++) {
                            String key = iprot.readString();
                            this.keys.add(key);
                        }
                        iprot.readSetEnd();
                    }
                }
                iprot.readFieldEnd();
            } else {
                iprot.readStructEnd();
                return;
            }
        }
    }

    public void setKeys(Set<String> keys) {
        this.keys = keys;
    }

    /**
     * false clears keys back to unset, while true leaves the current value as it is.
     */
    public void setKeysIsSet(boolean value) {
        if (!value) {
            this.keys = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(structDesc);
        if (isSetKeys()) {
            oprot.writeFieldBegin(keysFieldDesc);
            // element type 11 is string
            oprot.writeSetBegin(new TSet(TType.STRING, this.keys.size()));
            for (String next : this.keys) {
                oprot.writeString(next);
            }
            oprot.writeSetEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
