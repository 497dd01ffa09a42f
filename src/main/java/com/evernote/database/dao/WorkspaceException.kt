/*
 * Carries a WorkspaceError as an Exception, so a catch block can read the code from error.
 */
package com.evernote.database.dao

class WorkspaceException(val error: WorkspaceError): Exception()
