/*
 * Splits text on spaces, tabs and newlines, turns recognised note URLs into links and passes every
 * other piece unchanged to a LinkBuilder. A LinkResolver supplies link text, titles and the
 * account, and the account constructor backs it with the account's search helper. parse feeds the
 * builder token by token and returns its build() result. toSpannable plugs in a builder that
 * produces a SpannableStringBuilder with URL spans.
 */
package com.evernote.note.composer;

import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Pair;

import app.notes.NoteLinkUtils;

import com.evernote.client.Account2;
import com.evernote.note.composer.richtext.UrlSpanFactory;

import java.util.StringTokenizer;

public class NoteLinkParser {
  private final LinkResolver resolver;

  public NoteLinkParser(final Account2 account) {
    // With fallback, getLinkTitle asks for the note's plain title; without it, it asks for the
    // link title.
    this(new LinkResolver() {
      Account2 linkAccount = account;

      @Override
      public String getLinkText(String guid, boolean fallback) {
        return linkAccount.getSearchHelper().getLinkText(guid, fallback);
      }

      @Override
      public String getLinkTitle(String guid, boolean fallback) {
        return fallback ? linkAccount.getSearchHelper().getTitle(guid) : linkAccount.getSearchHelper().getLinkTitle(guid, false);
      }

      @Override public Account2 getAccount() {
        return linkAccount;
      }
    });
  }

  public NoteLinkParser(LinkResolver noteLinkLinkResolver) {
    this.resolver = noteLinkLinkResolver;
  }

  public interface LinkBuilder<Result> {
    void appendText(String text);
    void appendLink(String text, String href);
    Result build();
  }

  public interface LinkResolver {
    String getLinkText(String href, boolean fallbackText);
    String getLinkTitle(String href, boolean fallbackText);
    Account2 getAccount();
  }

  /**
   * A non-null link title without fallback rebuilds the href with no title; otherwise the fallback
   * title is embedded in the rebuilt href. In both branches, missing link text falls back to the
   * href itself.
   */
  private Pair<String, String> resolveLinkPair(Account2 account, Uri uri) {
    NoteLinkUtils.ParsedNoteLink noteLink = NoteLinkUtils.parseNoteLink(account, uri);
    String text;
    String href;

    if (resolver.getLinkTitle(noteLink.guid, false) != null) {
      text = resolver.getLinkText(noteLink.guid, false);
      href = NoteLinkUtils.buildNoteUriFromLink(noteLink, null).toString();
      if (text == null) {
        text = href;
      }
    } else {
      href = NoteLinkUtils.buildNoteUriFromLink(noteLink, resolver.getLinkTitle(noteLink.guid, true)).toString();
      text = resolver.getLinkText(noteLink.guid, true);
      if (text == null) {
        text = href;
      }
    }

    return Pair.create(text, href);
  }

  public <Result> Result parse(CharSequence input, LinkBuilder<Result> builder) {
    // Delimiters are returned as tokens too, so spaces and line breaks reach the builder
    // unchanged.
    StringTokenizer st = new StringTokenizer(input.toString(), "\n\t ", true);
    String startToken = "https://";

    String token;
    String href;

    Uri uri;
    int urlPos;
    Pair<String, String> linkPair;

    while (st.hasMoreElements()) {
      token = (String) st.nextElement();
      urlPos = token.indexOf(startToken);
      if (urlPos == -1) {
        builder.appendText(token);
        continue;
      }

      if (urlPos > 0) {
        builder.appendText(token.substring(0, urlPos));
      }

      href = token.substring(urlPos);

      uri = Uri.parse(href);
      // URLs that are neither shard nor public note links are passed through as plain text.
      if (NoteLinkUtils.isShardNoteUri(uri) || NoteLinkUtils.isPublicNoteUri(uri)) {
        linkPair = resolveLinkPair(resolver.getAccount(), uri);
      } else {
        // the text before the URL was already appended
        builder.appendText(href);
        continue;
      }

      // Public note links keep the original URL as href and take only the display text from
      // resolution; other note links use the rebuilt href.
      if (NoteLinkUtils.isPublicNoteUri(uri)) {
        builder.appendLink(linkPair.first, href);
      } else {
        builder.appendLink(linkPair.first, linkPair.second);
      }
    }

    return builder.build();
  }

  public SpannableStringBuilder toSpannable(CharSequence input) {
    return parse(input, new LinkBuilder<SpannableStringBuilder>() {
      private SpannableStringBuilder spannable = new SpannableStringBuilder();
      @Override
      public void appendText(String text) {
        spannable.append(text);
      }

      @Override
      public void appendLink(String text, String href) {
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text appended afterwards from extending the link span.
        spannable.append(text, UrlSpanFactory.createUrlSpan(href), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      @Override
      public SpannableStringBuilder build() {
        return spannable;
      }
    });
  }
}
