/*
 * Constant array of the three search key names, kept in array order.
 */
package com.evernote.ui.helper;

public final class SearchKeys {
	public static final String[] KEYS = new String[] {
		"type",
		"name",
		"query"
	};
}
