package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import logging2.TagLogger;

public class MimeResolver {
  protected static final TagLogger LOG = TagLogger.forClass(MimeResolver.class);

  /**
   * Exact, case-sensitive match, so "IMAGE/PNG" and null both give false.
   */
  public static boolean isJpegOrPng(String mimeType) {
    return "image/jpeg".equals(mimeType) || "image/png".equals(mimeType);
  }

  /**
   * True only when the activity query for ACTION_EDIT with this uri and type returns at least one
   * match.
   */
  public static boolean canEdit(Uri uri, String mimeType) {
    Intent intent =
        new Intent(Intent.ACTION_EDIT).setDataAndType(uri, mimeType);
    return ActivityTracker.queryActivities(intent).size() > 0;
  }

  /**
   * Exact, case-sensitive match. Both BMP spellings are accepted; null gives false.
   */
  public static boolean isImageMimeType(String mimeType) {
    return "image/jpeg".equals(mimeType) || "image/png".equals(mimeType) || "image/bmp".equals(mimeType) ||
        "image/gif".equals(mimeType) || "image/x-ms-bmp".equals(mimeType);
  }

  public static boolean isImageOrVideo(String mimeType) {
    if (mimeType == null) {
      return false;
    }
    return mimeType.startsWith("image/") || mimeType.startsWith("video/");
  }

