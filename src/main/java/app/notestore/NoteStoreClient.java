/*
 * Sends calls to a remote note-store service over Thrift and turns each reply into a return value
 * or a thrown exception. Every operation is split into three public methods: a blocking wrapper
 * that calls a send method and then the matching receive method, a send method that writes a CALL
 * message with the operation name and a packed argument object to oprot_ and flushes it, and a
 * receive method that reads one message from iprot_, checks it, unpacks a result object and picks
 * the outcome. The two protocols and the counter seqid_ are shared by every operation, so each
 * send must be followed by its own receive before the next send on the same instance; otherwise
 * the reply id no longer matches and BAD_SEQUENCE_ID is thrown. Outcomes are chosen in a fixed
 * order: the success value first, then each exception field, then a MISSING_RESULT error.
 */
package app.notestore;

import account3.VelviTraInfo;
import account3.LinkedNotebook;
import account3.Contact;
import account3.Note;
import account3.Notebook;
import account3.RecipientSettings;
import account3.SavedSearch;
import account3.SharedNotebook;
import account3.Tag;
import api.auth.AuthTokenResult;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import java.util.List;
import java.util.Map;

/**
 * Implements TServiceClient, so generic Thrift code can reach its output protocol, and
 * NoteStoreIface, so callers can use it through the service interface. Its only state is the two
 * protocols and the call counter, and every operation reads and writes that same state.
 */
public class NoteStoreClient implements TServiceClient, NoteStoreIface
{
  /**
   * Stores both protocols as given, with no null check, so a null protocol only fails on the first
   * send or receive. Reads only ever touch iprot_ and writes only ever touch oprot_, so the code
   * works the same when one protocol object is passed for both.
   */
  public NoteStoreClient(TProtocol iprot, TProtocol oprot)
  {
    iprot_ = iprot;
    oprot_ = oprot;
  }

  /**
   * Source of every reply. Each receive method consumes exactly one whole message from it, up to
   * and including readMessageEnd, on every path that gets that far, so the next receive starts on
   * a message boundary.
   */
  protected TProtocol iprot_;
  /**
   * Target of every request. It is protected, so subclasses can write through it too, and it is
   * the protocol handed out by getOutputProtocol.
   */
  protected TProtocol oprot_;

  /**
   * Id of the most recent request on this instance. It starts at 0, so the first send writes 1 and
   * the third send writes 3. Sends pre-increment it and receives only read it. After
   * Integer.MAX_VALUE sends it wraps to Integer.MIN_VALUE, which still matches, because the send
   * and the receive both see the same wrapped value.
   */
  protected int seqid_;

  /**
   * Required by TServiceClient. It returns oprot_ itself rather than a wrapper, so anything
   * written through it goes into the same stream that the send methods here write to.
   */
  @Override
  public TProtocol getOutputProtocol()
  {
    return this.oprot_;
  }

