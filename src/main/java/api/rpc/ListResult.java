/*
 * Decodes a Thrift reply struct whose field 0 carries a list of Promotion structs and whose fields
 * 1 to 3 carry exception structs. read loops over incoming field headers until STOP and dispatches
 * on the field id. It decodes a value only when its wire type is the expected one, and skips
 * anything else so the next header is read from the right position. Fields absent from the stream
 * stay null, so callers tell the outcome by which field was filled.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.List;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class ListResult {
  UserInfo                  userException;
  AuthInfo                  systemException;
  AccountLimitsException notFoundException;
  List<Promotion>           items;

  // reads struct fields until the STOP field, skipping unknown or mistyped ones
  public void read( TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) break;
      switch (field.id) {
      case 0:
        if (field.type == TType.LIST) {
          TList list = iprot.readListBegin();
          // The list is pre-sized from the header count. Each element is decoded by a fresh
          // Promotion reading directly from the same protocol, in stream order.
          this.items = new ArrayList<Promotion>(list.size);
          for (int i = 0; i < list.size; ++i) {
            Promotion promotion = new Promotion();
            promotion.read(iprot);
            this.items.add(promotion);
          }
          iprot.readListEnd();
        } else {
          // A type mismatch skips the whole value, leaving items null rather than partially
          // filled.
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 1:
        if (field.type == TType.STRUCT) {
          this.userException = new UserInfo();
          this.userException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 2:
        if (field.type == TType.STRUCT) {
          this.systemException = new AuthInfo();
          this.systemException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      case 3:
        if (field.type == TType.STRUCT) {
          this.notFoundException = new AccountLimitsException();
          this.notFoundException.read(iprot);
        } else {
          TProtocolUtil.skip(iprot, field.type);
        }
        break;
      default:
        TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }
}
