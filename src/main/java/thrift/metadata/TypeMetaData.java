/*
 * Describes a field by its type code, optionally tagged as a typedef with its alias name; the
 * subclasses add an enum class, element metadata or a struct class.
 */
package thrift.metadata;

import java.io.Serializable;

public class TypeMetaData implements Serializable {

  public final byte type;

  private final boolean isTypedefType;

  private final String typedefName;

  public String getTypedefName() {
    return this.typedefName;
  }

  public TypeMetaData(byte type) {
    this.type = type;
    this.isTypedefType = false;
    this.typedefName = null;
  }

  public boolean isContainer() {
    // Codes 13, 14 and 15 count as containers, and code 12 alone counts as a struct below.
    return type == 15 || type == 13 || type == 14;
  }

  public boolean isStruct() {
    return type == 12;
  }

  public boolean isTypedef() {
    return isTypedefType;
  }

  /**
   * Only this constructor sets isTypedef; the one-argument form leaves getTypedefName returning
   * null.
   */
  public TypeMetaData(byte type, String typedefName) {
    this.type = type;
    this.isTypedefType = true;
    this.typedefName = typedefName;
  }
}
