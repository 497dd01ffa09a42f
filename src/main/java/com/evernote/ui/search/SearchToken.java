/*
 * Pairs a FilterLabel renderer with a kind: the single-string constructor makes a KIND_ANY
 * free-text token, and the typed constructors make a KIND_TOKEN backed by a SearchTokenView.
 * SearchQueryParser.addToken uses the kind to decide where the token is stored, and both view
 * methods just delegate to the renderer.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evernote.ui.search.SearchTokenView.SearchTokenType;

public class SearchToken {
    private FilterLabel renderer;
    private int kind;

    public SearchToken(String s) {
        renderer = new FilterLabel(s);
        kind = KIND_ANY;
    }

    public View createView(Activity context) {
        return renderer.createView(context);
    }

    public View createFilteredView(Context context, String text) {
        return renderer.createHighlightedView(context, text);
    }

    public FilterLabel getRenderer() {
        return renderer;
    }
    public static final int KIND_ANY = 1;
    public static final int KIND_TOKEN = 2;

    public int getKind() {
        return kind;
    }

    public SearchToken(SearchTokenType type, String label) {
        this.renderer = new SearchTokenView(type, label);
        kind = KIND_TOKEN;
    }

    public SearchToken(SearchTokenType type, String label, String param) {
        this.renderer = new SearchTokenView(type, label, param);
        kind = KIND_TOKEN;
    }

}
