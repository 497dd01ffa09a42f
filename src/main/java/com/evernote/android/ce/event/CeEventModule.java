/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.evernote.android.ce.event;

public final class CeEventModule {
}
