/*
 * Callback contract for reporting the chosen search filters as one set and for asking the host to
 * handle a refine filter request.
 */
package com.evernote.ui.search;

import com.evernote.ui.SearchActivity;

import java.util.ArrayList;

public interface SearchParamsListener {
  void onSearchParamsChanged(SearchActivity.NotebookParam notebook, ArrayList<String> tags, ArrayList<String> attachments, ArrayList<String> todo, SearchActivity.LocationParam location, ArrayList<SearchActivity.DateParam> createdUpdated);
  Object onRefineRequested(RefineSearchFragment.FilterType filter);
}
