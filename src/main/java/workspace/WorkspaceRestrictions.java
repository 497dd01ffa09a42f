/*
 * Holds six optional boolean restriction flags for a workspace and serializes them over a Thrift
 * protocol. A primitive boolean cannot be null, so presence is kept in a parallel six-slot array,
 * indexed by the ISSET_ID constants and separate from the values themselves. Each setter stores
 * the value and marks its slot, and equals and write consult only the slots. An unset flag is
 * therefore ignored, whatever value it holds. read sets the value and the slot together for each
 * recognized field, and write emits the set flags in ascending wire id, followed by a stop marker.
 */
package workspace;

import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Thrift struct holding a set of restriction flags for a workspace. Each flag
 * tracks separately whether it has been set.
 */
public class WorkspaceRestrictions implements com.evernote.thrift.TBase<WorkspaceRestrictions> {
  private static final TStruct structDesc = new TStruct("WorkspaceRestrictions");
  /**
   * The wire ids are 1, 3, 6, 7, 8 and 9, which are not contiguous. They must match read's case
   * labels, while the isset slots below run from 0 to 5 independently of them.
   */
  private static final com.evernote.thrift.protocol.TField noUpdateNameField = new com.evernote.thrift.protocol.TField("noUpdateName", TType.BOOL, (short)1);
  private static final com.evernote.thrift.protocol.TField noCreateNotebooksField = new com.evernote.thrift.protocol.TField("noCreateNotebooks", TType.BOOL, (short)3);
  private static final com.evernote.thrift.protocol.TField noManageSharesField = new com.evernote.thrift.protocol.TField("noManageShares", TType.BOOL, (short)6);
  private static final com.evernote.thrift.protocol.TField noCanMoveNotebookField = new com.evernote.thrift.protocol.TField("noCanMoveNotebook", TType.BOOL, (short)7);
  private static final com.evernote.thrift.protocol.TField noUpdateTypeField = new com.evernote.thrift.protocol.TField("noUpdateType", TType.BOOL, (short)8);
  private static final com.evernote.thrift.protocol.TField noUpdateDescriptionField = new com.evernote.thrift.protocol.TField("noUpdateDescription", TType.BOOL, (short)9);

  /**
   * These default to false. A false value alone does not show whether the flag was explicitly set
   * to false or never set; the isset array records that difference.
   */
  private boolean noUpdateName;
  private boolean noCreateNotebooks;
  private boolean noManageShares;
  private boolean noCanMoveNotebook;
  private boolean noUpdateType;
  private boolean noUpdateDescription;

  // isset id assignments
  private static final int NOUPDATENAME_ISSET_ID = 0;
  /**
   * Each constant is the index of one flag's presence bit in __isset_vector. The six values 0 to 5
   * must stay distinct and below the array length.
   */
  private static final int NOCREATENOTEBOOKS_ISSET_ID = 1;
  private static final int NOMANAGESHARES_ISSET_ID = 2;
  private static final int NOCANMOVENOTEBOOK_ISSET_ID = 3;
  private static final int NOUPDATETYPE_ISSET_ID = 4;
  private static final int NOUPDATEDESCRIPTION_ISSET_ID = 5;
  /**
   * The length of 6 matches the six flags. Adding a flag needs a new index constant and a larger
   * array, or the new index would throw ArrayIndexOutOfBoundsException.
   */
  private boolean[] __isset_vector = new boolean[6];

  /**
   * Returns the stored value regardless of presence, so an unset flag reads as false, or as any
   * value left behind after setNoUpdateNameIsSet(false).
   */
  public boolean isNoUpdateName() {
    return this.noUpdateName;
  }

  public void setNoUpdateName(final boolean noUpdateName) {
    this.noUpdateName = noUpdateName;
    // Marking presence is what makes the value visible to equals and write; assigning the field
    // alone would leave it out of both.
    setNoUpdateNameIsSet(true);
  }

  // Returns true if field noUpdateName is set (has been assigned a value) and false otherwise
  public boolean isSetNoUpdateName() {
    return this.__isset_vector[NOUPDATENAME_ISSET_ID];
  }

  /**
   * Unlike null-based presence, true is meaningful here and marks the current value as present.
   * False hides the value without resetting it.
   */
  public void setNoUpdateNameIsSet(final boolean value) {
    this.__isset_vector[NOUPDATENAME_ISSET_ID] = value;
  }

  public boolean isNoCreateNotebooks() {
    return this.noCreateNotebooks;
  }

  public void setNoCreateNotebooks(final boolean noCreateNotebooks) {
    this.noCreateNotebooks = noCreateNotebooks;
    setNoCreateNotebooksIsSet(true);
  }

