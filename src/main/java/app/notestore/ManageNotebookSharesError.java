/*
 * Holds up to three optional struct members, userIdentity, userException and notFoundException,
 * and moves them to and from a Thrift protocol under field ids 1, 2 and 3. A member counts as set
 * exactly when it is non-null, and the isSet checks drive write, equals and the IsSet setters
 * alike. read fills members from a stream until the stop marker. write emits the set members in id
 * order followed by that marker, so an instance written and read back keeps the same set members.
 */
package app.notestore;

import account3.UserIdentity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import result.AccountLimitsException;
import result.AuthInfo;
import com.evernote.thrift.protocol.TType;

public class ManageNotebookSharesError implements TBase<ManageNotebookSharesError> {
    private static final TStruct STRUCT_DESC = new TStruct("ManageNotebookSharesError");
    private static final TField USER_IDENTITY_FIELD_DESC = new TField("userIdentity", TType.STRUCT, (short) 1);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", TType.STRUCT, (short) 2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", TType.STRUCT, (short) 3);
    private AuthInfo notFoundException;
    private AccountLimitsException userException;
    private UserIdentity userIdentity;

    @Override
    public boolean equals(Object obj) {
        // A null argument fails this instanceof test, so equals(null) returns false before the
        // identity check is reached.
        if (!(obj instanceof ManageNotebookSharesError)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        ManageNotebookSharesError that = (ManageNotebookSharesError) obj;
        // For each member, both sides must be unset, or both set and equal; one set and one unset
        // makes the objects unequal.
        boolean thisSet = isSetUserIdentity();
        boolean thatSet = that.isSetUserIdentity();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet || !this.userIdentity.equals(that.userIdentity)) {
                return false;
            }
        }
        thisSet = isSetUserException();
        thatSet = that.isSetUserException();
        if (thisSet || thatSet) {
            if (!thisSet || !thatSet || !this.userException.equals(that.userException)) {
                return false;
            }
        }
        thisSet = isSetNotFoundException();
        thatSet = that.isSetNotFoundException();
        // Example: two instances with only userIdentity set and equal pass the first two checks,
        // and here both flags are false, so the result is true.
        return !(thisSet || thatSet) || (thisSet && thatSet && this.notFoundException.equals(that.notFoundException));
    }

    public AuthInfo getNotFoundException() {
        return this.notFoundException;
    }

    public AccountLimitsException getUserException() {
        return this.userException;
    }

    public UserIdentity getUserIdentity() {
        return this.userIdentity;
    }

    public boolean isSetNotFoundException() {
        return this.notFoundException != null;
    }

    public boolean isSetUserException() {
        return this.userException != null;
    }

    public boolean isSetUserIdentity() {
        return this.userIdentity != null;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        // Members absent from the stream keep whatever value they had before read was called,
        // since nothing is cleared first.
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            // The STOP marker written by write ends the loop, and readStructEnd is called before
            // returning to balance readStructBegin.
            if (field.type == TType.STOP) {
                iprot.readStructEnd();
                return;
            }
            // Unknown field ids and unexpected field types are skipped
            switch (field.id) {
                case (short) 1:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        // A fresh instance is created for each occurrence, so a repeated field id
                        // replaces the earlier value.
                        this.userIdentity = new UserIdentity();
                        this.userIdentity.read(iprot);
                        break;
                    }
                case (short) 2:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.userException = new AccountLimitsException();
                        this.userException.read(iprot);
                        break;
                    }
                case (short) 3:
                    if (field.type != TType.STRUCT) {
                        TProtocolUtil.skip(iprot, field.type);
                        break;
                    } else {
                        this.notFoundException = new AuthInfo();
                        this.notFoundException.read(iprot);
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type);
                    break;
            }
            // Every branch, including skipped fields, reaches readFieldEnd, so each readFieldBegin
            // is balanced before the next field is read.
            iprot.readFieldEnd();
        }
    }

    public void setNotFoundException(AuthInfo notFoundException) {
        this.notFoundException = notFoundException;
    }

    /**
     * Passing false clears the member, while passing true changes nothing, because being set means
     * only being non-null.
     */
    public void setNotFoundExceptionIsSet(boolean value) {
        if (!value) {
            this.notFoundException = null;
        }
    }

    public void setUserException(AccountLimitsException userException) {
        this.userException = userException;
    }

    public void setUserExceptionIsSet(boolean value) {
        if (!value) {
            this.userException = null;
        }
    }

    public void setUserIdentity(UserIdentity userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setUserIdentityIsSet(boolean value) {
        if (!value) {
            this.userIdentity = null;
        }
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        // Unset members are left out entirely, and the writeFieldStop afterwards tells read where
        // the struct ends.
        if (isSetUserIdentity()) {
            oprot.writeFieldBegin(USER_IDENTITY_FIELD_DESC);
            this.userIdentity.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetUserException()) {
            oprot.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
            this.userException.write(oprot);
            oprot.writeFieldEnd();
        }
        if (isSetNotFoundException()) {
            oprot.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
            this.notFoundException.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public int hashCode() {
        // Every instance returns the same constant, which keeps hashCode consistent with equals
        // whatever members are set.
        return 0;
    }
}
