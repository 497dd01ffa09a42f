/*
 * Serialises the arguments for a profile-photo upload: an authentication token (field 1) and the
 * photo bytes (field 2). write emits each field only when it is non-null, then the STOP marker and
 * the struct end. No check is made on the photo's length or content.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class SetUserProfilePhotoArgs {
    private String authenticationToken;
    private byte[] photo;
    private static final TStruct STRUCT_DESC = new TStruct("setUserProfilePhoto_args");
    private static final TField AUTH_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    /**
     * Binary data travels under Thrift's STRING wire type, which is why the photo field is
     * declared as STRING.
     */
    private static final TField PHOTO_FIELD = new TField("photo", TType.STRING, (short) 2);

    public SetUserProfilePhotoArgs(String authenticationToken, byte[] photo) {
        this.authenticationToken = authenticationToken;
        this.photo = photo;
    }

    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            oprot.writeFieldBegin(AUTH_TOKEN_FIELD);
            oprot.writeString(this.authenticationToken);
            oprot.writeFieldEnd();
        }
        if (this.photo != null) {
            oprot.writeFieldBegin(PHOTO_FIELD);
            // writeBinary sends the array's bytes length-prefixed; writing it with writeString
            // would instead encode text.
            oprot.writeBinary(this.photo);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
