/*
 * Holds one note-sharing event record and reads or writes it as a Thrift struct with field ids 1
 * to 9. Presence is tracked in two ways. The primitive fields noteOwnerId, identityId, success and
 * timeStamp use slots 0 to 3 of __isset_vector. The String fields count as set whenever they are
 * non-null. read decodes fields until STOP and then calls validate, while write calls validate
 * before emitting anything, so in both directions a record lacking timeStamp or sign raises
 * TProtocolException.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class EventLogShareNoteRequest implements TBase<EventLogShareNoteRequest> {
    private String authToken;
    private long identityId;
    private String noteGuid;
    private int noteOwnerId;
    private String qualifier;
    private String sign;
    private boolean success;
    private long timeStamp;
    private String userAgent;
    /**
     * Slot layout: 0 is noteOwnerId, 1 is identityId, 2 is success, 3 is timeStamp. Each primitive
     * setter marks its slot true, and read marks it when the field is decoded.
     */
    private boolean[] __isset_vector = new boolean[4];
    private static final TStruct STRUCT_DESC = new TStruct("EventLogShareNoteRequest");
    /**
     * These ids and wire types must match the cases in read's switch. For example, noteOwnerId is
     * id 1 as I32, and a field arriving under id 1 with any other type is skipped.
     */
    private static final TField NOTE_OWNER_ID_FIELD = new TField("noteOwnerId", TType.I32, (short) 1);
    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField QUALIFIER_FIELD = new TField("qualifier", TType.STRING, (short) 3);
    private static final TField IDENTITY_ID_FIELD = new TField("identityId", TType.I64, (short) 4);
    private static final TField SUCCESS_FIELD = new TField("success", TType.BOOL, (short) 5);
    private static final TField TIME_STAMP_FIELD = new TField("timeStamp", TType.I64, (short) 6);
    private static final TField SIGN_FIELD = new TField("sign", TType.STRING, (short) 7);
    private static final TField AUTH_TOKEN_FIELD = new TField("authToken", TType.STRING, (short) 8);
    private static final TField USER_AGENT_FIELD = new TField("userAgent", TType.STRING, (short) 9);

    /**
     * Records are equal when, for each field checked, both sides lack it or both have it with the
     * same value; presence on one side only makes them unequal. A stored value is ignored while
     * its field is unset, so two records with noteOwnerId unset but different leftover ints still
     * compare equal.
     */
    @Override
    public boolean equals(Object that) {
        if (!(that instanceof EventLogShareNoteRequest)) {
            return false;
        }
        if (this == that) {
            return true;
        }
        EventLogShareNoteRequest elsnr = (EventLogShareNoteRequest) that;
        boolean this_present_noteOwnerId = isSetNoteOwnerId();
        boolean that_present_noteOwnerId = elsnr.isSetNoteOwnerId();
        // The empty then-branch means the field matches and the comparison continues; only a
        // mismatch reaches the else and returns false.
        if (this_present_noteOwnerId || that_present_noteOwnerId) {
            if (this_present_noteOwnerId && that_present_noteOwnerId && noteOwnerId == elsnr.noteOwnerId) {
            } else {
                return false;
            }
        }
        boolean this_present_noteGuid = isSetNoteGuid();
        boolean that_present_noteGuid = elsnr.isSetNoteGuid();
        if (this_present_noteGuid || that_present_noteGuid) {
            if (this_present_noteGuid && that_present_noteGuid && noteGuid.equals(elsnr.noteGuid)) {
            } else {
                return false;
            }
        }
        boolean this_present_qualifier = isSetQualifier();
        boolean that_present_qualifier = elsnr.isSetQualifier();
        if (this_present_qualifier || that_present_qualifier) {
            if (this_present_qualifier && that_present_qualifier && qualifier.equals(elsnr.qualifier)) {
            } else {
                return false;
            }
        }
        boolean this_present_identityId = isSetIdentityId();
        boolean that_present_identityId = elsnr.isSetIdentityId();
        if (this_present_identityId || that_present_identityId) {
            if (this_present_identityId && that_present_identityId && identityId == elsnr.identityId) {
            } else {
                return false;
            }
        }
        boolean this_present_success = isSetSuccess();
        boolean that_present_success = elsnr.isSetSuccess();
        if (this_present_success || that_present_success) {
            if (this_present_success && that_present_success && success == elsnr.success) {
            } else {
                return false;
            }
        }
        // timeStamp is compared by raw value alone, without consulting its isset slot, unlike the
        // other primitive fields.
        if (timeStamp != elsnr.timeStamp) {
            return false;
        }
        boolean this_present_sign = isSetSign();
        boolean that_present_sign = elsnr.isSetSign();
        if (this_present_sign || that_present_sign) {
            if (this_present_sign && that_present_sign && sign.equals(elsnr.sign)) {
            } else {
                return false;
            }
        }
        boolean this_present_authToken = isSetAuthToken();
        boolean that_present_authToken = elsnr.isSetAuthToken();
        if (this_present_authToken || that_present_authToken) {
            if (this_present_authToken && that_present_authToken && authToken.equals(elsnr.authToken)) {
            } else {
                return false;
            }
        }
        boolean this_present_userAgent = isSetUserAgent();
        boolean that_present_userAgent = elsnr.isSetUserAgent();
        if (this_present_userAgent || that_present_userAgent) {
            if (this_present_userAgent && that_present_userAgent && userAgent.equals(elsnr.userAgent)) {
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant hash satisfies the rule that equal objects have equal hashes, even though equals
     * ignores values of unset fields.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public EventLogShareNoteRequest() {
    }

    /**
     * Fills the two fields validate requires, plus authToken. timeStamp's slot must be marked
     * explicitly because a long has no null state. sign and authToken count as set simply by being
     * non-null, so passing a null sign yields an object that write will reject.
     */
    public EventLogShareNoteRequest(long timeStamp, String sign, String authToken) {
        this();
        this.timeStamp = timeStamp;
        setTimeStampIsSet(true);
        this.sign = sign;
        this.authToken = authToken;
    }

    public int getNoteOwnerId() {
        return this.noteOwnerId;
    }

    /**
     * Also marks slot 0, so a value of 0 is still written and compared as present.
     */
    public void setNoteOwnerId(int noteOwnerId) {
        this.noteOwnerId = noteOwnerId;
        setNoteOwnerIdIsSet(true);
    }

    public boolean isSetNoteOwnerId() {
        return this.__isset_vector[0];
    }

    public void setNoteOwnerIdIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public String getNoteGuid() {
        return this.noteGuid;
    }

    /**
     * String fields have no isset slot; assigning null is how such a field is cleared.
     */
    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public boolean isSetNoteGuid() {
        return this.noteGuid != null;
    }

    /**
     * Passing true has no effect here: a String field becomes set only by assigning a non-null
     * value.
     */
    public void setNoteGuidIsSet(boolean value) {
        if (!value) {
            this.noteGuid = null;
        }
    }

    public String getQualifier() {
        return this.qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    public boolean isSetQualifier() {
        return this.qualifier != null;
    }

    public void setQualifierIsSet(boolean value) {
        if (!value) {
            this.qualifier = null;
        }
    }

    public long getIdentityId() {
        return this.identityId;
    }

    public void setIdentityId(long identityId) {
        this.identityId = identityId;
        setIdentityIdIsSet(true);
    }

    public boolean isSetIdentityId() {
        return this.__isset_vector[1];
    }

    public void setIdentityIdIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
        setSuccessIsSet(true);
    }

    public boolean isSetSuccess() {
        return this.__isset_vector[2];
    }

    public void setSuccessIsSet(boolean value) {
        this.__isset_vector[2] = value;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * Marks slot 3, which validate checks before any read completes or write begins.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
        setTimeStampIsSet(true);
    }

    public boolean isSetTimeStamp() {
        return this.__isset_vector[3];
    }

    public void setTimeStampIsSet(boolean value) {
        this.__isset_vector[3] = value;
    }

    public String getSign() {
        return this.sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isSetSign() {
        return this.sign != null;
    }

    public void setSignIsSet(boolean value) {
        if (!value) {
            this.sign = null;
        }
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isSetAuthToken() {
        return this.authToken != null;
    }

    public void setAuthTokenIsSet(boolean value) {
        if (!value) {
            this.authToken = null;
        }
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isSetUserAgent() {
        return this.userAgent != null;
    }

    public void setUserAgentIsSet(boolean value) {
        if (!value) {
            this.userAgent = null;
        }
    }

    @Override // com.evernote.thrift.TBase
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                // Runs only after STOP, so it checks the record as a whole, combining fields from
                // the stream with earlier state.
                validate();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != TType.I32) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteOwnerId = iprot.readI32();
                        setNoteOwnerIdIsSet(true);
                        break;
                    }
                case 2:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.noteGuid = iprot.readString();
                        break;
                    }
                case 3:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.qualifier = iprot.readString();
                        break;
                    }
                case 4:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.identityId = iprot.readI64();
                        setIdentityIdIsSet(true);
                        break;
                    }
                case 5:
                    if (field.type != TType.BOOL) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.success = iprot.readBool();
                        setSuccessIsSet(true);
                        break;
                    }
                case 6:
                    if (field.type != TType.I64) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.timeStamp = iprot.readI64();
                        setTimeStampIsSet(true);
                        break;
                    }
                case 7:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.sign = iprot.readString();
                        break;
                    }
                case 8:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.authToken = iprot.readString();
                        break;
                    }
                case 9:
                    if (field.type != TType.STRING) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.userAgent = iprot.readString();
                        break;
                    }
                // Unknown ids are skipped, which lets this reader accept records that carry extra
                // fields.
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Closes each field after its case, including the skipped ones.
            iprot.readFieldEnd();
        }
    }

    @Override // com.evernote.thrift.TBase
    public void write(TProtocol oprot) throws TException {
        validate();
        oprot.writeStructBegin(STRUCT_DESC);
        if (isSetNoteOwnerId()) {
            oprot.writeFieldBegin(NOTE_OWNER_ID_FIELD);
            oprot.writeI32(this.noteOwnerId);
            oprot.writeFieldEnd();
        }
        if (isSetNoteGuid()) {
            oprot.writeFieldBegin(NOTE_GUID_FIELD);
            oprot.writeString(this.noteGuid);
            oprot.writeFieldEnd();
        }
        if (isSetQualifier()) {
            oprot.writeFieldBegin(QUALIFIER_FIELD);
            oprot.writeString(this.qualifier);
            oprot.writeFieldEnd();
        }
        if (isSetIdentityId()) {
            oprot.writeFieldBegin(IDENTITY_ID_FIELD);
            oprot.writeI64(this.identityId);
            oprot.writeFieldEnd();
        }
        if (isSetSuccess()) {
            oprot.writeFieldBegin(SUCCESS_FIELD);
            oprot.writeBool(this.success);
            oprot.writeFieldEnd();
        }
        // timeStamp is written without a presence check because validate has just guaranteed that
        // its slot is set.
        oprot.writeFieldBegin(TIME_STAMP_FIELD);
        oprot.writeI64(this.timeStamp);
        oprot.writeFieldEnd();
        // sign and authToken use direct null checks, which is the same condition their isSet
        // methods test.
        if (this.sign != null) {
            oprot.writeFieldBegin(SIGN_FIELD);
            oprot.writeString(this.sign);
            oprot.writeFieldEnd();
        }
        if (this.authToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authToken);
            oprot.writeFieldEnd();
        }
        if (isSetUserAgent()) {
            oprot.writeFieldBegin(USER_AGENT_FIELD);
            oprot.writeString(this.userAgent);
            oprot.writeFieldEnd();
        }
        // The STOP marker tells a reader where the field list ends; read's loop depends on it to
        // terminate.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    /**
     * Only timeStamp and sign are required. timeStamp is checked first, so a record missing both
     * reports timeStamp. The message appends toString() of this object.
     */
    public void validate() throws TException {
        if (!isSetTimeStamp()) {
            throw new TProtocolException("Required field 'timeStamp' is unset! Struct:" + toString());
        } else if (!isSetSign()) {
            throw new TProtocolException("Required field 'sign' is unset! Struct:" + toString());
        }
    }
}
