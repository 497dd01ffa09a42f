/*
 * Reads a call reply into two package-visible members: field 1 becomes a
 * result.AccountLimitsException and field 2 a result.UserInfo, each only when the header carries
 * the struct type code. read() walks field headers until the stop marker and hands each nested
 * struct the same protocol, so that struct consumes its own bytes. When neither field arrives,
 * both members stay null after read() returns.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class VoidResult {
    result.AccountLimitsException first;
    result.UserInfo second;

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            // Any other id, including 0, goes to TProtocolUtil.skip and is not kept. A repeated id replaces the
            // earlier object.
            switch (field.id) {
                case (short) 1:
                    if (field.type == TType.STRUCT) {
                        this.first = new result.AccountLimitsException();
                        this.first.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                case (short) 2:
                    if (field.type == TType.STRUCT) {
                        this.second = new result.UserInfo();
                        this.second.read(protocol);
                        break;
                    }
                    TProtocolUtil.skip(protocol, field.type);
                    break;
                default:
                    TProtocolUtil.skip(protocol, field.type);
                    break;
            }
            // Called after every field, stored or skipped, so the next readFieldBegin() starts at
            // the following header.
            protocol.readFieldEnd();
        }
    }
}
