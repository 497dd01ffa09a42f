/*
 * Reads a Thrift struct of up to three nested structs, ids 1 to 3, into package-visible fields of
 * types AccountLimitsException, UserInfo and AuthInfo. A caller creates an instance, calls read on
 * an input protocol, then inspects whichever fields are non-null. Ids absent from the stream leave
 * their fields null.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class ReferenceSetReader {
    AccountLimitsException workspaceRef;
    UserInfo noteRef;
    AuthInfo resourceRef;

    /**
     * Each known id is accepted only with the struct type. A mismatched type or unknown id is
     * skipped rather than failing, and readFieldEnd runs after every field either way. A repeated
     * id replaces the earlier object with a newly read one.
     */
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // A fresh object is made for each occurrence, and its own read consumes the
                    // nested struct's bytes up to that struct's stop marker.
                    this.workspaceRef = new AccountLimitsException();
                    this.workspaceRef.read(iprot);
                    break;
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.noteRef = new UserInfo();
                    this.noteRef.read(iprot);
                    break;
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.resourceRef = new AuthInfo();
                    this.resourceRef.read(iprot);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }
}
