package com.evernote.ui;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen that owns a toolbar. ActionBarUtils reads the toolbar and whether it casts a shadow.
 */
public interface ActionBarInterface {

    Toolbar getToolbar();

    boolean shouldToolbarCastShadow();
}
