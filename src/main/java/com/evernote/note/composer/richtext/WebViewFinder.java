/*
 * Implements FinderCallbacks on top of a WebView's find-in-page calls: find starts an asynchronous
 * search, findNext steps through matches and clear removes them. Results come back through a
 * WebView listener that forwards them to the FindListener currently held in the listener field.
 */
package com.evernote.note.composer.richtext;

import android.webkit.WebView;

public class WebViewFinder implements FinderCallbacks
{
  protected WebView webView;
  protected FinderCallbacks.FindListener listener;

  public WebViewFinder(WebView webView)
  {
    this.webView = webView;
  }
  @Override
  public void find(String data)
  {
    webView.findAllAsync(data);
  }

  @Override
  public void clear()
  {
    webView.clearMatches();
  }

  @Override
  public void findNext(boolean up)
  {
    webView.findNext(up);
  }

  @Override
  public void setFindListener(FinderCallbacks.FindListener findResultListener)
  {
    this.listener = findResultListener;
    // Null removes the WebView's listener; otherwise a wrapper is installed.
    if(listener == null)
    {
      webView.setFindListener(null);
    }
    else
    {
      webView.setFindListener(new WebView.FindListener() {

        @Override
        public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
          // The field is read on every result, so a listener replaced or cleared later is
          // respected.
          FinderCallbacks.FindListener current = listener;
          if(current != null) {
            current.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
          }
        }
      });
    }
  }
}
