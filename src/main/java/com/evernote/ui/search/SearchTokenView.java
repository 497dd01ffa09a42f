/*
 * A FilterLabel that draws a search token as the string of its SearchTokenType plus its display
 * text. createView shows it plainly, while createHighlightedView colors the part matching a
 * filter. getValue and getLocationParam read the inherited label field; getLocationParam turns a
 * four-part latitude/longitude value into a center point and a mile-radius label.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.AppHelper;

import app.component.ComponentFinder;
import app.scan.ContextUtilsKt;
import logging2.TagLogger;

public class SearchTokenView extends FilterLabel {

  protected static final TagLogger LOG = TagLogger.forTag(SearchTokenView.class.getSimpleName());
  protected SearchTokenType tokenType;

  /**
   * Each type carries the string shown in the token_type view; NOTEBOOK and LINKED_NOTEBOOK carry
   * the same one.
   */
  public enum SearchTokenType {
    NOTEBOOK("b"),
    TAG("c"),
    IMAGE("F"),
    AUDIO("i"),
    ATTACHMENT("l"),
    SOURCE("("),
    DATE("C"),
    REMINDER("r"),
    TODO("y"),
    ENCRYPTION("O"),
    LOCATION("d"),
    SEARCH("s"),
    SAVED_SEARCH("$"),
    LINKED_NOTEBOOK("b"),
    NOTE("A");
    private String mLetter;

    SearchTokenType(String letter) {
      this.mLetter = letter;
    }
    public String getLetter() {
      return mLetter;
    }
  }

  public SearchTokenView(SearchTokenType type, String label) {
    super(label);
    this.tokenType = type;
  }

  public SearchTokenView(SearchTokenType type, String label, String value) {
    super(label, value);
    this.tokenType = type;
  }

  @Override
  public View createView(Activity a) {
    View v = LayoutInflater.from(a).inflate(R.layout.search_query_item, null);
    TextView tv = v.findViewById(R.id.token_type);
    tv.setText(tokenType.getLetter());
    tv = v.findViewById(R.id.token_text);

    tv.setText(getText(a));
    return v;
  }
  @Override
  public View createHighlightedView(Context ctx, String chunk) {
    View v = LayoutInflater.from(ctx).inflate(R.layout.search_query_token_filtered, null);
    TextView tv = v.findViewById(R.id.token_type);
    tv.setText(tokenType.getLetter());
    tv = v.findViewById(R.id.token_text);

    String token = getText(ctx);
    SpannableStringBuilder span ;
    span = new SpannableStringBuilder(token);
    // Only the first case-insensitive match is colored. The match uses the chunk as given, while
    // the span length uses the trimmed chunk; e.g. display text "Tag: work" with chunk "work"
    // colors indexes 5 to 9.
    if(!TextUtils.isEmpty(chunk)){
      String lower1 = token.toLowerCase();
      String lower2 = chunk.toLowerCase();
      int index = lower1.indexOf(lower2);
      if(index != -1){
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextUtilsKt.getThemeColor(ctx, R.attr.colorLinkSpan));
        span.setSpan(colorSpan, index, index + chunk.trim().length(), 0);
      }
    }
    tv.setText(span);
    return v;
  }

  public SearchTokenType getType() {
    return tokenType;
  }

  /**
   * The value the token searches by: the value it was built with, or else the text it shows.
   */
  public String getValue(Context context) {
    return label != null ? label : getText(context);
  }

  /**
   * Expects four space-separated name:number parts in the order SearchQueryParser joins them; it
   * averages the first two and the last two numbers and passes the second center before the first.
   * Example: 10, 20, 30, 40 give centers 15 and 35, so LocationParam(35, 15, label). Returns null
   * for other types, another part count or a non-numeric number.
   */
  public SearchActivity.LocationParam getLocationParam(Context context) {
      if (tokenType == SearchTokenType.LOCATION) {
        String param = this.label;
        if (param != null) {
          String[] values = param.split(" ");
          if (values.length == 4) {
            try {
              double firstStart = Double.parseDouble(values[0].split(":")[1]);
              double firstEnd = Double.parseDouble(values[1].split(":")[1]);
              double secondStart = Double.parseDouble(values[2].split(":")[1]);
              double secondEnd = Double.parseDouble(values[3].split(":")[1]);
              double centerFirst = (firstStart + firstEnd) / 2;
              double centerSecond = (secondStart + secondEnd) / 2;

              // The radius depends only on the second pair; the mile count is passed to the plural
              // formatter under the key N.
              int miles = AppHelper.getRadiusMiles(secondStart, secondEnd);
              String formattedMiles = Integer.toString(miles);
              String label = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter()
                  .format(R.string.within_num_miles, "N", formattedMiles);
              return new SearchActivity.LocationParam(centerSecond, centerFirst, label);
            } catch (NumberFormatException e) {
              LOG.error("error parsing location", e);
            }
          }
        }
      }
      return null;
    }
}
