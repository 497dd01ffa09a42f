package app.contact;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and rewrites ENML note content. Rewrites work on the raw text, so everything they do not
 * touch is copied through unchanged, doctype included.
 */
public class EditabilityResult
{

  private static final Pattern TODO_TAG = Pattern.compile("<en-todo\\b[^>]*>", Pattern.CASE_INSENSITIVE);
  private static final Pattern MEDIA_TAG = Pattern.compile("<en-media\\b[^>]*>", Pattern.CASE_INSENSITIVE);
  private static final Pattern CHECKED_ATTR = Pattern.compile("\\s+checked\\s*=\\s*(\"[^\"]*\"|'[^']*')",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern HASH_ATTR = Pattern.compile("\\bhash\\s*=\\s*(\"([^\"]*)\"|'([^']*)')",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern TYPE_ATTR = Pattern.compile("\\btype\\s*=\\s*(\"[^\"]*\"|'[^']*')",
      Pattern.CASE_INSENSITIVE);
  private static final Pattern NOTE_END = Pattern.compile("</en-note\\s*>", Pattern.CASE_INSENSITIVE);
  private static final Pattern TAG = Pattern.compile("<[^>]*>");
  private static final Pattern BLOCK_TAG = Pattern.compile(
      "</?(div|p|br|li|tr|td|th|h[1-6]|blockquote|pre|hr|en-note)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
  private static final Pattern WHITESPACE = Pattern.compile("\\s+");

  /**
   * Why content is not editable: code -1 is set by callers for a forced case, 1 for a tag the
   * editor does not allow (tag names it).
   */
  public static class Reason
  {
    public int code;
    public String message;
    public String tag;
  }

  /** A resource as ENML refers to it: its hash and mime type. */
  public static class ResourceInfo
  {
    public byte[] hash;
    public String mime;

    public ResourceInfo(byte[] hash, String mime)
    {
      this.hash = hash;
      this.mime = mime;
    }
  }

  /**
   * Escapes the XML markup characters. Quotes are escaped only when escapeQuotes is set, as
   * attribute values need.
   */
  public static String escapeXml(String text, boolean escapeQuotes)
  {
    if (text == null)
    {
      return "";
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        case '&':
          sb.append("&amp;");
          break;
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '"':
          sb.append(escapeQuotes ? "&quot;" : "\"");
          break;
        case '\'':
          sb.append(escapeQuotes ? "&apos;" : "'");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Reads the whole content as it stands. */
  public StringBuilder readText(Reader reader) throws IOException
  {
    StringBuilder sb = new StringBuilder();
    char[] buffer = new char[4096];
    int read;
    while ((read = reader.read(buffer)) != -1)
    {
      sb.append(buffer, 0, read);
    }
    return sb;
  }

  /** Hashes of the en-media tags, in document order, each once. */
  public List<String> parseResourceHashes(Reader reader) throws IOException
  {
    Set<String> hashes = new LinkedHashSet<String>();
    Matcher media = MEDIA_TAG.matcher(readText(reader));
    while (media.find())
    {
      Matcher hash = HASH_ATTR.matcher(media.group());
      if (hash.find())
      {
        String value = hash.group(2) != null ? hash.group(2) : hash.group(3);
        if (value.length() > 0)
        {
          hashes.add(value.toLowerCase(Locale.US));
        }
      }
    }
    return new ArrayList<String>(hashes);
  }

  /**
   * The text of the note without markup: block tags become a space, entities are decoded and
   * runs of whitespace collapse to one space.
   */
  public StringBuilder extractText(Reader reader) throws IOException
  {
    String text = BLOCK_TAG.matcher(readText(reader)).replaceAll(" ");
    int bodyStart = text.toLowerCase(Locale.US).indexOf("<en-note");
    if (bodyStart > 0)
    {
      text = text.substring(bodyStart);
    }
    text = TAG.matcher(text).replaceAll("");
    text = unescapeXml(text);
    text = WHITESPACE.matcher(text).replaceAll(" ").trim();
    return new StringBuilder(text);
  }

  /** The start of the note's text, at most maxLength characters. */
  public String createSnippet(Reader reader, int maxLength) throws IOException
  {
    StringBuilder text = extractText(reader);
    if (text.length() > maxLength)
    {
      text.setLength(maxLength);
    }
    return text.toString();
  }

  /**
   * Copies the content, setting the checked state of the en-todo tags named in the map. Keys
   * count the en-todo tags from 0 in document order, as the renderer numbers them.
   */
  public void applyChecklists(Map<Integer, Boolean> checklistMap, Writer writer, Reader reader)
      throws IOException
  {
    String content = readText(reader).toString();
    Matcher todo = TODO_TAG.matcher(content);
    StringBuffer out = new StringBuffer(content.length());
    int index = 0;
    while (todo.find())
    {
      Boolean checked = checklistMap.get(index++);
      String tag = todo.group();
      if (checked != null)
      {
        tag = CHECKED_ATTR.matcher(tag).replaceAll("");
        int close = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
        tag = tag.substring(0, close) + " checked=\"" + checked + "\"" + tag.substring(close);
      }
      todo.appendReplacement(out, Matcher.quoteReplacement(tag));
    }
    todo.appendTail(out);
    writer.write(out.toString());
  }

  /** Copies the content with an en-media tag for the resource added at the end of the note. */
  public void addResource(Reader reader, Writer writer, ResourceInfo resource) throws IOException
  {
    String content = readText(reader).toString();
    String media = mediaTag(resource);
    int end = -1;
    Matcher noteEnd = NOTE_END.matcher(content);
    while (noteEnd.find())
    {
      end = noteEnd.start();
    }
    if (end < 0)
    {
      writer.write(content);
      writer.write(media);
    }
    else
    {
      writer.write(content, 0, end);
      writer.write(media);
      writer.write(content, end, content.length() - end);
    }
  }

  /**
   * Copies the content, pointing every en-media tag with oldHash at the new resource's hash and
   * type.
   */
  public void replaceResourceUrls(Reader reader, Writer writer, String oldHash, ResourceInfo resource)
      throws IOException
  {
    String content = readText(reader).toString();
    String newHash = HexUtils.toHex(resource.hash);
    Matcher media = MEDIA_TAG.matcher(content);
    StringBuffer out = new StringBuffer(content.length());
    while (media.find())
    {
      String tag = media.group();
      Matcher hash = HASH_ATTR.matcher(tag);
      if (hash.find())
      {
        String value = hash.group(2) != null ? hash.group(2) : hash.group(3);
        if (value.equalsIgnoreCase(oldHash))
        {
          tag = hash.replaceFirst(Matcher.quoteReplacement("hash=\"" + newHash + "\""));
          if (resource.mime != null)
          {
            tag = TYPE_ATTR.matcher(tag).replaceFirst(
                Matcher.quoteReplacement("type=\"" + escapeXml(resource.mime, true) + "\""));
          }
        }
      }
      media.appendReplacement(out, Matcher.quoteReplacement(tag));
    }
    media.appendTail(out);
    writer.write(out.toString());
  }

  /**
   * Writes the content anew as plain ENML: its text, one div for each block, then an en-media tag
   * for each resource of the note, in list order. The content is read from reader when text is
   * null.
   */
  public void rewriteContent(Reader reader, Writer writer, String text, List<ResourceInfo> resources)
      throws IOException
  {
    String content = text != null ? text : readText(reader).toString();
    int bodyStart = content.toLowerCase(Locale.US).indexOf("<en-note");
    if (bodyStart > 0)
    {
      content = content.substring(bodyStart);
    }
    writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note>");
    for (String block : BLOCK_TAG.split(content))
    {
      String line = WHITESPACE.matcher(unescapeXml(TAG.matcher(block).replaceAll(""))).replaceAll(" ").trim();
      if (line.length() > 0)
      {
        writer.write("<div>" + escapeXml(line, false) + "</div>");
      }
    }
    if (resources != null)
    {
      for (ResourceInfo resource : resources)
      {
        writer.write(mediaTag(resource));
      }
    }
    writer.write("</en-note>");
  }

  /**
   * Copies the content with one block replaced by the edited ENML. Blocks are the elements
   * directly inside en-note, counted from 0 in document order, as the edit box receives them. A
   * negative index (a new block), or one past the last block, adds the ENML at the end of the
   * note.
   */
  public void applyRichTextSelection(int index, String[] blocks, Writer writer, Reader reader)
      throws IOException
  {
    String content = readText(reader).toString();
    StringBuilder replacement = new StringBuilder();
    if (blocks != null)
    {
      for (String block : blocks)
      {
        if (block != null)
        {
          replacement.append(block);
        }
      }
    }
    int[] range = index < 0 ? null : findBlock(content, index);
    if (range == null)
    {
      int end = -1;
      Matcher noteEnd = NOTE_END.matcher(content);
      while (noteEnd.find())
      {
        end = noteEnd.start();
      }
      range = end < 0 ? new int[]{content.length(), content.length()} : new int[]{end, end};
    }
    writer.write(content, 0, range[0]);
    writer.write(replacement.toString());
    writer.write(content, range[1], content.length() - range[1]);
  }

  /** Start and end offsets of the index-th element directly inside en-note, or null. */
  private static int[] findBlock(String content, int index)
  {
    int bodyStart = content.toLowerCase(Locale.US).indexOf("<en-note");
    if (bodyStart < 0)
    {
      return null;
    }
    Matcher tag = TAG.matcher(content);
    if (!tag.find(bodyStart))
    {
      return null;
    }
    int depth = 0;
    int start = -1;
    int count = 0;
    while (tag.find())
    {
      String text = tag.group();
      if (text.startsWith("<!") || text.startsWith("<?"))
      {
        continue;
      }
      if (text.startsWith("</"))
      {
        if (depth == 0)
        {
          return null; // </en-note>
        }
        depth--;
        if (depth == 0)
        {
          if (count++ == index)
          {
            return new int[]{start, tag.end()};
          }
        }
      }
      else if (text.endsWith("/>"))
      {
        if (depth == 0 && count++ == index)
        {
          return new int[]{tag.start(), tag.end()};
        }
      }
      else
      {
        if (depth == 0)
        {
          start = tag.start();
        }
        depth++;
      }
    }
    return null;
  }

  private static String mediaTag(ResourceInfo resource)
  {
    return "<en-media type=\"" + escapeXml(resource.mime, true) + "\" hash=\"" + HexUtils.toHex(resource.hash)
        + "\"/>";
  }

  private static String unescapeXml(String text)
  {
    return text.replace("&lt;", "<")
        .replace("&gt;", ">")
        .replace("&quot;", "\"")
        .replace("&apos;", "'")
        .replace("&nbsp;", " ")
        .replace("&amp;", "&");
  }
}
