/*
 * Carries a support request as ten optional fields (strings, a string list and one nested LogFile)
 * and converts it to and from Thrift. A null field counts as unset: the isSet methods test for
 * null, equals and write rely on them, and read fills only the fields the stream contains. Field
 * ids 1 to 10 are fixed both by the static descriptors and by the literal case labels in read, so
 * the two must change together. Objects are mutable and keep the references callers pass in,
 * including the tags list.
 */
package api.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TList;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;
import account3.LogFile;

public class SupportTicket implements TBase<SupportTicket> {
 /**
  * These descriptors pair each field's name, wire type and id. write emits them as headers, while
  * read matches incoming headers against the same numeric ids, written as literals in its switch.
  */
 private static final TStruct structDesc = new TStruct("SupportTicket");
 private static final TField applicationVersionDesc = new TField("applicationVersion", TType.STRING, (short) 1);
 private static final TField contactEmailDesc = new TField("contactEmail", TType.STRING, (short) 2);
 private static final TField osInfoDesc = new TField("osInfo", TType.STRING, (short) 3);
 private static final TField deviceInfoDesc = new TField("deviceInfo", TType.STRING, (short) 4);
 private static final TField carrierInfoDesc = new TField("carrierInfo", TType.STRING, (short) 5);
 private static final TField connectionInfoDesc = new TField("connectionInfo", TType.STRING, (short) 6);
 private static final TField logFileDesc = new TField("logFile", TType.STRUCT, (short) 7);
 private static final TField subjectDesc = new TField("subject", TType.STRING, (short) 8);
 private static final TField issueDescriptionDesc = new TField("issueDescription", TType.STRING, (short) 9);
 private static final TField tagsDesc = new TField("tags", TType.LIST, (short) 10);
 /**
  * The fields are declared alphabetically, but wire order follows the ids, as write shows. A null
  * value means the field is absent.
  */
 private String applicationVersion;
 private String carrierInfo;
 private String connectionInfo;
 private String contactEmail;
 private String deviceInfo;
 private String issueDescription;
 private LogFile logFile;
 private String osInfo;
 private String subject;
 private List<String> tags;

 /**
  * Creates the list lazily on the first tag, so a ticket that never gets tags keeps tags null and
  * write omits field 10. When the list came from setTags, the tag is appended to the caller's own
  * list.
  */
 public void addToTags(String tag) {
  if (this.tags == null) {
   this.tags = new ArrayList<>();
  }
  this.tags.add(tag);
 }

