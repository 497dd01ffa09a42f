/*
 * Carries a token and a notebook GUID into one Thrift struct for a call, and write emits both as
 * strings in a fixed order: field 1 for the token, then field 2 for the GUID.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class MoveNotebookToAccountArgs
{
  private static final TStruct _Fields = new TStruct("moveNotebookToAccount_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField NOTEBOOK_GUID_FIELD_DESC = new TField("notebookGuid", TType.STRING, (short)2);
  private String authenticationToken;
  private String notebookGuid;

  public MoveNotebookToAccountArgs(String authenticationToken, String notebookGuid)
  {
    this.authenticationToken = authenticationToken;
    this.notebookGuid = notebookGuid;
  }

  public void write(TProtocol protocol)
    throws TException
  {
    protocol.writeStructBegin(_Fields);
    if (this.authenticationToken != null)
    {
      protocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
      protocol.writeString(this.authenticationToken);
      protocol.writeFieldEnd();
    }
    if (this.notebookGuid != null)
    {
      protocol.writeFieldBegin(NOTEBOOK_GUID_FIELD_DESC);
      protocol.writeString(this.notebookGuid);
      protocol.writeFieldEnd();
    }
    // The stop field is written even when both values were null and no field went out, which still
    // gives a well-formed empty struct.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
