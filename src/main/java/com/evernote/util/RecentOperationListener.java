package com.evernote.util;

/**
 * Text for SQL LIKE patterns. Every LIKE statement that takes these names backslash as its
 * escape character (LIKE ? ESCAPE '\'), so the backslash itself and the two wildcards, % and _,
 * are escaped with a backslash and match only themselves.
 */
public final class RecentOperationListener {

    private RecentOperationListener() {
    }

    /**
     * Escapes the backslash, % and _ in the text.
     */
    public static String escapeLike(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '%' || c == '_') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