 /**
  * Two tickets are equal when each field is unset in both, or set in both with equal values. A
  * field set on only one side returns false at once, and the instanceof test also returns false
  * for null.
  */
 @Override
 public boolean equals(Object obj) {
  if (!(obj instanceof SupportTicket)) {
   return false;
  }
  if (this == obj) {
   return true;
  }
  SupportTicket supportTicket = (SupportTicket) obj;
  boolean thisHasApplicationVersion = isSetApplicationVersion();
  boolean thatHasApplicationVersion = supportTicket.isSetApplicationVersion();
  // For example, if this ticket has applicationVersion "1.0" and the other has null, the outer
  // test passes because one side is set, and the inner test returns false.
  if (thisHasApplicationVersion || thatHasApplicationVersion) {
   if (!thisHasApplicationVersion || !thatHasApplicationVersion) {
    return false;
   }
   if (!this.applicationVersion.equals(supportTicket.applicationVersion)) {
    return false;
   }
  }
  boolean thisHasContactEmail = isSetContactEmail();
  boolean thatHasContactEmail = supportTicket.isSetContactEmail();
  if (thisHasContactEmail || thatHasContactEmail) {
   if (!thisHasContactEmail || !thatHasContactEmail) {
    return false;
   }
   if (!this.contactEmail.equals(supportTicket.contactEmail)) {
    return false;
   }
  }
  boolean thisHasOsInfo = isSetOsInfo();
  boolean thatHasOsInfo = supportTicket.isSetOsInfo();
  if (thisHasOsInfo || thatHasOsInfo) {
   if (!thisHasOsInfo || !thatHasOsInfo) {
    return false;
   }
   if (!this.osInfo.equals(supportTicket.osInfo)) {
    return false;
   }
  }
  boolean thisHasDeviceInfo = isSetDeviceInfo();
  boolean thatHasDeviceInfo = supportTicket.isSetDeviceInfo();
  if (thisHasDeviceInfo || thatHasDeviceInfo) {
   if (!thisHasDeviceInfo || !thatHasDeviceInfo) {
    return false;
   }
   if (!this.deviceInfo.equals(supportTicket.deviceInfo)) {
    return false;
   }
  }
  boolean thisHasCarrierInfo = isSetCarrierInfo();
  boolean thatHasCarrierInfo = supportTicket.isSetCarrierInfo();
  if (thisHasCarrierInfo || thatHasCarrierInfo) {
   if (!thisHasCarrierInfo || !thatHasCarrierInfo) {
    return false;
   }
   if (!this.carrierInfo.equals(supportTicket.carrierInfo)) {
    return false;
   }
  }
  boolean thisHasConnectionInfo = isSetConnectionInfo();
  boolean thatHasConnectionInfo = supportTicket.isSetConnectionInfo();
  if (thisHasConnectionInfo || thatHasConnectionInfo) {
   if (!thisHasConnectionInfo || !thatHasConnectionInfo) {
    return false;
   }
   if (!this.connectionInfo.equals(supportTicket.connectionInfo)) {
    return false;
   }
  }
  boolean thisHasLogFile = isSetLogFile();
  boolean thatHasLogFile = supportTicket.isSetLogFile();
  if (thisHasLogFile || thatHasLogFile) {
   if (!thisHasLogFile || !thatHasLogFile) {
    return false;
   }
   // Delegates to LogFile.equals, so nested log files compare however that class defines.
   if (!this.logFile.equals(supportTicket.logFile)) {
    return false;
   }
  }
  boolean thisHasSubject = isSetSubject();
  boolean thatHasSubject = supportTicket.isSetSubject();
  if (thisHasSubject || thatHasSubject) {
   if (!thisHasSubject || !thatHasSubject) {
    return false;
   }
   if (!this.subject.equals(supportTicket.subject)) {
    return false;
   }
  }
  boolean thisHasIssueDescription = isSetIssueDescription();
  boolean thatHasIssueDescription = supportTicket.isSetIssueDescription();
  if (thisHasIssueDescription || thatHasIssueDescription) {
   if (!thisHasIssueDescription || !thatHasIssueDescription) {
    return false;
   }
   if (!this.issueDescription.equals(supportTicket.issueDescription)) {
    return false;
   }
  }
  boolean thisHasTags = isSetTags();
  boolean thatHasTags = supportTicket.isSetTags();
  if (thisHasTags || thatHasTags) {
   if (!thisHasTags || !thatHasTags) {
    return false;
   }
   // List.equals compares element by element in order, so tags ["a", "b"] and ["b", "a"] are not
   // equal.
   if (!this.tags.equals(supportTicket.tags)) {
    return false;
   }
  }
  return true;
 }

 public String getApplicationVersion() {
  return this.applicationVersion;
 }

 public String getCarrierInfo() {
  return this.carrierInfo;
 }

 public String getConnectionInfo() {
  return this.connectionInfo;
 }

 public String getContactEmail() {
  return this.contactEmail;
 }

 public String getDeviceInfo() {
  return this.deviceInfo;
 }

 public String getIssueDescription() {
  return this.issueDescription;
 }

 public LogFile getLogFile() {
  return this.logFile;
 }

 public String getOsInfo() {
  return this.osInfo;
 }

 public String getSubject() {
  return this.subject;
 }

 /**
  * Returns the stored list itself, so any change the caller makes to it changes this ticket's
  * tags.
  */
 public List<String> getTags() {
  return this.tags;
 }

