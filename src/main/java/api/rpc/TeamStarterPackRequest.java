/*
 * Holds two optional strings, commerceService as field 1 and appStoreLocale as field 2, and reads
 * and writes them as the TeamStarterPackRequest Thrift struct. Null marks a field as unset: isSet
 * tests for null, and write omits unset fields. equals counts a field as matching only when it is
 * unset on both sides or equal on both. read updates only the fields present in the stream.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

public class TeamStarterPackRequest implements TBase<TeamStarterPackRequest> {
 private static final TStruct structDesc = new TStruct("TeamStarterPackRequest");
 private static final TField commerceServiceDesc = new TField("commerceService", TType.STRING, (short) 1);
 private static final TField appStoreLocaleDesc = new TField("appStoreLocale", TType.STRING, (short) 2);
 private String appStoreLocale;
 private String commerceService;

 /**
  * Compares commerceService first, then appStoreLocale. For example, two requests with the same
  * commerceService are unequal if one has appStoreLocale "en" and the other null. A null or
  * non-request argument fails the instanceof check.
  */
 @Override
 public boolean equals(Object obj) {
  if (!(obj instanceof TeamStarterPackRequest)) {
   return false;
  }
  if (this == obj) {
   return true;
  }
  TeamStarterPackRequest teamStarterPackRequest = (TeamStarterPackRequest) obj;
  boolean thisHasCommerceService = isSetCommerceService();
  boolean thatHasCommerceService = teamStarterPackRequest.isSetCommerceService();
  if (thisHasCommerceService || thatHasCommerceService) {
   if (!thisHasCommerceService || !thatHasCommerceService) {
    return false;
   }
   if (!this.commerceService.equals(teamStarterPackRequest.commerceService)) {
    return false;
   }
  }
  boolean thisHasAppStoreLocale = isSetAppStoreLocale();
  boolean thatHasAppStoreLocale = teamStarterPackRequest.isSetAppStoreLocale();
  if (thisHasAppStoreLocale || thatHasAppStoreLocale) {
   if (!thisHasAppStoreLocale || !thatHasAppStoreLocale) {
    return false;
   }
   if (!this.appStoreLocale.equals(teamStarterPackRequest.appStoreLocale)) {
    return false;
   }
  }
  return true;
 }

 public String getAppStoreLocale() {
  return this.appStoreLocale;
 }

 public String getCommerceService() {
  return this.commerceService;
 }

 /**
  * Returns 0 for every request, which is consistent with equals since equal requests share the
  * value.
  */
 @Override
 public int hashCode() {
  return 0;
 }

 public boolean isSetAppStoreLocale() {
  return this.appStoreLocale != null;
 }

 public boolean isSetCommerceService() {
  return this.commerceService != null;
 }

 /**
  * Loops over field headers until STOP. Ids 1 and 2 with STRING type are stored, and any other id
  * or type is skipped so parsing stays aligned.
  */
 @Override
 public void read(TProtocol in) throws TException {
  in.readStructBegin();
  while (true) {
   TField field = in.readFieldBegin();
   if (field.type == TType.STOP) {
    in.readStructEnd();
    return;
   }
   switch (field.id) {
    case (short) 1:
     if (field.type == TType.STRING) {
      this.commerceService = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 2:
     if (field.type == TType.STRING) {
      this.appStoreLocale = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    default:
     TProtocolUtil.skip(in, field.type);
     break;
   }
   in.readFieldEnd();
  }
 }

 public void setAppStoreLocale(String appStoreLocale) {
  this.appStoreLocale = appStoreLocale;
 }

 /**
  * Only false has an effect, clearing the field to null; true leaves it unchanged.
  */
 public void setAppStoreLocaleIsSet(boolean value) {
  if (!value) {
   this.appStoreLocale = null;
  }
 }

 public void setCommerceService(String commerceService) {
  this.commerceService = commerceService;
 }

 public void setCommerceServiceIsSet(boolean value) {
  if (!value) {
   this.commerceService = null;
  }
 }

 /**
  * Writes field 1 before field 2 when each is set, then the STOP header. With both fields null the
  * output is an empty struct.
  */
 @Override
 public void write(TProtocol out) throws TException {
  out.writeStructBegin(structDesc);
  if (isSetCommerceService()) {
   out.writeFieldBegin(commerceServiceDesc);
   out.writeString(this.commerceService);
   out.writeFieldEnd();
  }
  if (isSetAppStoreLocale()) {
   out.writeFieldBegin(appStoreLocaleDesc);
   out.writeString(this.appStoreLocale);
   out.writeFieldEnd();
  }
  out.writeFieldStop();
  out.writeStructEnd();
 }
}
