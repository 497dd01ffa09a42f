/*
 * Sends user-store requests over Thrift and decodes their replies, one request at a time. Each
 * operation is split into a write method and a read method. The write method advances the shared
 * sequenceId, wraps its arguments in an args struct, writes the message to outputProtocol and
 * flushes. The read method takes the next message from inputProtocol, checks its id against
 * sequenceId, fills a result struct, and then either returns the success value or throws the first
 * exception field that is set. The plain operation methods call write and then read back to back,
 * so a read must follow its own write with no other write on this client in between.
 */
package api.rpc;

import java.util.List;
import account3.Credential;
import userstore.UserPromotionInfo;
import account3.Note;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.TException;
import com.evernote.thrift.TServiceClient;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocol;
import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;
import workspace.Workspace;

/**
 * Thrift client for the user store. Each call writes a request message of type 1 and
 * reads the reply; a reply of type 3 carries an application exception. Error code 4
 * marks a reply out of sequence, code 5 a reply without a result.
 */
public class UserStoreClient implements TServiceClient {
    /**
     * Every reply is read from here. Each read method consumes one whole reply message, except
     * when the sequence check throws. That check runs after readMessageBegin and before the body
     * or the message end is read.
     */
    protected TProtocol inputProtocol;
    /**
     * Every request is written here. Each write method writes one complete message and flushes the
     * transport. getOutputProtocol hands out this same object, so anything written through that
     * reference shares the stream with the requests.
     */
    protected TProtocol outputProtocol;
    /**
     * Holds the id of the most recent request written. It starts at 0, so the first request
     * carries 1. Each write pre-increments it, and each read compares message.seqid against it without
     * changing it. Java int arithmetic wraps it from Integer.MAX_VALUE to Integer.MIN_VALUE;
     * matching still works because write and read use the same field.
     */
    protected int sequenceId;
    
    /**
     * Stores both protocols as given, without checks. A null for either only surfaces when the
     * first write or read dereferences it. sequenceId keeps its default of 0 until the first
     * write.
     */
    public UserStoreClient(TProtocol iprot, TProtocol oprot) {
        inputProtocol = iprot;
        outputProtocol = oprot;
    }
    
