package account3;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * What the current user may not do in a notebook. Every flag defaults to false, which allows
 * the operation; NotebookFlags packs them into the permissions column.
 */
public class NotebookRestrictions implements TBase<NotebookRestrictions> {
  private static final TStruct STRUCT_DESC = new TStruct("NotebookRestrictions");
  /**
   * Type codes used here: 2 BOOL, 12 STRUCT. read() checks incoming fields against these same
   * codes.
   */
  private static final TField NO_READ_NOTES_FIELD_DESC = new TField("noReadNotes", TType.BOOL, (short) 1);
  private static final TField NO_CREATE_NOTES_FIELD_DESC = new TField("noCreateNotes", TType.BOOL, (short) 2);
  private static final TField NO_UPDATE_NOTES_FIELD_DESC = new TField("noUpdateNotes", TType.BOOL, (short) 3);
  private static final TField NO_EXPUNGE_NOTES_FIELD_DESC = new TField("noExpungeNotes", TType.BOOL, (short) 4);
  private static final TField NO_SHARE_NOTES_FIELD_DESC = new TField("noShareNotes", TType.BOOL, (short) 5);
  private static final TField NO_EMAIL_NOTES_FIELD_DESC = new TField("noEmailNotes", TType.BOOL, (short) 6);
  private static final TField NO_SEND_MESSAGE_TO_RECIPIENTS_FIELD_DESC = new TField("noSendMessageToRecipients", TType.BOOL, (short) 7);
  private static final TField NO_UPDATE_NOTEBOOK_FIELD_DESC = new TField("noUpdateNotebook", TType.BOOL, (short) 8);
  private static final TField NO_EXPUNGE_NOTEBOOK_FIELD_DESC = new TField("noExpungeNotebook", TType.BOOL, (short) 9);
  private static final TField NO_SET_DEFAULT_NOTEBOOK_FIELD_DESC = new TField("noSetDefaultNotebook", TType.BOOL, (short) 10);
  private static final TField NO_SET_NOTEBOOK_STACK_FIELD_DESC = new TField("noSetNotebookStack", TType.BOOL, (short) 11);
  private static final TField NO_PUBLISH_TO_PUBLIC_FIELD_DESC = new TField("noPublishToPublic", TType.BOOL, (short) 12);
  private static final TField NO_PUBLISH_TO_BUSINESS_LIBRARY_FIELD_DESC = new TField("noPublishToBusinessLibrary", TType.BOOL, (short) 13);
  private static final TField NO_CREATE_TAGS_FIELD_DESC = new TField("noCreateTags", TType.BOOL, (short) 14);
  private static final TField NO_UPDATE_TAGS_FIELD_DESC = new TField("noUpdateTags", TType.BOOL, (short) 15);
  private static final TField NO_EXPUNGE_TAGS_FIELD_DESC = new TField("noExpungeTags", TType.BOOL, (short) 16);
  private static final TField NO_SET_PARENT_TAG_FIELD_DESC = new TField("noSetParentTag", TType.BOOL, (short) 17);
  private static final TField NO_CREATE_SHARED_NOTEBOOKS_FIELD_DESC = new TField("noCreateSharedNotebooks", TType.BOOL, (short) 18);
  private static final TField NO_SHARE_NOTES_WITH_BUSINESS_FIELD_DESC = new TField("noShareNotesWithBusiness", TType.BOOL, (short) 19);
  private static final TField NO_RENAME_NOTEBOOK_FIELD_DESC = new TField("noRenameNotebook", TType.BOOL, (short) 20);
  private static final TField NO_SET_IN_MY_LIST_FIELD_DESC = new TField("noSetInMyList", TType.BOOL, (short) 21);
  private static final TField NO_SET_REMINDER_NOTIFY_EMAIL_FIELD_DESC = new TField("noSetReminderNotifyEmail", TType.BOOL, (short) 22);
  private static final TField NO_SET_REMINDER_NOTIFY_IN_APP_FIELD_DESC = new TField("noSetReminderNotifyInApp", TType.BOOL, (short) 23);
  private static final TField NO_SET_RECIPIENT_SETTINGS_STACK_FIELD_DESC = new TField("noSetRecipientSettingsStack", TType.BOOL, (short) 24);
  private static final TField NO_CAN_MOVE_NOTE_FIELD_DESC = new TField("noCanMoveNote", TType.BOOL, (short) 25);
  private static final TField CAN_MOVE_TO_CONTAINER_RESTRICTIONS_FIELD_DESC = new TField("canMoveToContainerRestrictions", TType.STRUCT, (short) 26);
  private boolean noReadNotes;
  private boolean noCreateNotes;
  private boolean noUpdateNotes;
  private boolean noExpungeNotes;
  private boolean noShareNotes;
  private boolean noEmailNotes;
  private boolean noSendMessageToRecipients;
  private boolean noUpdateNotebook;
  private boolean noExpungeNotebook;
  private boolean noSetDefaultNotebook;
  private boolean noSetNotebookStack;
  private boolean noPublishToPublic;
  private boolean noPublishToBusinessLibrary;
  private boolean noCreateTags;
  private boolean noUpdateTags;
  private boolean noExpungeTags;
  private boolean noSetParentTag;
  private boolean noCreateSharedNotebooks;
  private boolean noShareNotesWithBusiness;
  private boolean noRenameNotebook;
  private boolean noSetInMyList;
  private boolean noSetReminderNotifyEmail;
  private boolean noSetReminderNotifyInApp;
  private boolean noSetRecipientSettingsStack;
  private boolean noCanMoveNote;
  private ContainerRestrictions canMoveToContainerRestrictions;
  /**
   * One flag per primitive field, in declaration order: 0 noReadNotes, 1 noCreateNotes, 2
   * noUpdateNotes, 3 noExpungeNotes, 4 noShareNotes, 5 noEmailNotes, 6 noSendMessageToRecipients, 7
   * noUpdateNotebook, 8 noExpungeNotebook, 9 noSetDefaultNotebook, 10 noSetNotebookStack, 11
   * noPublishToPublic, 12 noPublishToBusinessLibrary, 13 noCreateTags, 14 noUpdateTags, 15
   * noExpungeTags, 16 noSetParentTag, 17 noCreateSharedNotebooks, 18 noShareNotesWithBusiness, 19
   * noRenameNotebook, 20 noSetInMyList, 21 noSetReminderNotifyEmail, 22 noSetReminderNotifyInApp,
   * 23 noSetRecipientSettingsStack, 24 noCanMoveNote.
   */
  private boolean[] __isset_vector = new boolean[25];

