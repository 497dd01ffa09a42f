/*
 * Holds the token and list of scopes for a feature-check call and writes them as a Thrift struct;
 * nothing here reads one back. A null token or null list is left out of the output. A non-null
 * list is written as a typed list header followed by one integer per scope.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.List;

@SuppressWarnings("all")
class CheckEnabledFeaturesArgs {
    private static final TStruct STRUCT_DESC = new TStruct("checkEnabledFeatures_args");
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FEATURE_KEYS_TO_CHECK_FIELD_DESC = new TField("featureKeysToCheck", TType.LIST, (short) 2);
    private String authenticationToken;
    private List<AuditScope> featureKeysToCheck;

    public CheckEnabledFeaturesArgs(String authenticationToken, List<AuditScope> featureKeysToCheck) {
        this.authenticationToken = authenticationToken;
        this.featureKeysToCheck = featureKeysToCheck;
    }

    public void write(TProtocol tProtocol) throws TException {
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
            tProtocol.writeFieldEnd();
        }
        if (this.featureKeysToCheck != null) {
            tProtocol.writeFieldBegin(FEATURE_KEYS_TO_CHECK_FIELD_DESC);
            // The header declares I32 elements and the list's size, so the loop must write exactly
            // that many values. Two scopes, for example, give a header of size 2 followed by two
            // writeI32 calls, each carrying that scope's getValue().
            tProtocol.writeListBegin(new TList(TType.I32, this.featureKeysToCheck.size()));
            for (AuditScope auditScope : this.featureKeysToCheck) {
                tProtocol.writeI32(auditScope.getValue());
            }
            tProtocol.writeListEnd();
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
