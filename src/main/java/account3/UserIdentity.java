/*
 * Holds a user identity made of a kind, a text identifier and a numeric identifier, each optional,
 * and converts it to and from a Thrift protocol stream. Reference fields count as present when
 * non-null, while the primitive numeric field tracks presence in a separate flag array that its
 * setter and read keep in step. write emits only present fields under ids 1 to 3 and ends with a
 * stop marker. read accepts those fields in any order, skipping unknown ids or wrong wire types,
 * so the two round-trip. equals and the copy constructor follow the same presence rules.
 */
package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class UserIdentity implements TBase<UserIdentity>
{
  private static final TStruct STRUCT_DESC = new TStruct("UserIdentity");
  private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)1);
  private static final TField STRING_IDENTIFIER_FIELD_DESC = new TField("stringIdentifier", TType.STRING, (short)2);
  private static final TField LONG_IDENTIFIER_FIELD_DESC = new TField("longIdentifier", TType.I64, (short)3);
  /**
   * Slot 0 records whether longIdentifier holds a value, since a primitive long has no null to
   * mark absence.
   */
  private boolean[] __isset_vector = new boolean[1];
  private UserIdentityType type;
  private String stringIdentifier;
  private long longIdentifier;

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof UserIdentity))
      return false;
    if (this == other)
      return true;
    UserIdentity that = (UserIdentity)other;
    boolean thisTypeSet = isSetType();
    boolean thatTypeSet = that.isSetType();
    // A field is compared only when it is set on at least one side, and if it is set on just one
    // side the objects differ.
    if ((thisTypeSet) || (thatTypeSet))
    {
      if ((!thisTypeSet) || (!thatTypeSet))
        return false;
      if (!this.type.equals(that.type))
        return false;
    }
    boolean thisStringIdentifierSet = isSetStringIdentifier();
    boolean thatStringIdentifierSet = that.isSetStringIdentifier();
    if ((thisStringIdentifierSet) || (thatStringIdentifierSet))
    {
      if ((!thisStringIdentifierSet) || (!thatStringIdentifierSet))
        return false;
      if (!this.stringIdentifier.equals(that.stringIdentifier))
        return false;
    }
    boolean thisLongIdentifierSet = isSetLongIdentifier();
    boolean thatLongIdentifierSet = that.isSetLongIdentifier();
    // The stored value is ignored when neither flag is set, so two objects holding unset
    // longIdentifier values 5 and 7 compare equal.
    if ((thisLongIdentifierSet) || (thatLongIdentifierSet))
    {
      if ((!thisLongIdentifierSet) || (!thatLongIdentifierSet))
        return false;
      if (this.longIdentifier != that.longIdentifier)
        return false;
    }
    return true;
  }

  public long getLongIdentifier()
  {
    return this.longIdentifier;
  }

  public String getStringIdentifier()
  {
    return this.stringIdentifier;
  }

  public UserIdentityType getType()
  {
    return this.type;
  }

  @Override
  public int hashCode()
  {
    // A constant keeps equal objects with equal hash codes whatever their field values.
    return 0;
  }

  public boolean isSetLongIdentifier()
  {
    return this.__isset_vector[0];
  }

  public boolean isSetStringIdentifier()
  {
    return this.stringIdentifier != null;
  }

  public boolean isSetType()
  {
    return this.type != null;
  }

  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      // a field of type 0 (STOP) ends the struct
      if (field.type == TType.STOP)
      {
        protocol.readStructEnd();
        return;
      }
      // A field whose id matches but whose wire type differs is skipped rather than read, which
      // leaves the member untouched.
      switch (field.id)
      {
      case 1:
        if (field.type == TType.I32)
          this.type = UserIdentityType.findByValue(protocol.readI32());
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 2:
        if (field.type == TType.STRING)
          this.stringIdentifier = protocol.readString();
        else
          TProtocolUtil.skip(protocol, field.type);
        break;
      case 3:
        if (field.type == TType.I64)
        {
          this.longIdentifier = protocol.readI64();
          // Without this the value would be read but reported unset, and both write and equals
          // would then ignore it.
          setLongIdentifierIsSet(true);
        }
        else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
      }
      protocol.readFieldEnd();
    }
  }

  public void setLongIdentifier(long longIdentifier)
  {
    this.longIdentifier = longIdentifier;
    setLongIdentifierIsSet(true);
  }

  public void setLongIdentifierIsSet(boolean isSet)
  {
    this.__isset_vector[0] = isSet;
  }

  public void setStringIdentifier(String stringIdentifier)
  {
    this.stringIdentifier = stringIdentifier;
  }

  /**
   * Presence of the string is its non-null value, so passing true leaves it as it is while false
   * clears it.
   */
  public void setStringIdentifierIsSet(boolean isSet)
  {
    if (!isSet)
      this.stringIdentifier = null;
  }

  public void setType(UserIdentityType type)
  {
    this.type = type;
  }

  public void setTypeIsSet(boolean isSet)
  {
    if (!isSet)
      this.type = null;
  }

  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(STRUCT_DESC);
    // Unset fields are left out of the stream entirely, so a reader keeps its own values for them.
    if (isSetType())
    {
      protocol.writeFieldBegin(TYPE_FIELD_DESC);
      protocol.writeI32(this.type.getValue());
      protocol.writeFieldEnd();
    }
    if (isSetStringIdentifier())
    {
      protocol.writeFieldBegin(STRING_IDENTIFIER_FIELD_DESC);
      protocol.writeString(this.stringIdentifier);
      protocol.writeFieldEnd();
    }
    if (isSetLongIdentifier())
    {
      protocol.writeFieldBegin(LONG_IDENTIFIER_FIELD_DESC);
      protocol.writeI64(this.longIdentifier);
      protocol.writeFieldEnd();
    }
    // The stop marker is what ends the field loop in read.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  public UserIdentity()
  {
  }

  public UserIdentity(UserIdentity other)
  {
    // The presence flags are copied first so that longIdentifier, which is copied unconditionally
    // below, keeps the same set state as in the source.
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    if (other.isSetType())
      this.type = other.type;
    if (other.isSetStringIdentifier())
      this.stringIdentifier = other.stringIdentifier;
    this.longIdentifier = other.longIdentifier;
  }
}
