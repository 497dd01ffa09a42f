/*
 * Carries a workspace membership as three optional fields and serializes it over a Thrift
 * protocol. The fields are a membership-common struct, a workspace GUID string and a privilege
 * enum. Null means unset throughout: the isSet methods, equals and write all test for null. read
 * walks the fields until the stop marker, matching each by id and wire type. write emits the set
 * fields in id order 1 to 3 and then the stop marker.
 */
package workspace;

import app.sharing2.MembershipCommon;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct describing a membership in a workspace.
 */
public class WorkspaceMembership implements com.evernote.thrift.TBase<WorkspaceMembership> {
  /**
   * These descriptors are used only by write. Their ids and types must stay in step with the case
   * labels in read.
   */
  private static final TStruct structDesc = new TStruct("WorkspaceMembership");
  private static final com.evernote.thrift.protocol.TField commonField = new com.evernote.thrift.protocol.TField("common", TType.STRUCT, (short)1);
  private static final com.evernote.thrift.protocol.TField workspaceGuidField = new com.evernote.thrift.protocol.TField("workspaceGuid", TType.STRING, (short)2);
  private static final com.evernote.thrift.protocol.TField privilegeField = new com.evernote.thrift.protocol.TField("privilege", TType.I32, (short)3);

  /**
   * A null field is unset; there is no isset array for these object fields.
   */
  private MembershipCommon common;
  private String workspaceGuid;
  private WorkspacePrivilege privilege;

  public MembershipCommon getCommon() {
    return this.common;
  }

  public void setCommon(final MembershipCommon common) {
    this.common = common;
  }

  // Returns true if field common is set (has been assigned a value) and false otherwise
  public boolean isSetCommon() {
    return this.common != null;
  }

  /**
   * Passing true does nothing; a field becomes set only when it is assigned a non-null value.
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

  @Override
  public boolean equals(final Object obj) {
    // A null argument fails the instanceof test, so equals returns false before any field is
    // checked.
    if (!(obj instanceof WorkspaceMembership)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    WorkspaceMembership that = (WorkspaceMembership) obj;

    // Presence must agree field by field before values are compared. Both unset counts as a match,
    // and presence on one side only returns false at once.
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

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public void read(final com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField field;
    // Values read from the stream replace prior ones, and ids missing from the stream leave
    // earlier values untouched.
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
          // The type is checked before reading, so a field sent with an unexpected wire type is
          // skipped whole instead of being parsed as a struct.
          if (field.type == TType.STRUCT) {
            this.common = new MembershipCommon();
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
            // The stored value is whatever findByValue returns for the int. If that is null, the
            // privilege reads back as unset.
            this.privilege = WorkspacePrivilege.findByValue(iprot.readI32());
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          // Ids outside 1 to 3 are skipped, so extra fields in the stream do not stop the read.
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

  }

  @Override
  public void write(final com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {

    oprot.writeStructBegin(structDesc);

    // Null fields are left out entirely, so a reader sees them as absent rather than empty.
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
      // The enum is written as its int value so that read can map it back with findByValue.
      oprot.writeI32(this.privilege.getValue());
      oprot.writeFieldEnd();
    }
    // read's loop exits only when it reaches this stop marker.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
