/*
 * Carries the optional parts of a workspace response and reads and writes them through a Thrift
 * protocol. These parts are a workspace, invitations, a string-keyed map of identities,
 * memberships, workspace and notebook restrictions, notebook ids, access info, aggregations and a
 * member flag. Each nested struct is decoded and encoded by its own read and write. For the nine
 * object fields, being present simply means being non-null. Only the primitive member flag uses
 * the one-slot isset array. The isSet methods, equals and write all follow that rule, so assigning
 * null to a field is the same as removing it.
 */
package workspace;

import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import account3.Identity;
import account3.NotebookRestrictions;

public class GetWorkspaceResponse implements com.evernote.thrift.TBase<GetWorkspaceResponse> {
  private static final TStruct STRUCT_DESC = new TStruct("GetWorkspaceResponse");
  /**
   * Wire ids run 1 to 4 and then 6 to 11. Id 5 has no descriptor and no read case, so an incoming
   * field 5 goes to the skip branch like any other unknown id.
   */
  private static final com.evernote.thrift.protocol.TField WORKSPACE_FIELD_DESC = new com.evernote.thrift.protocol.TField("workspace", TType.STRUCT, (short)1);
  private static final com.evernote.thrift.protocol.TField INVITATIONS_FIELD_DESC = new com.evernote.thrift.protocol.TField("invitations", TType.LIST, (short)2);
  private static final com.evernote.thrift.protocol.TField IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC = new com.evernote.thrift.protocol.TField("identityByInvitationsGuid", TType.MAP, (short)3);
  private static final com.evernote.thrift.protocol.TField MEMBERSHIPS_FIELD_DESC = new com.evernote.thrift.protocol.TField("memberships", TType.LIST, (short)4);
  private static final com.evernote.thrift.protocol.TField WORKSPACE_RESTRICTIONS_FIELD_DESC = new com.evernote.thrift.protocol.TField("workspaceRestrictions", TType.STRUCT, (short)6);
  private static final com.evernote.thrift.protocol.TField NOTEBOOK_GUIDS_FIELD_DESC = new com.evernote.thrift.protocol.TField("notebookGuids", TType.LIST, (short)7);
  private static final com.evernote.thrift.protocol.TField ACCESS_INFO_FIELD_DESC = new com.evernote.thrift.protocol.TField("accessInfo", TType.STRUCT, (short)8);
  private static final com.evernote.thrift.protocol.TField NOTEBOOK_RESTRICTIONS_FIELD_DESC = new com.evernote.thrift.protocol.TField("notebookRestrictions", TType.STRUCT, (short)9);
  private static final com.evernote.thrift.protocol.TField AGGREGATIONS_FIELD_DESC = new com.evernote.thrift.protocol.TField("aggregations", TType.STRUCT, (short)10);
  private static final com.evernote.thrift.protocol.TField MEMBER_FIELD_DESC = new com.evernote.thrift.protocol.TField("member", TType.BOOL, (short)11);

  private AccessInfo accessInfo;
  private WorkspaceAggregations aggregations;
  private Map<String,Identity> identityByInvitationsGuid;
  private List<WorkspaceInvitation> invitations;
  private boolean member;
  private List<WorkspaceMembership> memberships;
  private List<String> notebookGuids;
  private NotebookRestrictions notebookRestrictions;
  private Workspace workspace;
  private WorkspaceRestrictions workspaceRestrictions;
  /**
   * Only slot 0 is used, and it is for member: a boolean primitive cannot be null, so its presence
   * needs this explicit flag.
   */
  private boolean[] __isset_vector = new boolean[1];

  public GetWorkspaceResponse() {
  }

  /**
   * Creates the list on first use, so adding to an unset field makes it present. For example, one
   * call on a new instance gives invitations of size 1, and isSetInvitations becomes true.
   */
  public void addToInvitations(WorkspaceInvitation elem) {
    if (this.invitations == null) {
      this.invitations = new ArrayList<WorkspaceInvitation>();
    }
    this.invitations.add(elem);
  }

  /**
   * Same lazy creation as addToInvitations. Elements are kept in insertion order, which is the
   * order write sends them.
   */
  public void addToMemberships(WorkspaceMembership elem) {
    if (this.memberships == null) {
      this.memberships = new ArrayList<WorkspaceMembership>();
    }
    this.memberships.add(elem);
  }

