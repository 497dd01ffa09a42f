/*
 * Carries a session id and a one-time code as a Thrift struct with two required STRING fields, ids
 * 1 and 2. read fills the fields from the stream, and write emits them. Both call validate, which
 * throws TProtocolException when either field is null, so read only returns, and write only emits,
 * an instance with both fields set. A field counts as set exactly when it is non-null, and the
 * setXIsSet methods use this rule to clear a field.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolException;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class OneTimePasswordParam implements
		TBase<OneTimePasswordParam> {
	private static final TStruct STRUCT_DESC = new TStruct(
			"OneTimePasswordParam");
	private static final TField SESSION_ID_FIELD_DESC = new TField(
			"sessionId", TType.STRING, (short) 1);
	private static final TField CODE_FIELD_DESC = new TField(
			"code", TType.STRING, (short) 2);
	private String sessionId;
	private String code;

	public OneTimePasswordParam() {
	}

	public OneTimePasswordParam(String sessionId, String code) {
		this();
		this.sessionId = sessionId;
		this.code = code;
	}

	@Override
	public boolean equals(Object object) {
		// A null argument or any other type fails the instanceof test, so it returns false before
		// the identity check is reached.
		if (!(object instanceof OneTimePasswordParam)) {
			return false;
		}

		if (this == object) {
			return true;
		}

		OneTimePasswordParam otherStruct = (OneTimePasswordParam) object;

		boolean this_present_sessionId = isSetSessionId();
		boolean that_present_sessionId = otherStruct.isSetSessionId();
		// Two absent values count as equal and one present with one absent do not. Two present
		// values are compared with String.equals, so for example "abc" and "abc" match.
		if (this_present_sessionId || that_present_sessionId) {
			if (!this_present_sessionId || !that_present_sessionId)
				return false;
			if (!sessionId.equals(otherStruct.sessionId))
				return false;
		}

		boolean this_present_code = isSetCode();
		boolean that_present_code = otherStruct.isSetCode();
		if (this_present_code || that_present_code) {
			if (!this_present_code || !that_present_code)
				return false;
			if (!code.equals(otherStruct.code))
				return false;
		}

		return true;
	}

	public String getCode() {
		return code;
	}

	public String getSessionId() {
		return sessionId;
	}

	@Override
	public int hashCode() {
		// Every instance returns 0, so any two objects that equals calls equal also share a hash
		// code.
		return 0;
	}

	public boolean isSetCode() {
		return code != null;
	}

	public boolean isSetSessionId() {
		return sessionId != null;
	}

	@Override
	public void read(TProtocol iprot)
			throws TException {
		iprot.readStructBegin();
		while (true) {
			TField schemeField = iprot.readFieldBegin();
			// validate runs only once STOP is reached, so a stream missing a required field throws
			// only after the whole struct has been consumed.
			if (schemeField.type == TType.STOP) {
				iprot.readStructEnd();
				validate();
				return;
			}
			switch (schemeField.id) {
			case 1:
				// A field with id 1 but a wire type other than STRING is skipped, and sessionId
				// keeps its current value.
				if (schemeField.type == TType.STRING) {
					sessionId = iprot.readString();
				} else {
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			case 2:
				if (schemeField.type == TType.STRING) {
					code = iprot.readString();
				} else {
					TProtocolUtil.skip(iprot, schemeField.type);
				}
				break;
			default:
				TProtocolUtil.skip(iprot, schemeField.type);
				break;
			}
			iprot.readFieldEnd();
		}
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Passing true does nothing, because a field becomes set only when a non-null value is
	 * assigned. Passing false clears code to null.
	 */
	public void setCodeIsSet(boolean set) {
		if (!set) {
			code = null;
		}
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * Works the same way as setCodeIsSet: false clears sessionId to null and true does nothing.
	 */
	public void setSessionIdIsSet(boolean set) {
		if (!set) {
			sessionId = null;
		}
	}

	public void validate()
			throws TException {
		if (!isSetSessionId()) {
			throw new TProtocolException(
					"Required field 'sessionId' is unset! Struct:" + toString());
		}
		if (!isSetCode()) {
			throw new TProtocolException(
					"Required field 'code' is unset! Struct:" + toString());
		}
	}

	@Override
	public void write(TProtocol oprot)
			throws TException {
		// Validation comes first, so an incomplete instance throws before anything is written to
		// oprot.
		validate();

		oprot.writeStructBegin(STRUCT_DESC);
		if (sessionId != null) {
			oprot.writeFieldBegin(SESSION_ID_FIELD_DESC);
			oprot.writeString(sessionId);
			oprot.writeFieldEnd();
		}
		if (code != null) {
			oprot.writeFieldBegin(CODE_FIELD_DESC);
			oprot.writeString(code);
			oprot.writeFieldEnd();
		}
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