    /**
     * Completes claimMessageInvitation and must come after writeClaimMessageInvitation. The call
     * returns nothing, so a reply with none of the three exception fields set counts as success.
     * If several fields are set, userException wins over notFoundException, which wins over
     * systemException, because the checks run in that order and the first throw ends the method.
     */
    public void readClaimMessageInvitation() throws UserInfo, AuthInfo, AccountLimitsException, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        // This test comes before the sequence test, so an application exception is thrown even
        // when message.seqid does not match sequenceId.
        if (message.type == TMessageType.EXCEPTION) {
            // TApplicationException.read decodes the exception struct from the same stream.
            // readMessageEnd runs before the throw, so the whole message is consumed and the next
            // reply starts at a message boundary.
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        // A mismatch throws before the body is read. Example: two writes made without a read in
        // between leave sequenceId at 2, while the first reply carries 1, so this test fails for
        // that reply.
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "claimMessageInvitation failed: out of sequence response");
        }
        // read fills only the fields present in the reply and leaves the rest null. The null
        // checks below rely on this to tell which outcome the server chose.
        ThreeFieldResult result = new ThreeFieldResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Sends the leaveWorkspace request, and readLeaveWorkspace must be the next read on this
     * client. Like every write method here, it returns once the flushed bytes reach the transport
     * and does not wait for an answer.
     */
    public void writeLeaveWorkspace(String authenticationToken, String workspaceGuid) throws TException {
        // The pre-increment advances sequenceId and stamps the new value on the message in one
        // step. The id sent is therefore exactly the value the matching read compares against. On
        // a new client this request carries 1.
        outputProtocol.writeMessageBegin(new TMessage("leaveWorkspace", TMessageType.CALL, ++sequenceId));
        LeaveWorkspaceArgs args = new LeaveWorkspaceArgs(authenticationToken, workspaceGuid);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        // Flushing hands any buffered bytes to the peer. Without it, a buffered transport could
        // hold the request back while the following read blocks, waiting for a reply to a request
        // that was never sent.
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes confirmEmailAddress. No success field is checked: the three exception fields are
     * tested in the order first, second, third. A reply with none of them set returns normally.
     */
    public void readConfirmEmailAddress() throws AccountLimitsException, UserInfo, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "confirmEmailAddress failed: out of sequence response");
        }
        NoteShareResponseReader response = new NoteShareResponseReader();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            throw response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        if (response.third != null) {
            throw response.third;
        }
        return;
    }
    
    /**
     * Sends the token and the notebook GUID as moveNotebookToAccount. The matching reply is
     * decoded by readMoveNotebookToAccount, which returns nothing on success.
     */
    public void writeMoveNotebookToAccount(String authenticationToken, String notebookGuid) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("moveNotebookToAccount", TMessageType.CALL, ++sequenceId));
        MoveNotebookToAccountArgs args = new MoveNotebookToAccountArgs(authenticationToken, notebookGuid);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes createNote and returns the Note held in the reply's authToken field when that
     * field is non-null. The success check runs before the exception checks, so a reply carrying
     * both a value and an exception returns the value. The exception fields are then tried in the
     * order noteResult, noteListResult, notebookResult.
     */
    public Note readCreateNote() throws UserInfo, AccountLimitsException, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createNote failed: out of sequence response");
        }
        ResultReaderH0 response = new ResultReaderH0();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.authToken != null) {
            return response.authToken;
        }
        if (response.noteResult != null) {
            throw response.noteResult;
        }
        if (response.noteListResult != null) {
            throw response.noteListResult;
        }
        if (response.notebookResult != null) {
            throw response.notebookResult;
        }
        // Reached only when the reply set none of the four fields. A value-returning call has
        // nothing to hand back, so it fails with MISSING_RESULT instead of returning null.
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createNote failed: unknown result");
    }
    
    /**
     * Sends the token and the GUID list as promotionsShown. The list is serialized during
     * args.write, so changes made to it after this method returns do not alter the request already
     * written.
     */
    public void writePromotionsShown(String authenticationToken, List<String> guids) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("promotionsShown", TMessageType.CALL, ++sequenceId));
        PromotionsShownArgs args = new PromotionsShownArgs(authenticationToken, guids);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes createWorkspace. It returns result.success when set, otherwise throws
     * userException and then systemException, and otherwise fails with MISSING_RESULT. Only two
     * exception fields are checked here, one fewer than in most other value-returning readers.
     */
    public Workspace readCreateWorkspace() throws UserInfo, AccountLimitsException, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "createWorkspace failed: out of sequence response");
        }
        CreateWorkspaceResult result = new CreateWorkspaceResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.success != null) {
            return result.success;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "createWorkspace failed: unknown result");
    }
    
    /**
     * Sends the feedback struct with the token. The answer carries no value and is read by
     * readSendAppFeedback.
     */
    public void writeSendAppFeedback(String authenticationToken, AppFeedback feedback) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("sendAppFeedback", TMessageType.CALL, ++sequenceId));
        SendAppFeedbackArgs args = new SendAppFeedbackArgs(authenticationToken, feedback);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes deleteOAuthCredential with the same three-field reply type and check order as the
     * claim, import, share-log and associate readers: userException, then notFoundException, then
     * systemException. With none set, the call returns normally.
     */
    public void readDeleteOAuthCredential() throws AuthInfo, UserInfo, AccountLimitsException, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deleteOAuthCredential failed: out of sequence response");
        }
        ThreeFieldResult result = new ThreeFieldResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Sends the parameters struct with the token as sendMarketingEmail. readSendMarketingEmail
     * must be the next read to match its sequence id.
     */
    public void writeSendMarketingEmail(String authenticationToken, MarketingEmailParameters parameters) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("sendMarketingEmail", TMessageType.CALL, ++sequenceId));
        SendMarketingEmailArgs args = new SendMarketingEmailArgs(authenticationToken, parameters);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes dissociateOpenIDFromUser. The reply struct is filled by read32 rather than read.
     * Its three fields are thrown in the order resourceBundle, noteBundle, tagBundle, and with
     * none set the call succeeds.
     */
    public void readDissociateOpenIDFromUser() throws UserInfo, AccountLimitsException, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "dissociateOpenIDFromUser failed: out of sequence response");
        }
        SyncStateResultA response = new SyncStateResultA();
        response.read32(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.resourceBundle != null) {
            throw response.resourceBundle;
        }
        if (response.noteBundle != null) {
            throw response.noteBundle;
        }
        if (response.tagBundle != null) {
            throw response.tagBundle;
        }
        return;
    }
    
    /**
     * Sends only the token, with no other argument. The reply is read by
     * readSendVerificationEmail.
     */
    public void writeSendVerificationEmail(String authenticationToken) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("sendVerificationEmail", TMessageType.CALL, ++sequenceId));
        SendVerificationEmailArgs args = new SendVerificationEmailArgs(authenticationToken);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes fileSupportTicket. Only two fields are checked, sessionInfo before userInfo, and
     * the method returns normally when neither is set.
     */
    public void readFileSupportTicket() throws AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "fileSupportTicket failed: out of sequence response");
        }
        SessionAndUser response = new SessionAndUser();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.sessionInfo != null) {
            throw response.sessionInfo;
        }
        if (response.userInfo != null) {
            throw response.userInfo;
        }
        return;
    }
    
    /**
     * Sends the credential to store. readSetOAuthCredential later returns the credential from the
     * reply, and setOAuthCredential passes that value back to its caller.
     */
    public void writeSetOAuthCredential(String authenticationToken, OAuthCredential credential) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("setOAuthCredential", TMessageType.CALL, ++sequenceId));
        SetOAuthCredentialArgs args = new SetOAuthCredentialArgs(authenticationToken, credential);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes getConfigValuesAsJSON and returns the String held in the reply's authToken field.
     * Any non-null String is returned as it stands. Only a null field falls through to the
     * tierInfo and sessionStats checks and finally to MISSING_RESULT.
     */
    public String readGetConfigValuesAsJSON() throws AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getConfigValuesAsJSON failed: out of sequence response");
        }
        EligibilityDetails result = new EligibilityDetails();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.authToken != null) {
            return result.authToken;
        }
        if (result.tierInfo != null) {
            throw result.tierInfo;
        }
        if (result.sessionStats != null) {
            throw result.sessionStats;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getConfigValuesAsJSON failed: unknown result");
    }
    
    /**
     * Sends the token, rcsId and the boolean flag, in that order, to the args constructor. The
     * primitive flag has no null case, so it always carries a definite true or false.
     */
    public void writeSetRelatedContentSourceActivated(String authenticationToken, String rcsId, boolean isActivated) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("setRelatedContentSourceActivated", TMessageType.CALL, ++sequenceId));
        SetRelatedContentSourceActivatedArgs args = new SetRelatedContentSourceActivatedArgs(authenticationToken, rcsId, isActivated);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes getCrossPromotionInfo. The reply's first field holds the UserPromotionInfo
     * returned on success. The second and third fields are exceptions thrown in that order, and an
     * empty reply ends in MISSING_RESULT.
     */
    public UserPromotionInfo readGetCrossPromotionInfo() throws AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getCrossPromotionInfo failed: out of sequence response");
        }
        TrackerResult result = new TrackerResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.first != null) {
            return result.first;
        }
        if (result.second != null) {
            throw result.second;
        }
        if (result.third != null) {
            throw result.third;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCrossPromotionInfo failed: unknown result");
    }
    
    /**
     * Sends the new full name with the token. The reply is decoded by readSetUserFullName, which
     * returns nothing on success.
     */
    public void writeSetUserFullName(String authenticationToken, String fullName) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("setUserFullName", TMessageType.CALL, ++sequenceId));
        SetUserFullNameArgs args = new SetUserFullNameArgs(authenticationToken, fullName);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes getMessageInvitation. It returns the first field when set; otherwise it throws the
     * second, third or fourth field, whichever is found first in that order. It fails with
     * MISSING_RESULT when the reply sets none of the four.
     */
    public MessageInvitation readGetMessageInvitation() throws AuthInfo, AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getMessageInvitation failed: out of sequence response");
        }
        ParsedDocumentResult response = new ParsedDocumentResult();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            return response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        if (response.third != null) {
            throw response.third;
        }
        if (response.fourth != null) {
            throw response.fourth;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getMessageInvitation failed: unknown result");
    }
    
    /**
     * Sends the raw image bytes with the token. The array is serialized during args.write, so
     * edits to it after this method returns do not change what was sent.
     */
    public void writeSetUserProfilePhoto(String authenticationToken, byte[] image) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("setUserProfilePhoto", TMessageType.CALL, ++sequenceId));
        SetUserProfilePhotoArgs args = new SetUserProfilePhotoArgs(authenticationToken, image);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Completes getOAuthCredential. It returns the OAuthCredential in the reply's first field;
     * otherwise it tries three exception slots in the order second, third, fourth before failing
     * with MISSING_RESULT.
     */
    public OAuthCredential readGetOAuthCredential() throws AccountLimitsException, AuthInfo, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getOAuthCredential failed: out of sequence response");
        }
        OAuthCredentialResult response = new OAuthCredentialResult();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            return response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        if (response.third != null) {
            throw response.third;
        }
        if (response.fourth != null) {
            throw response.fourth;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getOAuthCredential failed: unknown result");
    }
    
    /**
     * Sends the workspace struct with the token as updateWorkspace. readUpdateWorkspace returns
     * the workspace found in the reply.
     */
    public void writeUpdateWorkspace(String authenticationToken, Workspace workspace) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("updateWorkspace", TMessageType.CALL, ++sequenceId));
        UpdateWorkspaceArgs args = new UpdateWorkspaceArgs(authenticationToken, workspace);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Returns result.items whenever that field is non-null, so an empty list counts as a result
     * and is not treated as missing. The exception order here is userException, systemException,
     * notFoundException, unlike the three-field readers, where notFoundException is checked
     * second.
     */
    public List<Promotion> readGetPromotionStatus() throws AuthInfo, AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getPromotionStatus failed: out of sequence response");
        }
        ListResult result = new ListResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.items != null) {
            return result.items;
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
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getPromotionStatus failed: unknown result");
    }
    
    /**
     * A blocking round trip: the write advances sequenceId and sends, then the read waits for the
     * reply carrying that id. The increment happens before writeMessageBegin runs, so if the write
     * throws, sequenceId has still moved on and the read is never attempted.
     */
    public OAuthCredential setOAuthCredential(String authenticationToken, OAuthCredential credential) throws UserInfo, AccountLimitsException, AuthInfo, TException {
        writeSetOAuthCredential(authenticationToken, credential);
        return readSetOAuthCredential();
    }
    
    /**
     * Completes getRelatedContentSourcePreferences. It returns the items list when non-null,
     * otherwise throws firstResult or secondResult in that order, and otherwise fails with
     * MISSING_RESULT.
     */
    public List<RelatedContentSourcePreference> readGetRelatedContentSourcePreferences() throws AccountLimitsException, TException, UserInfo {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getRelatedContentSourcePreferences failed: out of sequence response");
        }
        ListResponse result = new ListResponse();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.items != null) {
            return result.items;
        }
        if (result.firstResult != null) {
            throw result.firstResult;
        }
        if (result.secondResult != null) {
            throw result.secondResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getRelatedContentSourcePreferences failed: unknown result");
    }
    
    /**
     * Write then read for setRelatedContentSourceActivated. The read returns nothing, so this
     * method only completes normally when the reply sets none of its exception fields.
     */
    public void setRelatedContentSourceActivated(String authenticationToken, String rcsId, boolean isActivated) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeSetRelatedContentSourceActivated(authenticationToken, rcsId, isActivated);
        readSetRelatedContentSourceActivated();
    }
    
    /**
     * Completes getScopedGoogleOAuthCredential with a four-field reply. The first field is the
     * credential returned on success, and the second, third and fourth are exceptions thrown in
     * that order. An empty reply gives MISSING_RESULT.
     */
    public OAuthCredential readGetScopedGoogleOAuthCredential() throws AccountLimitsException, AuthInfo, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getScopedGoogleOAuthCredential failed: out of sequence response");
        }
        CompositeStructReader response = new CompositeStructReader();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            return response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        if (response.third != null) {
            throw response.third;
        }
        if (response.fourth != null) {
            throw response.fourth;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getScopedGoogleOAuthCredential failed: unknown result");
    }
    
    /**
     * Write then read for setUserFullName. A failure in either step propagates to the caller, and
     * no value is returned on success.
     */
    public void setUserFullName(String authenticationToken, String fullName) throws AuthInfo, AccountLimitsException, UserInfo, TException {
        writeSetUserFullName(authenticationToken, fullName);
        readSetUserFullName();
    }
    
    /**
     * Completes getTsdEligibility. It returns the first field when non-null, otherwise throws the
     * first set field among second, third and fourth, and otherwise fails with MISSING_RESULT.
     */
    public TierSelectionDisplayEligibilityResult readGetTsdEligibility() throws AccountLimitsException, AuthInfo, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getTsdEligibility failed: out of sequence response");
        }
        SyncResultReader response = new SyncResultReader();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            return response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        if (response.third != null) {
            throw response.third;
        }
        if (response.fourth != null) {
            throw response.fourth;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getTsdEligibility failed: unknown result");
    }
    
    /**
     * Write then read for setUserProfilePhoto. The byte array is passed to the write method
     * unchanged under the parameter name it uses there.
     */
    public void setUserProfilePhoto(String authenticationToken, byte[] profilePhotoBytes) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeSetUserProfilePhoto(authenticationToken, profilePhotoBytes);
        readSetUserProfilePhoto();
    }
    
    /**
     * Completes getUserCardScanningEndDate and returns a primitive long. Success is decided by a
     * set flag rather than a null check, unlike the other value-returning readers.
     */
    public long readGetUserCardScanningEndDate() throws AuthInfo, AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getUserCardScanningEndDate failed: out of sequence response");
        }
        UpdateSinceReader response = new UpdateSinceReader();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        // A long cannot be null, so the set flag is what separates a real result from an absent
        // one. A reply with the flag set and timestamp 0 returns 0. A reply without the flag falls
        // through to the three exception fields and then MISSING_RESULT.
        if (response.isSetTimestamp()) {
            return response.timestamp;
        }
        if (response.noteResult != null) {
            throw response.noteResult;
        }
        if (response.notebookResult != null) {
            throw response.notebookResult;
        }
        if (response.tagResult != null) {
            throw response.tagResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "getUserCardScanningEndDate failed: unknown result");
    }
    
    /**
     * Write then read for updateWorkspace. It returns the workspace taken from the reply, never
     * null, because readUpdateWorkspace throws MISSING_RESULT when the reply is empty.
     */
    public Workspace updateWorkspace(String authenticationToken, Workspace workspace) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeUpdateWorkspace(authenticationToken, workspace);
        return readUpdateWorkspace();
    }
    
    /**
     * Completes importNotesFromEnex using the three-field reply type. An empty reply means
     * success.
     */
    public void readImportNotesFromEnex() throws UserInfo, AuthInfo, AccountLimitsException, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "importNotesFromEnex failed: out of sequence response");
        }
        ThreeFieldResult result = new ThreeFieldResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Completes insertShareNoteEventLog in the same way as the other three-field readers:
     * userException, then notFoundException, then systemException, and a normal return when none
     * is set.
     */
    public void readInsertShareNoteEventLog() throws AccountLimitsException, AuthInfo, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "insertShareNoteEventLog failed: out of sequence response");
        }
        ThreeFieldResult result = new ThreeFieldResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Completes leaveWorkspace. The reply struct is filled by read33, and its fields are thrown in
     * the order resourceBundle, noteBundle, tagBundle. With none set the method returns.
     */
    public void readLeaveWorkspace() throws UserInfo, AccountLimitsException, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "leaveWorkspace failed: out of sequence response");
        }
        SyncStateResultB response = new SyncStateResultB();
        response.read33(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.resourceBundle != null) {
            throw response.resourceBundle;
        }
        if (response.noteBundle != null) {
            throw response.noteBundle;
        }
        if (response.tagBundle != null) {
            throw response.tagBundle;
        }
        return;
    }
    
    /**
     * Completes moveNotebookToAccount. The three checked fields are thrown in the order
     * sessionAndUser, sessionInfo, errorDetail, and an empty reply means success.
     */
    public void readMoveNotebookToAccount() throws UserInfo, AccountLimitsException, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "moveNotebookToAccount failed: out of sequence response");
        }
        ComboResult response = new ComboResult();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.sessionAndUser != null) {
            throw response.sessionAndUser;
        }
        if (response.sessionInfo != null) {
            throw response.sessionInfo;
        }
        if (response.errorDetail != null) {
            throw response.errorDetail;
        }
        return;
    }
    
    /**
     * Completes promotionsShown. It returns result.items when set, even if the list is empty.
     * Otherwise it throws sessionStats, promotionDetails or tierInfo, in that order, and fails
     * with MISSING_RESULT when none is set.
     */
    public List<Promotion> readPromotionsShown() throws UserInfo, AuthInfo, AccountLimitsException, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "promotionsShown failed: out of sequence response");
        }
        TierSelectionResponse result = new TierSelectionResponse();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.items != null) {
            return result.items;
        }
        if (result.sessionStats != null) {
            throw result.sessionStats;
        }
        if (result.promotionDetails != null) {
            throw result.promotionDetails;
        }
        if (result.tierInfo != null) {
            throw result.tierInfo;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "promotionsShown failed: unknown result");
    }
    
    /**
     * Completes sendAppFeedback. Only two fields are checked, first before second, and a reply
     * with neither set returns normally.
     */
    public void readSendAppFeedback() throws AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendAppFeedback failed: out of sequence response");
        }
        EmptyResult response = new EmptyResult();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            throw response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        return;
    }
    
    /**
     * Completes sendMarketingEmail. It throws userException before systemException and returns
     * normally when both are null.
     */
    public void readSendMarketingEmail() throws AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendMarketingEmail failed: out of sequence response");
        }
        SendMarketingEmailResult result = new SendMarketingEmailResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Completes sendVerificationEmail. In this reader notFoundException is checked before
     * userException and systemException, so a reply carrying both notFoundException and
     * userException throws notFoundException.
     */
    public void readSendVerificationEmail() throws AccountLimitsException, UserInfo, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "sendVerificationEmail failed: out of sequence response");
        }
        PromotionStatusResult result = new PromotionStatusResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Completes setOAuthCredential. It returns result.result when set; otherwise it throws
     * userException, notFoundException or systemException in that order, and fails with
     * MISSING_RESULT when the reply is empty.
     */
    public OAuthCredential readSetOAuthCredential() throws UserInfo, AccountLimitsException, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setOAuthCredential failed: out of sequence response");
        }
        ObjectResult result = new ObjectResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.result != null) {
            return result.result;
        }
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "setOAuthCredential failed: unknown result");
    }
    
    /**
     * Completes setRelatedContentSourceActivated. The reply struct is filled by readFields, and
     * its three fields are thrown in the order firstStruct, secondStruct, thirdStruct. With none
     * set the method returns.
     */
    public void readSetRelatedContentSourceActivated() throws AccountLimitsException, AuthInfo, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setRelatedContentSourceActivated failed: out of sequence response");
        }
        ResultStruct response = new ResultStruct();
        response.readFields(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.firstStruct != null) {
            throw response.firstStruct;
        }
        if (response.secondStruct != null) {
            throw response.secondStruct;
        }
        if (response.thirdStruct != null) {
            throw response.thirdStruct;
        }
        return;
    }
    
    /**
     * Returns the output protocol held by this client, the same object every write method writes
     * to.
     */
    @Override
    public TProtocol getOutputProtocol() {
        return outputProtocol;
    }
    
    /**
     * Completes setUserFullName. It throws the first set field among first, second and third, and
     * returns normally when the reply sets none.
     */
    public void readSetUserFullName() throws AuthInfo, AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setUserFullName failed: out of sequence response");
        }
        NoteShareReader response = new NoteShareReader();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.first != null) {
            throw response.first;
        }
        if (response.second != null) {
            throw response.second;
        }
        if (response.third != null) {
            throw response.third;
        }
        return;
    }
    
    /**
     * Write then read for associateOpenIDWithUser. The reply is decoded with the three-field
     * result type, so success means none of its exception fields was set.
     */
    public void associateOpenIDWithUser(String authenticationToken, Credential credential) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeAssociateOpenIDWithUser(authenticationToken, credential);
        readAssociateOpenIDWithUser();
    }
    
    /**
     * Completes setUserProfilePhoto. It checks workspaceRef, noteRef and resourceRef in that order
     * and throws the first that is set; an empty reply means success.
     */
    public void readSetUserProfilePhoto() throws AuthInfo, AccountLimitsException, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "setUserProfilePhoto failed: out of sequence response");
        }
        ReferenceSetReader response = new ReferenceSetReader();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.workspaceRef != null) {
            throw response.workspaceRef;
        }
        if (response.noteRef != null) {
            throw response.noteRef;
        }
        if (response.resourceRef != null) {
            throw response.resourceRef;
        }
        return;
    }
    
    /**
     * Write then read for checkEnabledFeatures. It returns the feature list from the reply, or
     * propagates one of three exceptions or MISSING_RESULT from the read.
     */
    public List<FeatureAvailability> checkEnabledFeatures(String authenticationToken, List<AuditScope> featureKeysToCheck) throws AuthInfo, UserInfo, AccountLimitsException, TException {
        writeCheckEnabledFeatures(authenticationToken, featureKeysToCheck);
        return readCheckEnabledFeatures();
    }
    
    /**
     * Completes updateWorkspace. It returns the reply's syncResult field when set; otherwise it
     * throws noteResult, notebookResult or tagResult in that order, and otherwise fails with
     * MISSING_RESULT.
     */
    public Workspace readUpdateWorkspace() throws AccountLimitsException, AuthInfo, UserInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "updateWorkspace failed: out of sequence response");
        }
        ResultReaderH2 response = new ResultReaderH2();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.syncResult != null) {
            return response.syncResult;
        }
        if (response.noteResult != null) {
            throw response.noteResult;
        }
        if (response.notebookResult != null) {
            throw response.notebookResult;
        }
        if (response.tagResult != null) {
            throw response.tagResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "updateWorkspace failed: unknown result");
    }
    
    /**
     * Write then read for claimMessageInvitation. The read returns nothing, so this call either
     * completes or throws.
     */
    public void claimMessageInvitation(String authenticationToken, String messageInvitationId) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeClaimMessageInvitation(authenticationToken, messageInvitationId);
        readClaimMessageInvitation();
    }
    
    /**
     * Write then read for sendAppFeedback. Only the two exception fields in the reply can make it
     * fail, apart from transport and application errors.
     */
    public void sendAppFeedback(String authenticationToken, AppFeedback feedback) throws AccountLimitsException, UserInfo, TException {
        writeSendAppFeedback(authenticationToken, feedback);
        readSendAppFeedback();
    }
    
    /**
     * Write then read for confirmEmailAddress. Only the token is sent.
     */
    public void confirmEmailAddress(String authenticationToken) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeConfirmEmailAddress(authenticationToken);
        readConfirmEmailAddress();
    }
    
    /**
     * Write then read for sendMarketingEmail. The parameters struct is passed through unchanged.
     */
    public void sendMarketingEmail(String authenticationToken, MarketingEmailParameters parameters) throws AccountLimitsException, UserInfo, TException {
        writeSendMarketingEmail(authenticationToken, parameters);
        readSendMarketingEmail();
    }
    
    /**
     * Write then read for createNote. The note and the resource request are passed to the write
     * method together, and the read hands back the Note decoded from the reply.
     */
    public Note createNote(String authenticationToken, Note note, ResourcesCreateRequest resourcesCreateRequest) throws UserInfo, AccountLimitsException, AuthInfo, TException {
        writeCreateNote(authenticationToken, note, resourcesCreateRequest);
        return readCreateNote();
    }
    
    /**
     * Write then read for sendVerificationEmail. Only the token is sent.
     */
    public void sendVerificationEmail(String authenticationToken) throws AuthInfo, AccountLimitsException, UserInfo, TException {
        writeSendVerificationEmail(authenticationToken);
        readSendVerificationEmail();
    }
    
    /**
     * Write then read for createWorkspace. It returns the workspace decoded from the reply, or
     * MISSING_RESULT when the reply holds neither a value nor an exception.
     */
    public Workspace createWorkspace(String authenticationToken, Workspace workspace) throws UserInfo, AccountLimitsException, TException {
        writeCreateWorkspace(authenticationToken, workspace);
        return readCreateWorkspace();
    }
    
    /**
     * Sends the token and credential as associateOpenIDWithUser, stamped with the next sequence
     * id. readAssociateOpenIDWithUser must follow to consume the matching reply.
     */
    public void writeAssociateOpenIDWithUser(String authenticationToken, Credential credential) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("associateOpenIDWithUser", TMessageType.CALL, ++sequenceId));
        AssociateOpenIDWithUserArgs args = new AssociateOpenIDWithUserArgs(authenticationToken, credential);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for deleteOAuthCredential. The short serviceId is passed through to the
     * write method unchanged.
     */
    public void deleteOAuthCredential(String authenticationToken, short serviceId) throws AuthInfo, UserInfo, AccountLimitsException, TException {
        writeDeleteOAuthCredential(authenticationToken, serviceId);
        readDeleteOAuthCredential();
    }
    
    /**
     * Sends the token and the list of feature keys. The list is serialized during args.write, so
     * later edits do not affect this request.
     */
    public void writeCheckEnabledFeatures(String authenticationToken, List<AuditScope> featureKeysToCheck) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("checkEnabledFeatures", TMessageType.CALL, ++sequenceId));
        CheckEnabledFeaturesArgs args = new CheckEnabledFeaturesArgs(authenticationToken, featureKeysToCheck);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for dissociateOpenIDFromUser. Success means the reply set none of its three
     * fields.
     */
    public void dissociateOpenIDFromUser(String authenticationToken, Credential credential) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeDissociateOpenIDFromUser(authenticationToken, credential);
        readDissociateOpenIDFromUser();
    }
    
    /**
     * Sends the token and invitation id as claimMessageInvitation. The next read on this client
     * must be readClaimMessageInvitation for the ids to match.
     */
    public void writeClaimMessageInvitation(String authenticationToken, String messageInvitationId) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("claimMessageInvitation", TMessageType.CALL, ++sequenceId));
        ClaimMessageInvitationArgs args = new ClaimMessageInvitationArgs(authenticationToken, messageInvitationId);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Sends only the token as confirmEmailAddress. readConfirmEmailAddress consumes the reply.
     */
    public void writeConfirmEmailAddress(String authenticationToken) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("confirmEmailAddress", TMessageType.CALL, ++sequenceId));
        ConfirmEmailAddressArgs args = new ConfirmEmailAddressArgs(authenticationToken);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Sends the token, note and resource request, in that order, to the args constructor under the
     * createNote name.
     */
    public void writeCreateNote(String authenticationToken, Note note, ResourcesCreateRequest resourcesCreateRequest) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("createNote", TMessageType.CALL, ++sequenceId));
        CreateNoteArgs args = new CreateNoteArgs(authenticationToken, note, resourcesCreateRequest);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Sends the workspace struct with the token as createWorkspace. The reply holds the workspace
     * returned by readCreateWorkspace.
     */
    public void writeCreateWorkspace(String authenticationToken, Workspace workspace) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("createWorkspace", TMessageType.CALL, ++sequenceId));
        CreateWorkspaceArgs args = new CreateWorkspaceArgs(authenticationToken, workspace);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Sends the token and the short serviceId as deleteOAuthCredential. The same serviceId type is
     * used by writeGetOAuthCredential.
     */
    public void writeDeleteOAuthCredential(String authenticationToken, short serviceId) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("deleteOAuthCredential", TMessageType.CALL, ++sequenceId));
        DeleteOAuthCredentialArgs args = new DeleteOAuthCredentialArgs(authenticationToken, serviceId);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Sends the token and credential as dissociateOpenIDFromUser. The reply is read by
     * readDissociateOpenIDFromUser.
     */
    public void writeDissociateOpenIDFromUser(String authenticationToken, Credential credential) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("dissociateOpenIDFromUser", TMessageType.CALL, ++sequenceId));
        DissociateOpenIdFromUserArgs args = new DissociateOpenIdFromUserArgs(authenticationToken, credential);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for fileSupportTicket. The ticket struct is passed through unchanged, and
     * nothing is returned.
     */
    public void fileSupportTicket(String authenticationToken, SupportTicket ticketData) throws AccountLimitsException, UserInfo, TException {
        writeFileSupportTicket(authenticationToken, ticketData);
        readFileSupportTicket();
    }
    
    /**
     * Sends the token and ticket struct under the fileSupportTicket name, then flushes so the
     * reply can be awaited.
     */
    public void writeFileSupportTicket(String authenticationToken, SupportTicket ticketData) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("fileSupportTicket", TMessageType.CALL, ++sequenceId));
        FileSupportTicketArgs args = new FileSupportTicketArgs(authenticationToken, ticketData);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getConfigValuesAsJSON. It returns the String from the reply, never null,
     * because an empty reply ends in MISSING_RESULT.
     */
    public String getConfigValuesAsJSON(String authenticationToken, ConfigValuesRequest keys) throws AccountLimitsException, UserInfo, TException {
        writeGetConfigValuesAsJSON(authenticationToken, keys);
        return readGetConfigValuesAsJSON();
    }
    
    /**
     * Sends the token and the keys struct as getConfigValuesAsJSON.
     */
    public void writeGetConfigValuesAsJSON(String authenticationToken, ConfigValuesRequest keys) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getConfigValuesAsJSON", TMessageType.CALL, ++sequenceId));
        GetConfigValuesAsJSONArgs args = new GetConfigValuesAsJSONArgs(authenticationToken, keys);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getCrossPromotionInfo. Only the token is sent, and the read returns the
     * decoded UserPromotionInfo.
     */
    public UserPromotionInfo getCrossPromotionInfo(String authenticationToken) throws AccountLimitsException, UserInfo, TException {
        writeGetCrossPromotionInfo(authenticationToken);
        return readGetCrossPromotionInfo();
    }
    
    /**
     * Sends only the token as getCrossPromotionInfo.
     */
    public void writeGetCrossPromotionInfo(String authenticationToken) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getCrossPromotionInfo", TMessageType.CALL, ++sequenceId));
        GetCrossPromotionInfoArgs args = new GetCrossPromotionInfoArgs(authenticationToken);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getMessageInvitation. Unlike most operations here, it takes no
     * authentication token and sends only the invitation id.
     */
    public MessageInvitation getMessageInvitation(String messageInvitationId) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writeGetMessageInvitation(messageInvitationId);
        return readGetMessageInvitation();
    }
    
    /**
     * Sends the invitation id alone; the args struct is built from that single value.
     */
    public void writeGetMessageInvitation(String messageInvitationId) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getMessageInvitation", TMessageType.CALL, ++sequenceId));
        GetMessageInvitationArgs args = new GetMessageInvitationArgs(messageInvitationId);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getOAuthCredential. It returns the credential decoded from the reply for
     * the given serviceId.
     */
    public OAuthCredential getOAuthCredential(String authenticationToken, short serviceId) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writeGetOAuthCredential(authenticationToken, serviceId);
        return readGetOAuthCredential();
    }
    
    /**
     * Sends the token and the short serviceId as getOAuthCredential.
     */
    public void writeGetOAuthCredential(String authenticationToken, short serviceId) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getOAuthCredential", TMessageType.CALL, ++sequenceId));
        GetOAuthCredentialArgs args = new GetOAuthCredentialArgs(authenticationToken, serviceId);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getPromotionStatus. It returns the list from the reply, which may be
     * empty but not null.
     */
    public List<Promotion> getPromotionStatus(String authenticationToken, List<String> guids) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writeGetPromotionStatus(authenticationToken, guids);
        return readGetPromotionStatus();
    }
    
    /**
     * Sends the token and GUID list as getPromotionStatus. The list is serialized during
     * args.write.
     */
    public void writeGetPromotionStatus(String authenticationToken, List<String> guids) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getPromotionStatus", TMessageType.CALL, ++sequenceId));
        GetPromotionStatusArgs args = new GetPromotionStatusArgs(authenticationToken, guids);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getRelatedContentSourcePreferences. Only the token is sent.
     */
    public List<RelatedContentSourcePreference> getRelatedContentSourcePreferences(String authenticationToken) throws UserInfo, AccountLimitsException, TException {
        writeGetRelatedContentSourcePreferences(authenticationToken);
        return readGetRelatedContentSourcePreferences();
    }
    
    /**
     * Sends only the token as getRelatedContentSourcePreferences.
     */
    public void writeGetRelatedContentSourcePreferences(String authenticationToken) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getRelatedContentSourcePreferences", TMessageType.CALL, ++sequenceId));
        GetRelatedContentSourcePreferencesArgs args = new GetRelatedContentSourcePreferencesArgs(authenticationToken);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getScopedGoogleOAuthCredential. The scope string is sent with the token,
     * and the read returns the decoded credential.
     */
    public OAuthCredential getScopedGoogleOAuthCredential(String authenticationToken, String googleOAuthScope) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writeGetScopedGoogleOAuthCredential(authenticationToken, googleOAuthScope);
        return readGetScopedGoogleOAuthCredential();
    }
    
    /**
     * Sends the token and the scope string, in that order, to the args constructor.
     */
    public void writeGetScopedGoogleOAuthCredential(String authenticationToken, String googleOAuthScope) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getScopedGoogleOAuthCredential", TMessageType.CALL, ++sequenceId));
        GetScopedGoogleOAuthCredentialArgs args = new GetScopedGoogleOAuthCredentialArgs(authenticationToken, googleOAuthScope);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getTsdEligibility. It returns the decoded result for the given request
     * struct.
     */
    public TierSelectionDisplayEligibilityResult getTsdEligibility(String authenticationToken, TierSelectionDisplayEligibilityRequest request) throws UserInfo, AccountLimitsException, AuthInfo, TException {
        writeGetTsdEligibility(authenticationToken, request);
        return readGetTsdEligibility();
    }
    
    /**
     * Sends the token and request struct as getTsdEligibility.
     */
    public void writeGetTsdEligibility(String authenticationToken, TierSelectionDisplayEligibilityRequest request) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getTsdEligibility", TMessageType.CALL, ++sequenceId));
        GetTsdEligibilityArgs args = new GetTsdEligibilityArgs(authenticationToken, request);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for getUserCardScanningEndDate. It returns a primitive long, so there is no
     * null result; an absent value surfaces as MISSING_RESULT instead.
     */
    public long getUserCardScanningEndDate(String authenticationToken) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writeGetUserCardScanningEndDate(authenticationToken);
        return readGetUserCardScanningEndDate();
    }
    
    /**
     * Sends only the token as getUserCardScanningEndDate.
     */
    public void writeGetUserCardScanningEndDate(String authenticationToken) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("getUserCardScanningEndDate", TMessageType.CALL, ++sequenceId));
        GetUserCardScanningEndDateArgs args = new GetUserCardScanningEndDateArgs(authenticationToken);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for importNotesFromEnex. All six arguments are passed to the write method
     * unchanged and in the same order.
     */
    public void importNotesFromEnex(String authenticationToken, String authToken, String clientName, boolean importFutureNotes, boolean fallbackFromOAuth, boolean useOperationBoxStore) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writeImportNotesFromEnex(authenticationToken, authToken, clientName, importFutureNotes, fallbackFromOAuth, useOperationBoxStore);
        readImportNotesFromEnex();
    }
    
    /**
     * Passes the two strings, the client name and the three booleans to the args constructor in
     * parameter order. Swapping any two booleans here would send them in the wrong slots, since
     * all three share one type.
     */
    public void writeImportNotesFromEnex(String authenticationToken, String authToken, String clientName, boolean importFutureNotes, boolean fallbackFromOAuth, boolean useOperationBoxStore) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("importNotesFromEnex", TMessageType.CALL, ++sequenceId));
        ImportNotesFromEnexArgs args = new ImportNotesFromEnexArgs(authenticationToken, authToken, clientName, importFutureNotes, fallbackFromOAuth, useOperationBoxStore);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
    
    /**
     * Write then read for insertShareNoteEventLog. It sends only the request struct, with no
     * separate authentication token.
     */
    public void insertShareNoteEventLog(EventLogShareNoteRequest request) throws AccountLimitsException, AuthInfo, UserInfo, TException {
        writeInsertShareNoteEventLog(request);
        readInsertShareNoteEventLog();
    }
    
    /**
     * Write then read for leaveWorkspace. The token and workspace GUID go out, and nothing comes
     * back on success.
     */
    public void leaveWorkspace(String authenticationToken, String workspaceGuid) throws UserInfo, AccountLimitsException, AuthInfo, TException {
        writeLeaveWorkspace(authenticationToken, workspaceGuid);
        readLeaveWorkspace();
    }
    
    /**
     * Write then read for moveNotebookToAccount. The token and notebook GUID go out, and nothing
     * comes back on success.
     */
    public void moveNotebookToAccount(String authenticationToken, String notebookGuid) throws UserInfo, AccountLimitsException, AuthInfo, TException {
        writeMoveNotebookToAccount(authenticationToken, notebookGuid);
        readMoveNotebookToAccount();
    }
    
    /**
     * Write then read for promotionsShown. It returns the promotion list decoded from the reply.
     */
    public List<Promotion> promotionsShown(String authenticationToken, List<String> guids) throws UserInfo, AuthInfo, AccountLimitsException, TException {
        writePromotionsShown(authenticationToken, guids);
        return readPromotionsShown();
    }
    
    /**
     * Completes associateOpenIDWithUser. It throws userException, notFoundException or
     * systemException, whichever is found first in that order, and returns normally when the reply
     * sets none of them.
     */
    public void readAssociateOpenIDWithUser() throws UserInfo, AccountLimitsException, AuthInfo, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "associateOpenIDWithUser failed: out of sequence response");
        }
        ThreeFieldResult result = new ThreeFieldResult();
        result.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (result.userException != null) {
            throw result.userException;
        }
        if (result.notFoundException != null) {
            throw result.notFoundException;
        }
        if (result.systemException != null) {
            throw result.systemException;
        }
        return;
    }
    
    /**
     * Completes checkEnabledFeatures. It returns the items list when non-null; otherwise it throws
     * firstResult, secondResult or thirdResult in that order, and otherwise fails with
     * MISSING_RESULT.
     */
    public List<FeatureAvailability> readCheckEnabledFeatures() throws AuthInfo, UserInfo, AccountLimitsException, TException {
        TMessage message = inputProtocol.readMessageBegin();
        
        if (message.type == TMessageType.EXCEPTION) {
            TApplicationException e = TApplicationException.read(inputProtocol);
            inputProtocol.readMessageEnd();
            throw e;
        }
        if (message.seqid != sequenceId) {
            throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "checkEnabledFeatures failed: out of sequence response");
        }
        ItemListResponse response = new ItemListResponse();
        response.read(inputProtocol);
        inputProtocol.readMessageEnd();
        
        if (response.items != null) {
            return response.items;
        }
        if (response.firstResult != null) {
            throw response.firstResult;
        }
        if (response.secondResult != null) {
            throw response.secondResult;
        }
        if (response.thirdResult != null) {
            throw response.thirdResult;
        }
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "checkEnabledFeatures failed: unknown result");
    }
    
    /**
     * Sends the request struct alone as insertShareNoteEventLog, stamped with the next sequence
     * id. The reply is read by readInsertShareNoteEventLog.
     */
    public void writeInsertShareNoteEventLog(EventLogShareNoteRequest request) throws TException {
        outputProtocol.writeMessageBegin(new TMessage("insertShareNoteEventLog", TMessageType.CALL, ++sequenceId));
        InsertShareNoteEventLogArgs args = new InsertShareNoteEventLogArgs(request);
        args.write(outputProtocol);
        outputProtocol.writeMessageEnd();
        outputProtocol.getTransport().flush();
    }
}
