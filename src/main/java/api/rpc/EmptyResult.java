/*
 * Decodes a reply struct from a Thrift protocol into two package-visible members: field 1 becomes
 * a result.AccountLimitsException and field 2 a result.UserInfo, each only when the header carries
 * the struct type code. read() walks field headers and hands each nested struct the same protocol,
 * so the nested read() consumes that struct's own bytes. Members whose fields never arrive stay
 * null, so callers test them after read() returns.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

class EmptyResult {
    result.AccountLimitsException first;
    result.UserInfo second;

    public void read(TProtocol protocol) throws TException {
        protocol.readStructBegin();
        while (true) {
            TField field = protocol.readFieldBegin();
            // Reaching the stop marker is the only way out of the loop, and readStructEnd() closes
            // the struct opened at the top before returning.
            if (field.type == TType.STOP) {
                protocol.readStructEnd();
                return;
            }
            // Id 0 and any other unlisted id go to TProtocolUtil.skip and are dropped. A second occurrence of 1
            // or 2 replaces the first.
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
            protocol.readFieldEnd();
        }
    }
}
