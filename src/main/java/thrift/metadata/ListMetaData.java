/*
 * Type metadata carrying the nested metadata that describes each element.
 */
package thrift.metadata;

public class ListMetaData extends TypeMetaData {

  public final TypeMetaData elemMetaData;

  public ListMetaData(byte type, TypeMetaData elemMetaData) {
    super(type);
    this.elemMetaData = elemMetaData;
  }
}
