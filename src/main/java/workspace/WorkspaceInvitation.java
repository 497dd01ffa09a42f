/*
 * Holds a workspace invitation as four optional fields and moves it to and from a Thrift protocol.
 * The fields are an invitation-common struct, a workspace GUID string, a privilege enum and a
 * contact struct. A field counts as set exactly when it is non-null, so the isSet methods, equals
 * and write all test for null. read fills fields from the stream by field id and wire type, and
 * skips anything unknown or mistyped. write emits only the set fields, in id order, and then a
 * stop marker that read's loop depends on.
 */
package workspace;

import account3.Contact;
import app.sharing2.InvitationCommon;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct describing an invitation to a workspace.
 */
public class WorkspaceInvitation implements com.evernote.thrift.TBase<WorkspaceInvitation> {
  /**
   * These struct and field descriptors are passed to the protocol on write. The ids 1 to 4 and the
   * wire types here must match the case labels and type checks in read, or written data will be
   * skipped when it is read back.
   */
  private static final TStruct structDesc = new TStruct("WorkspaceInvitation");
  private static final com.evernote.thrift.protocol.TField commonField = new com.evernote.thrift.protocol.TField("common", TType.STRUCT, (short)1);
  private static final com.evernote.thrift.protocol.TField workspaceGuidField = new com.evernote.thrift.protocol.TField("workspaceGuid", TType.STRING, (short)2);
  private static final com.evernote.thrift.protocol.TField privilegeField = new com.evernote.thrift.protocol.TField("privilege", TType.I32, (short)3);
  private static final com.evernote.thrift.protocol.TField contactField = new com.evernote.thrift.protocol.TField("contact", TType.STRUCT, (short)4);

  /**
   * Each field is null when unset; these object fields have no separate isset flag.
   */
  private InvitationCommon common;
  private String workspaceGuid;
  private WorkspacePrivilege privilege;
  private Contact contact;

  public InvitationCommon getCommon() {
    return this.common;
  }

  public void setCommon(final InvitationCommon common) {
    this.common = common;
  }

  // Returns true if field common is set (has been assigned a value) and false otherwise
  public boolean isSetCommon() {
    return this.common != null;
  }

  /**
   * Only false has an effect, and it clears the field. Passing true cannot mark a null field as
   * set, because presence is defined as non-null.
   */
  public void setCommonIsSet(final boolean value) {
    if (!value) {
      this.common = null;
    }
  }

  public String getWorkspaceGuid() {
    return this.workspaceGuid;
  }

  public void setWorkspaceGuid(final String workspaceGuid) {
    this.workspaceGuid = workspaceGuid;
  }

  // Returns true if field workspaceGuid is set (has been assigned a value) and false otherwise
  public boolean isSetWorkspaceGuid() {
    return this.workspaceGuid != null;
  }

  public void setWorkspaceGuidIsSet(final boolean value) {
    if (!value) {
      this.workspaceGuid = null;
    }
  }

  public WorkspacePrivilege getPrivilege() {
    return this.privilege;
  }

  public void setPrivilege(final WorkspacePrivilege privilege) {
    this.privilege = privilege;
  }

  // Returns true if field privilege is set (has been assigned a value) and false otherwise
  public boolean isSetPrivilege() {
    return this.privilege != null;
  }

  public void setPrivilegeIsSet(final boolean value) {
    if (!value) {
      this.privilege = null;
    }
  }

  public Contact getContact() {
    return this.contact;
  }

  public void setContact(final Contact contact) {
    this.contact = contact;
  }

  // Returns true if field contact is set (has been assigned a value) and false otherwise
  public boolean isSetContact() {
    return this.contact != null;
  }

  public void setContactIsSet(final boolean value) {
    if (!value) {
      this.contact = null;
    }
  }

