/*
 * Page view controller variant adding a start index and step size, defaulting to 0 and 1;
 * construction passes straight through.
 */
package com.evernote.eninkcontrol.pageview;

import com.evernote.eninkcontrol.InkControlHost;
import render.InkRenderer;

public class PageViewInk extends PageViewController {

  int startIndex = 0;
  int stepSize = 1;

  public PageViewInk(InkControlHost context, PageView pageView, InkRenderer inkRenderer, PageLayout pageLayout) {
    super(context, pageView, inkRenderer, pageLayout);
  }
}
