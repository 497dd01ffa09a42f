/*
 * Decodes the reply struct of renameMessageThread into up to three error fields, which the client
 * reads directly. readFields loops over fields until STOP. Ids 1, 2 and 3 of struct type are read
 * into userError, systemError and notFoundError. A known id with another type, or any unknown id,
 * is skipped with TProtocolUtil.skip, so the rest of the struct still parses. Fields missing from
 * the reply stay null, and a repeated id replaces the earlier value.
 */
package msg.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class RenameThreadResult
{

    /**
     * All three stay null after a successful call; the client throws the first non-null one, in
     * declaration order.
     */
    AccountLimitsException userError;
    UserInfo systemError;
    AuthInfo notFoundError;

    public RenameThreadResult() 
    {
    }

    public void readFields(TProtocol iprot) throws TException 
    {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();

            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRUCT) 
                    {
                        userError = new AccountLimitsException();
                        userError.read(iprot);
                    }
                    else 
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) 
                    {
                        systemError = new UserInfo();
                        systemError.read(iprot);
                    }
                    else 
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                case 3:
                    if (field.type == TType.STRUCT) 
                    {
                        notFoundError = new AuthInfo();
                        notFoundError.read(iprot);
                    }
                    else 
                    {
                        TProtocolUtil.skip(iprot, field.type);
                    }
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }

            iprot.readFieldEnd();
        }

        iprot.readStructEnd();
    }




}
