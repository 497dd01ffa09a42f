/*
 * Holds a pair of 64-bit values, an updated quota and a delta, as a Thrift struct that can be read
 * from and written to a TProtocol. Each value has a flag in a two-slot boolean array that records
 * whether it was assigned. The setters and the two-argument constructor raise that flag, and read
 * raises it as each field is decoded. Both fields are required: validate throws when either flag
 * is clear. It runs after read reaches the STOP marker and before write emits anything.
 */
package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class Quota
implements TBase<Quota>
{

  public Quota()
  {
    // Slot 0 tracks updatedQuota and slot 1 tracks delta; both start false, so a
    // default-constructed instance fails validate until both setters are called.
    __isset_vector = new boolean[2];
  }

  public Quota(Quota quota)
  {
    __isset_vector = new boolean[2];
    // Copies the flags as well as the values, so the copy keeps the same required-field state as
    // the source.
    System.arraycopy(quota.__isset_vector, 0, __isset_vector, 0, quota.__isset_vector.length);
    updatedQuota = quota.updatedQuota;
    delta = quota.delta;
  }

  public Quota(long updatedQuota, long delta)
  {
    // Runs the no-argument constructor first so the flag array exists before the setIsSet calls
    // write into it.
    this();
    this.updatedQuota = updatedQuota;
    setUpdatedQuotaIsSet(true);
    this.delta = delta;
    setDeltaIsSet(true);
  }

  @Override
  public boolean equals(Object obj)
  {
    if(!(obj instanceof Quota))
      return false;
    if(this == obj)
      return true;
    Quota quota = (Quota)obj;
    if(updatedQuota != quota.updatedQuota)
      return false;
    return delta == quota.delta;
  }

  @Override
  public int hashCode()
  {
    return 0;
  }

  public long getDelta()
  {
    return delta;
  }

  public long getUpdatedQuota()
  {
    return updatedQuota;
  }

  public boolean isSetDelta()
  {
    return __isset_vector[1];
  }

  public boolean isSetUpdatedQuota()
  {
    return __isset_vector[0];
  }

  @Override
  public void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    while(true)
    {
      TField field = protocol.readFieldBegin();
      // STOP marks the end of the struct, and validation happens only here, so a stream missing
      // field 1 or 2 is rejected only after the whole struct has been consumed.
      if(field.type == TType.STOP)
      {
        protocol.readStructEnd();
        validate();
        return;
      }
      // Unknown fields and fields of an unexpected type are skipped
      switch(field.id)
      {
      case 1:
        if(field.type == TType.I64)
        {
          updatedQuota = protocol.readI64();
          setUpdatedQuotaIsSet(true);
        } else
        {
          // A field with id 1 but a type other than I64 is skipped and leaves its flag unset,
          // which later makes validate throw.
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      case 2:
        if(field.type == TType.I64)
        {
          delta = protocol.readI64();
          setDeltaIsSet(true);
        } else
        {
          TProtocolUtil.skip(protocol, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(protocol, field.type);
        break;
      }
      protocol.readFieldEnd();
    }
  }

  public void setDelta(long delta)
  {
    this.delta = delta;
    setDeltaIsSet(true);
  }

  public void setDeltaIsSet(boolean value)
  {
    __isset_vector[1] = value;
  }

  public void setUpdatedQuota(long updatedQuota)
  {
    this.updatedQuota = updatedQuota;
    setUpdatedQuotaIsSet(true);
  }

  public void setUpdatedQuotaIsSet(boolean value)
  {
    __isset_vector[0] = value;
  }

  public void validate()
    throws TException
  {
    if(!isSetUpdatedQuota())
      throw new TProtocolException((new StringBuilder()).append("Required field 'updatedQuota' is unset! Struct:").append(toString()).toString());
    if(!isSetDelta())
      throw new TProtocolException((new StringBuilder()).append("Required field 'delta' is unset! Struct:").append(toString()).toString());
  }

  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    // Validating before writeStructBegin means a struct with a missing field throws without
    // writing any bytes to the protocol.
    validate();
    protocol.writeStructBegin(structDesc);
    protocol.writeFieldBegin(updatedQuotaField);
    protocol.writeI64(updatedQuota);
    protocol.writeFieldEnd();
    protocol.writeFieldBegin(deltaField);
    protocol.writeI64(delta);
    protocol.writeFieldEnd();
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  private static final TStruct structDesc = new TStruct("Quota");
  /**
   * These ids must match the case labels in read, which dispatches on field.id rather than on the
   * field name.
   */
  private static final TField updatedQuotaField = new TField("updatedQuota", TType.I64, (short)1);
  private static final TField deltaField = new TField("delta", TType.I64, (short)2);
  private boolean __isset_vector[];
  private long delta;
  private long updatedQuota;

}
