package com.evernote.thrift;

import java.util.Comparator;
import java.util.List;

/**
 * Helpers used by the generated structs for compareTo and toString.
 */
public final class TBaseHelper {

    private TBaseHelper() {
    }

    private static final Comparator<Object> COMPARATOR = new NestedStructureComparator();

    /**
     * Shorter arrays sort first; arrays of the same length compare byte by byte, signed.
     */
    public static int compareTo(byte[] a, byte[] b) {
        int sizeCompare = Integer.compare(a.length, b.length);
        if (sizeCompare != 0) {
            return sizeCompare;
        }
        for (int i = 0; i < a.length; i++) {
            int byteCompare = Byte.compare(a[i], b[i]);
            if (byteCompare != 0) {
                return byteCompare;
            }
        }
        return 0;
    }

    /**
     * Strings, boxed numbers and booleans, enums and structs compare by their natural order.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareTo(Comparable a, Comparable b) {
        return a.compareTo(b);
    }

    /**
     * Shorter lists sort first; lists of the same size compare element by element.
     */
    public static int compareTo(List a, List b) {
        int lastComparison = Integer.compare(a.size(), b.size());
        if (lastComparison != 0) {
            return lastComparison;
        }
        for (int i = 0; i < a.size(); i++) {
            lastComparison = COMPARATOR.compare(a.get(i), b.get(i));
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /**
     * Orders list elements, which may themselves be lists or binary values. A null element sorts
     * first.
     */
    private static class NestedStructureComparator implements Comparator<Object> {
        @Override
        @SuppressWarnings("rawtypes")
        public int compare(Object oA, Object oB) {
            if (oA == null && oB == null) {
                return 0;
            } else if (oA == null) {
                return -1;
            } else if (oB == null) {
                return 1;
            } else if (oA instanceof List) {
                return compareTo((List) oA, (List) oB);
            } else if (oA instanceof byte[]) {
                return compareTo((byte[]) oA, (byte[]) oB);
            } else {
                return compareTo((Comparable) oA, (Comparable) oB);
            }
        }
    }

    /**
     * Appends the bytes as space separated hex pairs, cut after 128 bytes with "...".
     */
    public static void toString(byte[] bytes, StringBuilder sb) {
        int limit = Math.min(bytes.length, 128);
        for (int i = 0; i < limit; i++) {
            if (i != 0) {
                sb.append(" ");
            }
            sb.append(Integer.toHexString((bytes[i] & 0xff) | 0x100).substring(1).toUpperCase());
        }
        if (bytes.length > 128) {
            sb.append(" ...");
        }
    }
}
