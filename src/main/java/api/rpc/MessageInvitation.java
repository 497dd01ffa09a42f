package api.rpc;

import com.evernote.thrift.protocol.TType;


/**
 * A message invitation, as getMessageInvitation returns it. Only its id is kept; other fields
 * are read past.
 */
public class MessageInvitation implements com.evernote.thrift.TBase<MessageInvitation> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("MessageInvitation");
  private static final com.evernote.thrift.protocol.TField ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("id", TType.STRING, (short) 1);

  private String id;

  public MessageInvitation() {
  }

  public String getId() {
    return this.id;
  }

  public boolean isSetId() {
    return this.id != null;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    iprot.readStructBegin();
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.STRING) {
            this.id = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (this.id != null) {
      oprot.writeFieldBegin(ID_FIELD_DESC);
      oprot.writeString(this.id);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
