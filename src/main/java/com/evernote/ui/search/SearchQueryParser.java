/*
 * Turns a search query string into display tokens and renders them as views. parseQuery splits the
 * query with SearchUtils and maps each recognized attribute term, such as notebook:, tag: or
 * created:, to a typed SearchToken with a localized label. It merges all remaining free text into
 * one KIND_ANY token and combines latitude/longitude terms into one location token, whose label is
 * fetched from AppHelper and cached statically. The parser keeps the KIND_ANY token apart from the
 * typed list, and iterator2 and addViews both join the two. addTokenView is a separate helper that
 * renders a plain title with the query highlighted.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.search.SearchTokenView.SearchTokenType;
import com.evernote.util.SearchUtils;

import app.scan.ContextUtilsKt;
import logging2.TagLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchQueryParser {
  /**
   * Static, so every parser shares it: it maps the joined location terms to their description, so
   * later parses of the same query, such as rebinding a list row, skip the AppHelper lookup.
   */
  private static Map<String, String> locationCache = new HashMap<>();
  private static final TagLogger LOG = TagLogger.forTag(SearchQueryParser.class.getSimpleName());
  private List<SearchToken> tokens;
  /**
   * Holds the one KIND_ANY token (free text or any:), not the LOCATION token, which addToken
   * appends to tokens like every typed token.
   */
  private SearchToken locationToken;

  /**
   * Takes the text after the first colon (up to any second one). If it equals an entry of the
   * date-param array, the display string at the same index is returned, so the two arrays must
   * stay parallel; otherwise the value is read as yyyyMMdd and rewritten as MM-dd-yyyy. Returns
   * null when there is no colon or the date does not parse.
   */
  private static String formatDateLabel(Context ctx, String param) {
    String[] displayValues = ctx.getResources().getStringArray(R.array.search_filter_date_display);
    String[] paramValues = ctx.getResources().getStringArray(R.array.search_filter_date_param);
    String[] values = param.split(":");
    if (values.length > 1) {
      String dateString = values[1].trim();
      int i;
      for (i = 0; i < paramValues.length; i++) {
        if (paramValues[i].equals(dateString.trim())) {
          return displayValues[i];
        }
      }
      // Always true at this point, since the loop leaves early only by returning.
      if (i == paramValues.length) {
        DateFormat in = new SimpleDateFormat("yyyyMMdd");
        DateFormat out = new SimpleDateFormat("MM-dd-yyyy");

        Date inDate;
        try {
          inDate = in.parse(dateString);
          return out.format(inDate);
        } catch (ParseException e) {
          LOG.error("Error parsing date in query", e);
        }
      }
    }

    return null;
  }

  /**
   * Removes every double quote and trims, then tests prefixes in order and cuts off exactly the
   * prefix length, e.g. 9 characters for notebook:. Longer prefixes such as resource:image/ come
   * before resource: so they win. Returns null for an unknown prefix, which parseQuery then treats
   * as any: or free text.
   */
  private static SearchToken createToken(String str) {
    SearchToken token = null;
    Context ctx = Evernote.getAppContext();
    str = str.replace("\"", "").trim();
    if (str.startsWith("notebook:")) {
      token = new SearchToken(SearchTokenType.NOTEBOOK, ctx.getString(R.string.search_token_notebook,
                                                                      str.substring(9)),
                              str);
    } else if (str.startsWith("tag:")) {
      token = new SearchToken(SearchTokenType.TAG, ctx.getString(R.string.search_token_tag,
                                                                 str.substring(4)),
                              str);
    } else if (str.startsWith("-tag:")) {
      token = new SearchToken(SearchTokenType.TAG, ctx.getString(R.string.search_token_not_tag,
                                                                 str.substring(5)),
                              str);
    } else if (str.startsWith("resource:image/")) {
      String label = ctx.getString(R.string.search_token_attachment, str.substring(15));
      if (label.equals("*")) {
        label = ctx.getString(R.string.search_token_any_attachment);
      }
      token = new SearchToken(SearchTokenType.ATTACHMENT, label, str);
    } else if (str.startsWith("-resource:image/")) {
      String label = ctx.getString(R.string.search_token_no_attachment, str.substring(16));
      if (label.equals("without *")) {
        label = ctx.getString(R.string.search_token_no_image);
      }
      token = new SearchToken(SearchTokenType.ATTACHMENT, label, str);
    } else if (str.startsWith("resource:audio/")) {
      String label = ctx.getString(R.string.search_token_attachment, str.substring(15));
      if (label.equals("*")) {
        label = ctx.getString(R.string.search_token_any_audio);
      }

      token = new SearchToken(SearchTokenType.ATTACHMENT, label, str);
    } else if (str.startsWith("resource:")) {
      token = new SearchToken(SearchTokenType.ATTACHMENT, ctx.getString(R.string.search_token_attachment,
                                                                        str.substring(9)),
                              str);
    } else if (str.startsWith("-resource:")) {
      token = new SearchToken(SearchTokenType.ATTACHMENT, ctx.getString(R.string.search_token_no_attachment,
                                                                        str.substring(10)),
                              str);
    } else if (str.startsWith("source:")) {
      token = new SearchToken(SearchTokenType.SOURCE, ctx.getString(R.string.search_token_source,
                                                                    str.substring(7)),
                              str);
    } else if (str.startsWith("-source:")) {
      token = new SearchToken(SearchTokenType.SOURCE, ctx.getString(R.string.search_token_not_source,
                                                                    str.substring(8)),
                              str);
    } else if (str.startsWith("created:")) {
      String dateLabel = formatDateLabel(ctx, str);
      StringBuilder label = new StringBuilder();
      if (dateLabel != null) {
        label.append(ctx.getResources().getString(R.string.search_token_created));
        label.append(": ");
        label.append(dateLabel);
      }

      LOG.debug("Token: " + str + ", Parsed-Date:" + label.toString());
      token = new SearchToken(SearchTokenType.DATE, label.toString(), str);
    } else if (str.startsWith("-created:")) {
      String dateLabel = formatDateLabel(ctx, str);
      StringBuilder label = new StringBuilder();
      if (dateLabel != null) {
        label.append(ctx.getResources().getString(R.string.search_token_not_created));
        label.append(": ");
        label.append(dateLabel);
      }

      LOG.debug("Token: " + str + ", Parsed-Date:" + label.toString());
      token = new SearchToken(SearchTokenType.DATE, label.toString(), str);
    } else if (str.startsWith("updated:")) {
      String dateLabel = formatDateLabel(ctx, str);
      StringBuilder label = new StringBuilder();
      if (dateLabel != null) {
        label.append(ctx.getResources().getString(R.string.search_token_modified));
        label.append(": ");
        label.append(dateLabel);
      }

      token = new SearchToken(SearchTokenType.DATE, label.toString(), str);
    } else if (str.startsWith("-updated:")) {
      String dateLabel = formatDateLabel(ctx, str);
      StringBuilder label = new StringBuilder();
      if (dateLabel != null) {
        label.append(ctx.getResources().getString(R.string.search_token_not_modified));
        label.append(": ");
        label.append(dateLabel);
      }

      token = new SearchToken(SearchTokenType.DATE, label.toString(), str);
    } else if (str.startsWith("reminderOrder:")) {
      token = new SearchToken(SearchTokenType.REMINDER,
                              ctx.getString(R.string.search_token_any_reminder), str);
    } else if (str.startsWith("-reminderOrder:")) {
      token = new SearchToken(SearchTokenType.REMINDER,
                              ctx.getString(R.string.search_token_no_reminder), str);
    } else if (str.startsWith("reminderTime:")) {
      token = new SearchToken(SearchTokenType.REMINDER,
                              ctx.getString(R.string.search_token_reminder_param,
                                            str.substring(13)), str);
    } else if (str.startsWith("reminderDoneTime:")) {
      token = new SearchToken(SearchTokenType.REMINDER,
                              ctx.getString(R.string.search_token_reminder_done,
                                            str.substring(17)), str);
    } else if (str.startsWith("todo:")) {
      String labelf = "";
      switch (str.substring(5)) {
        case "true":
          labelf = ctx.getString(R.string.search_token_todo_true);
          break;
        case "false":
          labelf = ctx.getString(R.string.search_token_todo_false);
          break;
        default:
          labelf += ctx.getString(R.string.todo);
          break;
      }
      token = new SearchToken(SearchTokenType.TODO, labelf, str);
    } else if (str.startsWith("-todo:")) {
      token = new SearchToken(SearchTokenType.TODO, ctx.getString(R.string.search_token_no_todos), str);
    } else if (str.startsWith("encryption:")) {
      token = new SearchToken(SearchTokenType.ENCRYPTION,
                              ctx.getString(R.string.search_token_encrypted), str);
    } else if (str.startsWith("-encryption:")) {
      token = new SearchToken(SearchTokenType.ENCRYPTION,
                              ctx.getString(R.string.search_token_not_encrypted), str);
    }
    return token;
  }

  private void initTokens() {
    tokens = new ArrayList<>();
  }

  /**
   * Builds a new parser per call; the only state kept between calls is locationCache. Term order
   * from SearchUtils decides both token order and the order of the four location numbers.
   */
  public static SearchQueryParser parseQuery(Context context, final String query) {
    SearchQueryParser parser = new SearchQueryParser();
    List<String> terms = SearchUtils.parseSearchTerms(query);
    List<String> locationTerms = null;
    for (String term : terms) {
      boolean tokenAdded = false;
      // Terms naming latitude or longitude skip token creation here and are combined into one
      // location token after the loop.
      if (term.contains("longitude") || term.contains("latitude")) {
        if (locationTerms == null) {
          locationTerms = new ArrayList<>();
        }
        locationTerms.add(term);
        continue;
      }
      // attempt to find specific tokens
      if (SearchUtils.hasSearchAttribute(term)) {
        SearchToken token = createToken(term);
        if (token != null) {
          parser.addToken(token);
          tokenAdded = true;
        } else if (term.equals("any:")) {
          parser.addToken(
            new SearchToken(term));
          tokenAdded = true;
        }
      }

      // otherwise append it to the last general token
      if (!tokenAdded) {
        // Asterisks are dropped, and every free-text term after the first is appended to the
        // existing KIND_ANY token, so two plain words yield one token, not two.
        String termf = term.replace("*", "");
        if (parser.locationToken != null) {
          parser.locationToken.getRenderer().appendText(termf);
        } else {
          parser.addToken(new SearchToken(termf));
        }
      }
    }

    if (locationTerms != null && !locationTerms.isEmpty()) {
      String paramf = android.text.TextUtils.join(" ", locationTerms);
      // The four terms are read as the number after the colon, in query order. When the key is
      // already cached or the count is not four, the else branch builds the token from the cache
      // entry, which is null for an uncached key.
      if (locationCache.get(paramf) == null && locationTerms.size() == 4) {
        try {
          double firstStart = Double.parseDouble(locationTerms.get(0).split(":")[1]);
          double firstEnd = Double.parseDouble(locationTerms.get(1).split(":")[1]);
          double secondStart = Double.parseDouble(locationTerms.get(2).split(":")[1]);
          double secondEnd = Double.parseDouble(locationTerms.get(3).split(":")[1]);
          String label = AppHelper.getLocationDescription(context, firstStart, firstEnd, secondStart, secondEnd);
          parser.addToken(new SearchToken(SearchTokenType.LOCATION, label, paramf));
          // Cached only after the lookup succeeds; a parse failure adds neither a token nor a
          // cache entry.
          locationCache.put(paramf, label);
        } catch (Exception e) {
          LOG.error("error parsing location", e);
        }
      } else {
        parser.addToken(
          new SearchToken(SearchTokenType.LOCATION, locationCache.get(paramf), paramf));
      }
    }
    return parser;
  }

  /**
   * Renders a title row and colors the first case-insensitive match of the trimmed query in the
   * theme's link color; a null title adds nothing. Example: title "Meeting notes" with query "
   * note " colors indexes 8 to 12, end exclusive.
   */
  public static void addTokenView(Context context, ViewGroup parent, String title, String query) {
    if (title == null) {
      return;
    }
    View view = LayoutInflater.from(context).inflate(R.layout.search_query_text_filtered, null);
    int total = title.length();
    SpannableStringBuilder span = new SpannableStringBuilder(title);
    query = query.trim();
    if (!TextUtils.isEmpty(query)) {
      String lower1 = title.toLowerCase();
      String lower2 = query.toLowerCase();
      int index = lower1.indexOf(lower2);
      if (index != -1) {
        int valid = index + query.length();
        // Keeps the span inside the title, since the index was found in a lowercased copy whose
        // length can differ from the original.
        if (valid <= total) {
          ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextUtilsKt.getThemeColor(context, R.attr.colorLinkSpan));
          span.setSpan(colorSpan, index, valid, 0);
        }
      }
    }
    TextView tv = view.findViewById(R.id.token_text);
    tv.setText(span);
    parent.addView(view);
  }

  public SearchQueryParser() {
  }

  /**
   * A KIND_ANY token replaces the single locationToken slot; any other token is appended, in
   * order, to a list created on first use.
   */
  public void addToken(SearchToken t) {
    if (t.getKind() == SearchToken.KIND_ANY) {
      locationToken = t;
    } else {
      if (tokens == null) {
        initTokens();
      }
      tokens.add(t);
    }
  }

  /**
   * Returns an iterator over a new list holding the typed tokens in insertion order, then the
   * KIND_ANY token, so removing through it leaves the parser unchanged.
   */
  public Iterator<SearchToken> iterator2() {
    List<SearchToken> copy;
    if (tokens == null) {
      copy = new ArrayList<>();
    } else {
      copy = new ArrayList<>(tokens);
    }
    if (locationToken != null) {
      copy.add(locationToken);
    }
    return copy.iterator();
  }


  /**
   * Returns the KIND_ANY token's text, not a location description; null when the query had no free
   * text or any:.
   */
  public String getLocationLabel(Context context) {
    return locationToken == null ? null : locationToken.getRenderer().getText(context);
  }

  /**
   * Adds the KIND_ANY token's view first, then each typed token's view, all highlighted against
   * text, and returns the same parent.
   */
  ViewGroup addViews(Context ctx, ViewGroup parent, String text) {
    boolean first = true;
    if (locationToken != null) {
      first = false;
      parent.addView(locationToken.createFilteredView(ctx, text));
    }
    if (tokens != null) {
      for (SearchToken token : tokens) {
        parent.addView(token.createFilteredView(ctx, text));
        if (first) {
          first = false;
        }
      }
    }
    return parent;
  }
}
