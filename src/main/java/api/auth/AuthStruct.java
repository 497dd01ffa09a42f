package api.auth;

import com.evernote.thrift.protocol.TType;


/**
 * What the service tells anyone about a user: the user's id, the shard that holds the user's
 * notes and the user name.
 */
public class AuthStruct implements com.evernote.thrift.TBase<AuthStruct> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("PublicUserInfo");
  private static final com.evernote.thrift.protocol.TField USER_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("userId", TType.I32, (short) 1);
  private static final com.evernote.thrift.protocol.TField SHARD_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("shardId", TType.STRING, (short) 2);
  private static final com.evernote.thrift.protocol.TField USERNAME_FIELD_DESC = new com.evernote.thrift.protocol.TField("username", TType.STRING, (short) 4);

  private int userId;
  private String shardId;
  private String username;
  private boolean[] __isset_vector = new boolean[1];

  public AuthStruct() {
  }

  public int getUserId() {
    return this.userId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
    this.__isset_vector[0] = true;
  }

  public boolean isSetUserId() {
    return this.__isset_vector[0];
  }

  public String getShardId() {
    return this.shardId;
  }

  public void setShardId(String shardId) {
    this.shardId = shardId;
  }

  public boolean isSetShardId() {
    return this.shardId != null;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public boolean isSetUsername() {
    return this.username != null;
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
          if (field.type == TType.I32) {
            this.userId = iprot.readI32();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            this.shardId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            this.username = iprot.readString();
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
    oprot.writeFieldBegin(USER_ID_FIELD_DESC);
    oprot.writeI32(this.userId);
    oprot.writeFieldEnd();
    if (this.shardId != null) {
      oprot.writeFieldBegin(SHARD_ID_FIELD_DESC);
      oprot.writeString(this.shardId);
      oprot.writeFieldEnd();
    }
    if (this.username != null) {
      oprot.writeFieldBegin(USERNAME_FIELD_DESC);
      oprot.writeString(this.username);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
