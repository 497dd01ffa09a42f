package com.evernote.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import logging2.TagLogger;

import java.text.Normalizer;
import java.util.Collection;
import java.util.List;

public class StringUtils {

    private static final TagLogger LOGGER = TagLogger.forTag(StringUtils.class.getSimpleName());

    /**
     * Returns the index of the first case-insensitive occurrence of a lowercase string, or -1.
     */
    public static int indexOfIgnoreCase(String string, String match) {
        // Only string is lowered, so match must already be lowercase: ("Hello", "ell") gives 1,
        // but ("Hello", "Ell") gives -1. An empty match gives -1, unlike String.indexOf.
        if (string == null || match == null) {
            return -1;
        }

        final int size = match.length();
        if (size == 0) {
            return -1;
        }

        final int end = string.length();
        final char c = match.charAt(0);
        // regionMatches rejects start positions with fewer than size characters left.
        for (int i = 0; i < end; i++) {
            if (Character.toLowerCase(string.charAt(i)) == c) {
                if (regionMatches(string, i, match, 0, size)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Query a map of mime types to extensions, return null for unsupported types.
     */
    public static String extensionForMimeType(String mimeType) {
        // Comparison is exact and case-sensitive, so a null or differently cased type returns
        // null. Both wav types map to "wav".
        if ("image/jpeg".equals(mimeType)) {
            return "jpg";
        } else if ("image/gif".equals(mimeType)) {
            return "gif";
        } else if ("image/png".equals(mimeType)) {
            return "png";
        } else if ("audio/wav".equals(mimeType)) {
            return "wav";
        } else if ("audio/x-wav".equals(mimeType)) {
            return "wav";
        } else if ("audio/amr".equals(mimeType)) {
            return "amr";
        }  else if ("audio/mpeg".equals(mimeType)) {
            return "mp3";
        } else if ("text/plain".equals(mimeType)) {
            return "txt";
        } else if ("audio/3gp".equals(mimeType)) {
            return "3gp";
        } else {
            return null;
        }
    }

    /**
     * join strings.  Ignore nulls or empty strings, except for the last one
     */
    public static String joinNonEmpty(String delimiter, String... parts) {
        // Example: ("-", "a", "", "b") gives "a-b", and ("-", "a", null) gives "a". At least one
        // part is required, because the last one is always read.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                b.append(parts[i]);
                b.append(delimiter);
            }
        }
        if (TextUtils.isEmpty(parts[parts.length - 1])) {
            if (b.length() == 0) {
                return "";
            }
            // Cuts the trailing delimiter left by the loop, then trims. Trimming happens only on
            // this path.
            return b.toString().substring(0, b.length() - delimiter.length()).trim();
        } else {
            b.append(parts[parts.length - 1]);
        }
        return b.toString();
    }

    /**
     * Processes character using {@link Character#isWhitespace(char)}.
     * @param str String to check for whitespace. Can be null.
     * @param index The index to process.
     * @return True if the character at the index is a whitespace char.
     */
    public static boolean isWhitespaceAt(@Nullable String str, int index) {

        if (str == null) {
            LOGGER.warn("isCharacterWhitespaceAtIndex - string is null; returning false");
            return false;
        }

        if (index < 0) {
            LOGGER.warn("isCharacterWhitespaceAtIndex - index is negative; returning false");
            return false;
        }

        if (index >= str.length()) {
            LOGGER.warn("isCharacterWhitespaceAtIndex - index is beyond length of string; returning false");
            return false;
        }

        return Character.isWhitespace(str.charAt(index));
    }

    /**
     * Joins the elements of the provided {@code Collection} into
     * a single String containing the provided elements.
     *
     * No delimiter is added before or after the list.
     * A {@code null} element is treated like an empty string.
     *
     * <p>Example: {@code StringUtils.join(Arrays.asList("foo", "bar", "baz"))}
     * returns {@code "foo,bar,baz"}.
     */

    public static final <T> String join(Collection<T> elements) {
        return join(elements, ",");
    }

    /**
     * Joins the elements of the provided {@code Collection} into a
     * single String containing the provided elements.
     *
     * No delimiter is added before or after the list.
     *
     * <p>Example: {@code StringUtils.join(Arrays.asList("foo", "bar", "baz"), ",")}
     * returns {@code "foo,bar,baz"}.
     */
    public static final <T> String join(
            Collection<T> elements,
            String delimiter) {

        // Null or empty input gives "". A null element adds nothing but keeps its delimiters: [a,
        // null, b] gives "a,,b".
        if (elements == null || elements.size() == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (T element : elements) {

            if (first) {
                first = false;
            } else {
                builder.append(delimiter);
            }

            if (element != null) {
                builder.append(element.toString());
            }
        }

        return builder.toString();
    }

    /**
     * Joins list of strings by given delimiter.
     *
     * Note:
     * 1. If the list of strings is null, the function returns null.
     *
     * @param stringsList The list of strings to join.
     * @param delimiter   The delimiter for joining.
     *
     * @return Joined string of the list by delimiter.
     */
    public static String joinList(@Nullable List<String> stringsList, @Nullable String delimiter) {

        String result = null;

        // A null list or delimiter gives null, and an empty list gives "". StringBuilder writes a
        // null element as "null".
        if ( stringsList != null && delimiter != null ) {

            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < stringsList.size(); i++) {

                String postfix = (i==stringsList.size()-1) ? "" : delimiter;
                builder.append(stringsList.get(i)).append(postfix);
            }

            result = builder.toString();
        }

        return result;
    }

    public static String getFileName(String path) {
        // Only '/' is treated as a separator, so a path ending in '/' gives "". Null or empty
        // input is returned unchanged.
        if (path != null && path.length() != 0) {
            int index = path.lastIndexOf('/');
            return index == -1 ? path : path.substring(index + 1);
        } else {
            return path;
        }
    }

    public static String getFileExtension(String fileName) {
        String ext = null;
        int i = fileName.lastIndexOf('.');
        // A dot in last place, or no dot, gives null. "Archive.TAR" gives "tar" and ".bashrc"
        // gives "bashrc". A null fileName throws.
        if (i != -1 && i < (fileName.length() - 1)) {
            ext = fileName.substring(i + 1);
        }
        return (ext != null ? ext.toLowerCase() : ext);
    }

    /**
     * Returns the string representation of the range formed from the
     * given start and length.
     */
    public static String formatRange(long start, long length) {
        // Example: (10, 5) gives "10 -> 15".
        return Long.toString(start) + " -> " + Long.toString(start + length);
    }

    /**
     * Compares a region of str with a region of a lowercase string,
     * ignoring the case of the characters of str.
     */
    public static boolean regionMatches(String str, int thisStart, String lowercaseStringToMatch, int start,
                                        int length) {
        if (lowercaseStringToMatch == null) {
            throw new NullPointerException("lowercaseStringToMatch == null");
        }

        int o1 = thisStart, o2 = start, l = length;
        // Negative offsets, or a region running past either string, give false rather than
        // throwing. A null str still throws.
        if (thisStart < 0 || start < 0) {
            return false;
        }
        if (str.length() - thisStart < length
                || lowercaseStringToMatch.length() - start < length) {
            return false;
        }
        while (l-- > 0) {
            char c1 = str.charAt(o1++);
            char c2 = lowercaseStringToMatch.charAt(o2++);
            // Identical characters match first. Otherwise only str's character is lowered, so the
            // other string must be lowercase.
            if (c1 == c2) {
                continue;
            }
            if (Character.toLowerCase(c1) != c2) {
                return false;
            }
        }

        return true;
    }

    public static final String replaceAll(
            String original,
            String lookFor,
            String replaceWith) {
        StringBuilder builder = new StringBuilder();
        int pos;
        // Matches are literal, not regex, and replacements are not rescanned: ("aa", "a", "aa")
        // gives "aaaa". lookFor must be non-empty, because an empty one matches at 0 on every pass
        // and never advances.
        while ((pos = original.indexOf(lookFor)) != -1) {
            builder.append(original.substring(0, pos));
            builder.append(replaceWith);
            original = original.substring(pos + lookFor.length());
        }

        builder.append(original);
        return builder.toString();
    }

    public static String replaceNewlines(String rawText) {
        if (TextUtils.isEmpty(rawText)) {
            return rawText;
        }
        // "\r\n" becomes two spaces.
        rawText = rawText.replace("\n", " ");
        rawText = rawText.replace("\r", " ");
        return rawText;
    }


    public static boolean startsWith2(String searchIn, String toFind) {
        // toFind must be lowercase and non-null. An empty toFind gives false.
        final int size = toFind.length();
        if (size == 0) {
            return false;
        }
        return regionMatches(searchIn, 0, toFind, 0, size);
    }

    public static final boolean startsWithIgnoreCase(
            String searchIn,
            String toFind) {
        // Both sides are lowered. A null argument gives false, and an empty toFind gives true,
        // unlike startsWith2.
        return (searchIn != null && toFind != null
                && searchIn.toLowerCase().startsWith(toFind.toLowerCase()));
    }

    public static boolean isEmpty(@Nullable CharSequence in) {
        return TextUtils.isEmpty(in);
    }

    public static CharSequence nullToEmptyCs(CharSequence in) {
        return (in == null) ? "" : in;
    }

    public static String nullToEmpty(String in) {
        return (in == null) ? "" : in;
    }

    /**
     * The text in Unicode composed form (NFC), so that names typed with combining marks compare
     * equal to their precomposed spelling.
     */
    public static String normalize(String in) {
        return Normalizer.normalize(in, Normalizer.Form.NFC);
    }
}
