package app.db;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps a provider uri (authority and path) to the code that {@link #addUri} registered for it. In a
 * registered path "$" and "*" each stand for one path segment of any text (a guid, a name), "#" for
 * one segment of digits; every other segment must be equal. A segment that is spelled out wins over
 * one that stands for any text, so "notes/count" and "notes/$" may be added in any order.
 */
public class RouteMatcher {

    private final int mNoMatch;
    private final String mText;
    private final List<RouteMatcher> mChildren = new ArrayList<>();
    private Integer mCode;

    public RouteMatcher(int code) {
        this(code, null);
    }

    private RouteMatcher(int noMatch, String text) {
        mNoMatch = noMatch;
        mText = text;
    }

    public void addUri(String authority, String path, int code) {
        RouteMatcher node = child(authority);
        if (path != null) {
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    node = node.child(segment);
                }
            }
        }
        node.mCode = code;
    }

    private RouteMatcher child(String text) {
        for (RouteMatcher child : mChildren) {
            if (child.mText.equals(text)) {
                return child;
            }
        }
        RouteMatcher child = new RouteMatcher(mNoMatch, text);
        mChildren.add(child);
        return child;
    }

    public int match(Uri uri) {
        List<String> segments = new ArrayList<>();
        segments.add(uri.getAuthority() == null ? "" : uri.getAuthority());
        segments.addAll(uri.getPathSegments());
        Integer code = find(segments, 0);
        return code == null ? mNoMatch : code;
    }

    private Integer find(List<String> segments, int index) {
        if (index == segments.size()) {
            return mCode;
        }
        String segment = segments.get(index);
        for (RouteMatcher child : mChildren) {
            if (child.mText.equals(segment)) {
                Integer code = child.find(segments, index + 1);
                if (code != null) {
                    return code;
                }
            }
        }
        for (RouteMatcher child : mChildren) {
            if (child.accepts(segment) && !child.mText.equals(segment)) {
                Integer code = child.find(segments, index + 1);
                if (code != null) {
                    return code;
                }
            }
        }
        return null;
    }

    private boolean accepts(String segment) {
        switch (mText) {
            case "$":
            case "*":
                return true;
            case "#":
                return !segment.isEmpty() && segment.chars().allMatch(Character::isDigit);
            default:
                return false;
        }
    }
}
