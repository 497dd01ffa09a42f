/*
 * Turns an XHTML-style note string into an Android Spanned by pull-parsing it token by token and
 * appending text to a single SpannableStringBuilder. Each start tag pushes a StyleObject holding
 * the current output length, the tag's attributes and its name onto styleStack. The matching end
 * tag pops that entry and lays spans from the recorded offset to the current end, first from
 * generic style and align attributes and then from rules for the specific tag. Inline CSS is
 * translated one declaration at a time in createStyleSpan, and declarations it cannot map are kept
 * as UnsupportedSpan records; colors go through resolveColor and parseColor. Encrypted sections
 * are gathered into fields between the en-crypt start tag, its text and its end tag, and tags
 * outside the class's own lists go to an optional TagHandler. Call setAllowTables before convert;
 * output and the handler are replaced on each convert call, while styleStack and the encryption
 * fields are not reset.
 */
package com.evernote.note.composer.richtext;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import logging2.TagLogger;
import app.contact.XmlParserProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsing is driven by convert's pull loop rather than by SAX callbacks; characters keeps the SAX
 * signature but is called directly from that loop.
 */
public class HtmlToSpannedConverter extends DefaultHandler {

    protected static final TagLogger logger = TagLogger.forTag(HtmlToSpannedConverter.class.getSimpleName());
    /**
     * Indexed by the heading digit minus '1', so h1 scales by 1.5f, h3 by 1.3f and h6 by 1.0f, the
     * normal size.
     */
    private static final float[] headingScales = new float[] { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f };
    /**
     * Created once in the constructor and reused by every convert call through setInput;
     * getAttributes and handleStartTag read the current tag's attributes from it.
     */
    XmlPullParser parser;
    /**
     * Holds one entry per open tag, except table tags when tables are not allowed. handleEndTag
     * requires the top entry's name to equal the closing tag's name.
     */
    Stack<StyleObject> styleStack = new Stack<StyleObject>();
    private SpannableStringBuilder output;
    /**
     * Defaults to false, in which case a table start tag pushes nothing onto styleStack.
     */
    private boolean allowTables;
    /**
     * Set by each convert call and may be null; when set, it receives tags that neither
     * handleStartTag nor handleEndTag handle themselves.
     */
    private TagHandler tagHandler;

    public HtmlToSpannedConverter() throws ParserConfigurationException, SAXException, IOException, XmlPullParserException {
        parser = new XmlParserProvider().newParser();
    }

