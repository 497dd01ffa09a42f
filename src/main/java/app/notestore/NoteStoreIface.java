package app.notestore;

import account3.Notebook;
import account3.RecipientSettings;
import com.evernote.thrift.TException;

/**
 * The note store calls a session hands to callNoteStore; NoteStoreClient implements it.
 */
public interface NoteStoreIface {

    Notebook setNotebookRecipientSettings(String authenticationToken, String notebookGuid, RecipientSettings recipientSettings)
            throws result.AccountLimitsException, result.UserInfo, result.AuthInfo, TException;
}
