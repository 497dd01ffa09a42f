/*
 * Carries an optional set of body-hash strings as a one-field Thrift struct, with read and write
 * moving it to and from a protocol and equals comparing two requests. The set counts as present
 * whenever it is non-null, so an empty set is written as a zero-length set while a null one is
 * left out. addToActivateResourcesWithBodyHashes creates the set on first use, so callers can
 * build it up one hash at a time.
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
import java.util.Iterator;
import java.util.Set;

public class ResourcesCreateRequest
  implements TBase<ResourcesCreateRequest>
{
  private static final TStruct _Fields = new TStruct("ResourcesCreateRequest");
  private static final TField ACTIVATE_RESOURCES_WITH_BODY_HASHES_FIELD_DESC = new TField("activateResourcesWithBodyHashes", TType.SET, (short)1);
  private Set<String> activateResourcesWithBodyHashes;

  public void addToActivateResourcesWithBodyHashes(String bodyHash)
  {
    if (this.activateResourcesWithBodyHashes == null)
      this.activateResourcesWithBodyHashes = new HashSet<String>();
    // Because this is a set, adding a hash it already holds changes nothing.
    this.activateResourcesWithBodyHashes.add(bodyHash);
  }

  @Override
  public boolean equals(Object object)
  {
    if (!(object instanceof ResourcesCreateRequest))
    {
      return false;
    }
    if (this == object)
    {
      return true;
    }
    ResourcesCreateRequest other = (ResourcesCreateRequest)object;
    boolean thisIsSet = isSetActivateResourcesWithBodyHashes();
    boolean otherIsSet = other.isSetActivateResourcesWithBodyHashes();
    // Two requests without the set are equal, but one with an empty set and one without are not,
    // since presence is compared before contents.
    if ((thisIsSet) || (otherIsSet))
    {
      if ((!thisIsSet) || (!otherIsSet))
        return false;
      if (!this.activateResourcesWithBodyHashes.equals(other.activateResourcesWithBodyHashes))
        return false;
    }
    return true;
  }

  public Set<String> getActivateResourcesWithBodyHashes()
  {
    return this.activateResourcesWithBodyHashes;
  }

  public boolean isSetActivateResourcesWithBodyHashes()
  {
    return this.activateResourcesWithBodyHashes != null;
  }

  @Override
  public void read(TProtocol protocol)
    throws TException
  {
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
      // Only field id 1 with type 14, the Thrift set type, is taken; any other field is skipped.
      if (field.id != 1)
      {
        TProtocolUtil.skip(protocol, type);
      }
      else if (type == 14)
      {
        TSet set = protocol.readSetBegin();
        // The capacity is twice the announced count, for example 6 for a 3-element set. Repeated
        // strings in the stream collapse, so the set may end up smaller than set.size.
        this.activateResourcesWithBodyHashes = new HashSet<String>(set.size * 2);
        for (int i = 0; i < set.size; i++)
        {
          String bodyHash = protocol.readString();
          this.activateResourcesWithBodyHashes.add(bodyHash);
        }
        protocol.readSetEnd();
      }
      else
      {
        TProtocolUtil.skip(protocol, type);
      }
      protocol.readFieldEnd();
    }
  }

  public void setActivateResourcesWithBodyHashes(Set<String> activateResourcesWithBodyHashes)
  {
    this.activateResourcesWithBodyHashes = activateResourcesWithBodyHashes;
  }

  public void setActivateResourcesWithBodyHashesIsSet(boolean isSet)
  {
    if (!isSet)
      this.activateResourcesWithBodyHashes = null;
  }

  @Override
  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(_Fields);
    if (isSetActivateResourcesWithBodyHashes())
    {
      protocol.writeFieldBegin(ACTIVATE_RESOURCES_WITH_BODY_HASHES_FIELD_DESC);
      protocol.writeSetBegin(new TSet(TType.STRING, this.activateResourcesWithBodyHashes.size()));
      // HashSet iteration order is unspecified, so the hashes may be written in any order.
      Iterator<String> iterator = this.activateResourcesWithBodyHashes.iterator();
      while (iterator.hasNext())
      {
        String bodyHash = iterator.next();
        protocol.writeString(bodyHash);
      }
      protocol.writeSetEnd();
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }

  @Override
  public int hashCode()
  {
    return 0;
  }
}