  public NotebookRestrictions() {
  }

  /**
   * Copies the set fields of other; nested structs and collections are copied too.
   */
  public NotebookRestrictions(NotebookRestrictions other) {
    System.arraycopy(other.__isset_vector, 0, this.__isset_vector, 0, other.__isset_vector.length);
    this.noReadNotes = other.noReadNotes;
    this.noCreateNotes = other.noCreateNotes;
    this.noUpdateNotes = other.noUpdateNotes;
    this.noExpungeNotes = other.noExpungeNotes;
    this.noShareNotes = other.noShareNotes;
    this.noEmailNotes = other.noEmailNotes;
    this.noSendMessageToRecipients = other.noSendMessageToRecipients;
    this.noUpdateNotebook = other.noUpdateNotebook;
    this.noExpungeNotebook = other.noExpungeNotebook;
    this.noSetDefaultNotebook = other.noSetDefaultNotebook;
    this.noSetNotebookStack = other.noSetNotebookStack;
    this.noPublishToPublic = other.noPublishToPublic;
    this.noPublishToBusinessLibrary = other.noPublishToBusinessLibrary;
    this.noCreateTags = other.noCreateTags;
    this.noUpdateTags = other.noUpdateTags;
    this.noExpungeTags = other.noExpungeTags;
    this.noSetParentTag = other.noSetParentTag;
    this.noCreateSharedNotebooks = other.noCreateSharedNotebooks;
    this.noShareNotesWithBusiness = other.noShareNotesWithBusiness;
    this.noRenameNotebook = other.noRenameNotebook;
    this.noSetInMyList = other.noSetInMyList;
    this.noSetReminderNotifyEmail = other.noSetReminderNotifyEmail;
    this.noSetReminderNotifyInApp = other.noSetReminderNotifyInApp;
    this.noSetRecipientSettingsStack = other.noSetRecipientSettingsStack;
    this.noCanMoveNote = other.noCanMoveNote;
    if (other.isSetCanMoveToContainerRestrictions()) {
      this.canMoveToContainerRestrictions = new ContainerRestrictions(other.canMoveToContainerRestrictions);
    }
  }

  public boolean isSetNoReadNotes() {
    return this.__isset_vector[0];
  }

  public boolean isNoReadNotes() {
    return this.noReadNotes;
  }

  public void setNoReadNotes(boolean noReadNotes) {
    this.noReadNotes = noReadNotes;
    setNoReadNotesIsSet(true);
  }

  /**
   * Clearing the flag leaves the old value in place. write() and equals() then ignore it.
   */
  public void setNoReadNotesIsSet(boolean set) {
    this.__isset_vector[0] = set;
  }

  public boolean isSetNoCreateNotes() {
    return this.__isset_vector[1];
  }

  public boolean isNoCreateNotes() {
    return this.noCreateNotes;
  }

  public void setNoCreateNotes(boolean noCreateNotes) {
    this.noCreateNotes = noCreateNotes;
    setNoCreateNotesIsSet(true);
  }

  public void setNoCreateNotesIsSet(boolean set) {
    this.__isset_vector[1] = set;
  }

  public boolean isSetNoUpdateNotes() {
    return this.__isset_vector[2];
  }

  public boolean isNoUpdateNotes() {
    return this.noUpdateNotes;
  }

  public void setNoUpdateNotes(boolean noUpdateNotes) {
    this.noUpdateNotes = noUpdateNotes;
    setNoUpdateNotesIsSet(true);
  }

  public void setNoUpdateNotesIsSet(boolean set) {
    this.__isset_vector[2] = set;
  }

  public boolean isSetNoExpungeNotes() {
    return this.__isset_vector[3];
  }

  public boolean isNoExpungeNotes() {
    return this.noExpungeNotes;
  }

