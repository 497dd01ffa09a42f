/*
 * Marker exception with no message or cause, visible only within its module.
 */
package com.evernote

internal class ExternalEditorException : Exception()
