/*
 * Reads a Thrift struct whose ids 0 to 3 each carry a nested struct, stored in package-visible
 * fields: id 0 as a Workspace, 1 as UserInfo, 2 as AccountLimitsException and 3 as AuthInfo. A
 * caller creates an instance, calls read, and then looks at which fields are non-null. Absent ids
 * leave their fields null.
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
import workspace.Workspace;

class ResultReaderH2 {
    Workspace syncResult;
    UserInfo noteResult;
    AccountLimitsException notebookResult;
    AuthInfo tagResult;

    /**
     * Loops until the stop marker. Each id takes its struct only when the header type is STRUCT.
     * Otherwise the value is skipped, so the next header lines up. A second occurrence of an id
     * overwrites the first.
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
                case 0:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    // Workspace's own read consumes the nested struct up to its stop marker,
                    // leaving the stream positioned at this field's end.
                    this.syncResult = new Workspace();
                    this.syncResult.read(iprot);
                    break;
                case 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.noteResult = new UserInfo();
                    this.noteResult.read(iprot);
                    break;
                case 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.notebookResult = new AccountLimitsException();
                    this.notebookResult.read(iprot);
                    break;
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.tagResult = new AuthInfo();
                    this.tagResult.read(iprot);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }
}
