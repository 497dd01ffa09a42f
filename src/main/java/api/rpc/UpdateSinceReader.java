/*
 * Reads a Thrift struct holding an i64 under id 0 and three nested structs under ids 1 to 3
 * (UserInfo, AuthInfo, AccountLimitsException). A long cannot be null, so a one-slot boolean array
 * records whether id 0 arrived: read sets it and isSetTimestamp reports it. The struct fields use
 * null for absent.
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

class UpdateSinceReader {
    long timestamp;
    /**
     * Slot 0 tracks the timestamp. It is needed because 0 is a valid i64 and so cannot signal
     * absence.
     */
    private boolean[] timestampIsSet;
    UserInfo noteResult;
    AuthInfo notebookResult;
    AccountLimitsException tagResult;

    public UpdateSinceReader() {
        this.timestampIsSet = new boolean[1];
    }

    /**
     * False until read sees an i64 under id 0, or until setTimestampIsSet(true) is called. While
     * unset, the timestamp itself stays 0.
     */
    public boolean isSetTimestamp() {
        return this.timestampIsSet[0];
    }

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
                    // Id 0 with the wrong type is skipped, leaving both the timestamp and its flag
                    // unchanged.
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.timestamp = iprot.readI64();
                    // The flag is marked only after the value is read, so it stays false if
                    // readI64 throws.
                    this.setTimestampIsSet(true);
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
                    this.notebookResult = new AuthInfo();
                    this.notebookResult.read(iprot);
                    break;
                case 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    }
                    this.tagResult = new AccountLimitsException();
                    this.tagResult.read(iprot);
                    break;
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    /**
     * Can also clear the flag, but passing false does not reset the stored timestamp.
     */
    public void setTimestampIsSet(boolean isSet) {
        this.timestampIsSet[0] = isSet;
    }
}
