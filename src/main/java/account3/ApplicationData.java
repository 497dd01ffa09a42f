package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMap;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TSet;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Application-defined key/value data of a note or a resource. keysOnly lists the keys when the
 * values were not sent; fullMap holds keys with their values.
 */
public class ApplicationData implements TBase<ApplicationData> {
  private static final TStruct STRUCT_DESC = new TStruct("ApplicationData");
  /**
   * Type codes used here: 13 MAP, 14 SET. read() checks incoming fields against these same codes.
   */
  private static final TField KEYS_ONLY_FIELD_DESC = new TField("keysOnly", TType.SET, (short) 1);
  private static final TField FULL_MAP_FIELD_DESC = new TField("fullMap", TType.MAP, (short) 2);
  private Set<String> keysOnly;
  private Map<String,String> fullMap;

  public ApplicationData() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public ApplicationData(ApplicationData other) {
    if (other.isSetKeysOnly()) {
      this.keysOnly = new HashSet<String>(other.keysOnly);
    }
    if (other.isSetFullMap()) {
      this.fullMap = new HashMap<String,String>(other.fullMap);
    }
  }

  public boolean isSetKeysOnly() {
    return this.keysOnly != null;
  }

  public Set<String> getKeysOnly() {
    return this.keysOnly;
  }

  public void setKeysOnly(Set<String> keysOnly) {
    this.keysOnly = keysOnly;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setKeysOnlyIsSet(boolean set) {
    if (!set) {
      this.keysOnly = null;
    }
  }

  public int getKeysOnlySize() {
    return (this.keysOnly == null) ? 0 : this.keysOnly.size();
  }

  /**
   * Creates the collection on first use, so adding an element to an unset field makes it set.
   */
  public void addToKeysOnly(String elem) {
    if (this.keysOnly == null) {
      this.keysOnly = new HashSet<String>();
    }
    this.keysOnly.add(elem);
  }

  public boolean isSetFullMap() {
    return this.fullMap != null;
  }

  public Map<String,String> getFullMap() {
    return this.fullMap;
  }

  public void setFullMap(Map<String,String> fullMap) {
    this.fullMap = fullMap;
  }

  public void setFullMapIsSet(boolean set) {
    if (!set) {
      this.fullMap = null;
    }
  }

  public int getFullMapSize() {
    return (this.fullMap == null) ? 0 : this.fullMap.size();
  }

  /**
   * Creates the map on first use; a repeated key replaces the earlier value.
   */
  public void putToFullMap(String key, String val) {
    if (this.fullMap == null) {
      this.fullMap = new HashMap<String,String>();
    }
    this.fullMap.put(key, val);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      // Type 0 is the STOP marker written by writeFieldStop(), so it ends the struct.
      if (schemeField.type == TType.STOP) {
        iprot.readStructEnd();
        return;
      }
      switch (schemeField.id) {
        case 1:
          // If a known id arrives with an unexpected type, its payload is skipped. The field then
          // stays as it was rather than failing the read.
          if (schemeField.type != TType.SET) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TSet _list = iprot.readSetBegin();
            this.keysOnly = new HashSet<String>(_list.size);
            for (int _i = 0; _i < _list.size; ++_i) {
              String _elem;
              _elem = iprot.readString();
              this.keysOnly.add(_elem);
            }
            iprot.readSetEnd();
          }
          break;
        case 2:
          if (schemeField.type != TType.MAP) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          {
            TMap _map = iprot.readMapBegin();
            this.fullMap = new HashMap<String,String>(2 * _map.size);
            for (int _i = 0; _i < _map.size; ++_i) {
              String _key;
              String _val;
              _key = iprot.readString();
              _val = iprot.readString();
              this.fullMap.put(_key, _val);
            }
            iprot.readMapEnd();
          }
          break;
        default:
          // Unknown ids are skipped so that input carrying newer fields can still be read.
          TProtocolUtil.skip(iprot, schemeField.type);
          break;
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetKeysOnly()) {
      oprot.writeFieldBegin(KEYS_ONLY_FIELD_DESC);
      oprot.writeSetBegin(new TSet(TType.STRING, this.keysOnly.size()));
      for (String _iter : this.keysOnly) {
        oprot.writeString(_iter);
      }
      oprot.writeSetEnd();
      oprot.writeFieldEnd();
    }
    if (isSetFullMap()) {
      oprot.writeFieldBegin(FULL_MAP_FIELD_DESC);
      oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, this.fullMap.size()));
      for (Map.Entry<String,String> _iter : this.fullMap.entrySet()) {
        oprot.writeString(_iter.getKey());
        oprot.writeString(_iter.getValue());
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof ApplicationData)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    ApplicationData other = (ApplicationData) that;
    boolean thisHasKeysOnly = isSetKeysOnly();
    boolean thatHasKeysOnly = other.isSetKeysOnly();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasKeysOnly || thatHasKeysOnly) {
      if (!thisHasKeysOnly || !thatHasKeysOnly || !this.keysOnly.equals(other.keysOnly)) {
        return false;
      }
    }
    boolean thisHasFullMap = isSetFullMap();
    boolean thatHasFullMap = other.isSetFullMap();
    if (thisHasFullMap || thatHasFullMap) {
      if (!thisHasFullMap || !thatHasFullMap || !this.fullMap.equals(other.fullMap)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