  /**
   * Blocking round trip: the request is written and flushed completely before any byte of the
   * reply is read, and any exception from either half propagates unchanged. afterUSN and
   * maxEntries are passed through without range checks, so a zero or negative value is sent
   * exactly as given.
   */
  public SyncChunk getFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetFilteredSyncChunk(authenticationToken, afterUSN, maxEntries, filter);
    return receiveGetFilteredSyncChunk();
  }

  public void sendGetFilteredSyncChunk(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter)
    throws TException
  {
    // The id is bumped before the message header is built,
    // so the value written here is the one the matching receive compares against.
    oprot_.writeMessageBegin(new TMessage("getFilteredSyncChunk", TMessageType.CALL, ++seqid_));
    // Packs all four parameters into one argument object. Its write method serializes them between
    // the header above and the end marker below, so the argument order of the constructor decides
    // which field each value lands in.
    GetFilteredSyncChunkArgs __args__ = new GetFilteredSyncChunkArgs(authenticationToken, afterUSN, maxEntries, filter);
    __args__.write(oprot_);
    // Closes the CALL message. It has to come after the argument struct and before the flush, so
    // the message is complete when its bytes leave.
    oprot_.writeMessageEnd();
    // Flushes the transport under the protocol so buffered bytes go out now. The receive that
    // follows blocks waiting for a reply, and on a buffering transport an unflushed request would
    // never reach the peer, leaving that read waiting.
    oprot_.getTransport().flush();
  }

  /**
   * Reads the reply to the latest send. The checks run in a fixed order: an EXCEPTION message
   * first, then the sequence id, then the fields of the result struct. Example: if the send wrote
   * id 7 and an unread reply with id 6 is still waiting on the stream, that reply is rejected here
   * instead of being decoded as this call's result.
   */
  public SyncChunk receiveGetFilteredSyncChunk()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    // Header of the reply. Its type decides whether a TApplicationException body or the normal
    // result struct follows.
    TMessage msg = iprot_.readMessageBegin();
    // An EXCEPTION message carries a TApplicationException instead of the result struct, so its
    // body has to be read with that type's own reader rather than with the result reader.
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      // Ends the message before throwing, which leaves iprot_ at the next message boundary, so a
      // later call on this client can still read its own reply.
      iprot_.readMessageEnd();
      throw x;
    }
    // Compares the reply id with seqid_ as it stands now, which is the id of the latest send on
    // this instance. A reply to an earlier call, or a second send made before this receive, both
    // make the ids differ. On a mismatch the result body is left unread on the stream.
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFilteredSyncChunk failed: out of sequence response");
    }
    // Each operation has its own result struct laid out to match its reply. A fresh one starts
    // with every field unset, which is what lets the null checks below tell which field the reply
    // filled.
    GetFilteredSyncChunkResult result = new GetFilteredSyncChunkResult();
    result.read(iprot_);
    // The message end is consumed before any field is inspected, so every outcome below, whether a
    // return or a throw, leaves the stream ready for the next reply.
    iprot_.readMessageEnd();
    // For object results null means "not set". Success is checked first, so if a reply ever filled
    // both the success value and an exception field, the value would be returned and the exception
    // ignored.
    if (result.success != null) {
      return result.success;
    }
    // userException is checked before systemException, so if a reply held both, only userException
    // reaches the caller.
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    // Reached only when the reply set neither a success value nor any exception field, for example
    // an empty result struct. MISSING_RESULT reports that no outcome could be chosen.
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFilteredSyncChunk failed: unknown result");
  }

  /**
   * Takes only the token. Unlike getFilteredSyncChunk it sends no filter and no paging values, and
   * it returns a SyncState instead of a SyncChunk.
   */
  public SyncState getSyncState(String authenticationToken)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetSyncState(authenticationToken);
    return receiveGetSyncState();
  }

  /**
   * The name string written in the header must match the operation name on the receiving side
   * exactly, because Thrift dispatches a CALL by that name and not by the argument type.
   */
  public void sendGetSyncState(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getSyncState", TMessageType.CALL, ++seqid_));
    GetSyncStateArgs __args__ = new GetSyncStateArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Handles the reply the same way as receiveGetFilteredSyncChunk. Its result struct carries only
   * success, userException and systemException, so there is no not-found branch.
   */
  public SyncState receiveGetSyncState()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSyncState failed: out of sequence response");
    }
    GetSyncStateResult result = new GetSyncStateResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyncState failed: unknown result");
  }

  /**
   * The four booleans are written as separate fields of GetNoteArgs in the order given. Because
   * they share one type, swapping two of them at a call site still compiles but sends different
   * flags. Every combination, including all false, is sent unchanged.
   */
  public Note getNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetNote(authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition, withResourcesAlternateData);
    return receiveGetNote();
  }

  /**
   * Carries six values in one argument struct; the constructor call below has to list them in the
   * same order as the method parameters.
   */
  public void sendGetNote(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getNote", TMessageType.CALL, ++seqid_));
    GetNoteArgs __args__ = new GetNoteArgs(authenticationToken, guid, withContent, withResourcesData, withResourcesRecognition, withResourcesAlternateData);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * This result struct has a third exception field, notFoundException, which is checked last. It
   * is thrown only when neither a Note nor either of the first two exceptions is present.
   */
  public Note receiveGetNote()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getNote failed: out of sequence response");
    }
    GetNoteResult result = new GetNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    // Last exception check before the MISSING_RESULT fallback. Adding a new exception field to
    // this result would mean adding its check here, before that throw.
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNote failed: unknown result");
  }

  /**
   * Token-only call returning a Notebook. Its receive checks two exception fields, the same as
   * getSyncState.
   */
  public Notebook getDefaultNotebook(String authenticationToken)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetDefaultNotebook(authenticationToken);
    return receiveGetDefaultNotebook();
  }

  public void sendGetDefaultNotebook(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getDefaultNotebook", TMessageType.CALL, ++seqid_));
    GetDefaultNotebookArgs __args__ = new GetDefaultNotebookArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Two exception fields only. A null Notebook with neither exception set falls through to
   * MISSING_RESULT.
   */
  public Notebook receiveGetDefaultNotebook()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDefaultNotebook failed: out of sequence response");
    }
    GetDefaultNotebookResult result = new GetDefaultNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDefaultNotebook failed: unknown result");
  }

  /**
   * Sends the caller's Notebook inside CreateNotebookArgs and returns the Notebook read back from
   * the reply, not the argument object. Callers that keep using their argument will not see values
   * that only the reply carries.
   */
  public Notebook createNotebook(String authenticationToken, Notebook notebook)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendCreateNotebook(authenticationToken, notebook);
    return receiveCreateNotebook();
  }

  public void sendCreateNotebook(String authenticationToken, Notebook notebook)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("createNotebook", TMessageType.CALL, ++seqid_));
    CreateNotebookArgs __args__ = new CreateNotebookArgs(authenticationToken, notebook);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Four-way outcome: a Notebook, or one of three exception fields in the order userException,
   * systemException, notFoundException, with MISSING_RESULT when none is set.
   */
  public Notebook receiveCreateNotebook()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createNotebook failed: out of sequence response");
    }
    CreateNotebookResult result = new CreateNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNotebook failed: unknown result");
  }

  /**
   * Returns a plain int, so the reply itself has to say whether a value was set; the receive tests
   * that with isSetSuccess instead of a null check.
   */
  public int updateNotebook(String authenticationToken, Notebook notebook)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendUpdateNotebook(authenticationToken, notebook);
    return receiveUpdateNotebook();
  }

  public void sendUpdateNotebook(String authenticationToken, Notebook notebook)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("updateNotebook", TMessageType.CALL, ++seqid_));
    UpdateNotebookArgs __args__ = new UpdateNotebookArgs(authenticationToken, notebook);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same outcome order as the object-returning receives, except that the success test uses a flag
   * because an int field cannot be null.
   */
  public int receiveUpdateNotebook()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateNotebook failed: out of sequence response");
    }
    UpdateNotebookResult result = new UpdateNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    // An int field cannot be null, so presence is read from isSetSuccess. Example: a reply whose
    // success is 0 and marked as set returns 0, while a reply without a success field also leaves
    // the int at its default 0 but falls through to the exception checks.
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNotebook failed: unknown result");
  }

  /**
   * Sends only the notebook guid string besides the token. The int reply is chosen with
   * isSetSuccess, the same way as in updateNotebook.
   */
  public int expungeNotebook(String authenticationToken, String notebookGuid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendExpungeNotebook(authenticationToken, notebookGuid);
    return receiveExpungeNotebook();
  }

  public void sendExpungeNotebook(String authenticationToken, String notebookGuid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("expungeNotebook", TMessageType.CALL, ++seqid_));
    ExpungeNotebookArgs __args__ = new ExpungeNotebookArgs(authenticationToken, notebookGuid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same four checks in the same order as receiveUpdateNotebook; only the operation name in the
   * error messages and the result struct type differ.
   */
  public int receiveExpungeNotebook()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeNotebook failed: out of sequence response");
    }
    ExpungeNotebookResult result = new ExpungeNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeNotebook failed: unknown result");
  }

  /**
   * Returns the list read from the reply as is. An empty list counts as success, because only a
   * null list falls through to the exception checks.
   */
  public List<Notebook> listNotebooks(String authenticationToken)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendListNotebooks(authenticationToken);
    return receiveListNotebooks();
  }

  public void sendListNotebooks(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("listNotebooks", TMessageType.CALL, ++seqid_));
    ListNotebooksArgs __args__ = new ListNotebooksArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * The reply list is not copied or filtered here, so callers get whatever the result struct
   * decoded.
   */
  public List<Notebook> receiveListNotebooks()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "listNotebooks failed: out of sequence response");
    }
    ListNotebooksResult result = new ListNotebooksResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "listNotebooks failed: unknown result");
  }

  /**
   * Looks a notebook up by its guid string. The client sends the string without checking it, so an
   * empty or malformed guid still costs a full round trip, and the reply alone decides whether it
   * was found.
   */
  public Notebook getNotebook(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetNotebook(authenticationToken, guid);
    return receiveGetNotebook();
  }

  public void sendGetNotebook(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getNotebook", TMessageType.CALL, ++seqid_));
    GetNotebookArgs __args__ = new GetNotebookArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Three exception fields. A missing Notebook leads to notFoundException only if the reply
   * actually set that field; an entirely empty reply gives MISSING_RESULT instead.
   */
  public Notebook receiveGetNotebook()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getNotebook failed: out of sequence response");
    }
    GetNotebookResult result = new GetNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNotebook failed: unknown result");
  }

  /**
   * Returns the Note read from the reply, so any values the reply adds or changes appear only on
   * the returned object, not on the Note passed in.
   */
  public Note updateNote(String authenticationToken, Note note)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendUpdateNote(authenticationToken, note);
    return receiveUpdateNote();
  }

  public void sendUpdateNote(String authenticationToken, Note note)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("updateNote", TMessageType.CALL, ++seqid_));
    UpdateNoteArgs __args__ = new UpdateNoteArgs(authenticationToken, note);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same four-outcome shape as receiveGetNote, with the reply's Note returned as soon as it is
   * non-null.
   */
  public Note receiveUpdateNote()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateNote failed: out of sequence response");
    }
    UpdateNoteResult result = new UpdateNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNote failed: unknown result");
  }

  /**
   * Void call. It completes normally when the reply sets none of its three exception fields.
   */
  public void emailNote(String authenticationToken, NoteEmailParameters parameters)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendEmailNote(authenticationToken, parameters);
    receiveEmailNote();
  }

  public void sendEmailNote(String authenticationToken, NoteEmailParameters parameters)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("emailNote", TMessageType.CALL, ++seqid_));
    EmailNoteArgs __args__ = new EmailNoteArgs(authenticationToken, parameters);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * A void operation has no success field, so there is no MISSING_RESULT branch here: an empty
   * result struct simply means the call worked.
   */
  public void receiveEmailNote()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "emailNote failed: out of sequence response");
    }
    EmailNoteResult result = new EmailNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    // Exception precedence is the same as in the value-returning calls: user, then system, then
    // not found.
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    // Reached only when no exception field was set, which is the success path for this void call.
    return;
  }

  /**
   * Returns a String read from the reply. A null String falls through to the exception checks,
   * while an empty String is a success and is returned as is.
   */
  public String shareNote(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendShareNote(authenticationToken, guid);
    return receiveShareNote();
  }

  public void sendShareNote(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("shareNote", TMessageType.CALL, ++seqid_));
    ShareNoteArgs __args__ = new ShareNoteArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * The String result is null-checked like any object result, so an empty string is never mistaken
   * for a missing value.
   */
  public String receiveShareNote()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "shareNote failed: out of sequence response");
    }
    ShareNoteResult result = new ShareNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "shareNote failed: unknown result");
  }

  /**
   * Takes the guid before the token, the reverse of most calls in this class. That order is passed
   * into StopSharingNoteArgs as given, so call sites must follow it; both are Strings, so a swap
   * compiles.
   */
  public void stopSharingNote(String guid, String authenticationToken)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendStopSharingNote(guid, authenticationToken);
    receiveStopSharingNote();
  }

  public void sendStopSharingNote(String guid, String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("stopSharingNote", TMessageType.CALL, ++seqid_));
    StopSharingNoteArgs __args__ = new StopSharingNoteArgs(guid, authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Void reply handling like receiveEmailNote: only the three exception fields are inspected, and
   * falling through them means success.
   */
  public void receiveStopSharingNote()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "stopSharingNote failed: out of sequence response");
    }
    StopSharingNoteResult result = new StopSharingNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    return;
  }

  /**
   * Three Strings in the order guid, noteKey, authenticationToken. All three share one type, so a
   * swapped argument compiles and is sent as is.
   */
  public AuthTokenResult authenticateToSharedNote(String guid, String noteKey, String authenticationToken)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendAuthenticateToSharedNote(guid, noteKey, authenticationToken);
    return receiveAuthenticateToSharedNote();
  }

  public void sendAuthenticateToSharedNote(String guid, String noteKey, String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("authenticateToSharedNote", TMessageType.CALL, ++seqid_));
    AuthenticateToSharedNoteArgs __args__ = new AuthenticateToSharedNoteArgs(guid, noteKey, authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the AuthTokenResult from the reply. When it is null, the call ends in one of the three
   * exceptions or in MISSING_RESULT, never with a null return.
   */
  public AuthTokenResult receiveAuthenticateToSharedNote()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateToSharedNote failed: out of sequence response");
    }
    AuthenticateToSharedNoteResult result = new AuthenticateToSharedNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToSharedNote failed: unknown result");
  }

  /**
   * Sends a RelatedQuery and a RelatedResultSpec together in one argument struct and returns the
   * RelatedResult read back; neither input is inspected on this side.
   */
  public RelatedResult findRelated(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendFindRelated(authenticationToken, query, resultSpec);
    return receiveFindRelated();
  }

  public void sendFindRelated(String authenticationToken, RelatedQuery query, RelatedResultSpec resultSpec)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findRelated", TMessageType.CALL, ++seqid_));
    FindRelatedArgs __args__ = new FindRelatedArgs(authenticationToken, query, resultSpec);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Standard four-way reply handling. The RelatedResult is returned as soon as it is non-null,
   * whatever it contains.
   */
  public RelatedResult receiveFindRelated()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findRelated failed: out of sequence response");
    }
    FindRelatedResult result = new FindRelatedResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findRelated failed: unknown result");
  }

  /**
   * Returns a NoteUsnResult rather than a Note. The reply is a wrapper object and is returned
   * without any post-processing here.
   */
  public NoteUsnResult updateNoteIfUsnMatches(String authenticationToken, Note note)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendUpdateNoteIfUsnMatches(authenticationToken, note);
    return receiveUpdateNoteIfUsnMatches();
  }

  public void sendUpdateNoteIfUsnMatches(String authenticationToken, Note note)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("updateNoteIfUsnMatches", TMessageType.CALL, ++seqid_));
    UpdateNoteIfUsnMatchesArgs __args__ = new UpdateNoteIfUsnMatchesArgs(authenticationToken, note);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * The NoteUsnResult is null-checked like other object results, then the three exception fields
   * follow in the usual order.
   */
  public NoteUsnResult receiveUpdateNoteIfUsnMatches()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateNoteIfUsnMatches failed: out of sequence response");
    }
    UpdateNoteIfUsnMatchesResult result = new UpdateNoteIfUsnMatchesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateNoteIfUsnMatches failed: unknown result");
  }

  /**
   * Int-returning call on one note guid. The reply value is chosen with isSetSuccess, so a set
   * value of 0 is returned rather than treated as missing.
   */
  public int expungeNote(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendExpungeNote(authenticationToken, guid);
    return receiveExpungeNote();
  }

  public void sendExpungeNote(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("expungeNote", TMessageType.CALL, ++seqid_));
    ExpungeNoteArgs __args__ = new ExpungeNoteArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  public int receiveExpungeNote()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeNote failed: out of sequence response");
    }
    ExpungeNoteResult result = new ExpungeNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeNote failed: unknown result");
  }

  /**
   * Sends the whole guid list in one request. The client neither removes duplicates nor rejects an
   * empty list, so either still costs one round trip and gets one int back.
   */
  public int expungeNotes(String authenticationToken, List<String> noteGuids)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendExpungeNotes(authenticationToken, noteGuids);
    return receiveExpungeNotes();
  }

  public void sendExpungeNotes(String authenticationToken, List<String> noteGuids)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("expungeNotes", TMessageType.CALL, ++seqid_));
    ExpungeNotesArgs __args__ = new ExpungeNotesArgs(authenticationToken, noteGuids);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Int reply chosen with isSetSuccess, then the three exception fields, then MISSING_RESULT.
   */
  public int receiveExpungeNotes()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeNotes failed: out of sequence response");
    }
    ExpungeNotesResult result = new ExpungeNotesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeNotes failed: unknown result");
  }

  /**
   * Token-only call with an int reply. Its result struct has no notFoundException field, so only
   * two exception checks follow the isSetSuccess test.
   */
  public int expungeInactiveNotes(String authenticationToken)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendExpungeInactiveNotes(authenticationToken);
    return receiveExpungeInactiveNotes();
  }

  public void sendExpungeInactiveNotes(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("expungeInactiveNotes", TMessageType.CALL, ++seqid_));
    ExpungeInactiveNotesArgs __args__ = new ExpungeInactiveNotesArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Two exception fields after the flag test; a reply with none of the three set ends in
   * MISSING_RESULT.
   */
  public int receiveExpungeInactiveNotes()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeInactiveNotes failed: out of sequence response");
    }
    ExpungeInactiveNotesResult result = new ExpungeInactiveNotesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeInactiveNotes failed: unknown result");
  }

  /**
   * Sends a linked-notebook guid and returns an int chosen with isSetSuccess. Three exception
   * fields are checked after it.
   */
  public int expungeLinkedNotebook(String authenticationToken, String linkedNotebookGuid)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendExpungeLinkedNotebook(authenticationToken, linkedNotebookGuid);
    return receiveExpungeLinkedNotebook();
  }

  public void sendExpungeLinkedNotebook(String authenticationToken, String linkedNotebookGuid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("expungeLinkedNotebook", TMessageType.CALL, ++seqid_));
    ExpungeLinkedNotebookArgs __args__ = new ExpungeLinkedNotebookArgs(authenticationToken, linkedNotebookGuid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Int reply: the set flag, not the value, decides success, so any int including 0 or a negative
   * number is returned if marked as set.
   */
  public int receiveExpungeLinkedNotebook()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeLinkedNotebook failed: out of sequence response");
    }
    ExpungeLinkedNotebookResult result = new ExpungeLinkedNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeLinkedNotebook failed: unknown result");
  }

  /**
   * shareKey comes first and the token second. The reply is an AuthTokenResult handled the same
   * way as in authenticateToSharedNote.
   */
  public AuthTokenResult authenticateToSharedNotebook(String shareKey, String authenticationToken)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendAuthenticateToSharedNotebook(shareKey, authenticationToken);
    return receiveAuthenticateToSharedNotebook();
  }

  public void sendAuthenticateToSharedNotebook(String shareKey, String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("authenticateToSharedNotebook", TMessageType.CALL, ++seqid_));
    AuthenticateToSharedNotebookArgs __args__ = new AuthenticateToSharedNotebookArgs(shareKey, authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Object result first, then the three exception fields; null with no exception set gives
   * MISSING_RESULT.
   */
  public AuthTokenResult receiveAuthenticateToSharedNotebook()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "authenticateToSharedNotebook failed: out of sequence response");
    }
    AuthenticateToSharedNotebookResult result = new AuthenticateToSharedNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "authenticateToSharedNotebook failed: unknown result");
  }

  /**
   * The only call in this class without an authentication token: an int user id and a URI string
   * are sent instead, with no check on either.
   */
  public Notebook getPublicNotebook(int userId, String publicUri)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetPublicNotebook(userId, publicUri);
    return receiveGetPublicNotebook();
  }

  public void sendGetPublicNotebook(int userId, String publicUri)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getPublicNotebook", TMessageType.CALL, ++seqid_));
    GetPublicNotebookArgs __args__ = new GetPublicNotebookArgs(userId, publicUri);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Only two exception fields are checked, so this reply has no not-found branch even though the
   * lookup is by id and URI.
   */
  public Notebook receiveGetPublicNotebook()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPublicNotebook failed: out of sequence response");
    }
    GetPublicNotebookResult result = new GetPublicNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPublicNotebook failed: unknown result");
  }

  /**
   * Like getSyncState but also sends a ClientUsageMetrics object. The reply is read with the same
   * two-exception pattern and returns a SyncState.
   */
  public SyncState getSyncStateWithMetrics(String authenticationToken, ClientUsageMetrics clientInfo)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetSyncStateWithMetrics(authenticationToken, clientInfo);
    return receiveGetSyncStateWithMetrics();
  }

  public void sendGetSyncStateWithMetrics(String authenticationToken, ClientUsageMetrics clientInfo)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getSyncStateWithMetrics", TMessageType.CALL, ++seqid_));
    GetSyncStateWithMetricsArgs __args__ = new GetSyncStateWithMetricsArgs(authenticationToken, clientInfo);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same outcome order as receiveGetSyncState; only the result struct and operation name differ.
   */
  public SyncState receiveGetSyncStateWithMetrics()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSyncStateWithMetrics failed: out of sequence response");
    }
    GetSyncStateWithMetricsResult result = new GetSyncStateWithMetricsResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyncStateWithMetrics failed: unknown result");
  }

  /**
   * Sends the LinkedNotebook object itself together with afterUSN, maxEntries and fullSyncOnly.
   * None of them is validated on this side, so zero or negative numbers go out unchanged.
   */
  public SyncChunk getLinkedNotebookSyncChunk(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetLinkedNotebookSyncChunk(authenticationToken, linkedNotebook, afterUSN, maxEntries, fullSyncOnly);
    return receiveGetLinkedNotebookSyncChunk();
  }

  /**
   * Five values in one argument struct, written in constructor order between the message header
   * and end marker.
   */
  public void sendGetLinkedNotebookSyncChunk(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getLinkedNotebookSyncChunk", TMessageType.CALL, ++seqid_));
    GetLinkedNotebookSyncChunkArgs __args__ = new GetLinkedNotebookSyncChunkArgs(authenticationToken, linkedNotebook, afterUSN, maxEntries, fullSyncOnly);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Unlike receiveGetFilteredSyncChunk, this reply has a notFoundException field, checked after
   * the other two.
   */
  public SyncChunk receiveGetLinkedNotebookSyncChunk()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLinkedNotebookSyncChunk failed: out of sequence response");
    }
    GetLinkedNotebookSyncChunkResult result = new GetLinkedNotebookSyncChunkResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLinkedNotebookSyncChunk failed: unknown result");
  }

  /**
   * Sends the token and a LinkedNotebook object and returns a SyncState. Its result struct has
   * three exception fields, one more than getSyncState.
   */
  public SyncState getLinkedNotebookSyncState(String authenticationToken, LinkedNotebook linkedNotebook)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetLinkedNotebookSyncState(authenticationToken, linkedNotebook);
    return receiveGetLinkedNotebookSyncState();
  }

  public void sendGetLinkedNotebookSyncState(String authenticationToken, LinkedNotebook linkedNotebook)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getLinkedNotebookSyncState", TMessageType.CALL, ++seqid_));
    GetLinkedNotebookSyncStateArgs __args__ = new GetLinkedNotebookSyncStateArgs(authenticationToken, linkedNotebook);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Four-way outcome: SyncState, then user, system and not-found exceptions, then MISSING_RESULT.
   */
  public SyncState receiveGetLinkedNotebookSyncState()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLinkedNotebookSyncState failed: out of sequence response");
    }
    GetLinkedNotebookSyncStateResult result = new GetLinkedNotebookSyncStateResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLinkedNotebookSyncState failed: unknown result");
  }

  /**
   * Two guid Strings in the order source then destination notebook. Both are Strings, so a swapped
   * pair compiles and is sent as is.
   */
  public Note copyNote(String authenticationToken, String sourceGuid, String destinationNotebookGuid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendCopyNote(authenticationToken, sourceGuid, destinationNotebookGuid);
    return receiveCopyNote();
  }

  public void sendCopyNote(String authenticationToken, String sourceGuid, String destinationNotebookGuid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("copyNote", TMessageType.CALL, ++seqid_));
    CopyNoteArgs __args__ = new CopyNoteArgs(authenticationToken, sourceGuid, destinationNotebookGuid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the Note read from the reply. Standard three-exception order follows when it is null.
   */
  public Note receiveCopyNote()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "copyNote failed: out of sequence response");
    }
    CopyNoteResult result = new CopyNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "copyNote failed: unknown result");
  }

  /**
   * Returns the reply's list as is. Unlike listNotebooks, its result struct also has a
   * notFoundException field.
   */
  public List<LinkedNotebook> listLinkedNotebooks(String authenticationToken)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendListLinkedNotebooks(authenticationToken);
    return receiveListLinkedNotebooks();
  }

  public void sendListLinkedNotebooks(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("listLinkedNotebooks", TMessageType.CALL, ++seqid_));
    ListLinkedNotebooksArgs __args__ = new ListLinkedNotebooksArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * An empty list is a success; only a null list falls through to the exception checks and then
   * MISSING_RESULT.
   */
  public List<LinkedNotebook> receiveListLinkedNotebooks()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "listLinkedNotebooks failed: out of sequence response");
    }
    ListLinkedNotebooksResult result = new ListLinkedNotebooksResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "listLinkedNotebooks failed: unknown result");
  }

  /**
   * Sends the caller's LinkedNotebook and returns the one read back from the reply, so the two can
   * differ.
   */
  public LinkedNotebook createLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendCreateLinkedNotebook(authenticationToken, linkedNotebook);
    return receiveCreateLinkedNotebook();
  }

  public void sendCreateLinkedNotebook(String authenticationToken, LinkedNotebook linkedNotebook)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("createLinkedNotebook", TMessageType.CALL, ++seqid_));
    CreateLinkedNotebookArgs __args__ = new CreateLinkedNotebookArgs(authenticationToken, linkedNotebook);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Object result checked for null first, then the three exception fields in the usual order.
   */
  public LinkedNotebook receiveCreateLinkedNotebook()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createLinkedNotebook failed: out of sequence response");
    }
    CreateLinkedNotebookResult result = new CreateLinkedNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "createLinkedNotebook failed: unknown result");
  }

  /**
   * Sends a Tag and returns the Tag from the reply. Values only the reply carries appear on the
   * returned object.
   */
  public Tag createTag(String authenticationToken, Tag tag)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendCreateTag(authenticationToken, tag);
    return receiveCreateTag();
  }

  public void sendCreateTag(String authenticationToken, Tag tag)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("createTag", TMessageType.CALL, ++seqid_));
    CreateTagArgs __args__ = new CreateTagArgs(authenticationToken, tag);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Standard four-way outcome for an object result with three exception fields.
   */
  public Tag receiveCreateTag()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createTag failed: out of sequence response");
    }
    CreateTagResult result = new CreateTagResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "createTag failed: unknown result");
  }

  /**
   * Sends the token and a guid and returns a LockStatus. The round trip follows the same
   * send-then-receive order as every other call.
   */
  public LockStatus getSyvoTroStatus(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendGetSyvoTroStatus(authenticationToken, guid);
    return receiveGetSyvoTroStatus();
  }

  /**
   * Writes a getSyvoTroStatus CALL; the header name must match the remote operation name exactly.
   */
  public void sendGetSyvoTroStatus(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getSyvoTroStatus", TMessageType.CALL, ++seqid_));
    GetSyvoTroStatusArgs __args__ = new GetSyvoTroStatusArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * LockStatus reply, null-checked, followed by the three exception fields.
   */
  public LockStatus receiveGetSyvoTroStatus()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSyvoTroStatus failed: out of sequence response");
    }
    GetSyvoTroStatusResult result = new GetSyvoTroStatusResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSyvoTroStatus failed: unknown result");
  }

  /**
   * Int-returning update of a Tag. The reply value is chosen with isSetSuccess.
   */
  public int updateTag(String authenticationToken, Tag tag)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendUpdateTag(authenticationToken, tag);
    return receiveUpdateTag();
  }

  public void sendUpdateTag(String authenticationToken, Tag tag)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("updateTag", TMessageType.CALL, ++seqid_));
    UpdateTagArgs __args__ = new UpdateTagArgs(authenticationToken, tag);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Flag-based success test, so a set 0 is returned; an unset value falls through to three
   * exception checks.
   */
  public int receiveUpdateTag()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateTag failed: out of sequence response");
    }
    UpdateTagResult result = new UpdateTagResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateTag failed: unknown result");
  }

  /**
   * Sends a tag guid and returns an int chosen with isSetSuccess.
   */
  public int expungeTag(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendExpungeTag(authenticationToken, guid);
    return receiveExpungeTag();
  }

  public void sendExpungeTag(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("expungeTag", TMessageType.CALL, ++seqid_));
    ExpungeTagArgs __args__ = new ExpungeTagArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same shape as receiveUpdateTag: set flag, then user, system and not-found exceptions, then
   * MISSING_RESULT.
   */
  public int receiveExpungeTag()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "expungeTag failed: out of sequence response");
    }
    ExpungeTagResult result = new ExpungeTagResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "expungeTag failed: unknown result");
  }

  /**
   * Token only, yet its result struct has a notFoundException field, unlike the token-only calls
   * getDefaultNotebook and getUserNotebook.
   */
  public SharedNotebook getSharedNotebookByAuth(String authenticationToken)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendGetSharedNotebookByAuth(authenticationToken);
    return receiveGetSharedNotebookByAuth();
  }

  public void sendGetSharedNotebookByAuth(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getSharedNotebookByAuth", TMessageType.CALL, ++seqid_));
    GetSharedNotebookByAuthArgs __args__ = new GetSharedNotebookByAuthArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the SharedNotebook when non-null. Otherwise the three exception fields are checked in
   * the usual order.
   */
  public SharedNotebook receiveGetSharedNotebookByAuth()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSharedNotebookByAuth failed: out of sequence response");
    }
    GetSharedNotebookByAuthResult result = new GetSharedNotebookByAuthResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSharedNotebookByAuth failed: unknown result");
  }

  @Override
  public Notebook setNotebookRecipientSettings(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendSetNotebookRecipientSettings(authenticationToken, notebookGuid, recipientSettings);
    return receiveSetNotebookRecipientSettings();
  }

  /**
   * Three values in one argument struct: the token, a notebook guid and the RecipientSettings
   * object.
   */
  public void sendSetNotebookRecipientSettings(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("setNotebookRecipientSettings", TMessageType.CALL, ++seqid_));
    SetNotebookRecipientSettingsArgs __args__ = new SetNotebookRecipientSettingsArgs(authenticationToken, notebookGuid, recipientSettings);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the Notebook from the reply, so the settings the reply reports are read from that
   * object, not from the argument sent.
   */
  public Notebook receiveSetNotebookRecipientSettings()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setNotebookRecipientSettings failed: out of sequence response");
    }
    SetNotebookRecipientSettingsResult result = new SetNotebookRecipientSettingsResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "setNotebookRecipientSettings failed: unknown result");
  }

  /**
   * Returns the map from the reply as is. maxSnippetLength and the guid list go out unchecked, so
   * zero, negative or empty input still makes a request.
   */
  public Map<String,String> getNoteSnippets(String authenticationToken, List<String> guids, int maxSnippetLength)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetNoteSnippets(authenticationToken, guids, maxSnippetLength);
    return receiveGetNoteSnippets();
  }

  public void sendGetNoteSnippets(String authenticationToken, List<String> guids, int maxSnippetLength)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getNoteSnippets", TMessageType.CALL, ++seqid_));
    GetNoteSnippetsArgs __args__ = new GetNoteSnippetsArgs(authenticationToken, guids, maxSnippetLength);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * An empty map counts as success; only null falls through. The result struct has only two
   * exception fields.
   */
  public Map<String,String> receiveGetNoteSnippets()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getNoteSnippets failed: out of sequence response");
    }
    GetNoteSnippetsResult result = new GetNoteSnippetsResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNoteSnippets failed: unknown result");
  }

  /**
   * Sends the token and a list of key strings and returns a Preferences object. The key list is
   * not checked, so an empty list is sent as is.
   */
  public Preferences getPreferences(String authenticationToken, List<String> keys)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetPreferences(authenticationToken, keys);
    return receiveGetPreferences();
  }

  public void sendGetPreferences(String authenticationToken, List<String> keys)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getPreferences", TMessageType.CALL, ++seqid_));
    GetPreferencesArgs __args__ = new GetPreferencesArgs(authenticationToken, keys);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Two exception fields only, checked after the null test on the Preferences result.
   */
  public Preferences receiveGetPreferences()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPreferences failed: out of sequence response");
    }
    GetPreferencesResult result = new GetPreferencesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPreferences failed: unknown result");
  }

  /**
   * Sends a map from key to a list of values and returns an int chosen with isSetSuccess. Only two
   * exception fields are checked.
   */
  public int updatePreferences(String authenticationToken, Map<String, List<String>> preferences)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendUpdatePreferences(authenticationToken, preferences);
    return receiveUpdatePreferences();
  }

  public void sendUpdatePreferences(String authenticationToken, Map<String, List<String>> preferences)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("updatePreferences", TMessageType.CALL, ++seqid_));
    UpdatePreferencesArgs __args__ = new UpdatePreferencesArgs(authenticationToken, preferences);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * An int reply: isSetSuccess decides success, so a set value of 0 is returned rather than
   * treated as missing.
   */
  public int receiveUpdatePreferences()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updatePreferences failed: out of sequence response");
    }
    UpdatePreferencesResult result = new UpdatePreferencesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "updatePreferences failed: unknown result");
  }

  /**
   * Returns a map whose values are LockStatus objects, read from the reply without
   * post-processing. The guid list is sent unchecked.
   */
  public Map<String,LockStatus> getViewersForNotes(String authenticationToken, List<String> noteGuids)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetViewersForNotes(authenticationToken, noteGuids);
    return receiveGetViewersForNotes();
  }

  public void sendGetViewersForNotes(String authenticationToken, List<String> noteGuids)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getViewersForNotes", TMessageType.CALL, ++seqid_));
    GetViewersForNotesArgs __args__ = new GetViewersForNotesArgs(authenticationToken, noteGuids);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * An empty map is returned as success; only null falls through to the two exception checks.
   */
  public Map<String,LockStatus> receiveGetViewersForNotes()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getViewersForNotes failed: out of sequence response");
    }
    GetViewersForNotesResult result = new GetViewersForNotesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getViewersForNotes failed: unknown result");
  }

  /**
   * Sends the token and a guid and returns a LockStatus. Calls on one instance run strictly one at
   * a time through the shared protocols.
   */
  public LockStatus acquireSyvoTro(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendAcquireSyvoTro(authenticationToken, guid);
    return receiveAcquireSyvoTro();
  }

  /**
   * Writes an acquireSyvoTro CALL with a two-field argument struct, then flushes so the blocking
   * receive can get its reply.
   */
  public void sendAcquireSyvoTro(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("acquireSyvoTro", TMessageType.CALL, ++seqid_));
    AcquireSyvoTroArgs __args__ = new AcquireSyvoTroArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * LockStatus reply, with the three exception checks in the usual order.
   */
  public LockStatus receiveAcquireSyvoTro()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "acquireSyvoTro failed: out of sequence response");
    }
    AcquireSyvoTroResult result = new AcquireSyvoTroResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "acquireSyvoTro failed: unknown result");
  }

  /**
   * Same argument shape as acquireSyvoTro.
   */
  public LockStatus releaseSyvoTro(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendReleaseSyvoTro(authenticationToken, guid);
    return receiveReleaseSyvoTro();
  }

  /**
   * Writes a releaseSyvoTro CALL; only the header name and argument type differ from
   * sendAcquireSyvoTro.
   */
  public void sendReleaseSyvoTro(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("releaseSyvoTro", TMessageType.CALL, ++seqid_));
    ReleaseSyvoTroArgs __args__ = new ReleaseSyvoTroArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Handled exactly like receiveAcquireSyvoTro.
   */
  public LockStatus receiveReleaseSyvoTro()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "releaseSyvoTro failed: out of sequence response");
    }
    ReleaseSyvoTroResult result = new ReleaseSyvoTroResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "releaseSyvoTro failed: unknown result");
  }

  /**
   * offset and maxNotes are sent as given, without clamping or a range check, and the NoteFilter
   * is not inspected, so the reply alone decides what a zero or negative value does.
   */
  public NoteList findNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendFindNotes(authenticationToken, filter, offset, maxNotes);
    return receiveFindNotes();
  }

  /**
   * Four values in one argument struct, in the order token, filter, offset, maxNotes.
   */
  public void sendFindNotes(String authenticationToken, NoteFilter filter, int offset, int maxNotes)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findNotes", TMessageType.CALL, ++seqid_));
    FindNotesArgs __args__ = new FindNotesArgs(authenticationToken, filter, offset, maxNotes);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the NoteList when non-null; otherwise the three exception fields, then MISSING_RESULT.
   */
  public NoteList receiveFindNotes()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findNotes failed: out of sequence response");
    }
    FindNotesResult result = new FindNotesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findNotes failed: unknown result");
  }

  /**
   * Sends a NoteFilter and the withTrash flag and returns a NoteCollectionCounts object read from
   * the reply.
   */
  public NoteCollectionCounts findNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendFindNoteCounts(authenticationToken, filter, withTrash);
    return receiveFindNoteCounts();
  }

  /**
   * The boolean is written as its own field next to the filter; the client adds no default for it.
   */
  public void sendFindNoteCounts(String authenticationToken, NoteFilter filter, boolean withTrash)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findNoteCounts", TMessageType.CALL, ++seqid_));
    FindNoteCountsArgs __args__ = new FindNoteCountsArgs(authenticationToken, filter, withTrash);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * NoteCollectionCounts reply, null-checked like the other object results.
   */
  public NoteCollectionCounts receiveFindNoteCounts()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findNoteCounts failed: out of sequence response");
    }
    FindNoteCountsResult result = new FindNoteCountsResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findNoteCounts failed: unknown result");
  }

  /**
   * Same reply type as getNote, but instead of getNote's four boolean parameters a single
   * NoteResultSpec object is sent.
   */
  public Note getNoteWithResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetNoteWithResultSpec(authenticationToken, guid, resultSpec);
    return receiveGetNoteWithResultSpec();
  }

  public void sendGetNoteWithResultSpec(String authenticationToken, String guid, NoteResultSpec resultSpec)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getNoteWithResultSpec", TMessageType.CALL, ++seqid_));
    GetNoteWithResultSpecArgs __args__ = new GetNoteWithResultSpecArgs(authenticationToken, guid, resultSpec);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Four-way outcome for a Note result: non-null Note, then user, system and not-found exceptions.
   */
  public Note receiveGetNoteWithResultSpec()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getNoteWithResultSpec failed: out of sequence response");
    }
    GetNoteWithResultSpecResult result = new GetNoteWithResultSpecResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNoteWithResultSpec failed: unknown result");
  }

  /**
   * Like findNotes, with an added NotesMetadataResultSpec. offset and maxNotes are again sent
   * without checks.
   */
  public NotesMetadataList findNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendFindNotesMetadata(authenticationToken, filter, offset, maxNotes, resultSpec);
    return receiveFindNotesMetadata();
  }

  public void sendFindNotesMetadata(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec resultSpec)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findNotesMetadata", TMessageType.CALL, ++seqid_));
    FindNotesMetadataArgs __args__ = new FindNotesMetadataArgs(authenticationToken, filter, offset, maxNotes, resultSpec);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the NotesMetadataList when non-null, then three exception checks in the usual order.
   */
  public NotesMetadataList receiveFindNotesMetadata()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findNotesMetadata failed: out of sequence response");
    }
    FindNotesMetadataResult result = new FindNotesMetadataResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findNotesMetadata failed: unknown result");
  }

  /**
   * Sends a SearchSuggestionQuery and a SearchSuggestionResultSpec and returns the
   * SearchSuggestionResult from the reply.
   */
  public SearchSuggestionResult findSearchSuggestions(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionResultSpec options)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendFindSearchSuggestions(authenticationToken, query, options);
    return receiveFindSearchSuggestions();
  }

  public void sendFindSearchSuggestions(String authenticationToken, SearchSuggestionQuery query, SearchSuggestionResultSpec options)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findSearchSuggestions", TMessageType.CALL, ++seqid_));
    FindSearchSuggestionsArgs __args__ = new FindSearchSuggestionsArgs(authenticationToken, query, options);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Standard three-exception reply handling for an object result.
   */
  public SearchSuggestionResult receiveFindSearchSuggestions()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findSearchSuggestions failed: out of sequence response");
    }
    FindSearchSuggestionsResult result = new FindSearchSuggestionsResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findSearchSuggestions failed: unknown result");
  }

  /**
   * Sends a Note and returns the Note from the reply, so values only the reply carries appear on
   * the returned object.
   */
  public Note createNote(String authenticationToken, Note note)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendCreateNote(authenticationToken, note);
    return receiveCreateNote();
  }

  public void sendCreateNote(String authenticationToken, Note note)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("createNote", TMessageType.CALL, ++seqid_));
    CreateNoteArgs __args__ = new CreateNoteArgs(authenticationToken, note);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Object result first, then user, system and not-found exceptions, then MISSING_RESULT.
   */
  public Note receiveCreateNote()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createNote failed: out of sequence response");
    }
    CreateNoteResult result = new CreateNoteResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
  }

  /**
   * Like createNote with an extra VelviTraInfo argument, passed unchanged.
   */
  public Note createNoteInVelviTra(String authenticationToken, Note note, VelviTraInfo velviTraInfo)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendCreateNoteInVelviTra(authenticationToken, note, velviTraInfo);
    return receiveCreateNoteInVelviTra();
  }

  /**
   * Three values in one argument struct; the VelviTraInfo object is added after the Note.
   */
  public void sendCreateNoteInVelviTra(String authenticationToken, Note note, VelviTraInfo velviTraInfo)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("createNoteInVelviTra", TMessageType.CALL, ++seqid_));
    CreateNoteInVelviTraArgs __args__ = new CreateNoteInVelviTraArgs(authenticationToken, note, velviTraInfo);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same outcome order as receiveCreateNote; only the result struct type and operation name
   * differ.
   */
  public Note receiveCreateNoteInVelviTra()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createNoteInVelviTra failed: out of sequence response");
    }
    CreateNoteInVelviTraResult result = new CreateNoteInVelviTraResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNoteInVelviTra failed: unknown result");
  }

  /**
   * Returns a List of Timezone objects. maxResults is sent without a range check.
   */
  public List<Timezone> findTimeZones(String authenticationToken, TimezoneInfo timezoneInfo, int maxResults)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendFindTimeZones(authenticationToken, timezoneInfo, maxResults);
    return receiveFindTimeZones();
  }

  public void sendFindTimeZones(String authenticationToken, TimezoneInfo timezoneInfo, int maxResults)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findTimeZones", TMessageType.CALL, ++seqid_));
    FindTimeZonesArgs __args__ = new FindTimeZonesArgs(authenticationToken, timezoneInfo, maxResults);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Two exception fields only. An empty list is a success; only null falls through.
   */
  public List<Timezone> receiveFindTimeZones()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findTimeZones failed: out of sequence response");
    }
    FindTimeZonesResult result = new FindTimeZonesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findTimeZones failed: unknown result");
  }

  /**
   * Sends a guid and returns a String. An empty String is returned as success, and only null falls
   * through to the exceptions.
   */
  public String getResourceSearchText(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetResourceSearchText(authenticationToken, guid);
    return receiveGetResourceSearchText();
  }

  public void sendGetResourceSearchText(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getResourceSearchText", TMessageType.CALL, ++seqid_));
    GetResourceSearchTextArgs __args__ = new GetResourceSearchTextArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Standard four-way outcome for a String result with three exception fields.
   */
  public String receiveGetResourceSearchText()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getResourceSearchText failed: out of sequence response");
    }
    GetResourceSearchTextResult result = new GetResourceSearchTextResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceSearchText failed: unknown result");
  }

  /**
   * Three Strings in the order token, guid, key. Since all are Strings, a swap compiles and is
   * sent unchanged.
   */
  public String getResourceApplicationDataEntry(String authenticationToken, String guid, String key)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetResourceApplicationDataEntry(authenticationToken, guid, key);
    return receiveGetResourceApplicationDataEntry();
  }

  public void sendGetResourceApplicationDataEntry(String authenticationToken, String guid, String key)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getResourceApplicationDataEntry", TMessageType.CALL, ++seqid_));
    GetResourceApplicationDataEntryArgs __args__ = new GetResourceApplicationDataEntryArgs(authenticationToken, guid, key);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * A null String with no exception set ends in MISSING_RESULT, never in a null return.
   */
  public String receiveGetResourceApplicationDataEntry()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getResourceApplicationDataEntry failed: out of sequence response");
    }
    GetResourceApplicationDataEntryResult result = new GetResourceApplicationDataEntryResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceApplicationDataEntry failed: unknown result");
  }

  /**
   * Returns the byte array held in the result object itself; this method makes no copy. An empty
   * array counts as success, and only null falls through.
   */
  public byte[] getResourceRecognition(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetResourceRecognition(authenticationToken, guid);
    return receiveGetResourceRecognition();
  }

  public void sendGetResourceRecognition(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getResourceRecognition", TMessageType.CALL, ++seqid_));
    GetResourceRecognitionArgs __args__ = new GetResourceRecognitionArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * The array is null-checked like any object result, then the three exception fields follow.
   */
  public byte[] receiveGetResourceRecognition()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getResourceRecognition failed: out of sequence response");
    }
    GetResourceRecognitionResult result = new GetResourceRecognitionResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getResourceRecognition failed: unknown result");
  }

  /**
   * Sends a guid and returns a SavedSearch read from the reply.
   */
  public SavedSearch getSearch(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetSearch(authenticationToken, guid);
    return receiveGetSearch();
  }

  public void sendGetSearch(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getSearch", TMessageType.CALL, ++seqid_));
    GetSearchArgs __args__ = new GetSearchArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Standard four-way outcome: SavedSearch, user, system and not-found exceptions, then
   * MISSING_RESULT.
   */
  public SavedSearch receiveGetSearch()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getSearch failed: out of sequence response");
    }
    GetSearchResult result = new GetSearchResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getSearch failed: unknown result");
  }

  /**
   * Sends a guid and returns the Tag read from the reply.
   */
  public Tag getTag(String authenticationToken, String guid)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendGetTag(authenticationToken, guid);
    return receiveGetTag();
  }

  public void sendGetTag(String authenticationToken, String guid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getTag", TMessageType.CALL, ++seqid_));
    GetTagArgs __args__ = new GetTagArgs(authenticationToken, guid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same handling as receiveGetSearch with a Tag result.
   */
  public Tag receiveGetTag()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getTag failed: out of sequence response");
    }
    GetTagResult result = new GetTagResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getTag failed: unknown result");
  }

  /**
   * Token-only call returning a Notebook. Its result struct has only two exception fields, like
   * getDefaultNotebook.
   */
  public Notebook getUserNotebook(String authenticationToken)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendGetUserNotebook(authenticationToken);
    return receiveGetUserNotebook();
  }

  public void sendGetUserNotebook(String authenticationToken)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getUserNotebook", TMessageType.CALL, ++seqid_));
    GetUserNotebookArgs __args__ = new GetUserNotebookArgs(authenticationToken);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * No not-found branch: a null Notebook with neither exception set gives MISSING_RESULT.
   */
  public Notebook receiveGetUserNotebook()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUserNotebook failed: out of sequence response");
    }
    GetUserNotebookResult result = new GetUserNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUserNotebook failed: unknown result");
  }

  /**
   * Sends a notebook guid and returns a SharingInfo object from the reply.
   */
  public SharingInfo getNotebookShares(String authenticationToken, String notebookGuid)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendGetNotebookShares(authenticationToken, notebookGuid);
    return receiveGetNotebookShares();
  }

  /**
   * Writes a getNotebookShares CALL with the token and guid, then flushes for the blocking
   * receive.
   */
  public void sendGetNotebookShares(String authenticationToken, String notebookGuid)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("getNotebookShares", TMessageType.CALL, ++seqid_));
    GetNotebookSharesArgs __args__ = new GetNotebookSharesArgs(authenticationToken, notebookGuid);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * SharingInfo reply with the three exception checks.
   */
  public SharingInfo receiveGetNotebookShares()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getNotebookShares failed: out of sequence response");
    }
    GetNotebookSharesResult result = new GetNotebookSharesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "getNotebookShares failed: unknown result");
  }

  /**
   * Sends a ManageNotebookSharesParameters object and returns a ManageNotebookSharesResponse; the
   * parameters are not inspected on this side.
   */
  public ManageNotebookSharesResponse manageNotebookShares(String authenticationToken, ManageNotebookSharesParameters parameters)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendManageNotebookShares(authenticationToken, parameters);
    return receiveManageNotebookShares();
  }

  public void sendManageNotebookShares(String authenticationToken, ManageNotebookSharesParameters parameters)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("manageNotebookShares", TMessageType.CALL, ++seqid_));
    ManageNotebookSharesArgs __args__ = new ManageNotebookSharesArgs(authenticationToken, parameters);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Standard three-exception handling for an object result.
   */
  public ManageNotebookSharesResponse receiveManageNotebookShares()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "manageNotebookShares failed: out of sequence response");
    }
    ManageNotebookSharesResult result = new ManageNotebookSharesResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "manageNotebookShares failed: unknown result");
  }

  /**
   * Sends a ContactsQuery and returns the List of Contact objects from the reply as is.
   */
  public List<Contact> findContacts(String authenticationToken, ContactsQuery query)
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    sendFindContacts(authenticationToken, query);
    return receiveFindContacts();
  }

  public void sendFindContacts(String authenticationToken, ContactsQuery query)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("findContacts", TMessageType.CALL, ++seqid_));
    FindContactsArgs __args__ = new FindContactsArgs(authenticationToken, query);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Two exception fields only. An empty list counts as success.
   */
  public List<Contact> receiveFindContacts()
    throws result.AccountLimitsException, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "findContacts failed: out of sequence response");
    }
    FindContactsResult result = new FindContactsResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "findContacts failed: unknown result");
  }

  /**
   * Sends a notebook guid and a new name, both Strings, and returns an int chosen with
   * isSetSuccess. An empty name is sent unchanged.
   */
  public int renameNotebook(String authenticationToken, String notebookGuid, String name)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendRenameNotebook(authenticationToken, notebookGuid, name);
    return receiveRenameNotebook();
  }

  public void sendRenameNotebook(String authenticationToken, String notebookGuid, String name)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("renameNotebook", TMessageType.CALL, ++seqid_));
    RenameNotebookArgs __args__ = new RenameNotebookArgs(authenticationToken, notebookGuid, name);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Flag-based success test, then three exception checks, then MISSING_RESULT.
   */
  public int receiveRenameNotebook()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "renameNotebook failed: out of sequence response");
    }
    RenameNotebookResult result = new RenameNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.isSetSuccess()) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "renameNotebook failed: unknown result");
  }

  /**
   * The operation itself is named sendLogRequest, so this public method is the blocking wrapper,
   * while the method that writes the request is sendSendLogRequest and the one that reads it is
   * receiveSendLogRequest.
   */
  public LogRequestResponse sendLogRequest(String authenticationToken, LogRequest logRequest)
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    sendSendLogRequest(authenticationToken, logRequest);
    return receiveSendLogRequest();
  }

  /**
   * Writes the sendLogRequest CALL. Despite its prefix, this method only sends; the reply is read
   * by receiveSendLogRequest.
   */
  public void sendSendLogRequest(String authenticationToken, LogRequest logRequest)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("sendLogRequest", TMessageType.CALL, ++seqid_));
    SendLogRequestArgs __args__ = new SendLogRequestArgs(authenticationToken, logRequest);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Returns the LogRequestResponse when non-null, then three exception checks in the usual order.
   */
  public LogRequestResponse receiveSendLogRequest()
    throws result.AccountLimitsException, result.AuthInfo, result.UserInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendLogRequest failed: out of sequence response");
    }
    SendLogRequestResult result = new SendLogRequestResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.success != null) {
      return result.success;
    }
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
    throw new TApplicationException(TApplicationException.MISSING_RESULT, "sendLogRequest failed: unknown result");
  }

  /**
   * Void call sending a notebook guid and the convertGroupShares flag, which goes out as given.
   */
  public void unpublishNotebook(String authenticationToken, String notebookGuid, boolean convertGroupShares)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendUnpublishNotebook(authenticationToken, notebookGuid, convertGroupShares);
    receiveUnpublishNotebook();
  }

  public void sendUnpublishNotebook(String authenticationToken, String notebookGuid, boolean convertGroupShares)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("unpublishNotebook", TMessageType.CALL, ++seqid_));
    UnpublishNotebookArgs __args__ = new UnpublishNotebookArgs(authenticationToken, notebookGuid, convertGroupShares);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * A void reply with no explicit return: falling off the end after the three checks is the
   * success path, and there is no MISSING_RESULT branch.
   */
  public void receiveUnpublishNotebook()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "unpublishNotebook failed: out of sequence response");
    }
    UnpublishNotebookResult result = new UnpublishNotebookResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
  }

  /**
   * Void call sending a UserSettingKey and a String value; neither is checked on this side.
   */
  public void updateUserSetting(String authenticationToken, UserSettingKey setting, String value)
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    sendUpdateUserSetting(authenticationToken, setting, value);
    receiveUpdateUserSetting();
  }

  public void sendUpdateUserSetting(String authenticationToken, UserSettingKey setting, String value)
    throws TException
  {
    oprot_.writeMessageBegin(new TMessage("updateUserSetting", TMessageType.CALL, ++seqid_));
    UpdateUserSettingArgs __args__ = new UpdateUserSettingArgs(authenticationToken, setting, value);
    __args__.write(oprot_);
    oprot_.writeMessageEnd();
    oprot_.getTransport().flush();
  }

  /**
   * Same void handling as receiveUnpublishNotebook: only exception fields decide the outcome, and
   * an empty result struct means success.
   */
  public void receiveUpdateUserSetting()
    throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException
  {
    TMessage msg = iprot_.readMessageBegin();
    if (msg.type == TMessageType.EXCEPTION) {
      TApplicationException x = TApplicationException.read(iprot_);
      iprot_.readMessageEnd();
      throw x;
    }
    if (msg.seqid != seqid_) {
      throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateUserSetting failed: out of sequence response");
    }
    UpdateUserSettingResult result = new UpdateUserSettingResult();
    result.read(iprot_);
    iprot_.readMessageEnd();
    if (result.userException != null) {
      throw result.userException;
    }
    if (result.systemException != null) {
      throw result.systemException;
    }
    if (result.notFoundException != null) {
      throw result.notFoundException;
    }
  }
}
