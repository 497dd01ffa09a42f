/*
 * Type metadata that records which TBase subclass a struct-typed field holds.
 */
package thrift.metadata;

import com.evernote.thrift.TBase;

public class StructMetaData extends TypeMetaData {

  public final Class<? extends TBase> structClass;

  public StructMetaData(byte type,
                        Class<? extends TBase> structClass) {
    super(type);
    this.structClass = structClass;
  }
}
