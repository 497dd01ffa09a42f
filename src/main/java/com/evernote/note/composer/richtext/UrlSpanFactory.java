package com.evernote.note.composer.richtext;

import android.text.style.URLSpan;

import com.evernote.util.StringUtils;

public class UrlSpanFactory {
	
	static public URLSpan createUrlSpan(String url) {
		
		// URLs with this prefix, matched case-insensitively, get a GreenURLSpan; all others get a
		// plain URLSpan.
		if (StringUtils.startsWithIgnoreCase(url, "notesapp:///")) {
			return new GreenURLSpan(url);
		}
		else {
			return new URLSpan(url);
		}
	}
}
