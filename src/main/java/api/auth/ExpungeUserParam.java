/*
 * Carries an identity, its type and optional one-time-password data for a user-removal request,
 * and round-trips them through Thrift. Presence is tracked by nullness rather than flags: the
 * isSet methods test for null, and the setIsSet methods can only clear a field. validate demands
 * identity and identityType; read runs it after the stop marker and write runs it before emitting
 * anything, so a struct missing either one fails in both directions. The nested otpParam is read
 * and written by its own class.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

/**
 * Expunge user parameters
 * 
 */
public class ExpungeUserParam implements com.evernote.thrift.TBase<ExpungeUserParam> {
	/**
	 * Both strings are required: validate throws while either is null.
	 */
	private String identity;
	private String identityType;
	// otp information
	private OneTimePasswordParam otpParam;

	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct(
			"ExpungeUserParam");
	private static final com.evernote.thrift.protocol.TField IDENTITY_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"identity", TType.STRING, (short) 1);
	private static final com.evernote.thrift.protocol.TField IDENTITY_TYPE_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"identityType", TType.STRING, (short) 2);
	private static final com.evernote.thrift.protocol.TField OTP_PARAM_FIELD_DESC = new com.evernote.thrift.protocol.TField(
			"otpParam", TType.STRUCT, (short) 3);

	public ExpungeUserParam() {
	}

	/**
	 * This constructor leaves otpParam null, which validate accepts because the field is optional.
	 */
	public ExpungeUserParam(String identity, String identityType) {
		this();
		this.identity = identity;
		this.identityType = identityType;
	}

	@Override
	public boolean equals(Object that) {
		if (!(that instanceof ExpungeUserParam)) {
			return false;
		}
		if (this == that) {
			return true;
		}
		ExpungeUserParam expungeUserParamThat = (ExpungeUserParam) that;
		// A field matches when both sides lack it or both hold equal values; one present and one
		// absent returns false, so identity "a" against null gives false. The leading true && has
		// no effect on the result.
		boolean identity_present = true && isSetIdentity();
		boolean identity_present_that = true && expungeUserParamThat.isSetIdentity();
		if (identity_present || identity_present_that) {
			if (!identity_present || !identity_present_that
					|| !this.identity.equals(expungeUserParamThat.identity)) {
				return false;
			}
		}
		boolean identityType_present = true && isSetIdentityType();
		boolean identityType_present_that = true && expungeUserParamThat.isSetIdentityType();
		if (identityType_present || identityType_present_that) {
			if (!identityType_present || !identityType_present_that
					|| !this.identityType.equals(expungeUserParamThat.identityType)) {
				return false;
			}
		}
		boolean otpParam_present = true && isSetOtpParam();
		boolean otpParam_present_that = true && expungeUserParamThat.isSetOtpParam();
		if (otpParam_present || otpParam_present_that) {
			// Nested equality delegates to OneTimePasswordParam.equals, reached only when both
			// sides are non-null.
			if (!otpParam_present || !otpParam_present_that
					|| !this.otpParam.equals(expungeUserParamThat.otpParam)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public String getIdentity() {
		return this.identity;
	}

	public String getIdentityType() {
		return this.identityType;
	}

	public OneTimePasswordParam getOtpParam() {
		return this.otpParam;
	}

	public boolean isSetIdentity() {
		return this.identity != null;
	}

	public boolean isSetIdentityType() {
		return this.identityType != null;
	}

	public boolean isSetOtpParam() {
		return this.otpParam != null;
	}

	@Override
	public void read(com.evernote.thrift.protocol.TProtocol iprot)
			throws com.evernote.thrift.TException {
		iprot.readStructBegin();
		while (true) {
			com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				iprot.readStructEnd();
				// validate runs only after the whole struct, including any nested otpParam, has
				// been consumed, so the stream is already past this struct when it throws.
				validate();
				return;
			}
			switch (field.id) {
			case 1:
				if (field.type != TType.STRING) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.identity = iprot.readString();
					break;
				}
			case 2:
				if (field.type != TType.STRING) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.identityType = iprot.readString();
					break;
				}
			case 3:
				if (field.type != TType.STRUCT) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					// A new object is built for each field 3 that arrives, so a repeated field 3
					// replaces the earlier one.
					this.otpParam = new OneTimePasswordParam();
					this.otpParam.read(iprot);
					break;
				}
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				break;
			}
			iprot.readFieldEnd();
		}
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIdentityIsSet(boolean value) {
		// Passing true changes nothing; only false has an effect, clearing the field to null.
		if (!value) {
			this.identity = null;
		}
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public void setIdentityTypeIsSet(boolean value) {
		if (!value) {
			this.identityType = null;
		}
	}

	public void setOtpParam(OneTimePasswordParam otpParam) {
		this.otpParam = otpParam;
	}

	public void setOtpParamIsSet(boolean value) {
		if (!value) {
			this.otpParam = null;
		}
	}

	public void validate() throws com.evernote.thrift.TException {
		// identity is checked first, so when both fields are missing the message names only
		// identity.
		if (!isSetIdentity()) {
			throw new com.evernote.thrift.protocol.TProtocolException(
					"Required field 'identity' is unset! Struct:" + toString());
		} else if (!isSetIdentityType()) {
			throw new com.evernote.thrift.protocol.TProtocolException(
					"Required field 'identityType' is unset! Struct:" + toString());
		}
	}

	@Override
	public void write(com.evernote.thrift.protocol.TProtocol oprot)
			throws com.evernote.thrift.TException {
		// Validating before writeStructBegin means an invalid struct puts nothing on the stream.
		validate();
		oprot.writeStructBegin(STRUCT_DESC);
		if (this.identity != null) {
			oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
			oprot.writeString(this.identity);
			oprot.writeFieldEnd();
		}
		if (this.identityType != null) {
			oprot.writeFieldBegin(IDENTITY_TYPE_FIELD_DESC);
			oprot.writeString(this.identityType);
			oprot.writeFieldEnd();
		}
		// otpParam is optional and is omitted when null; when present it writes its own fields
		// between this field's begin and end markers.
		if (isSetOtpParam()) {
			oprot.writeFieldBegin(OTP_PARAM_FIELD_DESC);
			this.otpParam.write(oprot);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
