/*
 * Type metadata that also records the enum class a field's values belong to.
 */
package thrift.metadata;

public class EnumMetaData extends TypeMetaData {

  public final Class<?> enumClass;

  public EnumMetaData(byte type, Class<?> enumClass) {
    super(type);
    this.enumClass = enumClass;
  }
}
