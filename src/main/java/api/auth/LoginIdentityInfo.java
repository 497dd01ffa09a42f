/*
 * Groups a single LoginIdentity (field 1) with a list of LoginIdentity values (field 2) and
 * serializes both through Thrift, leaving each element's encoding to LoginIdentity's own read and
 * write. The list may be null (absent), built lazily by addToIdentities, replaced by setIdentities
 * or rebuilt by read. Both fields count as present when non-null, so an empty list is present and
 * is written with a zero count, while a null list is left out.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoginIdentityInfo implements TBase<LoginIdentityInfo> {
   private static final TStruct STRUCT_DESC = new TStruct("LoginIdentityInfo");
   private static final TField IDENTITY_FIELD_DESC = new TField("identity", TType.STRUCT, (short)1);
   private static final TField IDENTITIES_FIELD_DESC = new TField("identities", TType.LIST, (short)2);
   private LoginIdentity identity;
   /**
    * The getter and setter share this reference directly, so changes made through getIdentities
    * show up in the next write.
    */
   private List<LoginIdentity> identities;

   /**
    * Creates the list on first use, so adding to an absent field makes it present. For example,
    * two calls on a fresh instance leave a list of size 2.
    */
   public void addToIdentities(LoginIdentity elem) {
      if(this.identities == null) {
         this.identities = new ArrayList<>();
      }

      this.identities.add(elem);
   }

   public boolean equals(Object other) {
      if(!(other instanceof LoginIdentityInfo)) {
         return false;
      } else if(this == other) {
         return true;
      } else {
         LoginIdentityInfo that = (LoginIdentityInfo)other;
         boolean this_present_identity = this.isSetIdentity();
         boolean that_present_identity = that.isSetIdentity();
         if(this_present_identity || that_present_identity) {
            if(!this_present_identity || !that_present_identity) {
               return false;
            }

            if(!this.identity.equals(that.identity)) {
               return false;
            }
         }

         boolean this_present_identities = this.isSetIdentities();
         boolean that_present_identities = that.isSetIdentities();
         if(this_present_identities || that_present_identities) {
            if(!this_present_identities || !that_present_identities) {
               return false;
            }

            // List equality is order-sensitive and uses LoginIdentity.equals for each element, so
            // the same identities in a different order compare unequal.
            if(!this.identities.equals(that.identities)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Returning 0 for every instance keeps equal objects hashing alike, but every instance collides
    * in hash-based collections.
    */
   public int hashCode() {
      return 0;
   }

   public List<LoginIdentity> getIdentities() {
      return this.identities;
   }

   public LoginIdentity getIdentity() {
      return this.identity;
   }

   public boolean isSetIdentities() {
      return this.identities != null;
   }

   public boolean isSetIdentity() {
      return this.identity != null;
   }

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
            if(schemeField.type == TType.STRUCT) {
               this.identity = new LoginIdentity();
               this.identity.read(inProtocol);
               break;
            }

            TProtocolUtil.skip(inProtocol, schemeField.type);
            break;
         case 2:
            if(schemeField.type == TType.LIST) {
               TList list = inProtocol.readListBegin();
               // The count declared in the list header sizes the ArrayList up front; a negative
               // count would make the constructor throw IllegalArgumentException.
               this.identities = new ArrayList<>(list.size);

               // Exactly list.size elements are read, each as a full nested struct, before
               // readListEnd closes the list.
               for(int i = 0; i < list.size; ++i) {
                  LoginIdentity elem = new LoginIdentity();
                  elem.read(inProtocol);
                  this.identities.add(elem);
               }

               inProtocol.readListEnd();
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

   public void setIdentities(List<LoginIdentity> identities) {
      this.identities = identities;
   }

   public void setIdentitiesIsSet(boolean value) {
      if(!value) {
         this.identities = null;
      }

   }

   public void setIdentity(LoginIdentity identity) {
      this.identity = identity;
   }

   public void setIdentityIsSet(boolean value) {
      if(!value) {
         this.identity = null;
      }

   }

   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.isSetIdentity()) {
         oprot.writeFieldBegin(IDENTITY_FIELD_DESC);
         this.identity.write(oprot);
         oprot.writeFieldEnd();
      }

      if(this.isSetIdentities()) {
         oprot.writeFieldBegin(IDENTITIES_FIELD_DESC);
         // The header declares STRUCT elements and the current size, so the loop must write
         // exactly that many. Every element must be non-null, or element.write throws.
         oprot.writeListBegin(new TList(TType.STRUCT, this.identities.size()));
         Iterator<LoginIdentity> iterator = this.identities.iterator();

         while(iterator.hasNext()) {
            LoginIdentity element = iterator.next();
            element.write(oprot);
         }

         oprot.writeListEnd();
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
