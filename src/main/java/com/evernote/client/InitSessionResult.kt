/*
 * Result of starting a session. Every field is nullable, so callers must check each one.
 */
package com.evernote.client

import account3.User

data class InitSessionResult(
    val session: EvernoteSession?,
    val user: User?,
    val authToken: String?,
    val errMessage: String?,
    val extra: String?
)
