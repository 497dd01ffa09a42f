/*
 * A vertical LinearLayout that inflates the navigation layout into itself and wires its handle
 * view to click handling. bind must be called before the handle is clicked, because the click
 * handler reads both the bound block and the delegate. A click logs the block's type name and then
 * passes the block to the delegate's handleViewTap. Both constructors run the same setup.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.R;
import com.evernote.note.composer.richtext.RichTextComposerDelegate;
import com.evernote.util.SystemServices;

import logging2.TagLogger;

public class NavigationLayout extends LinearLayout
{

    protected static final TagLogger log = TagLogger.forTag(NavigationLayout.class.getSimpleName());

    protected RichViewGroup item;
    protected RichTextComposerDelegate listener;

    public NavigationLayout(Context context)
    {
        super(context);
        setupLayout(context);
    }

    private void setupLayout(Context context)
    {
        setOrientation(VERTICAL);
        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        View layout = inflater.inflate(R.layout.navigation_layout, this, true);
        View navView = layout.findViewById(R.id.handle);
        navView.setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        log.debug("type: above:" + item.getContentText());
                        listener.handleViewTap(item);
                    }
                });

    }

    /**
     * The handle is looked up again on each call rather than cached.
     */
    public View getButton()
    {
        return findViewById(R.id.handle);
    }

    public void bind(RichTextComposerDelegate listener, RichViewGroup item)
    {
        this.listener = listener;
        this.item = item;
    }

    public NavigationLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupLayout(context);
    }
}
