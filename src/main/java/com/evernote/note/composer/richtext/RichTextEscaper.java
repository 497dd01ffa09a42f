package com.evernote.note.composer.richtext;

import java.io.IOException;
import java.io.Writer;

/**
 * Escapes text for ENML (XML): markup characters become entities and characters that XML does not
 * allow are dropped.
 */
public class RichTextEscaper {

    private RichTextEscaper() {
    }

    /**
     * Escapes chars[start, start + length). The result goes to writer when one is given, else it is
     * appended to sb.
     */
    public static void escape(StringBuilder sb, Writer writer, int start, int length, char[] chars) {
        StringBuilder out = writer != null ? new StringBuilder(length) : sb;
        int end = start + length;
        for (int i = start; i < end; i++) {
            appendEscaped(out, chars[i]);
        }
        if (writer != null) {
            try {
                writer.write(out.toString());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Appends the escaped characters of text to out. Spans are not carried over.
     */
    public static void escape(CharSequence text, StringBuilder out) {
        for (int i = 0; i < text.length(); i++) {
            appendEscaped(out, text.charAt(i));
        }
    }

    /**
     * Appends text as ENML body content, inside the div that the caller opened: each line break
     * closes the current div and opens the next, and an empty line holds a &lt;br/&gt;.
     */
    public static void appendEnml(CharSequence text, StringBuilder enml) {
        int lineStart = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                if (i == lineStart) {
                    enml.append("<br/>");
                } else {
                    escape(text.subSequence(lineStart, i), enml);
                }
                if (i < text.length()) {
                    enml.append("</div><div>");
                }
                lineStart = i + 1;
            }
        }
    }

    private static void appendEscaped(StringBuilder out, char c) {
        switch (c) {
            case '&':
                out.append("&amp;");
                break;
            case '<':
                out.append("&lt;");
                break;
            case '>':
                out.append("&gt;");
                break;
            case '"':
                out.append("&quot;");
                break;
            case '\'':
                out.append("&apos;");
                break;
            default:
                if (isXmlChar(c)) {
                    out.append(c);
                }
                break;
        }
    }

    /** Tab, line feed, carriage return and everything from space up, except U+FFFE and U+FFFF. */
    private static boolean isXmlChar(char c) {
        return c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF);
    }
}