  public void setNoExpungeNotes(boolean noExpungeNotes) {
    this.noExpungeNotes = noExpungeNotes;
    setNoExpungeNotesIsSet(true);
  }

  public void setNoExpungeNotesIsSet(boolean set) {
    this.__isset_vector[3] = set;
  }

  public boolean isSetNoShareNotes() {
    return this.__isset_vector[4];
  }

  public boolean isNoShareNotes() {
    return this.noShareNotes;
  }

  public void setNoShareNotes(boolean noShareNotes) {
    this.noShareNotes = noShareNotes;
    setNoShareNotesIsSet(true);
  }

  public void setNoShareNotesIsSet(boolean set) {
    this.__isset_vector[4] = set;
  }

  public boolean isSetNoEmailNotes() {
    return this.__isset_vector[5];
  }

  public boolean isNoEmailNotes() {
    return this.noEmailNotes;
  }

  public void setNoEmailNotes(boolean noEmailNotes) {
    this.noEmailNotes = noEmailNotes;
    setNoEmailNotesIsSet(true);
  }

  public void setNoEmailNotesIsSet(boolean set) {
    this.__isset_vector[5] = set;
  }

  public boolean isSetNoSendMessageToRecipients() {
    return this.__isset_vector[6];
  }

  public boolean isNoSendMessageToRecipients() {
    return this.noSendMessageToRecipients;
  }

  public void setNoSendMessageToRecipients(boolean noSendMessageToRecipients) {
    this.noSendMessageToRecipients = noSendMessageToRecipients;
    setNoSendMessageToRecipientsIsSet(true);
  }

  public void setNoSendMessageToRecipientsIsSet(boolean set) {
    this.__isset_vector[6] = set;
  }

  public boolean isSetNoUpdateNotebook() {
    return this.__isset_vector[7];
  }

  public boolean isNoUpdateNotebook() {
    return this.noUpdateNotebook;
  }

  public void setNoUpdateNotebook(boolean noUpdateNotebook) {
    this.noUpdateNotebook = noUpdateNotebook;
    setNoUpdateNotebookIsSet(true);
  }

  public void setNoUpdateNotebookIsSet(boolean set) {
    this.__isset_vector[7] = set;
  }

  public boolean isSetNoExpungeNotebook() {
    return this.__isset_vector[8];
  }

  public boolean isNoExpungeNotebook() {
    return this.noExpungeNotebook;
  }

  public void setNoExpungeNotebook(boolean noExpungeNotebook) {
    this.noExpungeNotebook = noExpungeNotebook;
    setNoExpungeNotebookIsSet(true);
  }

  public void setNoExpungeNotebookIsSet(boolean set) {
    this.__isset_vector[8] = set;
  }

  public boolean isSetNoSetDefaultNotebook() {
    return this.__isset_vector[9];
  }

  public boolean isNoSetDefaultNotebook() {
    return this.noSetDefaultNotebook;
  }

  public void setNoSetDefaultNotebook(boolean noSetDefaultNotebook) {
    this.noSetDefaultNotebook = noSetDefaultNotebook;
    setNoSetDefaultNotebookIsSet(true);
  }

  public void setNoSetDefaultNotebookIsSet(boolean set) {
    this.__isset_vector[9] = set;
  }

  public boolean isSetNoSetNotebookStack() {
    return this.__isset_vector[10];
  }

  public boolean isNoSetNotebookStack() {
    return this.noSetNotebookStack;
  }

  public void setNoSetNotebookStack(boolean noSetNotebookStack) {
    this.noSetNotebookStack = noSetNotebookStack;
    setNoSetNotebookStackIsSet(true);
  }

  public void setNoSetNotebookStackIsSet(boolean set) {
    this.__isset_vector[10] = set;
  }

  public boolean isSetNoPublishToPublic() {
    return this.__isset_vector[11];
  }

  public boolean isNoPublishToPublic() {
    return this.noPublishToPublic;
  }

  public void setNoPublishToPublic(boolean noPublishToPublic) {
    this.noPublishToPublic = noPublishToPublic;
    setNoPublishToPublicIsSet(true);
  }

  public void setNoPublishToPublicIsSet(boolean set) {
    this.__isset_vector[11] = set;
  }

  public boolean isSetNoPublishToBusinessLibrary() {
    return this.__isset_vector[12];
  }

  public boolean isNoPublishToBusinessLibrary() {
    return this.noPublishToBusinessLibrary;
  }

