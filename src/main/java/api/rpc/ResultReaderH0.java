/*
 * Reads a Thrift struct whose ids 0 to 3 each hold a nested struct, stored in package-visible
 * fields: id 0 as a Note, 1 as UserInfo, 2 as AccountLimitsException and 3 as AuthInfo. A caller
 * constructs an instance, calls read, then checks which fields are non-null. Ids missing from the
 * stream leave their fields null.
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
import account3.Note;

class ResultReaderH0 {
    UserInfo noteResult;
    Note authToken;
    AuthInfo notebookResult;
    AccountLimitsException noteListResult;

    /**
     * Field ids, not stream order, pick the target field. An id with a non-struct type, or an
     * unrecognised id, is skipped with TProtocolUtil.skip, so the next field header is read from
     * the right position.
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
                // Id 0 is read into authToken and id 2 into noteListResult. Map ids by these case
                // labels, not by the order in which the fields are declared.
                case 0:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.authToken = new Note();
                    this.authToken.read(iprot);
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
                    this.noteListResult = new AccountLimitsException();
                    this.noteListResult.read(iprot);
                    break;
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.notebookResult = new AuthInfo();
                    this.notebookResult.read(iprot);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes every field, including skipped ones, before the next header is read.
            iprot.readFieldEnd();
        }
    }
}
