/*
 * Carries three aggregate numbers for a workspace as a Thrift struct: a notebook count, a note
 * count and a maximum serviceUpdated value. The two counts are optional; they are tracked in a
 * three-slot presence vector and emitted only when set. maxServiceUpdated is always written and
 * always compared, whatever its flag says. read fills fields by id and skips unknown or mistyped
 * ones.
 */
package workspace;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;

/**
 * Implements TBase so generic Thrift code can read and write it through any TProtocol.
 */
public class WorkspaceAggregations implements TBase<WorkspaceAggregations>
{
  private int notebooksCount;
  private int notesCount;
  /**
   * Its presence flag (slot 2) is kept current by the setters, the constructor and read, but write
   * and equals never consult it; a fresh instance writes 0.
   */
  private long maxServiceUpdated;

  /**
   * Thrift field names
   */
  private static final String NOTEBOOKS_COUNT = "notebooksCount";
  private static final String NOTES_COUNT = "notesCount";
  private static final String MAX_SERVICE_UPDATED = "maxServiceUpdated";

  /**
   * Thrift struct and field descriptors
   */
  private static final TStruct STRUCT_DESC = new TStruct("WorkspaceAggregations");
  private static final TField NOTEBOOKS_COUNT_FIELD_DESC = new TField(NOTEBOOKS_COUNT, TType.I32, (short) 1);
  private static final TField NOTES_COUNT_FIELD_DESC = new TField(NOTES_COUNT, TType.I32, (short) 2);
  private static final TField MAX_SERVICE_UPDATED_FIELD_DESC = new TField(MAX_SERVICE_UPDATED, TType.I64, (short) 3);

  /**
   * Tracks which primitive fields have been set
   */
  private boolean[] __isset_vector = new boolean[3];

  /**
   * Leaves both counts unset and maxServiceUpdated at 0 with its flag false.
   */
  public WorkspaceAggregations()
  {
  }

  /**
   * Sets maxServiceUpdated and marks it present; this() runs first, so any no-arg setup still
   * applies.
   */
  public WorkspaceAggregations(
    final long maxServiceUpdated)
  {
    this();
    this.maxServiceUpdated = maxServiceUpdated;
    this.setMaxServiceUpdatedIsSet(true);
  }

  /**
   * Setter and Getter
   */
  public int getNotebooksCount()
  {
    return this.notebooksCount;
  }

  public void setNotebooksCount(final int notebooksCount)
  {
    this.notebooksCount = notebooksCount;
    // Any value, 0 included, marks the count present so write will emit it.
    setNotebooksCountIsSet(true);
  }

  public void setNotebooksCountIsSet(boolean notebooksCountIsSet)
  {
    // Slot 0 of __isset_vector; clearing it leaves the stored count in place, but write and equals
    // then skip it.
    this.__isset_vector[0] = notebooksCountIsSet;
  }

  // Returns true if field notebooksCount is set (has been assigned a value) and false otherwise
  public boolean isSetNotebooksCount() {
    return this.__isset_vector[0];
  }

  public int getNotesCount() {
    return this.notesCount;
  }

  public void setNotesCount(final int notesCount) {
    this.notesCount = notesCount;
    setNotesCountIsSet(true);
  }

  public void setNotesCountIsSet(boolean notesCountIsSet) {
    this.__isset_vector[1] = notesCountIsSet;
  }

  /**
   * Returns true if field notesCount is set (has been assigned a value) and false otherwise
   */
  public boolean isSetNotesCount() {
    return this.__isset_vector[1];
  }

  public long getMaxServiceUpdated() {
    return this.maxServiceUpdated;
  }

  public void setMaxServiceUpdated(final long maxServiceUpdated) {
    this.maxServiceUpdated = maxServiceUpdated;
    setMaxServiceUpdatedIsSet(true);
  }

  public void setMaxServiceUpdatedIsSet(boolean maxServiceUpdatedIsSet) {
    this.__isset_vector[2] = maxServiceUpdatedIsSet;
  }

  /**
   * Returns true if field maxServiceUpdated is set (has been assigned a value) and false otherwise
   */
  public boolean isSetMaxServiceUpdated() {
    return this.__isset_vector[2];
  }

  /**
   * Equality definition: optional counts must agree in being set and value;
   * maxServiceUpdated is always compared by value.
   */
  @Override
  public boolean equals(Object obj) {

    if (!(obj instanceof WorkspaceAggregations))
      return false;

    if (this == obj)
      return true;

    WorkspaceAggregations that = (WorkspaceAggregations) obj;

    boolean thisIsSet;
    boolean thatIsSet;

    thisIsSet = this.isSetNotebooksCount();
    thatIsSet = that.isSetNotebooksCount();
    if (thisIsSet || thatIsSet) {
      if (!(thisIsSet && thatIsSet))
        return false;
      // Example: a.setNotebooksCount(3) and b.setNotebooksCount(3) pass; if b never set it, the
      // presence check above returns false first.
      if (this.notebooksCount != that.notebooksCount)
        return false;
    }

    thisIsSet = this.isSetNotesCount();
    thatIsSet = that.isSetNotesCount();
    if (thisIsSet || thatIsSet) {
      if (!(thisIsSet && thatIsSet))
        return false;
      if (this.notesCount != that.notesCount)
        return false;
    }

    // Compared without checking presence: a new instance equals one on which
    // setMaxServiceUpdated(0) was called, since both hold 0.
    return this.maxServiceUpdated == that.maxServiceUpdated;
  }

  // Constant hash, consistent with equals
  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public void read(final TProtocol iprot) throws TException
  {
    TField __field;

    // If field 3 never arrives, maxServiceUpdated keeps its previous value, which is 0 on a new
    // instance.
    iprot.readStructBegin();

    while (true)
    {
      __field = iprot.readFieldBegin();
      // Field type 0 marks the end of the struct
      if (__field.type == TType.STOP)
      {
        break;
      }
      switch (__field.id)
      {
        case 1:
          // A mistyped field 1 is skipped and leaves notebooksCount and its flag unchanged.
          if (__field.type == TType.I32)
          {
            this.notebooksCount = iprot.readI32();
            this.setNotebooksCountIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 2:
          if (__field.type == TType.I32)
          {
            this.notesCount = iprot.readI32();
            this.setNotesCountIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        case 3:
          if (__field.type == TType.I64)
          {
            this.maxServiceUpdated = iprot.readI64();
            this.setMaxServiceUpdatedIsSet(true);
          }
          else
          {
            TProtocolUtil.skip(iprot, __field.type);
          }
          break;
        // Unknown ids are consumed and ignored, so data carrying extra fields can still be read.
        default:
          TProtocolUtil.skip(iprot, __field.type);
          break;
      }
      iprot.readFieldEnd();
    }
    iprot.readStructEnd();
  }

  @Override
  public void write(final TProtocol oprot) throws TException
  {
    oprot.writeStructBegin(STRUCT_DESC);

    if (isSetNotebooksCount())
    {
      oprot.writeFieldBegin(NOTEBOOKS_COUNT_FIELD_DESC);
      oprot.writeI32(this.notebooksCount);
      oprot.writeFieldEnd();
    }

    if (isSetNotesCount())
    {
      oprot.writeFieldBegin(NOTES_COUNT_FIELD_DESC);
      oprot.writeI32(this.notesCount);
      oprot.writeFieldEnd();
    }

    // Written unconditionally, so the output always carries id 3, even when the flag was never
    // set.
    oprot.writeFieldBegin(MAX_SERVICE_UPDATED_FIELD_DESC);
    oprot.writeI64(this.maxServiceUpdated);
    oprot.writeFieldEnd();
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