  public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
    this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
    setNoPublishToBusinessLibraryIsSet(true);
  }

  public void setNoPublishToBusinessLibraryIsSet(boolean set) {
    this.__isset_vector[12] = set;
  }

  public boolean isSetNoCreateTags() {
    return this.__isset_vector[13];
  }

  public boolean isNoCreateTags() {
    return this.noCreateTags;
  }

  public void setNoCreateTags(boolean noCreateTags) {
    this.noCreateTags = noCreateTags;
    setNoCreateTagsIsSet(true);
  }

  public void setNoCreateTagsIsSet(boolean set) {
    this.__isset_vector[13] = set;
  }

  public boolean isSetNoUpdateTags() {
    return this.__isset_vector[14];
  }

  public boolean isNoUpdateTags() {
    return this.noUpdateTags;
  }

  public void setNoUpdateTags(boolean noUpdateTags) {
    this.noUpdateTags = noUpdateTags;
    setNoUpdateTagsIsSet(true);
  }

  public void setNoUpdateTagsIsSet(boolean set) {
    this.__isset_vector[14] = set;
  }

  public boolean isSetNoExpungeTags() {
    return this.__isset_vector[15];
  }

  public boolean isNoExpungeTags() {
    return this.noExpungeTags;
  }

  public void setNoExpungeTags(boolean noExpungeTags) {
    this.noExpungeTags = noExpungeTags;
    setNoExpungeTagsIsSet(true);
  }

  public void setNoExpungeTagsIsSet(boolean set) {
    this.__isset_vector[15] = set;
  }

  public boolean isSetNoSetParentTag() {
    return this.__isset_vector[16];
  }

  public boolean isNoSetParentTag() {
    return this.noSetParentTag;
  }

  public void setNoSetParentTag(boolean noSetParentTag) {
    this.noSetParentTag = noSetParentTag;
    setNoSetParentTagIsSet(true);
  }

  public void setNoSetParentTagIsSet(boolean set) {
    this.__isset_vector[16] = set;
  }

  public boolean isSetNoCreateSharedNotebooks() {
    return this.__isset_vector[17];
  }

  public boolean isNoCreateSharedNotebooks() {
    return this.noCreateSharedNotebooks;
  }

  public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
    this.noCreateSharedNotebooks = noCreateSharedNotebooks;
    setNoCreateSharedNotebooksIsSet(true);
  }

  public void setNoCreateSharedNotebooksIsSet(boolean set) {
    this.__isset_vector[17] = set;
  }

  public boolean isSetNoShareNotesWithBusiness() {
    return this.__isset_vector[18];
  }

  public boolean isNoShareNotesWithBusiness() {
    return this.noShareNotesWithBusiness;
  }

  public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
    this.noShareNotesWithBusiness = noShareNotesWithBusiness;
    setNoShareNotesWithBusinessIsSet(true);
  }

  public void setNoShareNotesWithBusinessIsSet(boolean set) {
    this.__isset_vector[18] = set;
  }

  public boolean isSetNoRenameNotebook() {
    return this.__isset_vector[19];
  }

  public boolean isNoRenameNotebook() {
    return this.noRenameNotebook;
  }

  public void setNoRenameNotebook(boolean noRenameNotebook) {
    this.noRenameNotebook = noRenameNotebook;
    setNoRenameNotebookIsSet(true);
  }

  public void setNoRenameNotebookIsSet(boolean set) {
    this.__isset_vector[19] = set;
  }

  public boolean isSetNoSetInMyList() {
    return this.__isset_vector[20];
  }

  public boolean isNoSetInMyList() {
    return this.noSetInMyList;
  }

  public void setNoSetInMyList(boolean noSetInMyList) {
    this.noSetInMyList = noSetInMyList;
    setNoSetInMyListIsSet(true);
  }

  public void setNoSetInMyListIsSet(boolean set) {
    this.__isset_vector[20] = set;
  }

  public boolean isSetNoSetReminderNotifyEmail() {
    return this.__isset_vector[21];
  }

  public boolean isNoSetReminderNotifyEmail() {
    return this.noSetReminderNotifyEmail;
  }

  public void setNoSetReminderNotifyEmail(boolean noSetReminderNotifyEmail) {
    this.noSetReminderNotifyEmail = noSetReminderNotifyEmail;
    setNoSetReminderNotifyEmailIsSet(true);
  }

  public void setNoSetReminderNotifyEmailIsSet(boolean set) {
    this.__isset_vector[21] = set;
  }

  public boolean isSetNoSetReminderNotifyInApp() {
    return this.__isset_vector[22];
  }

  public boolean isNoSetReminderNotifyInApp() {
    return this.noSetReminderNotifyInApp;
  }

  public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
    this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
    setNoSetReminderNotifyInAppIsSet(true);
  }

  public void setNoSetReminderNotifyInAppIsSet(boolean set) {
    this.__isset_vector[22] = set;
  }

  public boolean isSetNoSetRecipientSettingsStack() {
    return this.__isset_vector[23];
  }

  public boolean isNoSetRecipientSettingsStack() {
    return this.noSetRecipientSettingsStack;
  }

  public void setNoSetRecipientSettingsStack(boolean noSetRecipientSettingsStack) {
    this.noSetRecipientSettingsStack = noSetRecipientSettingsStack;
    setNoSetRecipientSettingsStackIsSet(true);
  }

  public void setNoSetRecipientSettingsStackIsSet(boolean set) {
    this.__isset_vector[23] = set;
  }

  public boolean isSetNoCanMoveNote() {
    return this.__isset_vector[24];
  }

  public boolean isNoCanMoveNote() {
    return this.noCanMoveNote;
  }

  public void setNoCanMoveNote(boolean noCanMoveNote) {
    this.noCanMoveNote = noCanMoveNote;
    setNoCanMoveNoteIsSet(true);
  }

  public void setNoCanMoveNoteIsSet(boolean set) {
    this.__isset_vector[24] = set;
  }

  public boolean isSetCanMoveToContainerRestrictions() {
    return this.canMoveToContainerRestrictions != null;
  }

  public ContainerRestrictions getCanMoveToContainerRestrictions() {
    return this.canMoveToContainerRestrictions;
  }

  public void setCanMoveToContainerRestrictions(ContainerRestrictions canMoveToContainerRestrictions) {
    this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
  }

  /**
   * Passing true does nothing. An object field only becomes set when a non-null value is
   * assigned.
   */
  public void setCanMoveToContainerRestrictionsIsSet(boolean set) {
    if (!set) {
      this.canMoveToContainerRestrictions = null;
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
          this.noReadNotes = iprot.readBool();
          setNoReadNotesIsSet(true);
          break;
        case 2:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noCreateNotes = iprot.readBool();
          setNoCreateNotesIsSet(true);
          break;
        case 3:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noUpdateNotes = iprot.readBool();
          setNoUpdateNotesIsSet(true);
          break;
        case 4:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noExpungeNotes = iprot.readBool();
          setNoExpungeNotesIsSet(true);
          break;
        case 5:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noShareNotes = iprot.readBool();
          setNoShareNotesIsSet(true);
          break;
        case 6:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noEmailNotes = iprot.readBool();
          setNoEmailNotesIsSet(true);
          break;
        case 7:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSendMessageToRecipients = iprot.readBool();
          setNoSendMessageToRecipientsIsSet(true);
          break;
        case 8:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noUpdateNotebook = iprot.readBool();
          setNoUpdateNotebookIsSet(true);
          break;
        case 9:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noExpungeNotebook = iprot.readBool();
          setNoExpungeNotebookIsSet(true);
          break;
        case 10:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetDefaultNotebook = iprot.readBool();
          setNoSetDefaultNotebookIsSet(true);
          break;
        case 11:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetNotebookStack = iprot.readBool();
          setNoSetNotebookStackIsSet(true);
          break;
        case 12:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noPublishToPublic = iprot.readBool();
          setNoPublishToPublicIsSet(true);
          break;
        case 13:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noPublishToBusinessLibrary = iprot.readBool();
          setNoPublishToBusinessLibraryIsSet(true);
          break;
        case 14:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noCreateTags = iprot.readBool();
          setNoCreateTagsIsSet(true);
          break;
        case 15:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noUpdateTags = iprot.readBool();
          setNoUpdateTagsIsSet(true);
          break;
        case 16:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noExpungeTags = iprot.readBool();
          setNoExpungeTagsIsSet(true);
          break;
        case 17:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetParentTag = iprot.readBool();
          setNoSetParentTagIsSet(true);
          break;
        case 18:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noCreateSharedNotebooks = iprot.readBool();
          setNoCreateSharedNotebooksIsSet(true);
          break;
        case 19:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noShareNotesWithBusiness = iprot.readBool();
          setNoShareNotesWithBusinessIsSet(true);
          break;
        case 20:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noRenameNotebook = iprot.readBool();
          setNoRenameNotebookIsSet(true);
          break;
        case 21:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetInMyList = iprot.readBool();
          setNoSetInMyListIsSet(true);
          break;
        case 22:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetReminderNotifyEmail = iprot.readBool();
          setNoSetReminderNotifyEmailIsSet(true);
          break;
        case 23:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetReminderNotifyInApp = iprot.readBool();
          setNoSetReminderNotifyInAppIsSet(true);
          break;
        case 24:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noSetRecipientSettingsStack = iprot.readBool();
          setNoSetRecipientSettingsStackIsSet(true);
          break;
        case 25:
          if (schemeField.type != TType.BOOL) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.noCanMoveNote = iprot.readBool();
          setNoCanMoveNoteIsSet(true);
          break;
        case 26:
          if (schemeField.type != TType.STRUCT) {
            TProtocolUtil.skip(iprot, schemeField.type);
            break;
          }
          this.canMoveToContainerRestrictions = new ContainerRestrictions();
          this.canMoveToContainerRestrictions.read(iprot);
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
    if (isSetNoReadNotes()) {
      oprot.writeFieldBegin(NO_READ_NOTES_FIELD_DESC);
      oprot.writeBool(this.noReadNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateNotes()) {
      oprot.writeFieldBegin(NO_CREATE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noCreateNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateNotes()) {
      oprot.writeFieldBegin(NO_UPDATE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noUpdateNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeNotes()) {
      oprot.writeFieldBegin(NO_EXPUNGE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noExpungeNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoShareNotes()) {
      oprot.writeFieldBegin(NO_SHARE_NOTES_FIELD_DESC);
      oprot.writeBool(this.noShareNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoEmailNotes()) {
      oprot.writeFieldBegin(NO_EMAIL_NOTES_FIELD_DESC);
      oprot.writeBool(this.noEmailNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoSendMessageToRecipients()) {
      oprot.writeFieldBegin(NO_SEND_MESSAGE_TO_RECIPIENTS_FIELD_DESC);
      oprot.writeBool(this.noSendMessageToRecipients);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateNotebook()) {
      oprot.writeFieldBegin(NO_UPDATE_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noUpdateNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeNotebook()) {
      oprot.writeFieldBegin(NO_EXPUNGE_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noExpungeNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetDefaultNotebook()) {
      oprot.writeFieldBegin(NO_SET_DEFAULT_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noSetDefaultNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetNotebookStack()) {
      oprot.writeFieldBegin(NO_SET_NOTEBOOK_STACK_FIELD_DESC);
      oprot.writeBool(this.noSetNotebookStack);
      oprot.writeFieldEnd();
    }
    if (isSetNoPublishToPublic()) {
      oprot.writeFieldBegin(NO_PUBLISH_TO_PUBLIC_FIELD_DESC);
      oprot.writeBool(this.noPublishToPublic);
      oprot.writeFieldEnd();
    }
    if (isSetNoPublishToBusinessLibrary()) {
      oprot.writeFieldBegin(NO_PUBLISH_TO_BUSINESS_LIBRARY_FIELD_DESC);
      oprot.writeBool(this.noPublishToBusinessLibrary);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateTags()) {
      oprot.writeFieldBegin(NO_CREATE_TAGS_FIELD_DESC);
      oprot.writeBool(this.noCreateTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateTags()) {
      oprot.writeFieldBegin(NO_UPDATE_TAGS_FIELD_DESC);
      oprot.writeBool(this.noUpdateTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeTags()) {
      oprot.writeFieldBegin(NO_EXPUNGE_TAGS_FIELD_DESC);
      oprot.writeBool(this.noExpungeTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetParentTag()) {
      oprot.writeFieldBegin(NO_SET_PARENT_TAG_FIELD_DESC);
      oprot.writeBool(this.noSetParentTag);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateSharedNotebooks()) {
      oprot.writeFieldBegin(NO_CREATE_SHARED_NOTEBOOKS_FIELD_DESC);
      oprot.writeBool(this.noCreateSharedNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetNoShareNotesWithBusiness()) {
      oprot.writeFieldBegin(NO_SHARE_NOTES_WITH_BUSINESS_FIELD_DESC);
      oprot.writeBool(this.noShareNotesWithBusiness);
      oprot.writeFieldEnd();
    }
    if (isSetNoRenameNotebook()) {
      oprot.writeFieldBegin(NO_RENAME_NOTEBOOK_FIELD_DESC);
      oprot.writeBool(this.noRenameNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetInMyList()) {
      oprot.writeFieldBegin(NO_SET_IN_MY_LIST_FIELD_DESC);
      oprot.writeBool(this.noSetInMyList);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReminderNotifyEmail()) {
      oprot.writeFieldBegin(NO_SET_REMINDER_NOTIFY_EMAIL_FIELD_DESC);
      oprot.writeBool(this.noSetReminderNotifyEmail);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReminderNotifyInApp()) {
      oprot.writeFieldBegin(NO_SET_REMINDER_NOTIFY_IN_APP_FIELD_DESC);
      oprot.writeBool(this.noSetReminderNotifyInApp);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetRecipientSettingsStack()) {
      oprot.writeFieldBegin(NO_SET_RECIPIENT_SETTINGS_STACK_FIELD_DESC);
      oprot.writeBool(this.noSetRecipientSettingsStack);
      oprot.writeFieldEnd();
    }
    if (isSetNoCanMoveNote()) {
      oprot.writeFieldBegin(NO_CAN_MOVE_NOTE_FIELD_DESC);
      oprot.writeBool(this.noCanMoveNote);
      oprot.writeFieldEnd();
    }
    if (isSetCanMoveToContainerRestrictions()) {
      oprot.writeFieldBegin(CAN_MOVE_TO_CONTAINER_RESTRICTIONS_FIELD_DESC);
      this.canMoveToContainerRestrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

  @Override
  public boolean equals(Object that) {
    // This test also returns false for null, before the cast below.
    if (!(that instanceof NotebookRestrictions)) {
      return false;
    }
    if (this == that) {
      return true;
    }
    NotebookRestrictions other = (NotebookRestrictions) that;
    boolean thisHasNoReadNotes = isSetNoReadNotes();
    boolean thatHasNoReadNotes = other.isSetNoReadNotes();
    // Two objects that both lack a field are equal on that field. If only one has it, they are
    // unequal. The same rule holds for every field below.
    if (thisHasNoReadNotes || thatHasNoReadNotes) {
      if (!thisHasNoReadNotes || !thatHasNoReadNotes || this.noReadNotes != other.noReadNotes) {
        return false;
      }
    }
    boolean thisHasNoCreateNotes = isSetNoCreateNotes();
    boolean thatHasNoCreateNotes = other.isSetNoCreateNotes();
    if (thisHasNoCreateNotes || thatHasNoCreateNotes) {
      if (!thisHasNoCreateNotes || !thatHasNoCreateNotes || this.noCreateNotes != other.noCreateNotes) {
        return false;
      }
    }
    boolean thisHasNoUpdateNotes = isSetNoUpdateNotes();
    boolean thatHasNoUpdateNotes = other.isSetNoUpdateNotes();
    if (thisHasNoUpdateNotes || thatHasNoUpdateNotes) {
      if (!thisHasNoUpdateNotes || !thatHasNoUpdateNotes || this.noUpdateNotes != other.noUpdateNotes) {
        return false;
      }
    }
    boolean thisHasNoExpungeNotes = isSetNoExpungeNotes();
    boolean thatHasNoExpungeNotes = other.isSetNoExpungeNotes();
    if (thisHasNoExpungeNotes || thatHasNoExpungeNotes) {
      if (!thisHasNoExpungeNotes || !thatHasNoExpungeNotes || this.noExpungeNotes != other.noExpungeNotes) {
        return false;
      }
    }
    boolean thisHasNoShareNotes = isSetNoShareNotes();
    boolean thatHasNoShareNotes = other.isSetNoShareNotes();
    if (thisHasNoShareNotes || thatHasNoShareNotes) {
      if (!thisHasNoShareNotes || !thatHasNoShareNotes || this.noShareNotes != other.noShareNotes) {
        return false;
      }
    }
    boolean thisHasNoEmailNotes = isSetNoEmailNotes();
    boolean thatHasNoEmailNotes = other.isSetNoEmailNotes();
    if (thisHasNoEmailNotes || thatHasNoEmailNotes) {
      if (!thisHasNoEmailNotes || !thatHasNoEmailNotes || this.noEmailNotes != other.noEmailNotes) {
        return false;
      }
    }
    boolean thisHasNoSendMessageToRecipients = isSetNoSendMessageToRecipients();
    boolean thatHasNoSendMessageToRecipients = other.isSetNoSendMessageToRecipients();
    if (thisHasNoSendMessageToRecipients || thatHasNoSendMessageToRecipients) {
      if (!thisHasNoSendMessageToRecipients || !thatHasNoSendMessageToRecipients || this.noSendMessageToRecipients != other.noSendMessageToRecipients) {
        return false;
      }
    }
    boolean thisHasNoUpdateNotebook = isSetNoUpdateNotebook();
    boolean thatHasNoUpdateNotebook = other.isSetNoUpdateNotebook();
    if (thisHasNoUpdateNotebook || thatHasNoUpdateNotebook) {
      if (!thisHasNoUpdateNotebook || !thatHasNoUpdateNotebook || this.noUpdateNotebook != other.noUpdateNotebook) {
        return false;
      }
    }
    boolean thisHasNoExpungeNotebook = isSetNoExpungeNotebook();
    boolean thatHasNoExpungeNotebook = other.isSetNoExpungeNotebook();
    if (thisHasNoExpungeNotebook || thatHasNoExpungeNotebook) {
      if (!thisHasNoExpungeNotebook || !thatHasNoExpungeNotebook || this.noExpungeNotebook != other.noExpungeNotebook) {
        return false;
      }
    }
    boolean thisHasNoSetDefaultNotebook = isSetNoSetDefaultNotebook();
    boolean thatHasNoSetDefaultNotebook = other.isSetNoSetDefaultNotebook();
    if (thisHasNoSetDefaultNotebook || thatHasNoSetDefaultNotebook) {
      if (!thisHasNoSetDefaultNotebook || !thatHasNoSetDefaultNotebook || this.noSetDefaultNotebook != other.noSetDefaultNotebook) {
        return false;
      }
    }
    boolean thisHasNoSetNotebookStack = isSetNoSetNotebookStack();
    boolean thatHasNoSetNotebookStack = other.isSetNoSetNotebookStack();
    if (thisHasNoSetNotebookStack || thatHasNoSetNotebookStack) {
      if (!thisHasNoSetNotebookStack || !thatHasNoSetNotebookStack || this.noSetNotebookStack != other.noSetNotebookStack) {
        return false;
      }
    }
    boolean thisHasNoPublishToPublic = isSetNoPublishToPublic();
    boolean thatHasNoPublishToPublic = other.isSetNoPublishToPublic();
    if (thisHasNoPublishToPublic || thatHasNoPublishToPublic) {
      if (!thisHasNoPublishToPublic || !thatHasNoPublishToPublic || this.noPublishToPublic != other.noPublishToPublic) {
        return false;
      }
    }
    boolean thisHasNoPublishToBusinessLibrary = isSetNoPublishToBusinessLibrary();
    boolean thatHasNoPublishToBusinessLibrary = other.isSetNoPublishToBusinessLibrary();
    if (thisHasNoPublishToBusinessLibrary || thatHasNoPublishToBusinessLibrary) {
      if (!thisHasNoPublishToBusinessLibrary || !thatHasNoPublishToBusinessLibrary || this.noPublishToBusinessLibrary != other.noPublishToBusinessLibrary) {
        return false;
      }
    }
    boolean thisHasNoCreateTags = isSetNoCreateTags();
    boolean thatHasNoCreateTags = other.isSetNoCreateTags();
    if (thisHasNoCreateTags || thatHasNoCreateTags) {
      if (!thisHasNoCreateTags || !thatHasNoCreateTags || this.noCreateTags != other.noCreateTags) {
        return false;
      }
    }
    boolean thisHasNoUpdateTags = isSetNoUpdateTags();
    boolean thatHasNoUpdateTags = other.isSetNoUpdateTags();
    if (thisHasNoUpdateTags || thatHasNoUpdateTags) {
      if (!thisHasNoUpdateTags || !thatHasNoUpdateTags || this.noUpdateTags != other.noUpdateTags) {
        return false;
      }
    }
    boolean thisHasNoExpungeTags = isSetNoExpungeTags();
    boolean thatHasNoExpungeTags = other.isSetNoExpungeTags();
    if (thisHasNoExpungeTags || thatHasNoExpungeTags) {
      if (!thisHasNoExpungeTags || !thatHasNoExpungeTags || this.noExpungeTags != other.noExpungeTags) {
        return false;
      }
    }
    boolean thisHasNoSetParentTag = isSetNoSetParentTag();
    boolean thatHasNoSetParentTag = other.isSetNoSetParentTag();
    if (thisHasNoSetParentTag || thatHasNoSetParentTag) {
      if (!thisHasNoSetParentTag || !thatHasNoSetParentTag || this.noSetParentTag != other.noSetParentTag) {
        return false;
      }
    }
    boolean thisHasNoCreateSharedNotebooks = isSetNoCreateSharedNotebooks();
    boolean thatHasNoCreateSharedNotebooks = other.isSetNoCreateSharedNotebooks();
    if (thisHasNoCreateSharedNotebooks || thatHasNoCreateSharedNotebooks) {
      if (!thisHasNoCreateSharedNotebooks || !thatHasNoCreateSharedNotebooks || this.noCreateSharedNotebooks != other.noCreateSharedNotebooks) {
        return false;
      }
    }
    boolean thisHasNoShareNotesWithBusiness = isSetNoShareNotesWithBusiness();
    boolean thatHasNoShareNotesWithBusiness = other.isSetNoShareNotesWithBusiness();
    if (thisHasNoShareNotesWithBusiness || thatHasNoShareNotesWithBusiness) {
      if (!thisHasNoShareNotesWithBusiness || !thatHasNoShareNotesWithBusiness || this.noShareNotesWithBusiness != other.noShareNotesWithBusiness) {
        return false;
      }
    }
    boolean thisHasNoRenameNotebook = isSetNoRenameNotebook();
    boolean thatHasNoRenameNotebook = other.isSetNoRenameNotebook();
    if (thisHasNoRenameNotebook || thatHasNoRenameNotebook) {
      if (!thisHasNoRenameNotebook || !thatHasNoRenameNotebook || this.noRenameNotebook != other.noRenameNotebook) {
        return false;
      }
    }
    boolean thisHasNoSetInMyList = isSetNoSetInMyList();
    boolean thatHasNoSetInMyList = other.isSetNoSetInMyList();
    if (thisHasNoSetInMyList || thatHasNoSetInMyList) {
      if (!thisHasNoSetInMyList || !thatHasNoSetInMyList || this.noSetInMyList != other.noSetInMyList) {
        return false;
      }
    }
    boolean thisHasNoSetReminderNotifyEmail = isSetNoSetReminderNotifyEmail();
    boolean thatHasNoSetReminderNotifyEmail = other.isSetNoSetReminderNotifyEmail();
    if (thisHasNoSetReminderNotifyEmail || thatHasNoSetReminderNotifyEmail) {
      if (!thisHasNoSetReminderNotifyEmail || !thatHasNoSetReminderNotifyEmail || this.noSetReminderNotifyEmail != other.noSetReminderNotifyEmail) {
        return false;
      }
    }
    boolean thisHasNoSetReminderNotifyInApp = isSetNoSetReminderNotifyInApp();
    boolean thatHasNoSetReminderNotifyInApp = other.isSetNoSetReminderNotifyInApp();
    if (thisHasNoSetReminderNotifyInApp || thatHasNoSetReminderNotifyInApp) {
      if (!thisHasNoSetReminderNotifyInApp || !thatHasNoSetReminderNotifyInApp || this.noSetReminderNotifyInApp != other.noSetReminderNotifyInApp) {
        return false;
      }
    }
    boolean thisHasNoSetRecipientSettingsStack = isSetNoSetRecipientSettingsStack();
    boolean thatHasNoSetRecipientSettingsStack = other.isSetNoSetRecipientSettingsStack();
    if (thisHasNoSetRecipientSettingsStack || thatHasNoSetRecipientSettingsStack) {
      if (!thisHasNoSetRecipientSettingsStack || !thatHasNoSetRecipientSettingsStack || this.noSetRecipientSettingsStack != other.noSetRecipientSettingsStack) {
        return false;
      }
    }
    boolean thisHasNoCanMoveNote = isSetNoCanMoveNote();
    boolean thatHasNoCanMoveNote = other.isSetNoCanMoveNote();
    if (thisHasNoCanMoveNote || thatHasNoCanMoveNote) {
      if (!thisHasNoCanMoveNote || !thatHasNoCanMoveNote || this.noCanMoveNote != other.noCanMoveNote) {
        return false;
      }
    }
    boolean thisHasCanMoveToContainerRestrictions = isSetCanMoveToContainerRestrictions();
    boolean thatHasCanMoveToContainerRestrictions = other.isSetCanMoveToContainerRestrictions();
    if (thisHasCanMoveToContainerRestrictions || thatHasCanMoveToContainerRestrictions) {
      if (!thisHasCanMoveToContainerRestrictions || !thatHasCanMoveToContainerRestrictions || !this.canMoveToContainerRestrictions.equals(other.canMoveToContainerRestrictions)) {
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
