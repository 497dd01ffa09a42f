/*
 * Holds one integer organization id and converts it to and from a Thrift struct. Because an int
 * cannot be null, a one-slot flag array records whether the id was assigned; the id constructor,
 * setBusinessId and read all raise that flag. write emits field 1 whatever the flag says, and
 * equals compares only the id values.
 */
package api.auth;

import com.evernote.thrift.protocol.TType;

/**
 * 조직 초대 정보
 *
 */
public class BusinessInviteInfo implements com.evernote.thrift.TBase<BusinessInviteInfo> {

	// 조직 아이디
	private int businessId;

	private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("BusinessInviteInfo");
	private static final com.evernote.thrift.protocol.TField BUSINESS_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("businessId", TType.I32, (short)1);

	/**
	 * Slot 0 is the presence flag for businessId; it starts false and is changed only through
	 * setBusinessIdIsSet.
	 */
	private boolean[] __isset_vector = new boolean[1];

	public BusinessInviteInfo() {
	}

	public BusinessInviteInfo(int businessId) {
		this();
		this.businessId = businessId;
		setBusinessIdIsSet(true);
	}

	@Override
	public boolean equals(Object that) {
		if (!(that instanceof BusinessInviteInfo)) {
			return false;
		}
		if (this == that) {
			return true;
		}
		BusinessInviteInfo businessDetailsThat = (BusinessInviteInfo) that;
		// Only the stored ints are compared and the presence flags play no part, so an instance
		// never given an id (value 0) equals one explicitly set to 0.
		if (this.businessId == businessDetailsThat.businessId) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	public int getBusinessId() {
		return this.businessId;
	}

	public boolean isSetBusinessId() {
		return this.__isset_vector[0];
	}

	@Override
	public void read(com.evernote.thrift.protocol.TProtocol iprot)
			throws com.evernote.thrift.TException {
		iprot.readStructBegin();
		while (true) {
			com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
			if (field.type == TType.STOP) {
				iprot.readStructEnd();
				return;
			}
			switch (field.id) {
			// Field 1 is accepted only with I32 wire type; the same id with another type is
			// skipped by its declared type, so the stream stays aligned and businessId keeps its
			// old value.
			case 1:
				if (field.type != TType.I32) {
					com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
					break;
				} else {
					this.businessId = iprot.readI32();
					setBusinessIdIsSet(true);
					break;
				}
			default:
				com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
				break;
			}
			iprot.readFieldEnd();
		}
	}

	public void setBusinessId(int businessId) {
		this.businessId = businessId;
		setBusinessIdIsSet(true);
	}

	public void setBusinessIdIsSet(boolean value) {
		this.__isset_vector[0] = value;
	}

	@Override
	public void write(com.evernote.thrift.protocol.TProtocol oprot)
			throws com.evernote.thrift.TException {
		oprot.writeStructBegin(STRUCT_DESC);
		// The field is written even when never set, so an unset instance sends the id as 0.
		oprot.writeFieldBegin(BUSINESS_ID_FIELD_DESC);
		oprot.writeI32(this.businessId);
		oprot.writeFieldEnd();
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}
}
