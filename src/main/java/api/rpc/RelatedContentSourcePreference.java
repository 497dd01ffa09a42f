/*
 * Models one related-content source and its on/off setting as a Thrift struct with seven optional
 * fields, which read and write convert to and from a protocol stream. String and enum fields count
 * as set when they are non-null. The boolean activated needs a separate flag in __isset_vector,
 * because a primitive has no null. The isSet checks decide which fields write emits and how equals
 * compares them, so an unset field and a field holding a value are never equal.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class RelatedContentSourcePreference
  implements TBase<RelatedContentSourcePreference>
{
  /**
   * These descriptors give the name, wire type and numeric id written for each field. Ids 1 to 7
   * must match the cases that read expects in its switch.
   */
  private static final TStruct _Fields = new TStruct("RelatedContentSourcePreference");
  private static final TField SOURCE_ID_FIELD_DESC = new TField("sourceId", TType.STRING, (short)1);
  private static final TField ACTIVATED_FIELD_DESC = new TField("activated", TType.BOOL, (short)2);
  private static final TField SOURCE_NAME_FIELD_DESC = new TField("sourceName", TType.STRING, (short)3);
  private static final TField SOURCE_URL_FIELD_DESC = new TField("sourceUrl", TType.STRING, (short)4);
  private static final TField FAVICON_URL_FIELD_DESC = new TField("faviconUrl", TType.STRING, (short)5);
  private static final TField SOURCE_DESCRIPTION_FIELD_DESC = new TField("sourceDescription", TType.STRING, (short)6);
  private static final TField SOURCE_TYPE_FIELD_DESC = new TField("sourceType", TType.I32, (short)7);
  private String faviconUrl;
  private String sourceDescription;
  private String sourceId;
  private String sourceName;
  private RelatedContentSourceType sourceType;
  private String sourceUrl;
  private boolean activated;
  /**
   * Slot 0 records whether activated was assigned, through setActivated or read. Without it, a
   * false value could not be told apart from an absent one.
   */
  private boolean[] __isset_vector = new boolean[1];
  public String getFaviconUrl()
  {
    return this.faviconUrl;
  }
  public String getSourceDescription()
  {
    return this.sourceDescription;
  }
  public String getSourceId()
  {
    return this.sourceId;
  }
  public String getSourceName()
  {
    return this.sourceName;
  }
  public RelatedContentSourceType getSourceType()
  {
    return this.sourceType;
  }
  public String getSourceUrl()
  {
    return this.sourceUrl;
  }
  public boolean isActivated()
  {
    return this.activated;
  }
  public boolean isSetActivated()
  {
    return this.__isset_vector[0];
  }
  public boolean isSetFaviconUrl()
  {
    return this.faviconUrl != null;
  }
  public boolean isSetSourceDescription()
  {
    return this.sourceDescription != null;
  }
  public boolean isSetSourceId()
  {
    return this.sourceId != null;
  }
  public boolean isSetSourceName()
  {
    return this.sourceName != null;
  }
  public boolean isSetSourceType()
  {
    return this.sourceType != null;
  }
  public boolean isSetSourceUrl()
  {
    return this.sourceUrl != null;
  }
  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    // Fields are read one at a time until a field of type 0, the Thrift stop marker, ends the
    // struct.
    protocol.readStructBegin();
    while (true)
    {
      TField field = protocol.readFieldBegin();
      byte type = field.type;
      if (type == 0)
      {
        protocol.readStructEnd();
        return;
      }
      // Each case accepts its id only with the expected wire type: 11 for string, 2 for bool, 8
      // for i32. A mismatched type or an unknown id is skipped, so that field keeps its previous
      // value and reading goes on.
      switch (field.id)
      {
      case 1:
        if (type == 11)
        {
          this.sourceId = protocol.readString();
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      case 2:
        if (type == 2)
        {
          this.activated = protocol.readBool();
          // Setting the flag here makes a received false count as present, so write sends it back
          // and equals compares it.
          setActivatedIsSet(true);
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      case 3:
        if (type == 11)
        {
          this.sourceName = protocol.readString();
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      case 4:
        if (type == 11)
        {
          this.sourceUrl = protocol.readString();
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      case 5:
        if (type == 11)
        {
          this.faviconUrl = protocol.readString();
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      case 6:
        if (type == 11)
        {
          this.sourceDescription = protocol.readString();
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      case 7:
        if (type == 8)
        {
          // The i32 on the wire is turned into a RelatedContentSourceType through findByValue, and
          // the result is stored without further checks.
          this.sourceType = RelatedContentSourceType.findByValue(protocol.readI32());
          break;
        }
        TProtocolUtil.skip(protocol, type);
        break;
      default:
        TProtocolUtil.skip(protocol, type);
        break;
      }
      // Every field, whether handled or skipped, is closed with readFieldEnd before the next
      // readFieldBegin.
      protocol.readFieldEnd();
    }
  }
  public void setActivated(boolean activated)
  {
    this.activated = activated;
    setActivatedIsSet(true);
  }
  /**
   * Clearing the flag leaves the stored boolean untouched. Only the flag decides whether write and
   * equals treat the value as present.
   */
  public void setActivatedIsSet(boolean isSet)
  {
    this.__isset_vector[0] = isSet;
  }
  public void setFaviconUrl(String faviconUrl)
  {
    this.faviconUrl = faviconUrl;
  }
  /**
   * Passing true does nothing for this and the other object-valued fields, since being set means
   * only being non-null. Passing false clears the value.
   */
  public void setFaviconUrlIsSet(boolean isSet)
  {
    if (!isSet)
      this.faviconUrl = null;
  }
  public void setSourceDescription(String sourceDescription)
  {
    this.sourceDescription = sourceDescription;
  }
  public void setSourceDescriptionIsSet(boolean isSet)
  {
    if (!isSet)
      this.sourceDescription = null;
  }
  public void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }
  public void setSourceIdIsSet(boolean isSet)
  {
    if (!isSet)
      this.sourceId = null;
  }
  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
  }
  public void setSourceNameIsSet(boolean isSet)
  {
    if (!isSet)
      this.sourceName = null;
  }
  public void setSourceType(RelatedContentSourceType sourceType)
  {
    this.sourceType = sourceType;
  }
  public void setSourceTypeIsSet(boolean isSet)
  {
    if (!isSet)
      this.sourceType = null;
  }
  public void setSourceUrl(String sourceUrl)
  {
    this.sourceUrl = sourceUrl;
  }
  public void setSourceUrlIsSet(boolean isSet)
  {
    if (!isSet)
      this.sourceUrl = null;
  }
  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    // Fields go out in id order and only when set. For example, an object with just sourceId "a"
    // and activated set to false writes field 1, field 2 and the stop marker, nothing else.
    protocol.writeStructBegin(_Fields);
    if (isSetSourceId())
    {
      protocol.writeFieldBegin(SOURCE_ID_FIELD_DESC);
      protocol.writeString(this.sourceId);
      protocol.writeFieldEnd();
    }
    if (isSetActivated())
    {
      protocol.writeFieldBegin(ACTIVATED_FIELD_DESC);
      protocol.writeBool(this.activated);
      protocol.writeFieldEnd();
    }
    if (isSetSourceName())
    {
      protocol.writeFieldBegin(SOURCE_NAME_FIELD_DESC);
      protocol.writeString(this.sourceName);
      protocol.writeFieldEnd();
    }
    if (isSetSourceUrl())
    {
      protocol.writeFieldBegin(SOURCE_URL_FIELD_DESC);
      protocol.writeString(this.sourceUrl);
      protocol.writeFieldEnd();
    }
    if (isSetFaviconUrl())
    {
      protocol.writeFieldBegin(FAVICON_URL_FIELD_DESC);
      protocol.writeString(this.faviconUrl);
      protocol.writeFieldEnd();
    }
    if (isSetSourceDescription())
    {
      protocol.writeFieldBegin(SOURCE_DESCRIPTION_FIELD_DESC);
      protocol.writeString(this.sourceDescription);
      protocol.writeFieldEnd();
    }
    if (isSetSourceType())
    {
      protocol.writeFieldBegin(SOURCE_TYPE_FIELD_DESC);
      // The enum is sent as its integer value, the form that read converts back with findByValue.
      protocol.writeI32(this.sourceType.getValue());
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  @Override
  public boolean equals(Object object)
  {
    // The type check runs first, so null and objects of other classes return false before the
    // identity shortcut is reached.
    if (!(object instanceof RelatedContentSourcePreference))
    {
      return false;
    }
    if (this == object)
    {
      return true;
    }
    RelatedContentSourcePreference other = (RelatedContentSourcePreference)object;
    // For each field, both unset counts as a match, one set and one unset as a mismatch, and both
    // set compares the values. For example, activated false but unset against activated false and
    // set returns false.
    boolean thisIsSet = isSetSourceId();
    boolean otherIsSet = other.isSetSourceId();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.sourceId.equals(other.sourceId))
        return false;
    }
    thisIsSet = isSetActivated();
    otherIsSet = other.isSetActivated();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (this.activated != other.activated)
        return false;
    }
    thisIsSet = isSetSourceName();
    otherIsSet = other.isSetSourceName();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.sourceName.equals(other.sourceName))
        return false;
    }
    thisIsSet = isSetSourceUrl();
    otherIsSet = other.isSetSourceUrl();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.sourceUrl.equals(other.sourceUrl))
        return false;
    }
    thisIsSet = isSetFaviconUrl();
    otherIsSet = other.isSetFaviconUrl();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.faviconUrl.equals(other.faviconUrl))
        return false;
    }
    thisIsSet = isSetSourceDescription();
    otherIsSet = other.isSetSourceDescription();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.sourceDescription.equals(other.sourceDescription))
        return false;
    }
    thisIsSet = isSetSourceType();
    otherIsSet = other.isSetSourceType();
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.sourceType.equals(other.sourceType))
        return false;
    }
    return true;
  }
  @Override
  public int hashCode()
  {
    // A constant hash keeps the rule that equal objects have equal hashes, whatever fields they
    // hold.
    return 0;
  }
}
