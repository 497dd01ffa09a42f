/*
 * Holds the login inputs of one authentication request as a Thrift struct with eleven numbered
 * fields, and turns it into wire data and back through write and read. String fields and the
 * Credential field count as present when non-null, while the two booleans keep their presence in
 * __isset_vector. Setters, read, write and equals all judge presence through the isSet methods.
 * write emits only present fields in id order and then a stop marker. read accepts fields in any
 * order and skips unknown or mistyped ones.
 */
package api.auth;

import account3.Credential;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class AuthenticationParameters implements TBase<AuthenticationParameters> {
    /**
     * The struct name passed to writeStructBegin when write starts encoding.
     */
    private static final TStruct struct_desc = new TStruct("AuthenticationParameters");
    /**
     * Each descriptor pairs a name, a wire type and a field id. The ids and types here must match
     * the case labels and type checks in read, or a value written by write is skipped when read
     * back.
     */
    private static final TField usernameOrEmail_field_desc = new TField("usernameOrEmail", TType.STRING, (short) 1);
    private static final TField password_field_desc = new TField("password", TType.STRING, (short) 2);
    private static final TField ssoLoginToken_field_desc = new TField("ssoLoginToken", TType.STRING, (short) 3);
    private static final TField consumerKey_field_desc = new TField("consumerKey", TType.STRING, (short) 4);
    private static final TField consumerSecret_field_desc = new TField("consumerSecret", TType.STRING, (short) 5);
    private static final TField deviceIdentifier_field_desc = new TField("deviceIdentifier", TType.STRING, (short) 6);
    private static final TField deviceDescription_field_desc = new TField("deviceDescription", TType.STRING, (short) 7);
    private static final TField supportsTwoFactor_field_desc = new TField("supportsTwoFactor", TType.BOOL, (short) 8);
    private static final TField supportsBusinessOnlyAccounts_field_desc = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 9);
    /**
     * Of the eleven descriptors, only this one has STRUCT type; its contents are encoded and
     * decoded by Credential's own write and read methods.
     */
    private static final TField openIdCredential_field_desc = new TField("openIdCredential", TType.STRUCT, (short) 10);
    private static final TField thirdPartyAuthCode_field_desc = new TField("thirdPartyAuthCode", TType.STRING, (short) 11);
    /**
     * Reference fields use null to mean absent: isSetX tests for non-null, and setXIsSet(false)
     * clears the field back to null.
     */
    private String consumerKey;
    private String consumerSecret;
    private String deviceDescription;
    private String deviceIdentifier;
    private Credential openIdCredential;
    private String password;
    // Tracks whether the primitive fields have been set: [0] supportsTwoFactor, [1] supportsBusinessOnlyAccounts
    private boolean[] __isset_vector = new boolean[2];
    private String ssoLoginToken;

    /**
     * This value only counts while __isset_vector[1] is true; write skips it otherwise, and equals
     * compares values only when both sides have it set.
     */
    private boolean supportsBusinessOnlyAccounts;

    /**
     * This value only counts while __isset_vector[0] is true, under the same rule that write and
     * equals apply to supportsBusinessOnlyAccounts.
     */
    private boolean supportsTwoFactor;

    private String thirdPartyAuthCode;

    private String usernameOrEmail;

    /**
     * Compares field by field in id order and returns false at the first field where presence
     * differs or both values are present but unequal. A field absent on both sides counts as a
     * match.
     */
    public boolean equals(Object obj) {
        if (obj instanceof AuthenticationParameters) {
            AuthenticationParameters authenticationParameters = (AuthenticationParameters) obj;
            if (this == authenticationParameters) {
                return true;
            }
            boolean thisHasUsernameOrEmail = isSetUsernameOrEmail();
            boolean thatHasUsernameOrEmail = authenticationParameters.isSetUsernameOrEmail();
            // Fails when exactly one side has the field, or when both have it and the strings
            // differ. For example, "a" against null gives thisHas true and thatHas false, so
            // !thatHas makes it unequal. The presence tests run first, so String.equals is only
            // reached when both values are non-null.
            if (((thisHasUsernameOrEmail) || (thatHasUsernameOrEmail)) && ((!thisHasUsernameOrEmail)
                    || (!thatHasUsernameOrEmail) || (!this.usernameOrEmail.equals(authenticationParameters.usernameOrEmail)))) {
                return false;
            }
            boolean thisHasPassword = isSetPassword();
            boolean thatHasPassword = authenticationParameters.isSetPassword();
            if (((thisHasPassword) || (thatHasPassword)) && ((!thisHasPassword)
                    || (!thatHasPassword) || (!this.password.equals(authenticationParameters.password)))) {
                return false;
            }
            boolean thisHasSsoLoginToken = isSetSsoLoginToken();
            boolean thatHasSsoLoginToken = authenticationParameters.isSetSsoLoginToken();
            if (((thisHasSsoLoginToken) || (thatHasSsoLoginToken)) && ((!thisHasSsoLoginToken)
                    || (!thatHasSsoLoginToken) || (!this.ssoLoginToken.equals(authenticationParameters.ssoLoginToken)))) {
                return false;
            }
            boolean thisHasConsumerKey = isSetConsumerKey();
            boolean thatHasConsumerKey = authenticationParameters.isSetConsumerKey();
            if (((thisHasConsumerKey) || (thatHasConsumerKey)) && ((!thisHasConsumerKey)
                    || (!thatHasConsumerKey) || (!this.consumerKey.equals(authenticationParameters.consumerKey)))) {
                return false;
            }
            boolean thisHasConsumerSecret = isSetConsumerSecret();
            boolean thatHasConsumerSecret = authenticationParameters.isSetConsumerSecret();
            if (((thisHasConsumerSecret) || (thatHasConsumerSecret)) && ((!thisHasConsumerSecret)
                    || (!thatHasConsumerSecret) || (!this.consumerSecret.equals(authenticationParameters.consumerSecret)))) {
                return false;
            }
            boolean thisHasDeviceIdentifier = isSetDeviceIdentifier();
            boolean thatHasDeviceIdentifier = authenticationParameters.isSetDeviceIdentifier();
            if (((thisHasDeviceIdentifier) || (thatHasDeviceIdentifier)) && ((!thisHasDeviceIdentifier)
                    || (!thatHasDeviceIdentifier) || (!this.deviceIdentifier.equals(authenticationParameters.deviceIdentifier)))) {
                return false;
            }
            boolean thisHasDeviceDescription = isSetDeviceDescription();
            boolean thatHasDeviceDescription = authenticationParameters.isSetDeviceDescription();
            if (((thisHasDeviceDescription) || (thatHasDeviceDescription)) && ((!thisHasDeviceDescription)
                    || (!thatHasDeviceDescription) || (!this.deviceDescription.equals(authenticationParameters.deviceDescription)))) {
                return false;
            }
            boolean thisHasSupportsTwoFactor = isSetSupportsTwoFactor();
            boolean thatHasSupportsTwoFactor = authenticationParameters.isSetSupportsTwoFactor();
            // Presence is compared before value, so two instances that both hold false are unequal
            // when only one has the flag marked set.
            if (((thisHasSupportsTwoFactor) || (thatHasSupportsTwoFactor)) && ((!thisHasSupportsTwoFactor)
                    || (!thatHasSupportsTwoFactor) || (this.supportsTwoFactor != authenticationParameters.supportsTwoFactor))) {
                return false;
            }
            boolean thisHasSupportsBusinessOnlyAccounts = isSetSupportsBusinessOnlyAccounts();
            boolean thatHasSupportsBusinessOnlyAccounts = authenticationParameters.isSetSupportsBusinessOnlyAccounts();
            if (((thisHasSupportsBusinessOnlyAccounts) || (thatHasSupportsBusinessOnlyAccounts)) && ((!thisHasSupportsBusinessOnlyAccounts)
                    || (!thatHasSupportsBusinessOnlyAccounts) || (this.supportsBusinessOnlyAccounts != authenticationParameters.supportsBusinessOnlyAccounts))) {
                return false;
            }
            boolean thisHasOpenIdCredential = isSetOpenIdCredential();
            boolean thatHasOpenIdCredential = authenticationParameters.isSetOpenIdCredential();
            // Nested credentials are compared with Credential.equals, which is only called once
            // both sides are non-null.
            if (((thisHasOpenIdCredential) || (thatHasOpenIdCredential)) && ((!thisHasOpenIdCredential)
                    || (!thatHasOpenIdCredential) || (!this.openIdCredential.equals(authenticationParameters.openIdCredential)))) {
                return false;
            }
            boolean thisHasThirdPartyAuthCode = isSetThirdPartyAuthCode();
            boolean thatHasThirdPartyAuthCode = authenticationParameters.isSetThirdPartyAuthCode();
            if (((thisHasThirdPartyAuthCode) || (thatHasThirdPartyAuthCode)) && ((!thisHasThirdPartyAuthCode) || (!thatHasThirdPartyAuthCode) || (!this.thirdPartyAuthCode.equals(authenticationParameters.thirdPartyAuthCode)))) {
                return false;
            }
            // Reached only when all eleven fields have matched on presence and value.
            return true;
        }
        // A null argument or any other type also ends here, because instanceof is false for null.
        return false;
    }

    /**
     * Returns the same value for every instance. This stays consistent with equals, because any
     * two equal objects get equal codes, but hashed collections put all instances in one bucket.
     */
    public int hashCode() {
        return 0;
    }

    public String getConsumerKey() {
        return this.consumerKey;
    }

    public String getConsumerSecret() {
        return this.consumerSecret;
    }

    public String getDeviceDescription() {
        return this.deviceDescription;
    }

    public String getDeviceIdentifier() {
        return this.deviceIdentifier;
    }

    public Credential getOpenIdCredential() {
        return this.openIdCredential;
    }

    public String getPassword() {
        return this.password;
    }

    public String getSsoLoginToken() {
        return this.ssoLoginToken;
    }

    public String getThirdPartyAuthCode() {
        return this.thirdPartyAuthCode;
    }

    public String getUsernameOrEmail() {
        return this.usernameOrEmail;
    }

    /**
     * Presence of a string or struct field is simply its non-null value; an empty string still
     * counts as set.
     */
    public boolean isSetConsumerKey() {
        return this.consumerKey != null;
    }

    public boolean isSetConsumerSecret() {
        return this.consumerSecret != null;
    }

    public boolean isSetDeviceDescription() {
        return this.deviceDescription != null;
    }

    public boolean isSetDeviceIdentifier() {
        return this.deviceIdentifier != null;
    }

    public boolean isSetOpenIdCredential() {
        return this.openIdCredential != null;
    }

    public boolean isSetPassword() {
        return this.password != null;
    }

    public boolean isSetSsoLoginToken() {
        return this.ssoLoginToken != null;
    }

    /**
     * The boolean fields read their presence from the flag array, not from the value, since a
     * primitive always holds true or false.
     */
    public boolean isSetSupportsBusinessOnlyAccounts() {
        return this.__isset_vector[1];
    }

    public boolean isSetSupportsTwoFactor() {
        return this.__isset_vector[0];
    }

    public boolean isSetThirdPartyAuthCode() {
        return this.thirdPartyAuthCode != null;
    }

    public boolean isSetUsernameOrEmail() {
        return this.usernameOrEmail != null;
    }

    /**
     * Returns the stored value whether or not the flag is set: false on a new instance, or the
     * last value kept after the flag was cleared.
     */
    public boolean isSupportsBusinessOnlyAccounts() {
        return this.supportsBusinessOnlyAccounts;
    }

    public boolean isSupportsTwoFactor() {
        return this.supportsTwoFactor;
    }

    /**
     * Fills this instance from the protocol. Fields absent from the input keep whatever values
     * they already held, because nothing is cleared before the loop.
     */
    @Override
    public void read(TProtocol protocol) throws TException {

        TField field;
        // protocol.readFieldEnd() is the loop update. It runs after each handled field, but not after the
        // terminating one, which leaves through the break.
        for (protocol.readStructBegin(); ; protocol.readFieldEnd()) {
            // Each field header gives a wire type and an id; a STOP type marks the end of the
            // struct, and it carries no field data to consume.
            field = protocol.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            // Dispatch is by id alone; the type is then checked, so a known id sent with a
            // different type is not decoded into the field.
            switch (field.id) {

                case 1:
                    if (field.type == TType.STRING) {
                        this.usernameOrEmail = protocol.readString();
                    } else {
                        // A mismatched type is skipped as a whole value, so the reader stays
                        // positioned at the next field header instead of misreading bytes.
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 2:
                    if (field.type == TType.STRING) {
                        this.password = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 3:
                    if (field.type == TType.STRING) {
                        this.ssoLoginToken = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 4:
                    if (field.type == TType.STRING) {
                        this.consumerKey = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 5:
                    if (field.type == TType.STRING) {
                        this.consumerSecret = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 6:
                    if (field.type == TType.STRING) {
                        this.deviceIdentifier = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 7:
                    if (field.type == TType.STRING) {
                        this.deviceDescription = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 8:
                    if (field.type == TType.BOOL) {
                        this.supportsTwoFactor = protocol.readBool();
                        // Marks presence, so write and equals treat the value as set; without it,
                        // a value read from the wire would be left out on the next write.
                        setSupportsTwoFactorIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 9:
                    if (field.type == TType.BOOL) {
                        this.supportsBusinessOnlyAccounts = protocol.readBool();
                        setSupportsBusinessOnlyAccountsIsSet(true);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 10:
                    if (field.type == TType.STRUCT) {
                        // A fresh Credential replaces any earlier one and fills itself by reading
                        // the nested struct from the same protocol.
                        this.openIdCredential = new Credential();
                        this.openIdCredential.read(protocol);
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                case 11:
                    if (field.type == TType.STRING) {
                        this.thirdPartyAuthCode = protocol.readString();
                    } else {
                        TProtocolUtil.skip(protocol, field.type);
                    }
                    break;

                // Unknown ids are skipped whole, so input that carries fields this class does not
                // define still parses.
                default:
                    TProtocolUtil.skip(protocol, field.type);
                    break;
            }
        }
        // Closes the struct only after the STOP marker has broken the loop.
        protocol.readStructEnd();
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /**
     * Only false has an effect, clearing the field to null. Passing true leaves it unchanged,
     * because a reference field is present exactly when it is non-null.
     */
    public void setConsumerKeyIsSet(boolean value) {
        if (!value)
            this.consumerKey = null;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setConsumerSecretIsSet(boolean value) {
        if (!value)
            this.consumerSecret = null;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setDeviceDescriptionIsSet(boolean value) {
        if (!value)
            this.deviceDescription = null;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceIdentifierIsSet(boolean value) {
        if (!value)
            this.deviceIdentifier = null;
    }

    /**
     * Stores the reference as given; passing null makes the field absent for write and equals.
     */
    public void setOpenIdCredential(Credential credential) {
        this.openIdCredential = credential;
    }

    public void setOpenIdCredentialIsSet(boolean value) {
        if (!value)
            this.openIdCredential = null;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordIsSet(boolean value) {
        if (!value)
            this.password = null;
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public void setSsoLoginTokenIsSet(boolean value) {
        if (!value)
            this.ssoLoginToken = null;
    }

    /**
     * Setting the value also raises its presence flag, so write will emit it even when the value
     * is false.
     */
    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        setSupportsBusinessOnlyAccountsIsSet(true);
    }

    /**
     * Clearing the flag hides the value from write and equals but does not reset the boolean
     * itself.
     */
    public void setSupportsBusinessOnlyAccountsIsSet(boolean value) {
        this.__isset_vector[1] = value;
    }

    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        setSupportsTwoFactorIsSet(true);
    }

    public void setSupportsTwoFactorIsSet(boolean value) {
        this.__isset_vector[0] = value;
    }

    public void setThirdPartyAuthCode(String thirdPartyAuthCode) {
        this.thirdPartyAuthCode = thirdPartyAuthCode;
    }

    public void setThirdPartyAuthCodeIsSet(boolean value) {
        if (!value)
            this.thirdPartyAuthCode = null;
    }

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public void setUsernameOrEmailIsSet(boolean value) {
        if (!value) {
            this.usernameOrEmail = null;
        }
    }

    /**
     * Emits the present fields in ascending id order, each framed by writeFieldBegin and
     * writeFieldEnd, so read on the other side sees them with the ids and types it expects.
     */
    public void write(TProtocol protocol) throws TException {
        protocol.writeStructBegin(struct_desc);
        if (isSetUsernameOrEmail()) {
            protocol.writeFieldBegin(usernameOrEmail_field_desc);
            protocol.writeString(this.usernameOrEmail);
            protocol.writeFieldEnd();
        }
        if (isSetPassword()) {
            protocol.writeFieldBegin(password_field_desc);
            protocol.writeString(this.password);
            protocol.writeFieldEnd();
        }
        if (isSetSsoLoginToken()) {
            protocol.writeFieldBegin(ssoLoginToken_field_desc);
            protocol.writeString(this.ssoLoginToken);
            protocol.writeFieldEnd();
        }
        if (isSetConsumerKey()) {
            protocol.writeFieldBegin(consumerKey_field_desc);
            protocol.writeString(this.consumerKey);
            protocol.writeFieldEnd();
        }
        if (isSetConsumerSecret()) {
            protocol.writeFieldBegin(consumerSecret_field_desc);
            protocol.writeString(this.consumerSecret);
            protocol.writeFieldEnd();
        }
        if (isSetDeviceIdentifier()) {
            protocol.writeFieldBegin(deviceIdentifier_field_desc);
            protocol.writeString(this.deviceIdentifier);
            protocol.writeFieldEnd();
        }
        if (isSetDeviceDescription()) {
            protocol.writeFieldBegin(deviceDescription_field_desc);
            protocol.writeString(this.deviceDescription);
            protocol.writeFieldEnd();
        }
        // A boolean goes out only when flagged, so one that has never been set is not sent, even
        // though its value reads as false.
        if (isSetSupportsTwoFactor()) {
            protocol.writeFieldBegin(supportsTwoFactor_field_desc);
            protocol.writeBool(this.supportsTwoFactor);
            protocol.writeFieldEnd();
        }
        if (isSetSupportsBusinessOnlyAccounts()) {
            protocol.writeFieldBegin(supportsBusinessOnlyAccounts_field_desc);
            protocol.writeBool(this.supportsBusinessOnlyAccounts);
            protocol.writeFieldEnd();
        }
        if (isSetOpenIdCredential()) {
            protocol.writeFieldBegin(openIdCredential_field_desc);
            // The nested struct is written by Credential's own write, between this field's begin
            // and end markers.
            this.openIdCredential.write(protocol);
            protocol.writeFieldEnd();
        }
        if (isSetThirdPartyAuthCode()) {
            protocol.writeFieldBegin(thirdPartyAuthCode_field_desc);
            protocol.writeString(this.thirdPartyAuthCode);
            protocol.writeFieldEnd();
        }
        // The stop marker is what ends read's loop; without it, a reader would go on taking the
        // following bytes as field headers.
        protocol.writeFieldStop();
        protocol.writeStructEnd();
    }
}
