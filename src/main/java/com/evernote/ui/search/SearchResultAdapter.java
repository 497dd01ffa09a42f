/*
 * Shows search suggestions from a Cursor, drawing rows either as header and simple items or as
 * icon-prefixed items, according to the ListItemLayout chosen at construction. getView keeps a
 * recycled view only when its tag matches the layout it expects, and otherwise inflates one. It
 * then binds the view by moving the cursor to the row and turning the row's text into token views
 * through SearchQueryParser, highlighted against the query set by setQuery. The adapter owns its
 * cursor: swapCursor and closeCursor close the old one, and a null cursor counts as no rows.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.R;

import logging2.TagLogger;

public class SearchResultAdapter extends BaseAdapter {
  public static final class SearchColumns {
    /**
     * Names of the row columns; bind code reads the row type from column 0 and the display text
     * from the column index given to the constructor.
     */
    public static final String[] COLUMNS = new String[]{"type", "name", "query", "is_business"};
  }

  private static final TagLogger LOG = TagLogger.forTag(SearchResultAdapter.class.getSimpleName());
  public enum ListItemLayout {
    SIMPLE_LIST_ITEM(1),
    IMAGE_PREFIXED_LIST_ITEM(2);

    private int mListType;
    ListItemLayout(int i) {
      this.mListType = i;
    }

    public int getListType() {
      return this.mListType;
    }
  }

  private LayoutInflater inflater;
  private ListItemLayout tokenType;
  private Cursor cursor;
  private int titleColumn;
  private String query;
  private String headerText = null;
  private Context context;

  /**
   * nameCol is the cursor column whose text each row shows and parses; this constructor leaves
   * headerText null.
   */
  public SearchResultAdapter(final Context context, final Cursor cursor,
                             final ListItemLayout tokenType, final int nameCol) {
    this.context = context;
    this.tokenType = tokenType;
    this.cursor = cursor;
    inflater = LayoutInflater.from(context);
    titleColumn = nameCol;
  }

  public SearchResultAdapter(final Context context, final Cursor cursor,
                             final ListItemLayout tokenType,
                             final String headerText, final int nameCol) {
    this.headerText = headerText;
    this.context = context;
    this.tokenType = tokenType;
    this.cursor = cursor;
    inflater = LayoutInflater.from(context);
    titleColumn = nameCol;
  }

  /**
   * Compares the recycled view's tag with the tag names of this adapter's layouts and returns null
   * to force a fresh inflate when they differ, or when there is no view.
   */
  private View validateRecycledView(int index, View v) {
    if (v == null) {
      return null;
    }

    switch (tokenType) {
      case SIMPLE_LIST_ITEM:
        if (index == 0) {
          if (!"SimpleListItemHeader".equals(v.getTag().toString())) {
            return null;
          }
        }
        if (!"SimpleListItem".equals(v.getTag().toString())) {
          return null;
        }
        break;
      case IMAGE_PREFIXED_LIST_ITEM:
        if (!"DynamicListItem".equals(v.getTag().toString())) {
          return null;
        }
    }
    return v;
  }

  private View inflateImageItem(int position, ViewGroup parent) {
    return inflater
      .inflate(R.layout.dynamic_list_item_word_wrap, parent, false);
  }

  private View inflateSimpleItem(final int index, final ViewGroup root) {

    if (index == 0) {
      return inflater.inflate(R.layout.search_simple_list_item_header, root, false);
    } else {
      return inflater.inflate(R.layout.search_simple_list_item, root, false);
    }
  }

  /**
   * Chooses the leading badge from the row type in column 0. Types 0 and 4 show a letter, while 2,
   * 3, 5 and 6 show a drawable instead. Type 1 shows the search letter but renders its text as
   * parsed query tokens rather than one plain highlighted line. Returns null when the cursor is
   * missing, closed or cannot reach the row.
   */
  private View bindImageItem(final int index, final View v) {
    if (cursor == null || cursor.isClosed()) {
      return null;
    }
    if (!cursor.moveToPosition(index)) {
      return null;
    }
    String name = cursor.getString(titleColumn);
    final TextView image = v.findViewById(R.id.dynamic_list_item_image);
    // Cleared first so a recycled view does not keep the drawable of the row it showed before.
    image.setBackgroundColor(android.graphics.Color.TRANSPARENT);

    boolean async = false;
    int type = cursor.getInt(0);
    switch (type) {
      case 0:
        image.setText(SearchTokenView.SearchTokenType.SEARCH.getLetter());
        break;
      case 1:
        image.setText(SearchTokenView.SearchTokenType.SEARCH.getLetter());
        async = true;
        break;
      case 2:
        image.setText("");
        image.setBackground(image.getContext().getResources().getDrawable(R.drawable.ic_notebook));
        break;
      case 3:
      case 5:
        image.setText("");
        image.setBackground(image.getContext().getResources().getDrawable(R.drawable.ic_notebook_shared_read_write));
        break;
      case 4:
        image.setText(SearchTokenView.SearchTokenType.SAVED_SEARCH.getLetter());
        break;
      case 6:
        image.setText("");
        image.setBackground(image.getContext().getResources().getDrawable(R.drawable.ic_work_sticker));
        break;
      default:
        break;
    }

    ViewGroup viewf = v.findViewById(R.id.list_item_container);
    // Emptied because a recycled row still holds the token views of its previous row.
    viewf.removeAllViews();
    if (async) {
      SearchQueryParser parser = createRenderer(name);
      parser.addViews(context, viewf, query);
    } else {
      SearchQueryParser.addTokenView(context, viewf, name, query);
    }
    return v;
  }

  private SearchQueryParser createRenderer(String name) {
    return SearchQueryParser.parseQuery(context, name);
  }

  /**
   * Row 0 also fills the header label. Every row re-parses its text into token views, then the
   * first token_text view found gets a right-arrow icon and the first token_type view loses its
   * icons. Errors while decorating are only printed, so the row is still returned.
   */
  private View bindSimpleItem(final int index, final View v) {
    if (!cursor.moveToPosition(index)) {
      return null;
    }
    if(index == 0){
      v.findViewById(R.id.simple_list_item_header_container).setOnClickListener(null);

      TextView view = v.findViewById(R.id.sha_label);
      if(view != null){
        view.setText(headerText);
      }
    }
    String name = cursor.getString(titleColumn);
    ViewGroup viewf = v.findViewById(R.id.title_container);
    viewf.removeAllViews();
    SearchQueryParser parser = createRenderer(name);
    parser.addViews(context, viewf, query);
    try {
      TextView text = viewf.findViewById(R.id.token_type);
      TextView title = viewf.findViewById(R.id.token_text);
      Drawable icon = v.getResources().getDrawable(R.drawable.ic_right_arrow);
      icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
      if(title != null){
        title.setCompoundDrawables(icon, null, null, null);
        if(text != null){
          text.setCompoundDrawables(null, null, null, null);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      // On the last row the separator is hidden unless headerText equals the recent-searches
      // header string.
      if (index == getCount() - 1) {
        View separator = v.findViewById(R.id.section_separator);
        if (separator != null) {
          separator.setVisibility(View.GONE);
          if (headerText.equals(v.getResources().getString(R.string.search_header_recent))) {
            separator.setVisibility(View.VISIBLE);
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return v;
  }

  /**
   * Nulls the field after closing so getCount reports 0 and getItem and bindImageItem return null.
   */
  public void closeCursor() {
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }

  @Override
  public int getCount() {
    return cursor == null ? 0 : cursor.getCount();
  }

  @Override
  public Object getItem(int p) {
    if (cursor == null || cursor.isClosed()) {
      return null;
    }

    // Returns the shared cursor moved to p, not a row copy, so read it before the position changes
    // again.
    cursor.moveToPosition(p);
    return cursor;
  }

  @Override
  public long getItemId(int p) {
    return p;
  }

  /**
   * The simple layout gives the first row 0, the last row 1 and others 2, with the first check
   * winning for a one-row list; e.g. with five rows, 0 gives 0, 4 gives 1, and 1 to 3 give 2. The
   * image layout always gives 3.
   */
  @Override
  public int getItemViewType(int index) {
    switch (tokenType) {
      case SIMPLE_LIST_ITEM:
        int lastIndex = getCount() - 1;
        if (index == 0) {
          return 0;
        } else if (index == lastIndex) {
          return 1;
        } else {
          return 2;
        }
      case IMAGE_PREFIXED_LIST_ITEM:
        return 3;
      default:
        return 1;
    }

  }

  @Override
  public View getView(int index, View recycledView, ViewGroup parent) {
    View view = validateRecycledView(index, recycledView);
    if (view == null) {
      switch (tokenType) {
        case SIMPLE_LIST_ITEM:
          view = inflateSimpleItem(index, parent);
          break;
        case IMAGE_PREFIXED_LIST_ITEM:
          view = inflateImageItem(index, parent);
          break;
      }
    }

    switch (tokenType) {
      case SIMPLE_LIST_ITEM:
        view = bindSimpleItem(index, view);
        break;
      case IMAGE_PREFIXED_LIST_ITEM:
        view = bindImageItem(index, view);
        break;
    }

    return view;
  }

  @Override
  public int getViewTypeCount() {
    if (tokenType == ListItemLayout.IMAGE_PREFIXED_LIST_ITEM) {
      return 1;
    } else {
      return 3;
    }
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * Closes the previous cursor before taking the new one, so callers must not read the old cursor
   * afterwards; null empties the list.
   */
  public void swapCursor(final Cursor cursor) {
    if (this.cursor != null) {
      this.cursor.close();
    }
    this.cursor = cursor;
    notifyDataSetChanged();
  }

}
