/*
 * Decodes a Thrift struct whose three optional fields are nested structs: id 1 goes into a
 * UserInfo, id 2 into an AccountLimitsException and id 3 into an AuthInfo. read32 loops over the
 * fields until the stop marker, and any field that is not received stays null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class SyncStateResultA
{
  UserInfo resourceBundle;
  AccountLimitsException noteBundle;
  AuthInfo tagBundle;

  public void read32(TProtocol protocol)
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
      // A field id seen again replaces the earlier object with a freshly read one. A known id with
      // a type other than 12, the struct type, is skipped like an unknown id.
      short id = field.id;
      if (id == 1)
      {
        if (type == 12)
        {
          this.resourceBundle = new UserInfo();
          this.resourceBundle.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, type);
      }
      else if (id == 2)
      {
        if (type == 12)
        {
          this.noteBundle = new AccountLimitsException();
          this.noteBundle.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, type);
      }
      else if (id == 3)
      {
        if (type == 12)
        {
          this.tagBundle = new AuthInfo();
          this.tagBundle.read(protocol);
        }
        else
          TProtocolUtil.skip(protocol, type);
      }
      else
        TProtocolUtil.skip(protocol, type);
      protocol.readFieldEnd();
    }
  }
}
