package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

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
     * Appends the escaped characters of text to out, inside the div that the caller opened: each
     * line break as appendEnml writes it, and each run of text inside the tags of its styles.
     */
    public static void escape(CharSequence text, StringBuilder out) {
        if (TextUtils.indexOf(text, '\n') >= 0) {
            appendEnml(text, out); // each line by itself
            return;
        }
        Spanned spanned = new SpannedString(text);
        for (int i = 0, next; i < text.length(); i = next) {
            next = spanned.nextSpanTransition(i, text.length(), CharacterStyle.class);
            ArrayList<String> open = new ArrayList<>();
            for (CharacterStyle span : spanned.getSpans(i, next, CharacterStyle.class)) {
                String tag = spanned.getSpanStart(span) < spanned.getSpanEnd(span) ? tagOf(span) : null;
                if (tag != null) {
                    out.append('<').append(tag).append('>');
                    open.add(0, tag.split(" ")[0]);
                }
            }
            for (int c = i; c < next; c++) {
                appendEscaped(out, text.charAt(c));
            }
            for (String tag : open) {
                out.append("</").append(tag).append('>');
            }
        }
    }

    /** The tag that HtmlToSpannedConverter reads back as the span, or null for a span not carried over. */
    private static String tagOf(CharacterStyle span) {
        if (span instanceof StyleSpan) {
            int style = ((StyleSpan) span).getStyle();
            return style == Typeface.BOLD ? "b" : style == Typeface.ITALIC ? "i" : null;
        }
        if (span instanceof EvernoteHighlightSpan) {
            return String.format(Locale.US, "span style=\"background-color: #%06x; -evernote-highlight: true;\"",
                    ((EvernoteHighlightSpan) span).getBackgroundColor() & 0xFFFFFF);
        }
        return span instanceof UnderlineSpan ? "u" : span instanceof StrikethroughSpan ? "s"
                : span instanceof SuperscriptSpan ? "sup" : span instanceof SubscriptSpan ? "sub" : null;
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
