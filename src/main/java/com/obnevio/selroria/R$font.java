/*
 * Holds three font identifiers as compile-time int constants numbered consecutively from
 * 2131296256.
 */
package com.obnevio.selroria;

public final class R$font {
	public static final int evernote_puck = 2131296256;
	public static final int evernote_puck_light = 2131296257;
	public static final int evernote_puck_regular = 2131296258;

	private R$font() {
	}
}