    /**
     * Splits a CSS declaration list such as "font-weight: bold; color: red" at semicolons and then
     * at colons, and turns each key and value pair into a span from start to the end of output. In
     * that example it adds StyleSpan(BOLD) and ForegroundColorSpan(0xFFFF0000). Entries without a
     * colon, and empty keys or values, add nothing.
     */
    private void applyStyleAttribute(SpannableStringBuilder output, int start, String value, boolean ignoreDefaultStyle) {

        if (TextUtils.isEmpty(value)) {
            return;
        }

        // A recorded start past the current end falls back to covering the whole text, and an
        // empty output receives no spans at all.
        int currentLength = output.length();
        if (start > currentLength) {
            if (currentLength == 0) {
                return; // no need to apply the object on empty html
            }
            start = 0; // just apply the object to whole text
        }

        String[] styles = null;
        try {
            styles = value.split(";");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (styles == null || styles.length == 0) {
            return;
        }

        for (int j = 0; j < styles.length; j++) {
            // Only the text between the first and second colon becomes the value, so a value that
            // itself contains a colon is cut at that colon.
            String[] styleParts = styles[j].trim().split(":");
            if (styleParts == null || styleParts.length < 2) {
                continue;
            }

            final String key = styleParts[0].trim();
            final String val = styleParts[1].trim();

            // createStyleSpan can also set spans on output itself (the Evernote size and alignment
            // records) in addition to returning the one set below.
            Object span = createStyleSpan(key, val, styles, j, start, output.length(), ignoreDefaultStyle);
            if (span != null) {
                //HACK: this will skip the highlight style property cuz it's already in EvernoteHighlightSpan
                if (span instanceof EvernoteHighlightSpan) {
                    // The highlight span already carries the "-evernote-highlight" declaration
                    // that follows background-color. The loop therefore blanks that later entry
                    // so it does not become a separate UnsupportedSpan.
                    for (int k = j + 1; k < styles.length; k++) {
                        String[] flagParts = styles[k].trim().split(":");
                        if (flagParts.length == 2 && "-evernote-highlight".equals(flagParts[0].trim()) && "true".equals(flagParts[1].trim())) {
                            styles[k] = "";
                        }
                    }
                }
                // Every returned span, including UnsupportedSpan records, covers start up to the
                // current end of output.
                output.setSpan(span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Records a CSS declaration that createStyleSpan could not, or chose not to, turn into a
     * visible style, so it is kept with the text without changing how that text looks.
     */
    public static class UnsupportedSpan extends CharacterStyle implements EvernoteCustomSpan {

        /**
         * createStyleSpan stores the property name in a, the value (or, for font sizes whose
         * number fails to parse, the text without its unit) in b, and the ignoreDefaultStyle flag
         * in c.
         */
        String a, b;
        boolean c;

        public UnsupportedSpan() {}

        /**
         * Leaves the paint unchanged, so the span has no visual effect.
         */
        public void updateDrawState(TextPaint tp) {}

        @Override
        public int getSpanType() {
            return 1005;
        }

        @Override
        public int describeContents() {
            return 0;
        }
        
        /**
         * Writes each string behind a presence byte of 1, or a lone 0 byte when it is null, and
         * then the boolean as a 0 or 1 byte.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            if (a == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeString(a);
            }
            if (b == null) {
                parcel.writeByte((byte) 0);
            } else {
                parcel.writeByte((byte) 1);
                parcel.writeString(b);
            }
            parcel.writeByte((byte) (c ? 1 : 0));
        }

        /**
         * Reads the fields in the same order and with the same presence bytes that writeToParcel
         * writes, so the two methods must be changed together.
         */
        public UnsupportedSpan(Parcel in) {
            if (in.readByte() == 1) {
                this.a = in.readString();
            }
            if (in.readByte() == 1) {
                this.b = in.readString();
            }
            this.c = (in.readByte() != 0);
        }
        
        public static final Parcelable.Creator<UnsupportedSpan> CREATOR = new Parcelable.Creator<UnsupportedSpan>() {
            @Override
            public UnsupportedSpan createFromParcel(Parcel source) {
                return new UnsupportedSpan(source);
            }

            @Override
            public UnsupportedSpan[] newArray(int size) {
                return new UnsupportedSpan[size];
            }
        };
    }


    private static HashMap<String, Integer> buildColorMap() {
        // The stored values are plain RGB with no alpha byte, and resolveColor adds full opacity.
        // Keys are lowercase because lookups lowercase the word first.
        HashMap<String, Integer> colorMap = new HashMap<String, Integer>();
        colorMap.put("aqua", 0x00ffff);
        colorMap.put("black", 0x000000);
        colorMap.put("blue", 0x0000ff);
        colorMap.put("fuchsia", 0xff00ff);
        colorMap.put("green", 0x008000);
        colorMap.put("grey", 0x808080);
        colorMap.put("lime", 0x00ff00);
        colorMap.put("maroon", 0x800000);
        colorMap.put("navy", 0x000080);
        colorMap.put("olive", 0x808000);
        colorMap.put("purple", 0x800080);
        colorMap.put("red", 0xff0000);
        colorMap.put("silver", 0xc0c0c0);
        colorMap.put("teal", 0x008080);
        colorMap.put("white", 0xffffff);
        colorMap.put("yellow", 0xffff00);
        return colorMap;
    }

    /**
     * Built once when the class loads and shared by every instance; only resolveColor reads it.
     */
    private static HashMap<String, Integer> colorMap = buildColorMap();

    /**
     * Accepts "rgb(r, g, b)", an optional leading minus sign, "0x" or "0X" hex, a leading "0" for
     * octal, "#" hex, or plain decimal. For example, "#ff8800" parses in radix 16 to 0xff8800 and
     * returns 0xFFFF8800. A null input returns defColor.
     */
    private static final int parseColor(CharSequence cs, int defColor) {

        if (cs == null) {
            return defColor;
        }

        String colorString = cs.toString();

        // The rgb form is rewritten to "#RRGGBB" and then parsed by the "#" branch below; if it
        // has fewer than three components, defColor is returned.
        if (colorString.startsWith("rgb(")) {
            colorString = rgbToHex(colorString);
            if (colorString == null) {
                return defColor;
            }
        }

        int radix;
        int sign = 1;
        int cl = 0;
        int len = colorString.length();
        if ('-' == colorString.charAt(cl)) {
            sign = -1;
            cl++;
        }

        // A lone "0" returns 0 at once, with no alpha added. "0x1F" moves past the prefix and
        // parses "1F" in radix 16, while "017" moves past the zero and parses "17" in radix 8.
        if ('0' == colorString.charAt(cl)) {
            if (cl == len - 1) {
                return 0x00;
            }
            char base = colorString.charAt(cl + 1);
            if ('x' == base || 'X' == base) {
                cl += 2;
                radix = 16;
            } else {
                cl++;
                radix = 8;
            }
        } else if ('#' == colorString.charAt(cl)) {
            cl++;
            radix = 16;
        } else {
            radix = 10;
        }

        // A malformed number throws NumberFormatException to the caller. resolveColor catches that
        // and returns -1, and the background-color branch of createStyleSpan catches any exception
        // and returns no span.
        int color = Integer.parseInt(colorString.substring(cl), radix) * sign;

        // Forces full opacity, because the accepted notations carry no alpha byte.
        color |= 0xFF000000;

        return color;
    }

    /**
     * Converts "rgb(255, 136, 0)" into "#FF8800" by taking the text between the first "(" and the
     * first ")", splitting it at commas and formatting each of the first three integers as two hex
     * digits. Fewer than three components, or input without the "rgb(" prefix, returns null; a
     * non-integer component throws NumberFormatException.
     */
    private static String rgbToHex(CharSequence cs) {

        if (cs == null) {
            return null;
        }

        String colorString = cs.toString();

        int red;
        int blue;
        int green;

        if (colorString.startsWith("rgb(")) {
            int start = colorString.indexOf("(") + 1;
            int end = colorString.indexOf(")");
            String rgbStr = colorString.substring(start, end);
            String[] rgb = rgbStr.split(",");
            if (rgb != null && rgb.length > 2) {
                red = Integer.parseInt(rgb[0].trim());
                green = Integer.parseInt(rgb[1].trim());
                blue = Integer.parseInt(rgb[2].trim());
                return "#" + String.format("%02X", red) + String.format("%02X", green) + String.format("%02X", blue);
            }
        }

        return null;
    }

    /**
     * Walks every token up to END_DOCUMENT, sending start and end tags to handleStartTag and
     * handleEndTag and text to characters. An exception from the parser or from handleEndTag
     * propagates out of this method.
     */
    public Spanned convert(String html, TagHandler tagHandler) throws Exception {

        // A fresh builder for each call; the returned Spanned is this same builder.
        output = new SpannableStringBuilder();
        this.tagHandler = tagHandler;
        int[] sel = new int[2];

        // defineEntityReplacementText lets the parser accept &nbsp;. Using nextToken instead of
        // next reports ENTITY_REF events, which are appended as their replacement text.
        for (parser.setInput(new StringReader(html)), parser.defineEntityReplacementText("nbsp", " "), sel = new int[2]; parser
                .getEventType() != XmlPullParser.END_DOCUMENT; parser.nextToken()) {
            // Token types other than these four, such as comments, are skipped.
            switch (parser.getEventType()) {
            case XmlPullParser.START_TAG:
                // Names are lowercased here, so every later comparison sees, for example, "P" as
                // "p".
                handleStartTag(parser.getName().toLowerCase());
                break;
            case XmlPullParser.END_TAG:
                handleEndTag(parser.getName().toLowerCase());
                break;
            case XmlPullParser.TEXT:
                // getTextCharacters fills sel with the start and length of the text within the
                // returned buffer.
                characters(parser.getTextCharacters(sel), sel[0], sel[1]);
                break;
            case XmlPullParser.ENTITY_REF:
                output.append(parser.getText());
                break;
            }
        }
        return output;
    }

    /**
     * Returns each attribute as one "name=value" string, or null when the tag has none. Readers
     * take the value after the first "=", so href="a?b=c" becomes "href=a?b=c" and still yields
     * the value "a?b=c".
     */
    public static String[] getAttributes(XmlPullParser parser) {
        if (parser.getAttributeCount() == 0) {
            return null;
        }
        int length = parser.getAttributeCount();
        String[] arr;
        if (length > 0) {
            arr = new String[length];
        } else {
            return null;
        }
        for (int i = 0; i < length; i++) {
            arr[i] = parser.getAttributeName(i) + "=" + parser.getAttributeValue(i);
        }
        return arr;
    }

    /**
     * Appends a newline before a block's content unless output is empty or already ends with a
     * newline; "abc" becomes "abc\n", while "abc\n" is left unchanged.
     */
    private void startBlock(SpannableStringBuilder text) {
        int len = text.length();
        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }
            return;
        }
        if (len != 0) {
            text.append("\n");
        }
    }

    /**
     * Ends a block the same way: it adds one newline only when output is non-empty and does not
     * already end with one, so adjacent blocks never get stacked blank lines from these calls.
     */
    private void endBlock(SpannableStringBuilder text) {
        int len = text.length();
        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }
            return;
        }
        if (len != 0) {
            text.append("\n");
        }
    }

    /**
     * Holds what handleStartTag captures for one open tag: the output offset where its content
     * begins, its attributes in getAttributes' "name=value" form (or null), and its lowercased
     * name. TagHandler implementations receive the stack of these objects.
     */
    public static class StyleObject {

        int start;
        String[] attributes;
        String tagName;
    }

    private void startSpan(SpannableStringBuilder out) {

    }

    private void endSpan(SpannableStringBuilder out) {

    }

    private void appendNewline(SpannableStringBuilder out) {
        out.append("\n");
    }

    /**
     * Covers start up to the current end of output with an exclusive-exclusive span, so text typed
     * later at either edge does not extend it.
     */
    private void applySpan(SpannableStringBuilder output, int start, Object span) {
        output.setSpan(span, start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Adds a URL span for each "href=" attribute with a non-empty value. Scanning stops at the
     * first null entry, and other attributes are ignored.
     */
    private void applyLinks(SpannableStringBuilder output, int start, String[] attributes) {
        if (attributes == null || attributes.length == 0) {
            return;
        }

        for (String att : attributes) {
            if (att == null) {
                break;
            }

            String value = att.substring(att.indexOf("=") + 1).trim();
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            if (att.startsWith("href=")) {
                output.setSpan(UrlSpanFactory.createUrlSpan(value), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Marks start through the current end with a QuoteSpan plus an EvernoteBlockQuoteSpan carrying
     * the tag's attributes. handleEndTag calls endBlock first, so the range includes the closing
     * newline.
     */
    private void applyBlockQuote(SpannableStringBuilder output, int start, String[] attributes) {
        int len = output.length();
        if (start > len) {
            if (len == 0) {
                return; // no need to apply the object on empty html
            }
            start = 0; // just apply the object to whole text
        }

        // Any QuoteSpan already in the range makes the method return without adding either span.
        // With nested blockquotes the inner end tag runs first, so only the inner range gets the
        // spans.
        QuoteSpan[] spans = output.getSpans(start, len, QuoteSpan.class);
        if (spans != null && spans.length > 0) {
            return;
        }
        output.setSpan(new QuoteSpan(), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Rebuilds the attributes as name="value" pairs joined by spaces, so {"style=x",
        // "class=y"} becomes style="x" class="y". Entries without "=" are kept as they are, and no
        // attributes give a null string.
        StringBuilder sb = null;
        if (attributes != null && attributes.length > 0) {
            boolean started = false;
            for (String att : attributes) {
                if (att == null) {
                    continue;
                }
                if (sb == null) {
                    sb = new StringBuilder();
                }
                if (started) {
                    sb.append(" ");
                }
                else {
                    started = true;
                }

                int eq = att.indexOf("=");
                if (eq != -1) {
                    sb.append(att.substring(0, eq));
                    sb.append("=\"");
                    sb.append(att.substring(eq + 1));
                    sb.append("\"");
                } else {
                    sb.append(att);
                }
            }
        }
        EvernoteBlockQuoteSpan bqs = new EvernoteBlockQuoteSpan(sb != null ? sb.toString() : null);
        output.setSpan(bqs, start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Handles the color, face and size attributes of a font tag, with each span covering start
     * through the current end.
     */
    private void applyFontAttributes(SpannableStringBuilder output, int start, String[] attributes) {
        int len = output.length();
        if (attributes == null || attributes.length == 0) {
            return;
        }

        if (start > len) {
            if (len == 0) {
                return; // no need to apply the object on empty html
            }
            start = 0; // just apply the object to whole text
        }

        for (String att : attributes) {
            if (att == null) {
                break;
            }

            String value = att.substring(att.indexOf("=") + 1).trim();
            if (TextUtils.isEmpty(value)) {
                continue;
            }

            if (att.startsWith("color=")) {
                // A color such as "@black" is looked up as a color resource in the system
                // "android" package; an unknown name adds no span.
                if (value.startsWith("@")) {

                    Resources resources = Resources.getSystem();
                    int colorRes = resources.getIdentifier(value.substring(1), "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = resources.getColorStateList(colorRes);
                        output.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                } else {

                    int c = resolveColor(value);
                    output.setSpan(new ForegroundColorSpan(c), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            } else if (att.startsWith("face=")) {
                output.setSpan(new TypefaceSpan(value), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else if (att.startsWith("size=")) {

                // An unparseable size is logged and treated as 1, which toRelativeSize maps to
                // 0.62f.
                float size = 1;
                try {
                    size = Float.parseFloat(value);
                } catch (Exception nfe) {
                    logger.error("", nfe);
                }

                // The visible RelativeSizeSpan is added only if no absolute or relative size span
                // already overlaps the range, so an inner size set earlier is not multiplied
                // again. For example, size=5 gives 1.5f.
                AbsoluteSizeSpan[] absSpans = output.getSpans(start, len, AbsoluteSizeSpan.class);
                if (absSpans == null || absSpans.length == 0) {
                    RelativeSizeSpan[] relSpans = output.getSpans(start, len, RelativeSizeSpan.class);
                    if (relSpans == null || relSpans.length == 0) {
                        output.setSpan(new RelativeSizeSpan(toRelativeSize(size)), start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Always recorded, with the raw attribute value, even when no visible size span
                // was added.
                output.setSpan(new EvernoteRelativeSizeSpan(size, "font", new String[] { "size" }, new String[] { value }), start, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }
    }

    /**
     * Applies the generic style and align attributes of any tag at its end. ignoreDefaultStyle
     * only ends up in the UnsupportedSpan records.
     */
    private void applyStyleAttributes(SpannableStringBuilder output, int start, String[] attributes, boolean ignoreDefaultStyle) {
        if (attributes == null || attributes.length == 0) {
            return;
        }
        for (String att : attributes) {
            if (att == null) {
                continue;
            } else if (att.startsWith("style=")) {
                applyStyleAttribute(output, start, att.substring(att.indexOf("=") + 1).trim(), ignoreDefaultStyle);
            } else if (att.startsWith("align=")) {
                // The clamped start is stored back into the parameter, so later attributes in the
                // same loop also use it. An empty range gets no alignment.
                int end = output.length();
                if (start > end) {
                    start = 0; // just apply the object to whole text
                }
                if (start < end) {
                    Object span = createStyleSpan("align", att.substring(att.indexOf("=") + 1).trim(), attributes, 0, start, end,
                            ignoreDefaultStyle);
                    output.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * For example, "Red" is lowercased to "red", found in colorMap as 0xff0000 and returned as
     * 0xFFFF0000. Names that are not in the map go to parseColor.
     */
    private static int resolveColor(String colorWord) {
        /*
         * Looks up a named color, otherwise parses the value as a number.
         * Defaults to -1 (opaque white).
         */
        Integer color = colorMap.get(colorWord.toLowerCase());
        if (color != null) {
            return color | 0xFF000000;
        }

        try {
            return parseColor(colorWord, -1);
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    /**
     * Converts a string to {@link Layout.Alignment}.
     * 
     * @param align left, center, right. Other strings default to left alignment
     * @return {@link Layout.Alignment}
     */
    public static Layout.Alignment parseAlignment(String align) {
        // "right" maps to ALIGN_OPPOSITE, the trailing edge. null, "left", "justify" and any other
        // value give ALIGN_NORMAL.
        if ("center".equals(align)) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if ("right".equals(align)) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Maps one CSS key and value to a span, checking the keys in a fixed order, with the first
     * match returning. rawStyles and idx let the background-color case see the other declarations.
     * start and end bound the checks for existing spans, and for the font-size and alignment cases
     * also the spans set directly here. Any key that reaches the end unmatched becomes an
     * UnsupportedSpan.
     */
    private Object createStyleSpan(final String key, final String val, final String[] rawStyles, final int idx, final int start, final int end,
            boolean ignoreDefaultStyle) {

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
            return null;
        }

        // The decoration keys and values match case-insensitively but only as single values, so
        // "underline line-through" matches neither and falls through to an UnsupportedSpan.
        if ("text-decoration".equalsIgnoreCase(key) && "underline".equalsIgnoreCase(val)) {
            return new UnderlineSpan();
        }

        if (("fontWeight".equalsIgnoreCase(key) || "font-weight".equalsIgnoreCase(key)) && "bold".equalsIgnoreCase(val)) {
            return new StyleSpan(android.graphics.Typeface.BOLD);
        }

        // Italic is recognised for the values "italic" and "i".
        if (("fontStyle".equalsIgnoreCase(key) || "font-style".equalsIgnoreCase(key)) && ("italic".equalsIgnoreCase(val) || "i".equalsIgnoreCase(val))) {
            return new StyleSpan(android.graphics.Typeface.ITALIC);
        }

        if ("text-decoration".equalsIgnoreCase(key) && "line-through".equalsIgnoreCase(val)) {
            return new StrikethroughSpan();
        }

        // A "-evernote-highlight: true" entry anywhere else in the same declaration list turns the
        // background into a highlight span. Otherwise a plain BackgroundColorSpan is returned. A
        // color that fails to parse is logged and yields no span.
        if ("background-color".equals(key)) {
            boolean highlightFound = false;
            try {
                for (int count = 0; count < rawStyles.length; count++) {
                    if (idx != count) {
                        String[] styleParts = rawStyles[count].trim().split(":");
                        if (styleParts.length == 2) { //HACK 
                            String nameStr = styleParts[0].trim();
                            String valueStr = styleParts[1].trim();
                            if ("-evernote-highlight".equals(nameStr) && "true".equals(valueStr)) {
                                highlightFound = true;
                                return RichTextUtils.createHighlightSpanWithColor(parseColor(val, -1));
                            }
                        }
                    }
                }

                if (!highlightFound) {
                    return new BackgroundColorSpan(parseColor(val, -1));
                }
            } catch (Exception e) {
                logger.error("getStyleObjectStart()", e);
                return null;
            }
        }

        // Follows the same "@name" resource lookup and named or numeric parsing as the font color
        // attribute. An unknown resource name returns null, so no span is added.
        if ("color".equals(key)) {
            if (!TextUtils.isEmpty(val)) {

                if (val.startsWith("@")) {

                    Resources resources = Resources.getSystem();
                    int colorRes = resources.getIdentifier(val.substring(1), "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = resources.getColorStateList(colorRes);
                        return new TextAppearanceSpan(null, 0, 0, colors, null);
                    }

                } else {

                    int c = resolveColor(val);
                    return new ForegroundColorSpan(c);

                }
            }
            return null;
        }

        if ("face".equals(key)) {
            return new TypefaceSpan(val);
        }

        if ("href".equals(key)) {
            return UrlSpanFactory.createUrlSpan(val);
        }

        // Only values ending in "px" or "pt" become real sizes. Unitless or other units, such as
        // "12" or "1.2em", are kept as UnsupportedSpan records.
        if (key.equals("font-size")) {

            boolean isPx = val.endsWith("px");
            boolean isPt = isPx ? false : val.endsWith("pt");

            if (!isPx && !isPt) {
                UnsupportedSpan us = new UnsupportedSpan();
                us.a = key;
                us.b = val;
                us.c = ignoreDefaultStyle;
                return us;
            } else {

                // If a size span already overlaps the range, usually from an inner element that
                // closed earlier, the outer size is only recorded, not applied.
                RelativeSizeSpan[] relSpans = output.getSpans(start, end, RelativeSizeSpan.class);
                if (relSpans != null && relSpans.length > 0) {
                    UnsupportedSpan us = new UnsupportedSpan();
                    us.a = key;
                    us.b = val;
                    us.c = ignoreDefaultStyle;
                    return us;
                }

                AbsoluteSizeSpan[] absSpans = output.getSpans(start, end, AbsoluteSizeSpan.class);
                if (absSpans != null && absSpans.length > 0) {
                    UnsupportedSpan us = new UnsupportedSpan();
                    us.a = key;
                    us.b = val;
                    us.c = ignoreDefaultStyle;
                    return us;
                }

                // The last two characters are dropped as the unit, so "14.5px" parses to 14.5 and
                // truncates to 14. A bare "px" leaves an empty number and ends in the
                // UnsupportedSpan below.
                String sizeString = val.substring(0, val.length() - 2);
                if (!TextUtils.isEmpty(sizeString)) {
                    double sizeDbl = 0d;
                    try {
                        sizeDbl = Double.parseDouble(sizeString);
                    } catch (Exception nfe) {
                        logger.error("", nfe);
                        UnsupportedSpan us = new UnsupportedSpan();
                        us.a = key;
                        us.b = sizeString;
                        us.c = ignoreDefaultStyle;
                        return us;
                    }
                    int size = (int) sizeDbl;
                    // The raw value, unit included, is kept in an EvernoteAbsoluteSizeSpan set
                    // directly on output. Both units then return the same size in
                    // device-independent pixels.
                    EvernoteAbsoluteSizeSpan eas = new EvernoteAbsoluteSizeSpan(val);
                    output.setSpan(eas, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (isPx) {
                        return new AbsoluteSizeSpan(size, true);
                    } else {
                        return new AbsoluteSizeSpan(size, true);
                    }
                }

                UnsupportedSpan us = new UnsupportedSpan();
                us.a = key;
                us.b = sizeString;
                us.c = ignoreDefaultStyle;
                return us;
            }
        }

        // A typeface already in the range wins, and the new family is only recorded.
        if (key.equals("font-family")) {
            Object[] spans = output.getSpans(start, end, TypefaceSpan.class);
            if (spans != null && spans.length > 0) {
                UnsupportedSpan us = new UnsupportedSpan();
                us.a = key;
                us.b = val;
                us.c = ignoreDefaultStyle;
                return us;
            }
            return new TypefaceSpan(val);
        }

        // Sets an EvernoteAlignmentSpan with the declaration text, such as "text-align: center;",
        // directly on output, and returns the visible alignment span.
        if (key.equals("text-align") || "align".equals(key)) {
            EvernoteAlignmentSpan alignmentStyle = new EvernoteAlignmentSpan(key + ": " + val + ";");
            output.setSpan(alignmentStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new AlignmentSpan.Standard(parseAlignment(val));
        }
        // Covers every key not matched above, such as margin or padding, so the declaration is
        // kept with the text.
        UnsupportedSpan us = new UnsupportedSpan();
        us.a = key;
        us.b = val;
        us.c = ignoreDefaultStyle;
        return us;
    }

    /**
     * Filled between an en-crypt start tag and its end tag. A non-null encryptCipher also tells
     * characters to store text here instead of appending it.
     */
    private String encryptedText;
    private String encryptHint;
    private String encryptCipher;
    private String encryptLength;

    /**
     * Appends ". " for the encrypted block. The encrypted span covers only the first of the two
     * characters, while the read-only span covers both.
     */
    private void appendEncryptedSpan(SpannableStringBuilder output) {
        int startBound = output.length();
        String spacer = ". ";
        output.append(spacer);
        int endBound = output.length();
        output.setSpan(new EvernoteEncryptedTextSpan(encryptedText, encryptCipher, encryptLength, encryptHint), startBound, endBound - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        output.setSpan(new EvernoteReadOnlySpan(), startBound, endBound, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Clearing the fields, and encryptCipher above all, sends later text back to output.
        encryptedText = null;
        encryptCipher = null;
        encryptLength = null;
        encryptHint = null;
    }

    /**
     * Pops the entry for the closing tag and applies its generic attributes, then the spans
     * specific to the tag, all from the recorded start to the current end of output. Block tags
     * call endBlock first, so their spans include the trailing newline.
     */
    private void handleEndTag(String tag) throws Exception {
        StyleObject styleObject = null;
        try {
            /* this throws an exception if not top of the stack */
            styleObject = styleStack.peek();
            if (tag.equals(styleObject.tagName)) {
                styleStack.pop();
            } else {
                // A closing tag whose name differs from the top entry, or an empty stack, ends up
                // in the catch below, which logs it and rethrows, so convert fails.
                throw new IllegalArgumentException();
            }

            // Generic style and align attributes are skipped for en-note, blockquote and en-media;
            // ignoreDefaultStyle is true only for td.
            if ((!"en-note".equals(styleObject.tagName) && !"blockquote".equals(styleObject.tagName)) && !"en-media".equals(styleObject.tagName)) {
                if (styleObject.attributes != null) {

                    applyStyleAttributes(output, styleObject.start, styleObject.attributes, "td".equals(styleObject.tagName));

                }
            }

            // br adds its newline on the end tag, which the parser also reports for a self-closing
            // <br/>.
            if (tag.equalsIgnoreCase("br")) {
                appendNewline(output);
            } else if (tag.equalsIgnoreCase("p")) {
                endBlock(output);
            } else if (tag.equalsIgnoreCase("div")) {
                endBlock(output);
            } else if (tag.equalsIgnoreCase("span")) {
                endSpan(output);
            } else if (tag.equalsIgnoreCase("em")) {
                applySpan(output, styleObject.start, new StyleSpan(android.graphics.Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("b")) {
                applySpan(output, styleObject.start, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("strong")) {
                applySpan(output, styleObject.start, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("cite")) {
                applySpan(output, styleObject.start, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("dfn")) {
                applySpan(output, styleObject.start, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("i")) {
                applySpan(output, styleObject.start, new StyleSpan(Typeface.ITALIC));
            } else if (tag.equalsIgnoreCase("big")) {

                // big and small follow the same pattern as font sizes: a visible scale only when
                // no size span already overlaps, and an EvernoteRelativeSizeSpan record in every
                // case.
                AbsoluteSizeSpan[] spans = output.getSpans(styleObject.start, output.length(), AbsoluteSizeSpan.class);
                if (spans == null || spans.length == 0) {
                    RelativeSizeSpan[] relSpans = output.getSpans(styleObject.start, output.length(), RelativeSizeSpan.class);
                    if (relSpans == null || relSpans.length == 0) {
                        output.setSpan(new RelativeSizeSpan(1.25f), styleObject.start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                applySpan(output, styleObject.start, new EvernoteRelativeSizeSpan(1.25f, "big", null, null));

            } else if (tag.equalsIgnoreCase("small")) {

                AbsoluteSizeSpan[] spans = output.getSpans(styleObject.start, output.length(), AbsoluteSizeSpan.class);
                if (spans == null || spans.length == 0) {
                    RelativeSizeSpan[] relSpans = output.getSpans(styleObject.start, output.length(), RelativeSizeSpan.class);
                    if (relSpans == null || relSpans.length == 0) {
                        output.setSpan(new RelativeSizeSpan(0.8f), styleObject.start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                applySpan(output, styleObject.start, new EvernoteRelativeSizeSpan(0.8f, "small", null, null));
            } else if (tag.equalsIgnoreCase("font")) {
                applyFontAttributes(output, styleObject.start, styleObject.attributes);
            } else if (tag.equalsIgnoreCase("blockquote")) {
                endBlock(output);
                applyBlockQuote(output, styleObject.start, styleObject.attributes);
            } else if (tag.equalsIgnoreCase("tt")) {
                applySpan(output, styleObject.start, new TypefaceSpan("monospace"));
            } else if (tag.equalsIgnoreCase("a")) {
                applyLinks(output, styleObject.start, styleObject.attributes);
            } else if (tag.equalsIgnoreCase("u")) {
                applySpan(output, styleObject.start, new UnderlineSpan());
            } else if (tag.equalsIgnoreCase("sup")) {
                applySpan(output, styleObject.start, new SuperscriptSpan());
            } else if (tag.equalsIgnoreCase("sub")) {
                applySpan(output, styleObject.start, new SubscriptSpan());
            } else if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s")) {
                applySpan(output, styleObject.start, new StrikethroughSpan());
            } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
                endBlock(output);

                AbsoluteSizeSpan[] spans = output.getSpans(styleObject.start, output.length(), AbsoluteSizeSpan.class);
                if (spans == null || spans.length == 0) {
                    RelativeSizeSpan[] relSpans = output.getSpans(styleObject.start, output.length(), RelativeSizeSpan.class);
                    if (relSpans == null || relSpans.length == 0) {
                        output.setSpan(new RelativeSizeSpan(headingScales[tag.charAt(1) - '1']), styleObject.start, output.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                applySpan(output, styleObject.start, new EvernoteRelativeSizeSpan(headingScales[tag.charAt(1) - '1'], "h" + tag.charAt(1), null,
                        null));

                applySpan(output, styleObject.start, new StyleSpan(android.graphics.Typeface.BOLD));
            } else if ("en-crypt".equalsIgnoreCase(tag)) {
                appendEncryptedSpan(output);
            } else {
                // At end tags the handler gets a null parser, unlike at start tags.
                if (tagHandler != null) {
                    tagHandler.handleTag(false, tag, null, output, styleStack);
                }
            }
        } catch (Exception e) {
            // Logs the tag and its attributes, then rethrows so the failure reaches the caller of
            // convert.
            logger.debug("tag=" + tag);
            if (styleObject != null) {
                logger.debug("styleObject.styleAttributes=" + styleObject.attributes + "\n");
            }
            logger.error(e);
            throw e;
        }
    }

    /**
     * Pushes an entry for each tag except a disallowed table, then opens blocks or captures
     * en-crypt attributes. Every tag not named below goes to the TagHandler with the live parser.
     */
    private void handleStartTag(String tag) throws SAXException {

        if (!("table".equalsIgnoreCase(tag)) || allowTables) {

            StyleObject styleObject = new StyleObject();
            // The start is taken before startBlock can append a newline, so a block's spans begin
            // at that separating newline.
            styleObject.start = output.length();
            styleObject.attributes = HtmlToSpannedConverter.getAttributes(parser);
            styleObject.tagName = tag;
            styleStack.add(styleObject);

        }

        if (tag.equalsIgnoreCase("p")) {
            startBlock(output);
        } else if (tag.equalsIgnoreCase("div")) {
            startBlock(output);
        } else if (tag.equalsIgnoreCase("span")) {
            startSpan(output);
        } else if (tag.equalsIgnoreCase("blockquote")) {
            startBlock(output);
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            startBlock(output);
        } else if ("en-crypt".equalsIgnoreCase(tag)) {
            // Each attribute is trimmed and stored only if present, so a missing cipher leaves the
            // en-crypt text going into output.
            String val = parser.getAttributeValue(null, "cipher");
            if (val != null) {
                encryptCipher = val.trim();
            }
            val = parser.getAttributeValue(null, "length");
            if (val != null) {
                encryptLength = val.trim();
            }
            val = parser.getAttributeValue(null, "hint");
            if (val != null) {
                encryptHint = val.trim();
            }
        } else {
            if (tagHandler != null) {
                tagHandler.handleTag(true, tag, parser, output, styleStack);
            }
        }
    }

    /**
     * Copies ch from start up to the third argument, dropping newline, tab, backspace and carriage
     * return characters, so "a\tb\n" becomes "ab". Spaces are kept, and &nbsp; arrives separately
     * as entity text.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {

        StringBuilder sb = new StringBuilder();
        // the third argument is used as the end index
        final int end = length;

        int current = start;
        while (current < end) {
            switch (ch[current]) {
            case '\n':
            case '\t':
            case '\b':
            case '\r':
                ++current;
                break;
            default:
                sb.append(ch[current++]);
            }
        }
        // While an en-crypt cipher is pending, the text replaces encryptedText instead of being
        // shown, and the last text token before the end tag wins.
        if (encryptCipher != null) {
            encryptedText = sb.toString();
        } else {
            output.append(sb);
        }
    }

    /**
     * Must be called before convert to take effect for that call's table start tags.
     */
    public void setAllowTables(boolean allowTables) {
        this.allowTables = allowTables;
    }

    /**
     * Interface definition for a callback to be invoked for all other HTML tags
     * that that aren't handled by HtmlToSpannedConverter.
     */
    public interface TagHandler {

        /**
         * This method will be called for all tags that were not handled by
         * HtmlToSpannedConverter.
         *
         * @param opening if true, the tag is an opening tag (e.g. &lt;clear&gt;
         *            opens a tag). If false, the tag is a closing tag (e.g.
         *            &lt;/clear&gt; closes a tag).
         * @param tag the tag name.
         * @param xmlParser the parser.
         * @param output this is the Editable Spannable into which the new tag
         *            can be inserted.
         */
        public void handleTag(boolean opening, String tag, XmlPullParser xmlParser, Editable output, Stack<StyleObject> stack)
                throws SAXException;
    }

    /**
     * Maps the font size attribute's 1–7 scale to a text multiplier using the integer part, so 4.9
     * maps to 1.12f. Values below 1 clamp to 0.62f and values above 7 clamp to 3.0f.
     */
    private static float toRelativeSize(float sizeVal) {

        if (sizeVal >= 1 && sizeVal <= 7) {

            switch ((int) sizeVal) {

            case 1:
                return 0.62f;
            case 2:
                return 0.81f;
            case 3:
                return 1.0f;
            case 4:
                return 1.12f;
            case 5:
                return 1.5f;
            case 6:
                return 2.0f;
            case 7:
                return 3.0f;

            }

        } else if (sizeVal < 1) {

            return 0.62f;

        } else {

            return 3.0f;

        }

        return sizeVal;
    }
}