 /**
  * Every ticket hashes to 0. This agrees with equals, because any two equal tickets share that
  * value.
  */
 @Override
 public int hashCode() {
  return 0;
 }

 /**
  * Each isSet test is a plain null check with no separate flag, so setting a field to null and
  * unsetting it are the same thing.
  */
 public boolean isSetApplicationVersion() {
  return this.applicationVersion != null;
 }

 public boolean isSetCarrierInfo() {
  return this.carrierInfo != null;
 }

 public boolean isSetConnectionInfo() {
  return this.connectionInfo != null;
 }

 public boolean isSetContactEmail() {
  return this.contactEmail != null;
 }

 public boolean isSetDeviceInfo() {
  return this.deviceInfo != null;
 }

 public boolean isSetIssueDescription() {
  return this.issueDescription != null;
 }

 public boolean isSetLogFile() {
  return this.logFile != null;
 }

 public boolean isSetOsInfo() {
  return this.osInfo != null;
 }

 public boolean isSetSubject() {
  return this.subject != null;
 }

 public boolean isSetTags() {
  return this.tags != null;
 }

 /**
  * Parses fields in whatever order they arrive until the STOP header. Each matching id is assigned
  * and every other field is left as it was, so reading into a reused ticket can keep earlier
  * values. Unknown ids, and known ids with an unexpected wire type, are skipped whole so the next
  * header is read at the right position.
  */
 @Override
 public void read(TProtocol in) throws TException {
  in.readStructBegin();
  while (true) {
   TField field = in.readFieldBegin();
   // a STOP field (type 0) ends the struct
   if (field.type == TType.STOP) {
    in.readStructEnd();
    return;
   }
   switch (field.id) {
    case (short) 1:
     if (field.type == TType.STRING) {
      this.applicationVersion = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 2:
     if (field.type == TType.STRING) {
      this.contactEmail = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 3:
     if (field.type == TType.STRING) {
      this.osInfo = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 4:
     if (field.type == TType.STRING) {
      this.deviceInfo = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 5:
     if (field.type == TType.STRING) {
      this.carrierInfo = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 6:
     if (field.type == TType.STRING) {
      this.connectionInfo = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 7:
     // A fresh LogFile replaces any earlier one and parses the nested struct with its own read.
     if (field.type == TType.STRUCT) {
      this.logFile = new LogFile();
      this.logFile.read(in);
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 8:
     if (field.type == TType.STRING) {
      this.subject = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 9:
     if (field.type == TType.STRING) {
      this.issueDescription = in.readString();
      break;
     } else {
      TProtocolUtil.skip(in, field.type);
      break;
     }
    case (short) 10:
     if (field.type == TType.LIST) {
      // The list header gives the element count, which serves both as the ArrayList capacity and
      // as the loop bound. A header with count 3 reads exactly three strings, and a count of 0
      // yields an empty but non-null list, so isSetTags becomes true. A negative count makes the
      // ArrayList constructor throw IllegalArgumentException.
      TList list = in.readListBegin();
      this.tags = new ArrayList<>(list.size);
      for (int i = 0; i < list.size; i++) {
       this.tags.add(in.readString());
      }
      in.readListEnd();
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

 public void setApplicationVersion(String applicationVersion) {
  this.applicationVersion = applicationVersion;
 }

 /**
  * Passing true leaves the field as it is, since being set means only being non-null. Passing
  * false clears it to null, which drops field 1 from write and from equality.
  */
 public void setApplicationVersionIsSet(boolean value) {
  if (!value) {
   this.applicationVersion = null;
  }
 }

 public void setCarrierInfo(String carrierInfo) {
  this.carrierInfo = carrierInfo;
 }

 public void setCarrierInfoIsSet(boolean value) {
  if (!value) {
   this.carrierInfo = null;
  }
 }

 public void setConnectionInfo(String connectionInfo) {
  this.connectionInfo = connectionInfo;
 }

 public void setConnectionInfoIsSet(boolean value) {
  if (!value) {
   this.connectionInfo = null;
  }
 }

 public void setContactEmail(String contactEmail) {
  this.contactEmail = contactEmail;
 }

 public void setContactEmailIsSet(boolean value) {
  if (!value) {
   this.contactEmail = null;
  }
 }

 public void setDeviceInfo(String deviceInfo) {
  this.deviceInfo = deviceInfo;
 }

 public void setDeviceInfoIsSet(boolean value) {
  if (!value) {
   this.deviceInfo = null;
  }
 }

 public void setIssueDescription(String issueDescription) {
  this.issueDescription = issueDescription;
 }

 public void setIssueDescriptionIsSet(boolean value) {
  if (!value) {
   this.issueDescription = null;
  }
 }

 /**
  * Stores the given LogFile reference; a null argument unsets field 7.
  */
 public void setLogFile(LogFile logFile) {
  this.logFile = logFile;
 }

 public void setLogFileIsSet(boolean value) {
  if (!value) {
   this.logFile = null;
  }
 }

 public void setOsInfo(String osInfo) {
  this.osInfo = osInfo;
 }

 public void setOsInfoIsSet(boolean value) {
  if (!value) {
   this.osInfo = null;
  }
 }

 public void setSubject(String subject) {
  this.subject = subject;
 }

 public void setSubjectIsSet(boolean value) {
  if (!value) {
   this.subject = null;
  }
 }

 /**
  * Stores the caller's list without copying, so later changes through either reference affect what
  * write sends.
  */
 public void setTags(List<String> tags) {
  this.tags = tags;
 }

 public void setTagsIsSet(boolean value) {
  if (!value) {
   this.tags = null;
  }
 }

 /**
  * Emits only the set fields, in ascending id order 1 through 10, then a STOP header. A ticket
  * with nothing set writes just the struct begin, STOP and end.
  */
 @Override
 public void write(TProtocol out) throws TException {
  out.writeStructBegin(structDesc);
  if (isSetApplicationVersion()) {
   out.writeFieldBegin(applicationVersionDesc);
   out.writeString(this.applicationVersion);
   out.writeFieldEnd();
  }
  if (isSetContactEmail()) {
   out.writeFieldBegin(contactEmailDesc);
   out.writeString(this.contactEmail);
   out.writeFieldEnd();
  }
  if (isSetOsInfo()) {
   out.writeFieldBegin(osInfoDesc);
   out.writeString(this.osInfo);
   out.writeFieldEnd();
  }
  if (isSetDeviceInfo()) {
   out.writeFieldBegin(deviceInfoDesc);
   out.writeString(this.deviceInfo);
   out.writeFieldEnd();
  }
  if (isSetCarrierInfo()) {
   out.writeFieldBegin(carrierInfoDesc);
   out.writeString(this.carrierInfo);
   out.writeFieldEnd();
  }
  if (isSetConnectionInfo()) {
   out.writeFieldBegin(connectionInfoDesc);
   out.writeString(this.connectionInfo);
   out.writeFieldEnd();
  }
  if (isSetLogFile()) {
   out.writeFieldBegin(logFileDesc);
   this.logFile.write(out);
   out.writeFieldEnd();
  }
  if (isSetSubject()) {
   out.writeFieldBegin(subjectDesc);
   out.writeString(this.subject);
   out.writeFieldEnd();
  }
  if (isSetIssueDescription()) {
   out.writeFieldBegin(issueDescriptionDesc);
   out.writeString(this.issueDescription);
   out.writeFieldEnd();
  }
  if (isSetTags()) {
   out.writeFieldBegin(tagsDesc);
   // The header records STRING elements and the current size, so the list must not change between
   // this count and the loop, or the written count and the elements would disagree.
   out.writeListBegin(new TList(TType.STRING, this.tags.size()));
   for (String tag : this.tags) {
    out.writeString(tag);
   }
   out.writeListEnd();
   out.writeFieldEnd();
  }
  out.writeFieldStop();
  out.writeStructEnd();
 }
}
