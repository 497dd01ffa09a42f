package thrift.metadata;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TFieldIdEnum;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one field of a struct: its name, whether it is required (1), optional (2) or neither
 * (3), and the metadata of its value type.
 */
public class FieldMetaData implements Serializable {

  public final String fieldName;

  public final byte requirementType;

  public final TypeMetaData valueMetaData;

  /**
   * Field metadata per struct class, filled as each struct class is initialised.
   */
  private static final Map<Class<? extends TBase>, Map<? extends TFieldIdEnum, FieldMetaData>> structMap =
      new HashMap<Class<? extends TBase>, Map<? extends TFieldIdEnum, FieldMetaData>>();

  public FieldMetaData(String name, byte req, TypeMetaData vMetaData) {
    this.fieldName = name;
    this.requirementType = req;
    this.valueMetaData = vMetaData;
  }

  /**
   * Registers the field metadata of a struct class. A later call for the same class replaces the
   * earlier map.
   */
  public static synchronized void addStructMetaDataMap(Class<? extends TBase> sClass, Map<? extends TFieldIdEnum, FieldMetaData> map) {
    structMap.put(sClass, map);
  }
}
