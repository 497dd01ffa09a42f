package com.evernote.util;

import java.util.Map;

/**
 * Formats a map for the debug log, one "key -> value" entry a line.
 */
public final class MapFormatter {

    private MapFormatter() {
    }

    /**
     * A null map prints as "null" and an empty one as "{}".
     */
    public static String format(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        if (map.isEmpty()) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{\n");
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            sb.append("  ").append(entry.getKey()).append(" -> ").append(entry.getValue()).append('\n');
        }
        return sb.append('}').toString();
    }
}