  /**
   * Lazily creates the id list; duplicates are kept, because it is a plain list.
   */
  public void addToNotebookGuids(String elem) {
    if (this.notebookGuids == null) {
      this.notebookGuids = new ArrayList<String>();
    }
    this.notebookGuids.add(elem);
  }

  @Override
  public boolean equals(Object that) {
    if (!(that instanceof GetWorkspaceResponse)) return false;
    if (this == that) return true;
    GetWorkspaceResponse other = (GetWorkspaceResponse)that;

    // Compares fields in id order and returns at the first difference. A field matches when it is
    // absent on both sides. An empty list and a null list therefore differ, because the empty one
    // is present.
    boolean this_present_workspace = true && this.isSetWorkspace();
    boolean that_present_workspace = true && other.isSetWorkspace();
    if (this_present_workspace || that_present_workspace) {
      if (!(this_present_workspace && that_present_workspace))
        return false;
      // Nested values are compared with their own equals. List equality depends on element order,
      // and map equality does not depend on entry order.
      if (!this.workspace.equals(other.workspace))
        return false;
    }

    boolean this_present_invitations = true && this.isSetInvitations();
    boolean that_present_invitations = true && other.isSetInvitations();
    if (this_present_invitations || that_present_invitations) {
      if (!(this_present_invitations && that_present_invitations))
        return false;
      if (!this.invitations.equals(other.invitations))
        return false;
    }

    boolean this_present_identityByInvitationsGuid = true && this.isSetIdentityByInvitationsGuid();
    boolean that_present_identityByInvitationsGuid = true && other.isSetIdentityByInvitationsGuid();
    if (this_present_identityByInvitationsGuid || that_present_identityByInvitationsGuid) {
      if (!(this_present_identityByInvitationsGuid && that_present_identityByInvitationsGuid))
        return false;
      if (!this.identityByInvitationsGuid.equals(other.identityByInvitationsGuid))
        return false;
    }

    boolean this_present_memberships = true && this.isSetMemberships();
    boolean that_present_memberships = true && other.isSetMemberships();
    if (this_present_memberships || that_present_memberships) {
      if (!(this_present_memberships && that_present_memberships))
        return false;
      if (!this.memberships.equals(other.memberships))
        return false;
    }

    boolean this_present_workspaceRestrictions = true && this.isSetWorkspaceRestrictions();
    boolean that_present_workspaceRestrictions = true && other.isSetWorkspaceRestrictions();
    if (this_present_workspaceRestrictions || that_present_workspaceRestrictions) {
      if (!(this_present_workspaceRestrictions && that_present_workspaceRestrictions))
        return false;
      if (!this.workspaceRestrictions.equals(other.workspaceRestrictions))
        return false;
    }

    boolean this_present_notebookGuids = true && this.isSetNotebookGuids();
    boolean that_present_notebookGuids = true && other.isSetNotebookGuids();
    if (this_present_notebookGuids || that_present_notebookGuids) {
      if (!(this_present_notebookGuids && that_present_notebookGuids))
        return false;
      if (!this.notebookGuids.equals(other.notebookGuids))
        return false;
    }

    boolean this_present_accessInfo = true && this.isSetAccessInfo();
    boolean that_present_accessInfo = true && other.isSetAccessInfo();
    if (this_present_accessInfo || that_present_accessInfo) {
      if (!(this_present_accessInfo && that_present_accessInfo))
        return false;
      if (!this.accessInfo.equals(other.accessInfo))
        return false;
    }

    boolean this_present_notebookRestrictions = true && this.isSetNotebookRestrictions();
    boolean that_present_notebookRestrictions = true && other.isSetNotebookRestrictions();
    if (this_present_notebookRestrictions || that_present_notebookRestrictions) {
      if (!(this_present_notebookRestrictions && that_present_notebookRestrictions))
        return false;
      if (!this.notebookRestrictions.equals(other.notebookRestrictions))
        return false;
    }

    boolean this_present_aggregations = true && this.isSetAggregations();
    boolean that_present_aggregations = true && other.isSetAggregations();
    if (this_present_aggregations || that_present_aggregations) {
      if (!(this_present_aggregations && that_present_aggregations))
        return false;
      if (!this.aggregations.equals(other.aggregations))
        return false;
    }

    boolean this_present_member = true && this.isSetMember();
    boolean that_present_member = true && other.isSetMember();
    if (this_present_member || that_present_member) {
      if (!(this_present_member && that_present_member))
        return false;
      // The member value is compared only when both sides have the flag set, so a stale value
      // behind a cleared flag is ignored.
      if (this.member != other.member)
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Every instance returns 0, which stays consistent with equals because equal objects always
    // share this hash.
    return 0;
  }

  public AccessInfo getAccessInfo() {
    return this.accessInfo;
  }

  public WorkspaceAggregations getAggregations() {
    return this.aggregations;
  }

  public Map<String,Identity> getIdentityByInvitationsGuid() {
    return this.identityByInvitationsGuid;
  }

  public List<WorkspaceInvitation> getInvitations() {
    // Returns the stored list itself, so changes made through it show up in later write and equals
    // calls.
    return this.invitations;
  }

  public List<WorkspaceMembership> getMemberships() {
    return this.memberships;
  }

  public List<String> getNotebookGuids() {
    return this.notebookGuids;
  }

  public NotebookRestrictions getNotebookRestrictions() {
    return this.notebookRestrictions;
  }

  public Workspace getWorkspace() {
    return this.workspace;
  }

  public WorkspaceRestrictions getWorkspaceRestrictions() {
    return this.workspaceRestrictions;
  }

  public boolean isMember() {
    // Reads false both when member is false and when it was never set; isSetMember tells the two
    // apart.
    return this.member;
  }

  public boolean isSetAccessInfo() {
    return this.accessInfo != null;
  }

  public boolean isSetAggregations() {
    return this.aggregations != null;
  }

  public boolean isSetIdentityByInvitationsGuid() {
    return this.identityByInvitationsGuid != null;
  }

  public boolean isSetInvitations() {
    return this.invitations != null;
  }

  public boolean isSetMember() {
    // The flag is raised by setMember, by read on a BOOL field 11, or directly by setMemberIsSet.
    return this.__isset_vector[0];
  }

  public boolean isSetMemberships() {
    return this.memberships != null;
  }

  public boolean isSetNotebookGuids() {
    return this.notebookGuids != null;
  }

  public boolean isSetNotebookRestrictions() {
    return this.notebookRestrictions != null;
  }

  public boolean isSetWorkspace() {
    return this.workspace != null;
  }

  public boolean isSetWorkspaceRestrictions() {
    return this.workspaceRestrictions != null;
  }

  public void putToIdentityByInvitationsGuid(String key, Identity val) {
    if (this.identityByInvitationsGuid == null) {
      this.identityByInvitationsGuid = new HashMap<String,Identity>();
    }
    // Creates the map on first use. A repeated key replaces the earlier identity, so the map holds
    // one entry per key.
    this.identityByInvitationsGuid.put(key, val);
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    com.evernote.thrift.protocol.TField __field;
    iprot.readStructBegin();
    // Reads fields until the STOP marker, matching each one by id and expected wire type. A
    // mismatched type or an unknown id is skipped, so the fields after it are still parsed. Fields
    // missing from the stream keep whatever this instance already held, because nothing is cleared
    // beforehand.
    while (true) {
      __field = iprot.readFieldBegin();
      if (__field.type == TType.STOP) {
        break;
      }
      switch (__field.id) {
        case 1:
          if (__field.type == TType.STRUCT) {
            // A new nested object replaces any earlier value before it is filled, so reading twice
            // does not merge the two workspaces.
            this.workspace = new Workspace();
            this.workspace.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.LIST) {
            com.evernote.thrift.protocol.TList _list = iprot.readListBegin();
            // The list is sized from the count in the list header and replaced as a whole. If the
            // same id appears twice in one stream, only its last occurrence is kept.
            this.invitations = new ArrayList<WorkspaceInvitation>(_list.size);
            for (int i = 0; i < _list.size; ++i) {
              WorkspaceInvitation invitation = new WorkspaceInvitation();
              invitation.read(iprot);
              this.invitations.add(invitation);
            }
            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.MAP) {
            com.evernote.thrift.protocol.TMap _map = iprot.readMapBegin();
            // The initial capacity is twice the entry count. For example, 3 entries give a
            // capacity of 6, which under HashMap's 0.75 load factor holds up to 4 entries without
            // resizing.
            this.identityByInvitationsGuid = new HashMap<String,Identity>(2*_map.size);
            for (int i = 0; i < _map.size; ++i) {
              String key;
              Identity identity;
              // Each entry is a key string followed by a nested Identity struct, the same order
              // write emits them in. Duplicate keys in the stream leave only the last identity.
              key = iprot.readString();
              identity = new Identity();
              identity.read(iprot);
              this.identityByInvitationsGuid.put(key, identity);
            }
            iprot.readMapEnd();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 4:
          if (__field.type == TType.LIST) {
            com.evernote.thrift.protocol.TList _list = iprot.readListBegin();
            this.memberships = new ArrayList<WorkspaceMembership>(_list.size);
            for (int i = 0; i < _list.size; ++i) {
              WorkspaceMembership membership = new WorkspaceMembership();
              membership.read(iprot);
              this.memberships.add(membership);
            }
            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Case 6 follows case 4 directly because there is no case 5.
        case 6:
          if (__field.type == TType.STRUCT) {
            this.workspaceRestrictions = new WorkspaceRestrictions();
            this.workspaceRestrictions.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 7:
          if (__field.type == TType.LIST) {
            com.evernote.thrift.protocol.TList _list = iprot.readListBegin();
            // The ids are read as plain strings in stream order, with no deduplication.
            this.notebookGuids = new ArrayList<String>(_list.size);
            for (int i = 0; i < _list.size; ++i) {
              String notebookGuid;
              notebookGuid = iprot.readString();
              this.notebookGuids.add(notebookGuid);
            }
            iprot.readListEnd();
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 8:
          if (__field.type == TType.STRUCT) {
            this.accessInfo = new AccessInfo();
            this.accessInfo.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 9:
          if (__field.type == TType.STRUCT) {
            this.notebookRestrictions = new NotebookRestrictions();
            this.notebookRestrictions.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 10:
          if (__field.type == TType.STRUCT) {
            this.aggregations = new WorkspaceAggregations();
            this.aggregations.read(iprot);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 11:
          if (__field.type == TType.BOOL) {
            // The explicit flag is needed here because member's value alone cannot show that the
            // field arrived, for example when it arrived as false.
            this.member = iprot.readBool();
            this.setMemberIsSet(true);
          } else {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        default:
          // Skipping consumes the whole value of the unknown field, which keeps the stream aligned
          // for the next readFieldBegin.
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  public void setAccessInfo(AccessInfo accessInfo) {
    // Passing null makes the field absent, so write omits it and equals treats it as missing.
    this.accessInfo = accessInfo;
  }

  public void setAccessInfoIsSet(boolean __value) {
    // Passing true does nothing, since presence is just non-null; only false has an effect, and it
    // drops the value.
    if (!__value) {
      this.accessInfo = null;
    }
  }

  public void setAggregations(WorkspaceAggregations aggregations) {
    this.aggregations = aggregations;
  }

  public void setAggregationsIsSet(boolean __value) {
    if (!__value) {
      this.aggregations = null;
    }
  }

  public void setIdentityByInvitationsGuid(Map<String,Identity> identityByInvitationsGuid) {
    this.identityByInvitationsGuid = identityByInvitationsGuid;
  }

  public void setIdentityByInvitationsGuidIsSet(boolean __value) {
    if (!__value) {
      this.identityByInvitationsGuid = null;
    }
  }

  public void setInvitations(List<WorkspaceInvitation> invitations) {
    this.invitations = invitations;
  }

  public void setInvitationsIsSet(boolean __value) {
    if (!__value) {
      this.invitations = null;
    }
  }

  public void setMember(boolean member) {
    // Always raises the flag, so setMember(false) makes field 11 present and write sends false.
    this.member = member;
    this.setMemberIsSet(true);
  }

  public void setMemberIsSet(boolean __value) {
    // Unlike the object fields' IsSet methods, true takes effect here. On a new instance,
    // setMemberIsSet(true) makes write send member as false.
    this.__isset_vector[0] = __value;
  }

  public void setMemberships(List<WorkspaceMembership> memberships) {
    this.memberships = memberships;
  }

  public void setMembershipsIsSet(boolean __value) {
    if (!__value) {
      this.memberships = null;
    }
  }

  public void setNotebookGuids(List<String> notebookGuids) {
    this.notebookGuids = notebookGuids;
  }

  public void setNotebookGuidsIsSet(boolean __value) {
    if (!__value) {
      this.notebookGuids = null;
    }
  }

  public void setNotebookRestrictions(NotebookRestrictions notebookRestrictions) {
    this.notebookRestrictions = notebookRestrictions;
  }

  public void setNotebookRestrictionsIsSet(boolean __value) {
    if (!__value) {
      this.notebookRestrictions = null;
    }
  }

  public void setWorkspace(Workspace workspace) {
    this.workspace = workspace;
  }

  public void setWorkspaceIsSet(boolean __value) {
    if (!__value) {
      this.workspace = null;
    }
  }

  public void setWorkspaceRestrictions(WorkspaceRestrictions workspaceRestrictions) {
    this.workspaceRestrictions = workspaceRestrictions;
  }

  public void setWorkspaceRestrictionsIsSet(boolean __value) {
    if (!__value) {
      this.workspaceRestrictions = null;
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Emits the present fields in ascending id order, ending with the STOP marker that read's loop
    // waits for.
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.isSetWorkspace()) {
      oprot.writeFieldBegin(WORKSPACE_FIELD_DESC);
      this.workspace.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetInvitations()) {
      oprot.writeFieldBegin(INVITATIONS_FIELD_DESC);
      // The list header gives the element type and the current size, and then each element writes
      // itself. Every element must be non-null, because write is called on it.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.invitations.size()));
      for (WorkspaceInvitation invitation : this.invitations) {
        invitation.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (this.isSetIdentityByInvitationsGuid()) {
      oprot.writeFieldBegin(IDENTITY_BY_INVITATIONS_GUID_FIELD_DESC);
      // The map header declares string keys, struct values and the entry count. The map's own
      // iteration order decides the order in which entries go out.
      oprot.writeMapBegin(new com.evernote.thrift.protocol.TMap(TType.STRING, TType.STRUCT, this.identityByInvitationsGuid.size()));
      for (Map.Entry<String, Identity> entry : this.identityByInvitationsGuid.entrySet()) {
        oprot.writeString(entry.getKey());
        entry.getValue().write(oprot);
      }
      oprot.writeMapEnd();
      oprot.writeFieldEnd();
    }
    if (this.isSetMemberships()) {
      oprot.writeFieldBegin(MEMBERSHIPS_FIELD_DESC);
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRUCT, this.memberships.size()));
      for (WorkspaceMembership membership : this.memberships) {
        membership.write(oprot);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (this.isSetWorkspaceRestrictions()) {
      oprot.writeFieldBegin(WORKSPACE_RESTRICTIONS_FIELD_DESC);
      this.workspaceRestrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetNotebookGuids()) {
      oprot.writeFieldBegin(NOTEBOOK_GUIDS_FIELD_DESC);
      // The ids are written as strings in list order, so a list read back by read keeps the same
      // order.
      oprot.writeListBegin(new com.evernote.thrift.protocol.TList(TType.STRING, this.notebookGuids.size()));
      for (String notebookGuid : this.notebookGuids) {
        oprot.writeString(notebookGuid);
      }
      oprot.writeListEnd();
      oprot.writeFieldEnd();
    }
    if (this.isSetAccessInfo()) {
      oprot.writeFieldBegin(ACCESS_INFO_FIELD_DESC);
      this.accessInfo.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetNotebookRestrictions()) {
      oprot.writeFieldBegin(NOTEBOOK_RESTRICTIONS_FIELD_DESC);
      this.notebookRestrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (this.isSetAggregations()) {
      oprot.writeFieldBegin(AGGREGATIONS_FIELD_DESC);
      this.aggregations.write(oprot);
      oprot.writeFieldEnd();
    }
    // Absent unless member was set or read, so an untouched instance never sends field 11.
    if (this.isSetMember()) {
      oprot.writeFieldBegin(MEMBER_FIELD_DESC);
      oprot.writeBool(this.member);
      oprot.writeFieldEnd();
    }
    // The STOP marker is written even when no field is present, so an empty instance still encodes
    // as a valid empty struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