  // Returns true if field noCreateNotebooks is set (has been assigned a value) and false otherwise
  public boolean isSetNoCreateNotebooks() {
    return this.__isset_vector[NOCREATENOTEBOOKS_ISSET_ID];
  }

  public void setNoCreateNotebooksIsSet(final boolean value) {
    this.__isset_vector[NOCREATENOTEBOOKS_ISSET_ID] = value;
  }

  public boolean isNoManageShares() {
    return this.noManageShares;
  }

  public void setNoManageShares(final boolean noManageShares) {
    this.noManageShares = noManageShares;
    setNoManageSharesIsSet(true);
  }

  // Returns true if field noManageShares is set (has been assigned a value) and false otherwise
  public boolean isSetNoManageShares() {
    return this.__isset_vector[NOMANAGESHARES_ISSET_ID];
  }

  public void setNoManageSharesIsSet(final boolean value) {
    this.__isset_vector[NOMANAGESHARES_ISSET_ID] = value;
  }

  public boolean isNoCanMoveNotebook() {
    return this.noCanMoveNotebook;
  }

  public void setNoCanMoveNotebook(final boolean noCanMoveNotebook) {
    this.noCanMoveNotebook = noCanMoveNotebook;
    // An explicit false is recorded as set, so it is written to the wire, unlike a flag that was
    // never set.
    setNoCanMoveNotebookIsSet(true);
  }

  // Returns true if field noCanMoveNotebook is set (has been assigned a value) and false otherwise
  public boolean isSetNoCanMoveNotebook() {
    return this.__isset_vector[NOCANMOVENOTEBOOK_ISSET_ID];
  }

  public void setNoCanMoveNotebookIsSet(final boolean value) {
    this.__isset_vector[NOCANMOVENOTEBOOK_ISSET_ID] = value;
  }

  public boolean isNoUpdateType() {
    return this.noUpdateType;
  }

  public void setNoUpdateType(final boolean noUpdateType) {
    this.noUpdateType = noUpdateType;
    setNoUpdateTypeIsSet(true);
  }

  // Returns true if field noUpdateType is set (has been assigned a value) and false otherwise
  public boolean isSetNoUpdateType() {
    return this.__isset_vector[NOUPDATETYPE_ISSET_ID];
  }

  public void setNoUpdateTypeIsSet(final boolean value) {
    this.__isset_vector[NOUPDATETYPE_ISSET_ID] = value;
  }

  public boolean isNoUpdateDescription() {
    return this.noUpdateDescription;
  }

  public void setNoUpdateDescription(final boolean noUpdateDescription) {
    this.noUpdateDescription = noUpdateDescription;
    setNoUpdateDescriptionIsSet(true);
  }

  // Returns true if field noUpdateDescription is set (has been assigned a value) and false otherwise
  public boolean isSetNoUpdateDescription() {
    return this.__isset_vector[NOUPDATEDESCRIPTION_ISSET_ID];
  }

