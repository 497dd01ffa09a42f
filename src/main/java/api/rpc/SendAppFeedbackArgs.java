/*
 * Serializes the arguments of a sendAppFeedback call as a struct with the token as string field 1
 * and an AppFeedback as struct field 2. Each is written only when non-null, and the STOP marker
 * that ends the struct for the reader always follows.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SendAppFeedbackArgs {
    private static final TStruct structDesc = new TStruct("sendAppFeedback_args");
    private static final TField authTokenField = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField appFeedbackField = new TField("appFeedback", TType.STRUCT, (short) 2);
    private AppFeedback appFeedback;
    private String authToken;

    public SendAppFeedbackArgs(String authToken, AppFeedback appFeedback) {
        this.authToken = authToken;
        this.appFeedback = appFeedback;
    }

    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(structDesc);
        if (this.authToken != null) {
            tProtocol.writeFieldBegin(authTokenField);
            tProtocol.writeString(this.authToken);
            tProtocol.writeFieldEnd();
        }
        if (this.appFeedback != null) {
            tProtocol.writeFieldBegin(appFeedbackField);
            // The nested value writes its own contents between this field header and
            // writeFieldEnd, so the order begin, delegate, end must be kept.
            this.appFeedback.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
