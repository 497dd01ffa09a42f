package api.rpc;

import com.evernote.thrift.protocol.TType;


/**
 * The service's record of one promotion for the user: its id, whether the user opted out, how
 * often it was shown and when it was last shown.
 */
public class Promotion implements com.evernote.thrift.TBase<Promotion> {
  private static final com.evernote.thrift.protocol.TStruct STRUCT_DESC = new com.evernote.thrift.protocol.TStruct("Promotion");
  private static final com.evernote.thrift.protocol.TField PROMOTION_ID_FIELD_DESC = new com.evernote.thrift.protocol.TField("promotionId", TType.STRING, (short) 1);
  private static final com.evernote.thrift.protocol.TField OPTED_OUT_FIELD_DESC = new com.evernote.thrift.protocol.TField("optedOut", TType.BOOL, (short) 2);
  private static final com.evernote.thrift.protocol.TField SHOWN_COUNT_FIELD_DESC = new com.evernote.thrift.protocol.TField("shownCount", TType.I32, (short) 3);
  private static final com.evernote.thrift.protocol.TField TIME_LAST_SHOWN_FIELD_DESC = new com.evernote.thrift.protocol.TField("timeLastShown", TType.I64, (short) 4);

  private String promotionId;
  private boolean optedOut;
  private int shownCount;
  private long timeLastShown;
  private boolean[] __isset_vector = new boolean[3];

  public Promotion() {
  }

  public String getPromotionId() {
    return this.promotionId;
  }

  public boolean isSetPromotionId() {
    return this.promotionId != null;
  }

  public boolean isOptedOut() {
    return this.optedOut;
  }

  public boolean isSetOptedOut() {
    return this.__isset_vector[0];
  }

  public int getShownCount() {
    return this.shownCount;
  }

  public boolean isSetShownCount() {
    return this.__isset_vector[1];
  }

  public long getTimeLastShown() {
    return this.timeLastShown;
  }

  public boolean isSetTimeLastShown() {
    return this.__isset_vector[2];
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
            this.promotionId = iprot.readString();
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 2:
          if (field.type == TType.BOOL) {
            this.optedOut = iprot.readBool();
            this.__isset_vector[0] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3:
          if (field.type == TType.I32) {
            this.shownCount = iprot.readI32();
            this.__isset_vector[1] = true;
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 4:
          if (field.type == TType.I64) {
            this.timeLastShown = iprot.readI64();
            this.__isset_vector[2] = true;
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
    if (this.promotionId != null) {
      oprot.writeFieldBegin(PROMOTION_ID_FIELD_DESC);
      oprot.writeString(this.promotionId);
      oprot.writeFieldEnd();
    }
    if (isSetOptedOut()) {
      oprot.writeFieldBegin(OPTED_OUT_FIELD_DESC);
      oprot.writeBool(this.optedOut);
      oprot.writeFieldEnd();
    }
    if (isSetShownCount()) {
      oprot.writeFieldBegin(SHOWN_COUNT_FIELD_DESC);
      oprot.writeI32(this.shownCount);
      oprot.writeFieldEnd();
    }
    if (isSetTimeLastShown()) {
      oprot.writeFieldBegin(TIME_LAST_SHOWN_FIELD_DESC);
      oprot.writeI64(this.timeLastShown);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }
}
