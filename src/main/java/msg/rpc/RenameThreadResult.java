package msg.rpc;

import com.evernote.thrift.d_2;
import com.evernote.thrift.protocol.b_2;
import com.evernote.thrift.protocol.f_2;
import com.evernote.thrift.protocol.h_2;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

class RenameThreadResult
{

    AccountLimitsException userError;
    UserInfo systemError;
    AuthInfo notFoundError;

    public RenameThreadResult() 
    {
    }

    public void readFields(f_2 iprot) throws d_2 
    {
        iprot.u();
        while (true) {
            b_2 field = iprot.g();

            if (field.b == 0) {
                break;
            }
            switch (field.c) {
                case 1:
                    if (field.b == 12) 
                    {
                        userError = new AccountLimitsException();
                        userError.read(iprot);
                    }
                    else 
                    {
                        h_2.a(iprot, field.b);
                    }
                    break;
                case 2:
                    if (field.b == 12) 
                    {
                        systemError = new UserInfo();
                        systemError.read(iprot);
                    }
                    else 
                    {
                        h_2.a(iprot, field.b);
                    }
                    break;
                case 3:
                    if (field.b == 12) 
                    {
                        notFoundError = new AuthInfo();
                        notFoundError.read(iprot);
                    }
                    else 
                    {
                        h_2.a(iprot, field.b);
                    }
                    break;
                default:
                    h_2.a(iprot, field.b);
                    break;
            }

            iprot.h();
        }

        iprot.v();
    }




}
