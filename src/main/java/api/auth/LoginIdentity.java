/*
 * Represents one login identity as three optional fields and serializes it with the Thrift
 * protocol: an IdentityType (field 1), a content string (field 2) and an IdentityStatus (field 3).
 * The type and status fields travel as 32-bit integers; write sends getValue, and read maps the
 * int back through findByValue. Every field counts as present when non-null, which ties together
 * the isSet checks, equals, write and the setXIsSet methods. LoginIdentityInfo reads and writes
 * instances of this class both singly and in lists.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class LoginIdentity implements TBase<LoginIdentity> {
   private static final TStruct STRUCT_DESC = new TStruct("LoginIdentity");
   private static final TField TYPE_FIELD_DESC = new TField("type", TType.I32, (short)1);
   private static final TField CONTENT_FIELD_DESC = new TField("content", TType.STRING, (short)2);
   private static final TField STATUS_FIELD_DESC = new TField("status", TType.I32, (short)3);
   private IdentityType type;
   private String content;
   private IdentityStatus status;

   /**
    * Applies the same rule to type, content and status in turn: both absent matches, one absent
    * fails, and both present compares with equals. For example, two identities with equal content
    * but type set on only one side return false at the first check.
    */
   public boolean equals(Object other) {
      if(!(other instanceof LoginIdentity)) {
         return false;
      } else if(this == other) {
         return true;
      } else {
         LoginIdentity that = (LoginIdentity)other;
         boolean this_present_type = this.isSetType();
         boolean that_present_type = that.isSetType();
         if(this_present_type || that_present_type) {
            if(!this_present_type || !that_present_type) {
               return false;
            }

            if(!this.type.equals(that.type)) {
               return false;
            }
         }

         boolean this_present_content = this.isSetContent();
         boolean that_present_content = that.isSetContent();
         if(this_present_content || that_present_content) {
            if(!this_present_content || !that_present_content) {
               return false;
            }

            if(!this.content.equals(that.content)) {
               return false;
            }
         }

         boolean this_present_status = this.isSetStatus();
         boolean that_present_status = that.isSetStatus();
         if(this_present_status || that_present_status) {
            if(!this_present_status || !that_present_status) {
               return false;
            }

            if(!this.status.equals(that.status)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * A constant 0 meets the equals contract, since equal identities share it; hashed collections
    * still work but cannot spread instances across buckets.
    */
   public int hashCode() {
      return 0;
   }

   public String getContent() {
      return this.content;
   }

   public IdentityStatus getStatus() {
      return this.status;
   }

   public IdentityType getType() {
      return this.type;
   }

   public boolean isSetContent() {
      return this.content != null;
   }

   public boolean isSetStatus() {
      return this.status != null;
   }

   public boolean isSetType() {
      return this.type != null;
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
            if(schemeField.type == TType.I32) {
               // Whatever findByValue returns is stored directly. If it returns null for an int,
               // the field reads back as absent and write will omit it.
               this.type = IdentityType.findByValue(inProtocol.readI32());
               break;
            }

            TProtocolUtil.skip(inProtocol, schemeField.type);
            break;
         case 2:
            if(schemeField.type == TType.STRING) {
               this.content = inProtocol.readString();
               break;
            }

            TProtocolUtil.skip(inProtocol, schemeField.type);
            break;
         case 3:
            if(schemeField.type == TType.I32) {
               // Status is mapped the same way as type but decoded independently, so one can come
               // back null while the other does not.
               this.status = IdentityStatus.findByValue(inProtocol.readI32());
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

   public void setContent(String content) {
      this.content = content;
   }

   public void setContentIsSet(boolean value) {
      if(!value) {
         this.content = null;
      }

   }

   public void setStatus(IdentityStatus status) {
      this.status = status;
   }

   public void setStatusIsSet(boolean value) {
      if(!value) {
         this.status = null;
      }

   }

   public void setType(IdentityType type) {
      this.type = type;
   }

   /**
    * Passing true does nothing here; presence comes only from assigning a non-null value with
    * setType.
    */
   public void setTypeIsSet(boolean value) {
      if(!value) {
         this.type = null;
      }

   }

   /**
    * Fields go out in id order 1, 2, 3, each only when non-null, then STOP. Type and status send
    * the int from getValue.
    */
   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.isSetType()) {
         oprot.writeFieldBegin(TYPE_FIELD_DESC);
         oprot.writeI32(this.type.getValue());
         oprot.writeFieldEnd();
      }

      if(this.isSetContent()) {
         oprot.writeFieldBegin(CONTENT_FIELD_DESC);
         oprot.writeString(this.content);
         oprot.writeFieldEnd();
      }

      if(this.isSetStatus()) {
         oprot.writeFieldBegin(STATUS_FIELD_DESC);
         oprot.writeI32(this.status.getValue());
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