  public void setNoUpdateDescriptionIsSet(final boolean value) {
    this.__isset_vector[NOUPDATEDESCRIPTION_ISSET_ID] = value;
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof WorkspaceRestrictions)) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    WorkspaceRestrictions that = (WorkspaceRestrictions) obj;

    // Only presence bits and values are compared, so two instances with the flag unset match even
    // if their hidden values differ. Example: one instance set noUpdateName to true and then
    // cleared its bit, while the other never touched it. Both report the flag unset, so this check
    // passes.
    boolean this_present_noUpdateName = this.isSetNoUpdateName();
    boolean that_present_noUpdateName = that.isSetNoUpdateName();
    if (this_present_noUpdateName || that_present_noUpdateName) {
      if (!(this_present_noUpdateName && that_present_noUpdateName)) {
        return false;
      }
      // This is a primitive comparison, so no null case arises for these fields.
      if (this.noUpdateName != that.noUpdateName) {
        return false;
      }
    }

    boolean this_present_noCreateNotebooks = this.isSetNoCreateNotebooks();
    boolean that_present_noCreateNotebooks = that.isSetNoCreateNotebooks();
    if (this_present_noCreateNotebooks || that_present_noCreateNotebooks) {
      if (!(this_present_noCreateNotebooks && that_present_noCreateNotebooks)) {
        return false;
      }
      if (this.noCreateNotebooks != that.noCreateNotebooks) {
        return false;
      }
    }

    boolean this_present_noManageShares = this.isSetNoManageShares();
    boolean that_present_noManageShares = that.isSetNoManageShares();
    if (this_present_noManageShares || that_present_noManageShares) {
      if (!(this_present_noManageShares && that_present_noManageShares)) {
        return false;
      }
      if (this.noManageShares != that.noManageShares) {
        return false;
      }
    }

    boolean this_present_noCanMoveNotebook = this.isSetNoCanMoveNotebook();
    boolean that_present_noCanMoveNotebook = that.isSetNoCanMoveNotebook();
    if (this_present_noCanMoveNotebook || that_present_noCanMoveNotebook) {
      if (!(this_present_noCanMoveNotebook && that_present_noCanMoveNotebook)) {
        return false;
      }
      if (this.noCanMoveNotebook != that.noCanMoveNotebook) {
        return false;
      }
    }

    boolean this_present_noUpdateType = this.isSetNoUpdateType();
    boolean that_present_noUpdateType = that.isSetNoUpdateType();
    if (this_present_noUpdateType || that_present_noUpdateType) {
      if (!(this_present_noUpdateType && that_present_noUpdateType)) {
        return false;
      }
      if (this.noUpdateType != that.noUpdateType) {
        return false;
      }
    }

    boolean this_present_noUpdateDescription = this.isSetNoUpdateDescription();
    boolean that_present_noUpdateDescription = that.isSetNoUpdateDescription();
    if (this_present_noUpdateDescription || that_present_noUpdateDescription) {
      if (!(this_present_noUpdateDescription && that_present_noUpdateDescription)) {
        return false;
      }
      if (this.noUpdateDescription != that.noUpdateDescription) {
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
    // Flags absent from the stream keep their existing values and presence bits.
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
        case 1: // NO_UPDATE_NAME
          // A BOOL-typed field with id 1 is read and marked present together. Any other wire type
          // is skipped, and the flag stays as it was.
          if (field.type == TType.BOOL) {
            this.noUpdateName = iprot.readBool();
            this.setNoUpdateNameIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 3: // NO_CREATE_NOTEBOOKS
          if (field.type == TType.BOOL) {
            this.noCreateNotebooks = iprot.readBool();
            this.setNoCreateNotebooksIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 6: // NO_MANAGE_SHARES
          // The presence bit must be set along with the value, or write would drop a value that
          // was received and equals would ignore it.
          if (field.type == TType.BOOL) {
            this.noManageShares = iprot.readBool();
            this.setNoManageSharesIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 7: // NO_CAN_MOVE_NOTEBOOK
          if (field.type == TType.BOOL) {
            this.noCanMoveNotebook = iprot.readBool();
            this.setNoCanMoveNotebookIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 8: // NO_UPDATE_TYPE
          if (field.type == TType.BOOL) {
            this.noUpdateType = iprot.readBool();
            this.setNoUpdateTypeIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        case 9: // NO_UPDATE_DESCRIPTION
          if (field.type == TType.BOOL) {
            this.noUpdateDescription = iprot.readBool();
            this.setNoUpdateDescriptionIsSet(true);
          } else { 
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
          }
          break;
        // Ids 2, 4 and 5, and any other unlisted id, fall through to here and are skipped by their
        // wire type.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type);
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();

  }

  @Override
  public void write(final com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {

    oprot.writeStructBegin(structDesc);

    // Only flags whose bit is set are written. An explicit false goes out as false, while an unset
    // flag is left out entirely.
    if (this.isSetNoUpdateName()) {
      oprot.writeFieldBegin(noUpdateNameField);
      oprot.writeBool(this.noUpdateName);
      oprot.writeFieldEnd();
    }
    if (this.isSetNoCreateNotebooks()) {
      oprot.writeFieldBegin(noCreateNotebooksField);
      oprot.writeBool(this.noCreateNotebooks);
      oprot.writeFieldEnd();
    }
    if (this.isSetNoManageShares()) {
      oprot.writeFieldBegin(noManageSharesField);
      oprot.writeBool(this.noManageShares);
      oprot.writeFieldEnd();
    }
    if (this.isSetNoCanMoveNotebook()) {
      oprot.writeFieldBegin(noCanMoveNotebookField);
      oprot.writeBool(this.noCanMoveNotebook);
      oprot.writeFieldEnd();
    }
    if (this.isSetNoUpdateType()) {
      oprot.writeFieldBegin(noUpdateTypeField);
      oprot.writeBool(this.noUpdateType);
      oprot.writeFieldEnd();
    }
    if (this.isSetNoUpdateDescription()) {
      oprot.writeFieldBegin(noUpdateDescriptionField);
      oprot.writeBool(this.noUpdateDescription);
      oprot.writeFieldEnd();
    }
    // Ends the field list so that a reader's loop stops here.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
