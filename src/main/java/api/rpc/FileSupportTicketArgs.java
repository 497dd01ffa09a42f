/*
 * Holds an authentication token and a SupportTicket and serializes them as a Thrift argument
 * struct, with the token as field 1 and the ticket as field 2.
 */
package api.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

class FileSupportTicketArgs
{
  private static final TStruct _Fields = new TStruct("fileSupportTicket_args");
  private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", TType.STRING, (short)1);
  private static final TField TICKET_FIELD_DESC = new TField("ticket", TType.STRUCT, (short)2);
  private String authenticationToken;
  private SupportTicket ticket;

  public FileSupportTicketArgs(String authenticationToken, SupportTicket ticket)
  {
    this.authenticationToken = authenticationToken;
    this.ticket = ticket;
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
    // The ticket writes its own nested struct through the same protocol, between the field begin
    // and end markers, and a null ticket is skipped entirely.
    if (this.ticket != null)
    {
      protocol.writeFieldBegin(TICKET_FIELD_DESC);
      this.ticket.write(protocol);
      protocol.writeFieldEnd();
    }
    // The stop marker must come after the last field and before writeStructEnd, so the reader
    // knows the struct has no more fields.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
}