  public static boolean canView(Uri uri, String mimeType) {
    Intent intent =
        new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType);
    return ActivityTracker.queryActivities(intent).size() > 0;
  }

  public static boolean isWildcardMimeType(String mimeType) {
    if (TextUtils.isEmpty(mimeType)) {
      return false;
    }
    return mimeType.endsWith("/*");
  }

  public static Set<String> getDocumentMimeTypes() {
    return DOCUMENT_MIME_TYPES;
  }

  /**
   * The types whose text is searched only with a premium account (PDF and office documents).
   */
  public static Set<String> getSearchUpsellMimeTypes() {
    return DOCUMENT_MIME_TYPES;
  }

  /**
   * Documents are handed to outside viewers as a local copy, since many cannot read a content uri.
   */
  public static boolean needsLocalCopy(@Nullable String mimeType) {
    return mimeType != null && DOCUMENT_MIME_TYPES.contains(mimeType);
  }

  /**
   * True when the type does not tell which image it is (missing, a wildcard, or generic binary), so
   * the image header has to be read.
   */
  public static boolean shouldCheckImageMimeType(@Nullable String mimeType) {
    return TextUtils.isEmpty(mimeType) || isWildcardMimeType(mimeType) || "application/octet-stream".equals(mimeType);
  }

  /**
   * The type read from the image header when there is one, else the given type.
   */
  public static String resolveImageMimeType(@Nullable String mimeType, @Nullable String headerMimeType) {
    return TextUtils.isEmpty(headerMimeType) ? mimeType : headerMimeType;
  }

  /**
   * Builds a prefix from the type plus the current time in milliseconds, e.g. " Image/PNG " gives
   * "Image_" followed by the millis. Null or empty gives "File_".
   */
  public static String createFileName(String mimeType) {
    return getFilePrefix(mimeType) + System.currentTimeMillis();
  }

  /**
   * The file name prefix for a mime type ("Image_", "Audio_", "Video_", the category name, else "File_").
   */
  public static String getFilePrefix(String mimeType) {
    StringBuilder builder = new StringBuilder();
    if (TextUtils.isEmpty(mimeType)) {
      builder.append("File_");
    } else {
      String normalizedMimeType = mimeType.toLowerCase().trim();
      if (normalizedMimeType.startsWith("image")) {
        builder.append("Image_");
      } else if (normalizedMimeType.startsWith("audio")) {
        builder.append("Audio_");
      } else if (normalizedMimeType.startsWith("video")) {
        builder.append("Video_");
      } else if (CATEGORY_BY_MIME.containsKey(normalizedMimeType)) {
        builder.append(CATEGORY_BY_MIME.get(normalizedMimeType)).append("_");
      } else {
        builder.append("File_");
      }
    }
    return builder.toString();
  }

  /**
   * Check to see if the provided mime type is an archive.
   *
   * @param mimeType The mime type to check.
   * @return True if the mime type provided belongs to a known archive type.
   */
  public static boolean isArchiveMimeType(@Nullable String mimeType) {
    // Lowercases before the lookup, so "Application/ZIP" still counts as an archive.
    return mimeType != null && ARCHIVE_MIME_TYPES.contains(mimeType.toLowerCase());
  }

  public static boolean isAnyImageMimeType(@Nullable String mimeType) {
    return mimeType != null && mimeType.toLowerCase().startsWith("image/");
  }

  /**
   * Exact match only. The parameterised form matches just this one spelling and case.
   */
  public static boolean isVCardMimeType(@Nullable String mimeType) {
    return "text/vcard".equals(mimeType)
        || "text/x-vcard".equals(mimeType)
        || "text/directory;profile=vCard".equals(mimeType)
        || "text/directory".equals(mimeType);
  }

  /**
   * Order is this class's table first, then the platform map, then octet-stream. Never returns
   * null. The extension lookup in the class's own table is case-sensitive.
   */
  @NonNull
  public static String getMimeTypeForFile(final String fileNameOrPath) {
    if (TextUtils.isEmpty(fileNameOrPath)) {
      return "application/octet-stream";
    }
    final String extension = StringUtils.getFileExtension(fileNameOrPath);
    String mimeType = MIME_BY_EXTENSION.get(extension);
    if (TextUtils.isEmpty(mimeType)) {
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
    if (TextUtils.isEmpty(mimeType)) {
      // unknown or no extension
      mimeType = "application/octet-stream";
    }
    LOG.info("mimeTypeForFile()::extension=" + extension + " mimeType=" + mimeType);
    return mimeType;
  }

  /**
   * Reads MIME-type using ContentResolver, and tries to determine the MIME-type from file
   * if that fails
   */
  @NonNull
  public static String resolveUriMimeType(Uri uri, Context context) {
    if (uri == null) {
      return "application/octet-stream";
    }
    // Provider errors are swallowed and treated like an unknown type, so the extension of the full
    // URI string is used instead.
    String mimeType = null;
    try {
      mimeType = context.getContentResolver().getType(uri);
    } catch (Exception ignored) {
    }
    if (TextUtils.isEmpty(mimeType)) {
      mimeType = getMimeTypeForFile(uri.toString());
    }
    if (TextUtils.isEmpty(mimeType)) {
      // unknown
      mimeType = "application/octet-stream";
    }
    mimeType = normalizeMimeType(mimeType);
    return mimeType;
  }

  /**
   * MIME_BY_EXTENSION is built by inverting this map. "webm" is shared by an audio type and a
   * video type, so only one of them survives there, and which one depends on HashMap iteration
   * order. This map must stay declared above MIME_BY_EXTENSION, because static initialisers run in
   * textual order.
   */
  protected static final Map<String, String> EXTENSIONS_BY_MIME = Collections.unmodifiableMap(new HashMap<String, String>() {{
    put("audio/aac", "aac");
    put("audio/amr", "amr");
    put("audio/mp3", "mp3");
    put("audio/mp4", "m4a");
    put("audio/ogg", "oga");
    put("audio/wav", "wav");
    put("audio/webm", "webm");
    put("video/ogg", "ogv");
    put("video/webm", "webm");
    put("application/x-iwork-keynote-sffkey", "key");
    put("application/x-iwork-pages-sffpages", "pages");
    put("application/x-iwork-numbers-sffnumbers", "numbers");
    put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
    put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
    put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
    put("application/vnd.evernote.ink", "inkpng");
    put("application/spd", "spd");
  }});

  /**
   * Entries are lowercase because isArchiveMimeType lowercases its input. This set must stay
   * declared above CATEGORY_BY_MIME, which reads it while initialising.
   */
  protected static final Set<String> ARCHIVE_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {{
    add("application/x-tar");
    add("application/x-bzip2");
    add("application/x-gzip");
    add("application/x-compress");
    add("application/x-7z-compressed");
    add("application/vnd.android.package-archive");
    add("application/x-apple-diskimage");
    add("application/x-rar-compressed");
    add("application/zip");
  }});

  private static final Map<String, String> CATEGORY_BY_MIME = Collections.unmodifiableMap(new HashMap<String, String>() {{
    put("image/*", "Image");
    put("audio/*", "Audio");
    put("video/*", "Video");
    put("application/msword", "Document");
    put("application/doc", "Document");
    put("application/vnd.msword", "Document");
    put("application/winword", "Document");
    put("application/word", "Document");
    put("application/x-msw6", "Document");
    put("application/x-msword", "Document");
    put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Document");
    put("appl/text", "Document");
    put("text/plain", "Document");
    put("text/rtf", "Document");
    put("application/rtf", "Document");
    put("application/vnd.ms-excel", "Spreadsheet");
    put("application/msexcel", "Spreadsheet");
    put("application/x-msexcel", "Spreadsheet");
    put("application/x-ms-excel", "Spreadsheet");
    put("application/vnd.ms-excel", "Spreadsheet");
    put("application/x-excel", "Spreadsheet");
    put("application/x-dos_ms_excel", "Spreadsheet");
    put("application/xls", "Spreadsheet");
    put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "Spreadsheet");
    put("application/x-xls", "Spreadsheet");
    put("application/vnd.ms-powerpoint", "Presentation");
    put("application/mspowerpoint", "Presentation");
    put("application/ms-powerpoint", "Presentation");
    put("application/mspowerpnt", "Presentation");
    put("application/vnd-mspowerpoint", "Presentation");
    put("application/powerpoint", "Presentation");
    put("application/x-powerpoint", "Presentation");
    put("application/x-mspowerpoint", "Presentation");
    put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "Presentation");
    put("application/vnd.openxmlformats-officedocument.presentationml.slideshow", "Presentation");
    put("application/pdf", "PDF");
    put("application/x-iwork-keynote-sffkey", "Keynote");
    put("application/x-iwork-pages-sffpages", "Page");
    put("application/x-iwork-numbers-sffnumbers", "Number");
    put("application/spd", "SNote");
    // Every archive type gets the same "Archive" file-name prefix.
    for (String mime : ARCHIVE_MIME_TYPES) {
      put(mime, "Archive");
    }
  }});

  /**
   * Returned as is by getDocumentMimeTypes. Being unmodifiable, callers cannot change it.
   */
  private static final Set<String> DOCUMENT_MIME_TYPES = Collections.unmodifiableSet(new HashSet<String>() {{
    add("application/pdf");
    add("application/msword");
    add("application/doc");
    add("application/vnd.msword");
    add("application/winword");
    add("application/word");
    add("application/x-msw6");
    add("application/x-msword");
    add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    add("appl/text");
    add("text/plain");
    add("text/rtf");
    add("application/rtf");
    add("application/vnd.ms-excel");
    add("application/msexcel");
    add("application/x-msexcel");
    add("application/x-ms-excel");
    add("application/vnd.ms-excel");
    add("application/x-excel");
    add("application/x-dos_ms_excel");
    add("application/xls");
    add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    add("application/x-xls");
    add("text/csv");
    add("text/comma-separated-values");
    add("application/vnd.ms-powerpoint");
    add("application/mspowerpoint");
    add("application/ms-powerpoint");
    add("application/mspowerpnt");
    add("application/vnd-mspowerpoint");
    add("application/powerpoint");
    add("application/x-powerpoint");
    add("application/x-mspowerpoint");
    add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
    add("application/vnd.openxmlformats-officedocument.presentationml.slideshow");
  }});

  /**
   * This inverse lookup is filled from EXTENSIONS_BY_MIME at class load, so that map must already
   * be initialised.
   */
  private static final Map<String, String> MIME_BY_EXTENSION = Collections.unmodifiableMap(new HashMap<String, String>() {{
    for (String key : EXTENSIONS_BY_MIME.keySet()) {
      put(EXTENSIONS_BY_MIME.get(key), key);
    }
  }});

  /**
   * Returns null for empty input, and also when neither map knows the type.
   */
  public static String getExtensionForMimeType(String mimeType) {
    if (TextUtils.isEmpty(mimeType)) {
      return null;
    }
    String extension = EXTENSIONS_BY_MIME.get(mimeType);
    if (extension == null) {
      // if we can't find in our map, try in android's map
      extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
    return extension;
  }

  /**
   * returns a mime type that is suited for resource registering (in the query payload)
   */
  @NonNull
  public static String resolveMimeType(
      @Nullable String intentMimeType,
      @Nullable String dataMimeType,
      @Nullable Uri dataUri,
      Context context) {
    // Defaulting here keeps the result non-null even when every other source is missing.
    if (dataMimeType == null) {
      dataMimeType = "application/octet-stream";
    }
    String mimeType = intentMimeType;
    // "text/uri-list" describes a list of URIs rather than the shared content, so the content's
    // own type is read from the uri.
    if ((intentMimeType == null || "text/uri-list".equals(intentMimeType)) && dataUri != null) {
      // this is a share action with data, try to find out the type of the data
      mimeType = resolveUriMimeType(dataUri, context);
    }
    if (mimeType == null) {
      mimeType = dataMimeType;
    }

    return resolveWildcardMimeType(mimeType, dataUri, context);
  }

  /**
   * May return a resolved mime type or the original mime type. Does not throw.
   * @param mimeType A possible wildcard that maybe resolved.
   * @param context Used to resolve the mime type.
   * @param uri The {@link Uri} to be resolved.
   * @return If either of the inputs are null, the original mime type. Otherwise, the wildcard narrowed to the
   * uri's type where possible.
   */
  public static String resolveWildcardMimeType(@Nullable String mimeType, @Nullable Uri uri, @Nullable Context context) {
    // Returns the input unchanged unless it is a wildcard and both uri and context are present.
    if (TextUtils.isEmpty(mimeType) || !isWildcardMimeType(mimeType) || uri == null || context == null) {
      return mimeType;
    }

    return narrowWildcardMimeType(mimeType, resolveUriMimeType(uri, context));
  }

  /**
   * Validates the proposed type is a narrowing of the original wildcard type.
   * @param wildcard The type to be narrowed.
   * @param resolved The narrowing attempt.
   * @return The usable resolved type, or the original if the resolved type is unusable.
   */
  public static String narrowWildcardMimeType(@Nullable String wildcard, @Nullable String resolved) {
    if (!TextUtils.isEmpty(wildcard) && isWildcardMimeType(wildcard) && !TextUtils.isEmpty(resolved) && !isWildcardMimeType(resolved)) {
      // resolvedMimeType should be of a greater or equal specificity.
      // substring the wildcard to only get the super-type and a slash, then see if
      // the mime type from the uri starts with the same super-type.
      String mimeBase = wildcard.substring(0, wildcard.length() - 1);
      if (resolved.startsWith(mimeBase)) {
        return resolved;
      } else {
        // the uri does not match our wildcard
        if (!resolved.contains("*")) {
          // valid super-type mismatch, use the uri's type.
          return resolved;
        }
      }
    }

    return wildcard;
  }

  /**
   * Maps legacy and wildcard mime types to concrete ones.
   */
  public static String normalizeMimeType(final String mimeType) {
    String normalizedMimeType = mimeType;
    if (normalizedMimeType.equals("application/excel")) {
      normalizedMimeType = "application/vnd.ms-excel";
    }

    if (normalizedMimeType.endsWith("/*")) {
      if (normalizedMimeType.startsWith("image")) {
        normalizedMimeType = "image/jpeg";
      } else {
        normalizedMimeType = "application/octet-stream";
      }
    }

    return normalizedMimeType;
  }

}
