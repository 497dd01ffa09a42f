/*
 * Routes ListView item clicks to one of three abstract handlers by splitting the raw position into
 * header, content and footer ranges. The header and footer counts are read from the list at click
 * time. onItemClick is final, so subclasses only supply the three handlers.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * This is an OnItemClickListener that dispatches item clicks to the header, footer or content handler
 * based on the position index.
 */
public abstract class HeaderFooterItemClickListener implements
        AdapterView.OnItemClickListener {
    private ListView listView;

    public HeaderFooterItemClickListener(
            ListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        int numHeaders = listView.getHeaderViewsCount();
        int numFooters = listView.getFooterViewsCount();
        // getCount includes header and footer rows. For example, 2 headers, 1 footer and a count
        // of 10 leave 7 content rows. Positions 0–1 then go to the header handler unchanged, 2–8
        // go to content as 0–6, and 9 goes to the footer as 0.
        int numContent = listView.getCount() - numFooters - numHeaders;

        if (position < numHeaders) {
            onHeaderItemClick(adapterView, view, position, id);
        } else if (position >= numHeaders + numContent) {
            onFooterItemClick(adapterView, view, position - numHeaders
                    - numContent, id);
        } else {
            onContentItemClick(adapterView, view, position - numHeaders, id);
        }
    }

    public abstract void onHeaderItemClick(AdapterView<?> adapterView, View view, int position,
            long id);

    public abstract void onFooterItemClick(AdapterView<?> adapterView, View view, int position,
            long id);

    public abstract void onContentItemClick(AdapterView<?> adapterView, View view, int position,
            long id);
}
