package com.evernote.ce.bridge

/**
 * A command the page script takes an app's answer on. The name is the message name of the
 * response event, as the editor's RESOLVE_* commands use it.
 */
abstract class ResponseChannel(val name: String)
