/*
 * Integer handles for three font resources, all with the 0x7f09 type prefix.
 */
package com.evernote.common.library;

public final class R$font {
	public static final int evernote_puck = 0x7f090000;
	public static final int evernote_puck_light = 0x7f090001;
	public static final int evernote_puck_regular = 0x7f090002;

	private R$font() {
	}
}
