/*
 * Holds a login-info request that identifies a user by a username-or-email string (field 1), a
 * Credential struct (field 2), or both, and converts it to and from the Thrift wire format. A
 * field counts as present when it is non-null, and the isSet methods, equals and write all rely on
 * that, so there is no separate flag state. read fills fields from a stream, and write emits only
 * the present ones.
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

public class GetLoginInfoRequest implements TBase<GetLoginInfoRequest> {
   private static final TStruct STRUCT_DESC = new TStruct("GetLoginInfoRequest");
   private static final TField USERNAME_OR_EMAIL_FIELD_DESC = new TField("usernameOrEmail", TType.STRING, (short)1);
   private static final TField OPEN_ID_CREDENTIAL_FIELD_DESC = new TField("openIdCredential", TType.STRUCT, (short)2);
   private String usernameOrEmail;
   private Credential openIdCredential;

   /**
    * Compares field by field using Thrift presence rules: both absent counts as a match, only one
    * present is a mismatch, and both present defers to the value's equals. For example, two
    * requests with usernameOrEmail "a" where only one has a credential are unequal.
    */
   public boolean equals(Object other) {
      if(!(other instanceof GetLoginInfoRequest)) {
         return false;
      } else if(this == other) {
         return true;
      } else {
         GetLoginInfoRequest that = (GetLoginInfoRequest)other;
         boolean this_present_usernameOrEmail = this.isSetUsernameOrEmail();
         boolean that_present_usernameOrEmail = that.isSetUsernameOrEmail();
         if(this_present_usernameOrEmail || that_present_usernameOrEmail) {
            if(!this_present_usernameOrEmail || !that_present_usernameOrEmail) {
               return false;
            }

            if(!this.usernameOrEmail.equals(that.usernameOrEmail)) {
               return false;
            }
         }

         boolean this_present_openIdCredential = this.isSetOpenIdCredential();
         boolean that_present_openIdCredential = that.isSetOpenIdCredential();
         if(this_present_openIdCredential || that_present_openIdCredential) {
            if(!this_present_openIdCredential || !that_present_openIdCredential) {
               return false;
            }

            if(!this.openIdCredential.equals(that.openIdCredential)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Every instance hashes to 0. This stays consistent with equals, since equal objects always
    * share a hash, but all instances land in the same hash bucket.
    */
   public int hashCode() {
      return 0;
   }

   public Credential getOpenIdCredential() {
      return this.openIdCredential;
   }

   public String getUsernameOrEmail() {
      return this.usernameOrEmail;
   }

   public boolean isSetOpenIdCredential() {
      return this.openIdCredential != null;
   }

   public boolean isSetUsernameOrEmail() {
      return this.usernameOrEmail != null;
   }

   /**
    * Reads fields until the STOP marker, skipping any field whose id is unknown or whose type is
    * not the expected one. Fields not in the stream keep their current values, because nothing is
    * cleared first.
    */
   public void read(TProtocol inProtocol) throws TException {
      inProtocol.readStructBegin();

      while(true) {
         TField schemeField = inProtocol.readFieldBegin();
         if(schemeField.type == TType.STOP) {
            inProtocol.readStructEnd();
            return;
         }

         switch(schemeField.id) {
         case 1:
            if(schemeField.type == TType.STRING) {
               this.usernameOrEmail = inProtocol.readString();
               break;
            }

            TProtocolUtil.skip(inProtocol, schemeField.type);
            break;
         case 2:
            if(schemeField.type == TType.STRUCT) {
               // A fresh Credential is created for each occurrence, so a repeated field 2 replaces
               // the earlier one instead of merging.
               this.openIdCredential = new Credential();
               this.openIdCredential.read(inProtocol);
               break;
            }

            TProtocolUtil.skip(inProtocol, schemeField.type);
            break;
         default:
            TProtocolUtil.skip(inProtocol, schemeField.type);
         }

         inProtocol.readFieldEnd();
      }
   }

   public void setOpenIdCredential(Credential openIdCredential) {
      this.openIdCredential = openIdCredential;
   }

   /**
    * Passing true does nothing, because presence comes from the field being non-null; only false
    * has an effect, clearing the value.
    */
   public void setOpenIdCredentialIsSet(boolean value) {
      if(!value) {
         this.openIdCredential = null;
      }

   }

   public void setUsernameOrEmail(String usernameOrEmail) {
      this.usernameOrEmail = usernameOrEmail;
   }

   public void setUsernameOrEmailIsSet(boolean value) {
      if(!value) {
         this.usernameOrEmail = null;
      }

   }

   /**
    * Null fields are left out entirely, and the STOP marker is always written last so readers know
    * where the struct ends.
    */
   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.isSetUsernameOrEmail()) {
         oprot.writeFieldBegin(USERNAME_OR_EMAIL_FIELD_DESC);
         oprot.writeString(this.usernameOrEmail);
         oprot.writeFieldEnd();
      }

      if(this.isSetOpenIdCredential()) {
         oprot.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD_DESC);
         this.openIdCredential.write(oprot);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
