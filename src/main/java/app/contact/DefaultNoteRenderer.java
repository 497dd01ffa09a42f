/*
 * Turns ENML element data into HTML markup written straight to a caller's Writer. Checkboxes
 * become img tags, and media is sent by MIME type to image, video or generic attachment markup.
 * Encrypted blocks become a button, and the note body gets its opening and closing tags. Each
 * instance keeps state across calls: a running checkbox counter, the set of hashes whose URLs were
 * requested, and the ordered list of image hashes, so reusing an instance carries that state over.
 * Markup goes through XmlWriter wrappers and static helpers on the same Writer, so calls must stay
 * in document order.
 */
package app.contact;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultNoteRenderer implements NoteRenderer
{

  /**
   * Source of resource URLs, display names, icon classes and sizes; used without a null check, so
   * it must be non-null.
   */
  protected final ResourceStore resourceStore;

  /**
   * May be null when built through the one-argument constructor; every use below checks for null
   * and then skips icons, action cells and custom display lines.
   */
  protected final ResourceResolver resourceResolver;

  /**
   * Holds the context list from the most recent image render only; no other media path sets it.
   */
  protected List<String>         currentResources;

  /**
   * Collects each hash whose thumbnail or resource URL was requested; being a set, a hash recorded
   * several times is kept once.
   */
  protected Set<String>          renderedHashes = new HashSet<String>();

  protected int                  todoCount      = 0;

  /**
   * Image hashes in render order, with duplicates kept when an image appears twice.
   */
  protected ArrayList<String>    resourceHashes = new ArrayList<String>();

  public DefaultNoteRenderer(ResourceStore resourceStore)
  {
    // Passes a null resolver, which turns off the resolver-driven parts of attachments, checkbox
    // icons and video icons.
    this(resourceStore, null);
  }

  public DefaultNoteRenderer(
      ResourceStore resourceStore,
      ResourceResolver resourceResolver)
  {
    this.resourceStore = resourceStore;
    this.resourceResolver = resourceResolver;
  }

  /**
   * Writes one attachment block: an outer div linking to url, an optional icon cell, a text cell
   * of display lines, one clickable cell per action URL, and a trailing padding div.
   * contextResources is accepted but not read here.
   */
  private void renderAttachment(
      Writer writer,
      String url,
      String hash,
      Map<String, String> attrs,
      List<String> contextResources,
      String icon,
      String[] displayLines,
      String[] actionUrls) throws IOException
  {
    // An empty or null url writes nothing at all, not even the outer div.
    if (url == null || url.length() == 0) return;
    String type = attrs.get("type");
    XmlWriter xw = new XmlWriter(writer);

    // start outer div
    xw.startTag("div");
    // The outer div keeps the target url in src and the hash in name, so later markup and scripts
    // can find the resource by hash.
    xw.writeClass("pretty-attachment long-clickable en-media");
    xw.writeStringAttribute("src", url).writeStringAttribute("name", hash);
    xw.closeStartTag();

    // optional icon cell
    if (icon != null)
    {
      xw.startTag("div");
      // The store's icon value for the type is appended to the class list, not used as an image
      // source; a null value leaves only the fixed classes.
      String iconUrl = resourceStore.getIconUrl(type);
      xw.writeClass("attachment-cell attachment-icon "
          + (iconUrl == null ? "" : iconUrl));
      xw.writeStringAttribute("align", "center");
      xw.closeStartTag();

      xw.startTag("img");
      xw.writeStringAttribute("src", icon).writeClass("icon-dimen").endEmptyTag();

      xw.endTag("div");
    }

    xw.startTag("div");
    xw.writeClass("attachment-cell-right");
    xw.closeStartTag();
    // Without resolver-supplied lines, the single line is the store's display name for the hash.
    if (displayLines == null || displayLines.length == 0)
    {
      displayLines = new String[] { resourceStore.getDisplayName(hash) };
    }
    boolean first = true;
    for (String l : displayLines)
    {
      if (first)
      {
        first = false;
      }
      else
      {
        // A br goes before every line except the first, so lines ["a", "b"] render as a<br/>b.
        xw.startTag("br").endEmptyTag();
      }
      xw.writeEscapedText(l);
    }
    xw.endTag("div");

    if (actionUrls != null)
    {
      for (int i = 0; i < actionUrls.length; i++)
      {
        String action = actionUrls[i];
        xw.startTag("div");
        xw.writeClass("attachment-cell attachment-icon short-clickable long-clickable en-media");
        // The action value is URL-encoded into the query, so an action "x y" on url "/r" gives
        // onClick "window.location.href='/r?action=x+y';". The same raw action also becomes the
        // image src below.
        xw.writeStringAttribute("onClick", "window.location.href='" + url
            + "?action=" + URLEncoder.encode(action, "UTF-8") + "';");
        xw.writeStringAttribute("align", "center");
        xw.closeStartTag();

        xw.startTag("img");
        xw.writeStringAttribute("src", action).writeClass("icon-dimen").endEmptyTag();

        xw.endTag("div");

        // Dividers go only between action cells, so three actions produce two dividers.
        if (i < actionUrls.length - 1)
        {
          xw.startTag("div");
          xw.writeClass("divider");
          xw.closeStartTag();
          xw.endTag("div");
        }
      }
    }

    xw.startTag("div");
    xw.writeClass("attachment-padding");
    xw.closeStartTag();
    xw.endTag("div");

    xw.endTag("div");

  }

  private void renderFallback(
      Writer writer,
      String hash,
      Map<String, String> attrs,
      List<String> contextResources) throws IOException
  {
    // The URL is looked up with an empty context list rather than contextResources, and the lookup
    // also records the hash in renderedHashes. An empty result ends the render with no output.
    String href = getResourceUrl(hash, Collections.<String> emptyList());
    if (href == null || href.length() == 0) return;
    String type = attrs.get("type");
    String thumbnailUrl = null;
    String[] displayLines = null;
    String[] actionUrls = null;

    // With a resolver, the thumbnail becomes the icon cell's image and the resolver may replace
    // the display lines and add action cells. Without one, all three stay null, giving no icon
    // cell, no actions and the store's display name.
    if (resourceResolver != null)
    {
      thumbnailUrl = resourceResolver.getIconUrl(type, hash);
      displayLines = resourceResolver.getDisplayLines(
          type,
          hash,
          resourceStore.getDisplayName(hash));
      actionUrls = resourceResolver.getActionUrls(type, hash);
    }

    renderAttachment(
        writer,
        href,
        hash,
        attrs,
        contextResources,
        thumbnailUrl,
        displayLines,
        actionUrls);
  }

  @Override
  public void renderCheckbox(
      Writer writer,
      Map<String, String> attributes) throws IOException
  {
    XmlWriter xw = new XmlWriter(writer);

    xw.startTag("img");
    xw.writeStringAttribute("name", "todo-" + todoCount);
    todoCount++;

    // Only the exact lowercase string "true" counts as checked; a missing attribute or "TRUE"
    // renders unchecked.
    if ("true".equals(attributes.get("checked")))
    {
      xw.writeStringAttribute("class", "en-todo-checked");

      if (resourceResolver != null)
        xw.writeStringAttribute("src", resourceResolver.getIconUrl(
            "en-todo/checked",
            null));
    }
    else
    {
      xw.writeStringAttribute("class", "en-todo-unchecked");
      if (resourceResolver != null)
        xw.writeStringAttribute("src", resourceResolver.getIconUrl(
            "en-todo/unchecked",
            null));
    }
    // "class" = "en-todo-checked" or "en-todo-unchecked"
    xw.endEmptyTag();
  }

  @Override
  public void renderMedia(
      Writer writer,
      Map<String, String> attributes,
      List<String> contextResources) throws IOException
  {
    // The hash and type attributes must both be present, since neither is null-checked before
    // toLowerCase or startsWith. The hash is lowercased so every later lookup and name attribute
    // uses one form.
    String hash = (attributes.get("hash")).toLowerCase();
    String mime = attributes.get("type");
    // Branches are tried in order: any image/ type, then the ink type (case-insensitive), audio/,
    // video/, and everything else falls back to the attachment block.
    if (mime.startsWith("image/"))
    {
      renderImage(writer, hash, attributes, contextResources);
    }
    else if (mime.equalsIgnoreCase("application/vnd.evernote.ink"))
    {
      renderImage(writer, hash, attributes, contextResources);
    }
    else if (mime.startsWith("audio/"))
    {
      renderAudio(writer, hash, attributes, contextResources);
    }
    else if (mime.startsWith("video/"))
    {
      renderVideo(writer, hash, attributes, contextResources);
    }
    else
      renderFallback(writer, hash, attributes, contextResources);
  }

  @Override
  public void renderEncrypted(
      Writer writer,
      String text,
      String hint,
      String cipher) throws IOException
  {
    // Strips every Unicode control, format and separator character, spaces included, so "a b\n"
    // gives an alt of "ab".
    String alt = text.replaceAll("[\\p{C}\\p{Z}]", "");

    writer.append("<button");
    XmlWriter.writeAttribute(writer, "name", "en-crypt");
    XmlWriter.writeAttribute(writer, "title", hint);
    XmlWriter.writeAttribute(writer, "alt", alt);
    XmlWriter.writeAttribute(writer, "cipher", cipher);
    writer.append('>');
    // Eight bullet entities stand in for the hidden text, whatever its length.
    writer.append("&bull;&bull;&bull;&bull;&bull;&bull;&bull;&bull;");
    writer.append("</button>");
  }

  @Override
  public void renderBodyStart(Writer writer, Map<String, String> attributes)
      throws IOException
  {
    writer.append("<body");
    // The onload handler is written before the note's own attributes; writeAttributes drops any
    // on* attribute from the note, so this stays the only handler.
    writer.append(" onload=\"init()\" ");
    XmlWriter.writeAttributes(writer, attributes);
    writer.append('>');
  }

  @Override
  public ArrayList<String> getResourceHashes()
  {
    // Returns the live list, not a copy, so later image renders keep adding to what the caller
    // holds.
    return resourceHashes;
  }

  @Override
  public void renderBodyEnd(Writer writer) throws IOException
  {
    writer.append("</body>");
  }

  public ResourceStore getResourceStore()
  {
    return this.resourceStore;
  }

  protected String getThumbnailUrl(String hash)
  {
    // Records the hash before asking the store for its scaled URL, with no target area given.
    renderedHashes.add(hash);
    return resourceStore.getScaledUrl(hash, null);
  }

  protected String getResourceUrl(String hash, List<String> contextResources)
  {
    // Every resource URL lookup, including the fallback's, records the hash here; the viewport
    // passed to the store is always null.
    renderedHashes.add(hash);
    return resourceStore.getResourceUrl(hash, contextResources, null);
  }

  protected void renderAudio(
      Writer writer,
      String hash,
      Map<String, String> attrs,
      List<String> contextResources) throws IOException
  {
    // Audio gets no markup of its own and renders as a generic attachment.
    renderFallback(writer, hash, attrs, contextResources);
  }

  protected void renderImage(
      Writer writer,
      String hash,
      Map<String, String> attrs,
      List<String> contextResources) throws IOException
  {
    String mime = attrs.get("type");
    // Stored before any output so code reached during this render can see the current context
    // list.
    this.currentResources = contextResources;
    String extraClasses = null;
    XmlWriter xw = new XmlWriter(writer);
    xw.startTag("img");
    xw.writeStringAttribute("src", getResourceUrl(hash, contextResources));
    // Added right after the URL lookup, so resourceHashes lists images in the order their tags are
    // written.
    resourceHashes.add(hash);
    xw.writeStringAttribute("name", hash);
    // Ordinary images get the clickable media classes. Ink images get none and instead carry their
    // MIME type as an attribute.
    if (!"application/vnd.evernote.ink".equalsIgnoreCase(mime))
    {
      extraClasses = "long-clickable en-media";
    }
    else
    {
      xw.writeStringAttribute("mime", mime);
    }
    // Writes straight to the same Writer while the img tag is still open; this works because
    // XmlWriter does not buffer. It must come before endEmptyTag, or the attributes would land
    // after "/>".
    writeMediaAttributes(writer, hash, contextResources, attrs, extraClasses);
    xw.endEmptyTag();
    renderedHashes.add(hash);
  }

  protected void writeMediaAttributes(
      Writer writer,
      String hash,
      List<String> contextResources,
      Map<String, String> allAttrs,
      String extraClasses) throws IOException
  {
    XmlWriter.writeAttributes(writer, allAttrs);
    if (extraClasses != null && extraClasses.length() > 0)
    {
      XmlWriter.writeAttribute(writer, "class", extraClasses);
    }
  }

  protected void renderVideo(
      Writer writer,
      String hash,
      Map<String, String> attrs,
      List<String> contextResources) throws IOException
  {
    // Resources the store does not report as video fall back to the attachment block, even when
    // their MIME type is video/.
    if (!getResourceStore().isVideoResource(hash))
      renderFallback(writer, hash, attrs, contextResources);
    else
    {

      String type = attrs.get("type");
      String iconUrl = "";
      if (resourceResolver != null)
        iconUrl = resourceResolver.getIconUrl(type, hash) + "large";
      // Both lookups record the hash in renderedHashes; the thumbnail becomes a centred CSS
      // background and the resource URL the click target.
      String background = getThumbnailUrl(hash);
      String resourceUrl = getResourceUrl(hash, contextResources);

      XmlWriter xw = new XmlWriter(writer);
      xw.startTag("div");
      xw.writeStringAttribute(
          "style",
          "background:url('" + background + "') no-repeat center 50% transparent;");
      xw.writeStringAttribute(
          "onClick",
          "window.location.href='" + resourceUrl + "';");
      xw.writeStringAttribute("name", hash);
      xw.writeClass("long-clickable video-thumbnail en-media");
      xw.closeStartTag();

      xw.startTag("img");
      xw.writeStringAttribute("src", iconUrl).writeClass("video-icon");
      xw.endEmptyTag();

      xw.endTag("div");
      renderedHashes.add(hash);
    }

  }

}
