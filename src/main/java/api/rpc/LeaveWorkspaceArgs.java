/*
 * Serializes a token and a workspace GUID, both strings, as a two-field Thrift argument struct.
 * The object is filled once through the constructor and offers no way to read a struct back.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class LeaveWorkspaceArgs
{
  private static final TStruct _Fields = new TStruct("leaveWorkspace_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField WORKSPACE_GUID_FIELD_DESC = new TField("workspaceGuid", TType.STRING, (short)2);
  private String authenticationToken;
  private String workspaceGuid;

  public LeaveWorkspaceArgs(String authenticationToken, String workspaceGuid)
  {
    this.authenticationToken = authenticationToken;
    this.workspaceGuid = workspaceGuid;
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(_Fields);
    // Each field is guarded on null, so passing null for either argument produces a struct with
    // that field id missing instead of an error.
    if (this.authenticationToken != null)
    {
      protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      protocol.writeString(this.authenticationToken);
      protocol.writeFieldEnd();
    }
    if (this.workspaceGuid != null)
    {
      protocol.writeFieldBegin(WORKSPACE_GUID_FIELD_DESC);
      protocol.writeString(this.workspaceGuid);
      protocol.writeFieldEnd();
    }
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
