/*
 * Carries a text value in two optional string forms, zh as field 1 and en as field 2, and moves it
 * to and from the Thrift wire format. Each field counts as present when non-null, and equals,
 * write and the isSet methods all rest on that. Apart from the setters, the only way to clear a
 * value is setZhIsSet or setEnIsSet with false.
 */
package api.auth;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class LocalizedString implements TBase<LocalizedString> {
   private static final TStruct STRUCT_DESC = new TStruct("LocalizedString");
   private static final TField ZH_FIELD_DESC = new TField("zh", TType.STRING, (short)1);
   private static final TField EN_FIELD_DESC = new TField("en", TType.STRING, (short)2);
   private String zh;
   private String en;

   /**
    * Fields are compared in id order using presence rules. An absent zh on both sides matches, but
    * zh "x" against an absent zh fails before en is checked.
    */
   public boolean equals(Object other) {
      if(!(other instanceof LocalizedString)) {
         return false;
      } else if(this == other) {
         return true;
      } else {
         LocalizedString that = (LocalizedString)other;
         boolean this_present_zh = this.isSetZh();
         boolean that_present_zh = that.isSetZh();
         if(this_present_zh || that_present_zh) {
            if(!this_present_zh || !that_present_zh) {
               return false;
            }

            if(!this.zh.equals(that.zh)) {
               return false;
            }
         }

         boolean this_present_en = this.isSetEn();
         boolean that_present_en = that.isSetEn();
         if(this_present_en || that_present_en) {
            if(!this_present_en || !that_present_en) {
               return false;
            }

            if(!this.en.equals(that.en)) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * A constant hash keeps equal instances hashing equally, but every instance shares one bucket.
    */
   public int hashCode() {
      return 0;
   }

   public String getEn() {
      return this.en;
   }

   public String getZh() {
      return this.zh;
   }

   public boolean isSetEn() {
      return this.en != null;
   }

   public boolean isSetZh() {
      return this.zh != null;
   }

   /**
    * Loops field by field until STOP. Wrong-typed or unknown fields are skipped, so extra fields
    * in the stream do not break decoding.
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
               this.zh = inProtocol.readString();
               break;
            }

            TProtocolUtil.skip(inProtocol, schemeField.type);
            break;
         case 2:
            if(schemeField.type == TType.STRING) {
               this.en = inProtocol.readString();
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

   public void setEn(String en) {
      this.en = en;
   }

   /**
    * Only false acts. True cannot mark a null string as present, so set a value through setEn
    * instead.
    */
   public void setEnIsSet(boolean value) {
      if(!value) {
         this.en = null;
      }

   }

   public void setZh(String zh) {
      this.zh = zh;
   }

   public void setZhIsSet(boolean value) {
      if(!value) {
         this.zh = null;
      }

   }

   /**
    * zh is written before en, and an instance with both null still produces a valid empty struct
    * ending in STOP.
    */
   public void write(TProtocol oprot) throws TException {
      oprot.writeStructBegin(STRUCT_DESC);
      if(this.isSetZh()) {
         oprot.writeFieldBegin(ZH_FIELD_DESC);
         oprot.writeString(this.zh);
         oprot.writeFieldEnd();
      }

      if(this.isSetEn()) {
         oprot.writeFieldBegin(EN_FIELD_DESC);
         oprot.writeString(this.en);
         oprot.writeFieldEnd();
      }

      oprot.writeFieldStop();
      oprot.writeStructEnd();
   }
}