  @Override
  public boolean equals(final Object obj) {
    // This test runs before the identity check, so a null argument or one of another type returns
    // false. Subclass instances also pass it.
    if (!(obj instanceof WorkspaceInvitation)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    WorkspaceInvitation that = (WorkspaceInvitation) obj;

    // For each field, two instances match if both leave it unset or both hold equal values; a
    // field set on one side only returns false. Example: common null on both sides passes, and the
    // comparison moves on to workspaceGuid.
    boolean this_present_common = this.isSetCommon();
    boolean that_present_common = that.isSetCommon();
    if (this_present_common || that_present_common) {
      if (!(this_present_common && that_present_common)) {
        return false;
      }
      if (!this.common.equals(that.common)) {
        return false;
      }
    }

    boolean this_present_workspaceGuid = this.isSetWorkspaceGuid();
    boolean that_present_workspaceGuid = that.isSetWorkspaceGuid();
    if (this_present_workspaceGuid || that_present_workspaceGuid) {
      if (!(this_present_workspaceGuid && that_present_workspaceGuid)) {
        return false;
      }
      if (!this.workspaceGuid.equals(that.workspaceGuid)) {
        return false;
      }
    }

    boolean this_present_privilege = this.isSetPrivilege();
    boolean that_present_privilege = that.isSetPrivilege();
    if (this_present_privilege || that_present_privilege) {
      if (!(this_present_privilege && that_present_privilege)) {
        return false;
      }
      if (!this.privilege.equals(that.privilege)) {
        return false;
      }
    }

    boolean this_present_contact = this.isSetContact();
    boolean that_present_contact = that.isSetContact();
    if (this_present_contact || that_present_contact) {
      if (!(this_present_contact && that_present_contact)) {
        return false;
      }
      if (!this.contact.equals(that.contact)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public void read(final com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField field;
    // Fields already set on this instance are not cleared first, so an id absent from the stream
    // keeps its earlier value.
    iprot.readStructBegin();
    while (true)
    {
      field = iprot.readFieldBegin();
      // type 0 marks the end of the struct
      if (field.type == TType.STOP) { 
        break;
      }
      switch (field.id)
      {
        case 1: // COMMON
          // A field whose wire type does not match is skipped rather than parsed as the wrong
          // type, and the previous value stays in place.
          if (field.type == TType.STRUCT) {
            // A fresh nested struct is built on each occurrence, so a repeated id 1 replaces the
            // earlier value instead of merging into it.
            this.common = new InvitationCommon();
            this.common.read(iprot);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2: // WORKSPACE_GUID
          if (field.type == TType.STRING) {
            this.workspaceGuid = iprot.readString();
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // PRIVILEGE
          if (field.type == TType.I32) {
            // The int is mapped through findByValue, and whatever that returns is stored. A null
            // result leaves privilege unset as far as isSetPrivilege and write are concerned.
            this.privilege = WorkspacePrivilege.findByValue(iprot.readI32());
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4: // CONTACT
          if (field.type == TType.STRUCT) {
            this.contact = new Contact();
            this.contact.read(iprot);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids not listed above are skipped by their wire type, so the reader accepts streams
          // that carry fields this class does not define.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

  }

  @Override
  public void write(final com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {

    oprot.writeStructBegin(structDesc);

    // Each field is written only when non-null, so an unset field is absent from the output rather
    // than written as an empty value.
    if (this.isSetCommon()) {
      oprot.writeFieldBegin(commonField);
      this.common.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetWorkspaceGuid()) {
      oprot.writeFieldBegin(workspaceGuidField);
      oprot.writeString(this.workspaceGuid);
      oprot.writeFieldEnd();
    }
    if (this.isSetPrivilege()) {
      oprot.writeFieldBegin(privilegeField);
      // The enum is written as its int value, which read maps back with findByValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    if (this.isSetContact()) {
      oprot.writeFieldBegin(contactField);
      this.contact.write(oprot);
      oprot.writeFieldEnd();
    }
    // The stop marker ends read's loop; without it, a reader would consume the bytes that follow
    // as more fields.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
