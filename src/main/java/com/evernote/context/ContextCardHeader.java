/*
 * RelativeLayout subclass with only the three standard view constructors, usable by class name in
 * layouts.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging2.TagLogger;

public class ContextCardHeader extends RelativeLayout {
    /**
     * The log tag is ContextCardFactory's simple name, not this class's.
     */
    protected static final TagLogger LOG = TagLogger.forTag(ContextCardFactory.class.getSimpleName());

    public ContextCardHeader(Context context) {
        super(context);
    }

    public ContextCardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextCardHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
