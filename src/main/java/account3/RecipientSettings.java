package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * The recipient's own settings for a notebook shared with them: reminder notifications,
 * whether it shows in their list, and the stack they filed it in.
 */
public class RecipientSettings implements TBase<RecipientSettings> {
  private static final TStruct STRUCT_DESC = new TStruct("RecipientSettings");
  /**
   * Type codes used here: 2 BOOL, 11 STRING. read() checks incoming fields against these same
   * codes.
   */
  private static final TField REMINDER_NOTIFY_EMAIL_FIELD_DESC = new TField("reminderNotifyEmail", TType.BOOL, (short) 1);
  private static final TField REMINDER_NOTIFY_IN_APP_FIELD_DESC = new TField("reminderNotifyInApp", TType.BOOL, (short) 2);
  private static final TField IN_MY_LIST_FIELD_DESC = new TField("inMyList", TType.BOOL, (short) 3);
  private static final TField STACK_FIELD_DESC = new TField("stack", TType.STRING, (short) 4);
  private boolean reminderNotifyEmail;
  private boolean reminderNotifyInApp;
  private boolean inMyList;
  private String stack;
  /**
   * One flag per primitive field, in declaration order: 0 reminderNotifyEmail, 1
   * reminderNotifyInApp, 2 inMyList.
   */
  private boolean[] __isset_vector = new boolean[3];

  public RecipientSettings() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public RecipientSettings(RecipientSettings other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.reminderNotifyEmail = other.reminderNotifyEmail;
    this.reminderNotifyInApp = other.reminderNotifyInApp;
    this.inMyList = other.inMyList;
    if (other.isSetStack()) {
      this.stack = other.stack;
    }
  }

  public boolean isSetReminderNotifyEmail() {
    return this.__isset_vector[0];
  }

  public boolean isReminderNotifyEmail() {
    return this.reminderNotifyEmail;
  }

  public void setReminderNotifyEmail(boolean reminderNotifyEmail) {
    this.reminderNotifyEmail = reminderNotifyEmail;
    setReminderNotifyEmailIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setReminderNotifyEmailIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetReminderNotifyInApp() {
    return this.__isset_vector[1];
  }

  public boolean isReminderNotifyInApp() {
    return this.reminderNotifyInApp;
  }

  public void setReminderNotifyInApp(boolean reminderNotifyInApp) {
    this.reminderNotifyInApp = reminderNotifyInApp;
    setReminderNotifyInAppIsSet(true);
  }

  public void setReminderNotifyInAppIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetInMyList() {
    return this.__isset_vector[2];
  }

  public boolean isInMyList() {
    return this.inMyList;
  }

  public void setInMyList(boolean inMyList) {
    this.inMyList = inMyList;
    setInMyListIsSet(true);
  }

  public void setInMyListIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetStack() {
    return this.stack != null;
  }

  public String getStack() {
    return this.stack;
  }

  public void setStack(String stack) {
    this.stack = stack;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setStackIsSet(boolean set) {
    if (!set) {
      this.stack = null;
    }
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    iprot.readStructBegin();
    while (true) {
      TField schemeField = iprot.readFieldBegin();
      // Type 0 is the STOP marker written by writeFieldStop(), so it ends the struct.
      if (schemeField.type == TType.STOP) {
        iprot.readStructEnd();
        return;
      }
      switch (schemeField.id) {
        case 1:
          // If a known id arrives with an unexpected type, its payload is skipped. The field then
          // stays as it was rather than failing the read.
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.reminderNotifyEmail = iprot.readBool();
          setReminderNotifyEmailIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.reminderNotifyInApp = iprot.readBool();
          setReminderNotifyInAppIsSet(true);
          break;
        case 3:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.inMyList = iprot.readBool();
          setInMyListIsSet(true);
          break;
        case 4:
          if (schemeField.type != TType.STRING) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.stack = iprot.readString();
          break;
        default:
          // Unknown ids are skipped so that input carrying newer fields can still be read.
          TProtocolUtil.skip(iprot, schemeField.type);
          break;
      }
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    oprot.writeStructBegin(STRUCT_DESC);
    if (isSetReminderNotifyEmail()) {
      oprot.writeFieldBegin(REMINDER_NOTIFY_EMAIL_FIELD_DESC);
      oprot.writeBool(this.reminderNotifyEmail);
      oprot.writeFieldEnd();
    }
    if (isSetReminderNotifyInApp()) {
      oprot.writeFieldBegin(REMINDER_NOTIFY_IN_APP_FIELD_DESC);
      oprot.writeBool(this.reminderNotifyInApp);
      oprot.writeFieldEnd();
    }
    if (isSetInMyList()) {
      oprot.writeFieldBegin(IN_MY_LIST_FIELD_DESC);
      oprot.writeBool(this.inMyList);
      oprot.writeFieldEnd();
    }
    if (isSetStack()) {
      oprot.writeFieldBegin(STACK_FIELD_DESC);
      oprot.writeString(this.stack);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof RecipientSettings)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    RecipientSettings other = (RecipientSettings) that;
    boolean thisHasReminderNotifyEmail = isSetReminderNotifyEmail();
    boolean thatHasReminderNotifyEmail = other.isSetReminderNotifyEmail();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasReminderNotifyEmail || thatHasReminderNotifyEmail) {
      if (!thisHasReminderNotifyEmail || !thatHasReminderNotifyEmail || this.reminderNotifyEmail != other.reminderNotifyEmail) {
        return false;
      }
    }
    boolean thisHasReminderNotifyInApp = isSetReminderNotifyInApp();
    boolean thatHasReminderNotifyInApp = other.isSetReminderNotifyInApp();
    if (thisHasReminderNotifyInApp || thatHasReminderNotifyInApp) {
      if (!thisHasReminderNotifyInApp || !thatHasReminderNotifyInApp || this.reminderNotifyInApp != other.reminderNotifyInApp) {
        return false;
      }
    }
    boolean thisHasInMyList = isSetInMyList();
    boolean thatHasInMyList = other.isSetInMyList();
    if (thisHasInMyList || thatHasInMyList) {
      if (!thisHasInMyList || !thatHasInMyList || this.inMyList != other.inMyList) {
        return false;
      }
    }
    boolean thisHasStack = isSetStack();
    boolean thatHasStack = other.isSetStack();
    if (thisHasStack || thatHasStack) {
      if (!thisHasStack || !thatHasStack || !this.stack.equals(other.stack)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }
}
