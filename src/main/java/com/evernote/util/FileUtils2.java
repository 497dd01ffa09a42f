package com.evernote.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ProgressFileOutputStream;
import logging2.TagLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FileUtils2 {
  protected static final TagLogger         LOG                  = TagLogger.forClass(FileUtils2.class);
  
  static final String[] PROJECTION_NAME_MIME = {
    "filename",
    "mime",
  };

  static final String[] PROJECTION_NAME_MIME_ALT = {
    "filename",
    "mime",
  };

  public static long getFileLength(String filePath) {
    File file = new File(filePath);
    // A missing file and an empty file both give 0.
    if (file.exists()) {
      return file.length();
    }
    return 0;
  }

  /**
   * Wraps the MD5 computation of the file; the callable returns null on error.
   * @param file the file to hash
   */
  public static io.reactivex.Maybe<byte[]> getFileMd5Async(final File file) {
    return io.reactivex.Maybe.fromCallable(new Callable<byte[]>() {
      @Override
      public byte[] call() throws Exception {
        BufferedInputStream bis = null;
        try {
          bis = new BufferedInputStream(new FileInputStream(file));
          return HashUtil.md5Digest(bis);
        } catch (Exception e) {
          LOG.error("getFileMD5()::error" + e.toString(), e);
        } finally {
          if (bis != null) {
            try {
              bis.close();
            } catch (IOException e) {
              LOG.error("bis.close()::error" + e.toString(), e);
            }
          }
        }
        return null;
      }
    });
  }

  /**
   * Same as getFileMd5Async(File) for an existing path.
   * @param filePath path of the file to hash
   */
  public static io.reactivex.Maybe<byte[]> getFileMd5Async(String filePath) {
    File file = new File(filePath);
    if (file.exists()) {
      return getFileMd5Async(file);
    }
    return io.reactivex.Maybe.empty();
  }

  public static String getDisplayName(Context context, Uri uri) {
    String result = null;
    if ("content".equals(uri.getScheme())) {
      Cursor cursor = null;
      try {
        cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
          result = cursor.getString(idx);
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    if (result == null) {
      result = uri.getPath();
      int cutAt = result.lastIndexOf('/');
      if (cutAt != -1 && result != null) {
        result = result.substring(cutAt + 1);
      }
    }
    return result;
  }

  /**
   * @return a list of all files under the given directory. Does not recurse sub folders
   */
  @Nullable
  public static List<File> listFiles2(@Nullable String folderPath, boolean useTreeMap) throws Exception {
    // null means the path is null, missing, not a directory or not listable; an empty directory
    // gives an empty list.
    if (folderPath == null) {
      LOG.error("getFilesInDirectory - path param is null; returning null");
      return null;
    }

    File directory = new File(folderPath);

    if (!directory.exists()) {
      LOG.error("getFilesInDirectory - file for path = " + folderPath + " does not exist; returning null");
      return null;
    }

    if (!directory.isDirectory()) {
      LOG.error("getFilesInDirectory - file for path = " + folderPath + " is not a directory; returning null");
      return null;
    }

    File list[] = directory.listFiles();
    if (list == null) {
      return null;
    }
    // Map to hold file paths/files
    Map<String, File> fileMap;

    fileMap = new HashMap<>();

    // Put all the files found into fileMap -->
    // the absolute path will be the key, and the file object will be the value
    for (File f : list) {
      fileMap.put(f.getAbsolutePath(), f);
    }

    // Get the list of the File objects in the map
    // Convert from collection to list
    List<File> fileList;

    // If using a tree map, then use the String as the sort key
    if (useTreeMap) {
      // The TreeMap orders by absolute path string, case-sensitive, so "/d/B" comes before "/d/a".
      // The HashMap branch has no defined order.
      fileList = new ArrayList<File>(new TreeMap<String,File>(fileMap).values());
    } else {
      // Otherwise use the default
      fileList = new ArrayList<File>(fileMap.values());
    }

    return fileList;
  }

  public static List<File> listFilesContaining(String folderPath, String containing, boolean useTreeMap) throws Exception {
    List<File> filesMap = listFiles2(folderPath, useTreeMap);
    // Callers always get a list here, never null.
    if (filesMap == null || filesMap.isEmpty()) {
      LOG.warn("getFilesInDirectoryWithStringInFileName - getFilesInDirectory returned null or empty map; returning empty map");
      return new ArrayList<>();
    }

    // Keep only files that have the "containing" param in their name
    for(Iterator<File> iterator = filesMap.iterator(); iterator.hasNext(); ) {
      File file = iterator.next();
      // The match is a case-sensitive substring test on the name only.
      if (!file.getName().contains(containing)) {
        // Remove the current element from the iterator and the list.
        iterator.remove();
      }
    }

    return filesMap;
  }

  public static byte[] computeMd5(File dirOrFile,
                           byte[] buffer,
                           InterruptFlag interruptH,
                           boolean skipHiddenFiles)  //  == true to skip files which begin with .
    throws IOException {

    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException ex) {
      final String msg = "MD5 algorithm not supported";
      throw new IOException(msg, ex);
    }
    // The whole tree feeds one digest; an InterruptException from the walk propagates and no
    // digest is returned.
    updateDigestFromFolder(dirOrFile, md, buffer, interruptH, skipHiddenFiles);
    return md.digest();
  }

  public static long getLastModified(Uri uri){
    File file = null;
    // -1 means a null uri or an error. A missing file gives 0, which File.lastModified returns for
    // it.
    if(uri == null){
      return -1;
    }

    try{
      file = new File(uri.getPath());
      return file.lastModified();
    }catch(Exception ex){
      LOG.error(ex);
      return -1;
    }
  }

  /**
   * Read uri to calculate MD5
   * @return md5
   */
  @NonNull
  public static byte[] readUriBytes(Context context, Uri uri) throws IOException {
    byte[] bytes = null;
    ContentResolver resolver = context.getContentResolver();
    BufferedInputStream bis = null;
    try {
      bis = new BufferedInputStream(resolver.openInputStream(uri), 4096);
      bytes = HashUtil.md5Digest(bis);
    } finally {
      if (bis != null) {
        try {
          bis.close();
        } catch (IOException e) {
          LOG.error("bis.close()::error" + e.toString(), e);
        }
      }
    }
    return bytes;
  }

  /**
   * Given a directory and a filename, test to see if a file of that name already
   * exists in that directory.
   * If it exists, then return a new name that has an incremented numerical value
   * inserted before the last extension:
   *               "filename.ext" -> "filename (1).ext"
   *                              -> "filename (2).ext"
   *
   * If the file doesn't exist, just return the original filename.
   * @param reverseSort if true, take the number after the run of consecutive revisions starting at the lowest one;
   *                    otherwise take the number after the highest revision
   * @return a filename which may have an incremented numerical value or if no file of same name exists, the original filename
   */
  public static String getNextFileRevisionName3(final File dir, final String filename, final boolean reverseSort) {
    // Returns the original name when it is free; otherwise it scans the directory for "base
    // (n)ext" names. For "report.pdf", base is "report", ext is ".pdf", and firstDot plus extLen
    // is 10, the length of the original name.
    final File file = new File(dir, filename);
    if (!file.exists()) {
      return filename;
    }

    // Create a snapshot of existing files that have the same base name

    final int firstDot = filename.lastIndexOf(".");

    // A name whose only dot is the first character, such as ".abcde", has no base to number, so it
    // is returned as is.
    if (firstDot == 0) {
      // An unusual fileName like ".abcde". This is not a normal filename
      // Just return it unchanged.
      return filename;
    }

    final String base;
    if (firstDot > 0) {
      base = filename.substring(0, firstDot);
    } else {
      base = filename;
    }

    final int baseLength = base.length();

    final String ext = firstDot > 0 ? filename.substring(firstDot) : null;

    final int extLen = ext != null ? ext.length() : 0;

    final ArrayList<Integer> revisionList = new ArrayList<Integer>();

    dir.list(new FilenameFilter() {
      @Override
      public boolean accept(File arg0, String arg1) {

        int len = arg1.length();

        // Filter on len of file to exclude filenames
        // that are shorter than the target file
        // - this way the below substring/matches
        // wont throw errors
        if (len < firstDot + extLen) {
          return false;
        }

        // Base and extension are matched ignoring case, so "Report (4).PDF" counts toward the
        // revision numbers for "report.pdf".
        if (!arg1.regionMatches(true, 0, base, 0, baseLength)) {
          return false;
        }

        if (ext != null && !arg1.regionMatches(true, len - extLen, ext, 0, extLen)) {
          return false;
        }

        // A name of exactly the original length that matched both base and extension is the
        // unrevised file, recorded as revision 0.
        if (len == baseLength + extLen) {
          // add a 0 to the revisionList to indicate the non-revision filename
          revisionList.add(0);
          return true;
        }

        // The revision part " (n)" is found between the base name and the extension
        if (arg1.length() >= baseLength + extLen + 3) {
          try {
            // The part between base and extension must be exactly " (digits)". For "report
            // (12).pdf" that is " (12)", and the digits parsed are from index baseLength + 2 up to
            // the closing parenthesis.
            if (arg1.substring(baseLength, arg1.length() - extLen).matches("^ \\(\\d+\\)$")) {
              // convert int in "(2):" to Integer
              revisionList.add(Integer.parseInt(arg1.substring(baseLength + 2, arg1.length() - extLen - 1)));
              return true;
            }
          } catch (Exception e) {
            LOG.error("getNextFileRevisionName(): error: ", e);
          }
        }

        return false;
      }
    });

    if (revisionList.isEmpty()) {
      return filename;
    }

    // Sorted ascending so that both branches below can read the revision numbers in order.
    Collections.sort(revisionList);

    int maxNum;
    // With revisions [0, 1, 2, 5], the consecutive run from the lowest ends at 2, so this branch
    // yields "report (3).pdf". The other branch takes the highest and yields "report (6).pdf".
    // Duplicate numbers are passed over because they are not greater than the current run end.
    if (reverseSort) {
      int subsequent = revisionList.get(0);

      for (Integer previous : revisionList) {
        if (previous > subsequent) {
          if (previous == subsequent + 1) {
            subsequent = previous;
          } else {
            break;
          }
        }
      }
      maxNum = subsequent;
    } else {
      // The highest existing revision; the next name always lands above every existing one, even
      // with gaps.
      maxNum = revisionList.get(revisionList.size() - 1);
    }

    // Return filename that inserts the next highest number in the sequence into the new filename
    return String.format("%s (%d)%s", base, maxNum + 1, ext != null ? ext : "");
  }

  public static String getNextFileRevisionName2(final String dirPath, final String filename, final boolean reverseSort) {
    File dir = new File(dirPath);
    // A missing directory cannot hold a clash, so the name is returned unchanged without scanning.
    if (!dir.exists()) {
      return filename;
    }

    return getNextFileRevisionName3(dir, filename, reverseSort);
  }

  public static int getResourceLength(final Account2 account, final String noteGuid, final String uri, boolean noteResources) {
    // The last 5 characters are always cut, such as a trailing "/data". A uri shorter than 5 chars
    // throws before the try.
    String paramUri = uri.substring(0, uri.length() - 5);
    Cursor cursor = null;
    int length = -1;
    try {
      String[] projection = new String[] { "length" };
      Uri u = Uri.parse(paramUri);
      if (noteResources) {
        cursor = account.getTagProvider().query(u, projection, "note_guid=?", new String[] { noteGuid }, null);
      } else {
        cursor = account.getTagProvider().query(u, projection, null, null, null);
      }
      // -1 means no row or any query failure; a real length of 0 is returned as 0.
      if (cursor == null || !cursor.moveToFirst()) {
        return length;
      }
      length = cursor.getInt(0);
      return length;
    } catch (Exception e) {
      return length;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public static void logDirDeepSnapshot2(@Nullable File dirToSnapshot, String tag) {
    StringBuffer sb = new StringBuffer(1000);

    sb.append(tag);
    Log.i("@QA+", sb.toString());

    if (dirToSnapshot != null) {
      appendDirSnapshot(dirToSnapshot, 0, sb);
    } else {
      Log.e("@QA+", "logDirDeepSnapshot() - dir is null");
      SystemUtils.reportException(new Exception("logDirDeepSnapshot() - dir is null"));
    }
  }

  public static void logMissingPath(File desc) {
    try {
      Stack<File> upTree = new Stack<File>();

      // We enumerate elements here in order to get the missing one at the end stack
      File curr = desc;
      while (curr != null) {
        upTree.push(curr);
        curr = curr.getParentFile();
      }

      boolean allCurrExist = true;

      while (allCurrExist && !upTree.isEmpty()) {
        curr = upTree.pop();
        allCurrExist = curr.exists();
      }

      if (allCurrExist) {
        // All path elements exist
        return;
      } else {
        String warn = "Path "+curr.getAbsolutePath()+" does not exist!";
        LOG.debug(warn);
        SystemUtils.reportException(new Exception(warn));
      }
    } catch (Throwable e) {
      // Just catching
    }
  }

  private static void appendDirSnapshot(@Nullable File dirToSnapshot, final int level, StringBuffer sb) {
    if (dirToSnapshot == null) {
      Log.e("@QA+", "logDirDeepSnapshot() - dir is null");
      SystemUtils.reportException(new Exception("logDirDeepSnapshot() - dir is null"));
    }

    appendIndent(level * 8, sb);
    sb.append(dirToSnapshot.getName());
    sb.append("    ===== DIR ====");
    Log.i("@QA+", sb.toString());

    File[] children = dirToSnapshot.listFiles();

    if (children != null) {
      for(File child : children) {
        if (child.isDirectory()) {
          appendDirSnapshot(child, level + 1, sb);
        } else {
          appendIndent((level + 1) * 8, sb);
          sb.append(child.getName());

          Log.i("@QA+", sb.toString());
        }
      }
    }
  }

  /**
   * Move the contents of a source directory to a destination directory (overwrite and merge).
   * Any existing files are overwritten.
   * @param srcDir The source directory.
   * @param destDir The destination directory.
   * @throws IllegalArgumentException if the source is null, missing or not a directory, or the destination is null or a file.
   */
  public static void moveDirectory(File srcDir, File destDir) {
    if (srcDir == null || !srcDir.exists() || !srcDir.isDirectory() || destDir == null) {
      throw new IllegalArgumentException();
    }
    if (destDir.exists()) {
      if (!destDir.isDirectory()) {
        throw new IllegalArgumentException();
      }
    } else {
      destDir.mkdirs();
    }

    String[] files = srcDir.list();

    // It's possible for list() to return null
    if (files == null) {
      return;
    }

    // Iterate over the files in the source directory.
    for (String fileName : files) {
      File srcFile = new File(srcDir.getPath(), fileName);
      if(srcFile.exists() && srcFile.canRead()){
        moveFile2(srcFile, new File(destDir, fileName));
      }
    }
  }

  /**
   * Moves a single file, overwritting if it already exists. Does not verify that the file is local.
   * @param srcFile The source file.
   * @param destFile The destination file.
   * @return true if the file moved.
   */
  public static boolean moveFile2(File srcFile, File destFile) {
    LOG.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + destFile.getPath());
    if(!srcFile.exists()){
      return false;
    }

    // A plain rename is tried first. Then the parent is created and the rename retried. Then copy
    // and delete are used, which also covers moves across file systems.
    boolean success = srcFile.renameTo(destFile);
    if (success) {
      return true;
    }

    if (!destFile.getParentFile().exists()) {
      try {
        destFile.getParentFile().mkdirs();
      } catch(Exception ex) {
        LOG.error("moveFile(): error", ex);
      }
    }

    success = srcFile.renameTo(destFile);
    if (success) {
      return true;
    }

    long size = copyFile(srcFile, destFile);
    if(size == -1){
      return false;  // copy failed
    }

    // Delete the original file.
    success = srcFile.delete();
    if (success) {
      return true;
    }

    LOG.error("moveFile() failed to delete " + srcFile.getPath());

    destFile.delete();

    return false;
  }

  /**
   * Moves a single file, overwritting if it already exists. Does not verify that the file is local.
   * @param srcFile The source file.
   * @param destFile The destination file.
   * @return true if the file moved.
   * @throws java.io.IOException if copying the file fails.
   */
  public static boolean moveFileOrThrow(File srcFile, File destFile) throws IOException {
    LOG.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + destFile.getPath());
    if(!srcFile.exists()){
      return false;
    }

    // Unlike moveFile2, no parent directory is created, and copy errors propagate as IOException
    // instead of returning false.
    boolean success = srcFile.renameTo(destFile);
    if (success) {
      return true;
    }

    long size = copyFileStrict(srcFile, destFile);
    if(size == -1){
      return false;  // copy failed
    }

    // Delete the original file.
    success = srcFile.delete();
    if (success) {
      return true;
    }

    LOG.error("moveFile() failed to delete " + srcFile.getPath());

    destFile.delete();

    return false;
  }

  public static StringBuilder readAssetAsText(Context context, String assetName) throws IOException {
    InputStreamReader reader = new InputStreamReader(context.getAssets().open(assetName));
    return readTextFromReader(reader, assetName, 0);
  }

  public static StringBuilder readFileAsText(File file) throws IOException {
    FileReader reader = new FileReader(file);
    return readTextFromReader(reader, file.toString(), (int)(file.length()));
  }

  public static StringBuilder readRawResourceAsText(Context context, int resID) throws IOException {
    InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(resID));
    return readTextFromReader(reader, context.getResources().getResourceName(resID), 0);
  }

  public static StringBuilder readAsText(Reader reader) throws IOException {
    return readTextFromReader(reader, null, 0);
  }

  public static StringBuilder readTextFromReader(Reader reader, @Nullable String debugReference, int expectedLength) throws IOException {
    try {
      StringBuilder sb;
      // expectedLength only sizes the builder; readFileAsText passes the byte length, which is
      // just a capacity hint for chars.
      if (expectedLength > 0) {
        sb = new StringBuilder(expectedLength);
      } else {
        sb = new StringBuilder();
      }

      int num_read;
      final int bufLen = 8192;
      char[] buf = new char[bufLen];
      while((num_read = reader.read(buf))>=0) {
        sb.append(buf, 0, num_read);
      }
      if (debugReference == null) {
        LOG.info("Reading length " + sb.length());
      } else {
        LOG.info("Read " + debugReference + " of length " + sb.length());
      }
      return sb;
    } finally {
      // The reader is always closed, even when reading throws.
      reader.close();
    }
  }

  public static void deleteDirectoryIfExists(File directory)
  {
    if (directory != null && directory.isDirectory()) {
      deleteDirectoryRecursively(directory);
    }
  }

  public static void deleteDirectoryRecursively(File directoryToRemove)
  {
    if(directoryToRemove == null){
      return;
    }
    // Contents are removed depth-first so the directory is empty by the time its own delete runs.
    // Failures are only logged.
    File[] list = directoryToRemove.listFiles();
    if (list != null) {
      for (File f : list) {
        if (f.isDirectory()) {
          deleteDirectoryRecursively(f);
        } else {
          boolean res = f.delete();
          LOG.debug("Deleting " + f.getPath() + " : " + res);
        }
      }
    }
    
    boolean res = directoryToRemove.delete();
    LOG.debug("Deleting " + directoryToRemove.getPath() + " : " + res);
  }

  /**
   * Delete old files recursively
   *
   * @param age  Files older will be deleted.
   * @param deleteDir if you want to delete empty directory after deleting old files
   */
  public static void deleteOldFiles(File directoryToClean, long age, boolean deleteDir)
  {
    if (directoryToClean == null || !directoryToClean.isDirectory()) {
      return;
    }

    // One cutoff is taken for the whole walk, so files are judged against the same instant. age is
    // in milliseconds, and 0 deletes every file whose time is not in the future.
    long cutoff = System.currentTimeMillis();
    File[] list = directoryToClean.listFiles();
    if (list != null) {
      for (File f : list) {
        if (f.isDirectory()) {
          // Subfolders always pass true, so they are removed once empty even when the top folder
          // is kept.
          deleteOldFiles(f, age, true);
        } else {
          long diff = cutoff - f.lastModified();
          if (diff >= age) {
            boolean res = f.delete();
            LOG.debug("Deleting " + f.getPath() + " : " + res);
          }
        }
      }
    }

    if (deleteDir) {
      File[] filesRemaining = directoryToClean.listFiles();
      // A null listing here also leads to the delete attempt.
      if (filesRemaining == null || filesRemaining.length == 0) {
        boolean res = directoryToClean.delete();
        LOG.debug("Deleting " + directoryToClean.getPath() + " : " + res);
      }
    }
  }
  
  private static void appendIndent(int count, StringBuffer sb)
  {
    // The shared buffer is reset for every line, so each log line is "." plus count spaces plus a
    // name, with 8 spaces per nesting level.
    sb.setLength(0);
    sb.append('.');
    
    while (count-- > 0) {
      sb.append(' ');
    }
  }

  public static long getUriSize(Context context, Uri uri) {
    InputStream in = null;
    long length = -1;
    AssetFileDescriptor fd = null;
    try {
      // getLength() can report an unknown length as -1, which triggers the byte count below.
      fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
      length = fd.getLength();
    } catch (Exception e) {
      // Nothing is required here
    } finally {
      try {
        if (fd != null) {
          fd.close();
        }
      } catch (Exception e) {
        // Nothing is required here
      }
    }
    // Counting reads the whole stream. Any failure here gives 0, so this method never returns -1.
    if (length == -1) {
      // Fall back to counting the bytes of the input stream
      try {
        in = context.getContentResolver().openInputStream(uri);
        in = new BufferedInputStream(in);
        length = 0;
        int len = 0;
        byte[] buf = new byte[8192];

        while ((len = in.read(buf, 0, buf.length)) != -1) {
          length += len;
        }
      } catch (Exception e) {
        LOG.error("Error="+e.toString(), e);
        return 0;
      } finally {
        try {
          if (in != null) {
            in.close();
          }
        } catch (Exception e) {
          // Nothing is required here
        }
      }
    }
    return length;
  }

  public static void appendToFile(String path, String content) throws IOException {
    File destFile = new File(path);
    // A new file is written through writeTextFile, which also creates parent folders and throws on
    // error. The append path logs its errors and passes them on.
    if (!destFile.exists()) {
      writeTextFile(path, content);
      return;
    }
    FileWriter fw = null;
    try {
      fw = new FileWriter(destFile, true);
      fw.write(content);
      fw.flush();
    } catch (Exception e) {
      LOG.error("appendToFile - exception thrown: ", e);
      throw e;
    } finally {
      if(fw != null){
        try { fw.close(); } catch (Exception ex) { }
      }
    }
  }

  /**
   * Extends IOException so an interrupt propagates through every method declaring IOException.
   */
  public static class InterruptException extends IOException {
    public InterruptException(String msg) {
      super(msg);
    }
  }

  /**
   * An interrupt flag that can be shared between a spawning thread
   * and spawned workers to indicate if they should stop whatever they're doing.
   */
  public static class InterruptFlag {
    private volatile boolean interrupted = false;

    public InterruptFlag(boolean start_value) {
      setInterrupted(start_value);
    }

    /**
     * A null flag counts as never interrupted.
     */
    public static void checkAndThrow(InterruptFlag ih, String msg) throws InterruptException {
      if( ih != null && ih.isInterrupted() ) {
        LOG.warn("InterruptOP.checkAndThrow(): " + msg);
        throw new InterruptException(msg);
      }
    }

    public void setInterrupted(boolean flag) {
      interrupted = flag;
    }

    public boolean isInterrupted() {
      return interrupted;
    }
  }

  public static long getUriSize(Context context, String uriString){
    Uri uri = Uri.parse(uriString);
    return getUriSize(context, uri);
  }

  public static void asyncDeleteFileOrDir(final File file) {
    if (file == null) {
      return;
    }
    if (file.exists()) {
      // Renaming first frees the original path at once, so a new file created there is not touched
      // by the background delete. The millisecond suffix keeps repeated calls from colliding.
      final File renamed = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
      boolean ok = file.renameTo(renamed);
      // If the rename fails, nothing is deleted.
      if (ok) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            if (renamed.isDirectory()) {
              deleteDirectoryIfExists(renamed);
            } else {
              renamed.delete();
            }
          }
        }).start();
      } else {
        LOG.error("asyncDeleteFileOrDirAfterRenaming(): error to rename file: "+file.getAbsolutePath());
      }
    }
  }

  /**
   * Sanitizes the filename, removing any illegal characters.
   *
   * @param filename The filename to sanitize.
   * @return The sanitized filename.
   */
  @NonNull
  public static String sanitizeFileName(@Nullable String filename) {
    String safeFilename = filename == null ? "" : filename.trim();
    if (TextUtils.isEmpty(safeFilename)) {
      return "attachment.bin";
    }

    // Block path traversal and directory separators before any further normalization.
    safeFilename = safeFilename
        .replace('\\', '_')
        .replace('/', '_')
        .replace('\0', '_')
        .replace('\n', '_')
        .replace('\r', '_')
        .replace('\t', '_');

    // Repeated until no ".." is left; "...." becomes "__" in one pass, but the loop does not
    // depend on that.
    while (safeFilename.contains("..")) {
      safeFilename = safeFilename.replace("..", "_");
    }

    // Leading dots are stripped so the result never names a hidden file; ".hidden" becomes
    // "hidden".
    while (safeFilename.startsWith(".")) {
      safeFilename = safeFilename.substring(1);
    }

    final StringBuilder builder = new StringBuilder(safeFilename.length());
    final String illegalChars = "|\\?*<\":>+[]/'";
    for (int i = 0; i < safeFilename.length(); i++) {
      final char c = safeFilename.charAt(i);
      // Characters below 0x20, DEL and the listed punctuation each become '_', so the length is
      // unchanged by this pass.
      if (c < 0x20 || c == 0x7F || illegalChars.indexOf(c) >= 0) {
        builder.append('_');
      } else {
        builder.append(c);
      }
    }
    safeFilename = builder.toString().trim();
    // Input made only of dots or blanks ends empty after stripping and falls back to the same
    // default as null input.
    if (TextUtils.isEmpty(safeFilename)) {
      safeFilename = "attachment.bin";
    }
    // The cut to 128 chars is applied last and can drop the extension of a long name.
    if (safeFilename.length() > 128) {
      safeFilename = safeFilename.substring(0, 128);
    }
    return safeFilename;
  }

  /**
   * Check if we can upload attachment before uploading it.
   * @return -1 if not enough quota, -2 if the file is over the free upload limit, result of getUriSize(uri) otherwise
   */
  public static long checkQuotaForUpload(Context context, @NonNull AppAccountInfo accountInfo, Uri uri, long allowedUploadTotal, boolean showNoPremiumQuota) {
    // A size that could not be read comes back as 0 from getUriSize and passes both checks below.
    long attachmentLength = getUriSize(context, uri);

    // In this configuration the size is returned with no quota or limit check and no toast.
    if (!Evernote.isRestrictedBuild() && PrefKeys.TestPrefKeys.FeatureFlags.getValue()) {
      return attachmentLength;
    }

    // 314572800 bytes is 300 * 1024 * 1024. It is used only when the account reports no premium
    // upload limit and showNoPremiumQuota is true.
    long quota = accountInfo.hasPremiumUploadLimit() ? accountInfo.getPremiumUploadLimit() : 314572800; // default to 300MB
    // Rejects when this upload plus allowedUploadTotal would exceed the limit. With a limit of 300
    // MiB, 295 MiB already counted and a 10 MiB file, 305 > 300 gives -1.
    if ((showNoPremiumQuota ? quota : accountInfo.getPremiumUploadLimit()) < attachmentLength
      + allowedUploadTotal) {
      return -1;
    }

    // The free-limit check shows a toast as a side effect before returning -2. The -1 check above
    // takes precedence.
    if(!showNoPremiumQuota && attachmentLength >= accountInfo.getFreeUploadLimit()){
      String text = context.getString(R.string.free_user_file_limit, MemoryUtils.formatBytes(accountInfo.getFreeUploadLimit()));
      ToastUtils.showLongText(text);
      return -2;
    }

    return attachmentLength;
  }

  public static File saveBitmapToCache(Context context, String fileName, Bitmap bitmap){
    return saveBitmapToFile(false, context, fileName, bitmap);
  }

  public static void copyDirectory(File src, File adst) 
  { 
	   if(src == null || !src.exists() || !src.isDirectory() || adst == null) {
		   throw new IllegalArgumentException();
	   }
	   if(adst.exists()) {
		   if(!adst.isDirectory()) {
			    throw new IllegalArgumentException();
		   }
	   } else {
		   adst.mkdirs();
	   }

	   String[] files = src.list();

	   // It's possible for list() to return null
	   if(files == null) {
		   return;
	   }

	   // Iterate over the files in the source directory.
	   for(String filename : files) {
		   File file = new File(src.getPath(), filename);
		   // Unreadable entries are skipped silently, and copy failures of single files are not
		   // reported.
		   if(file.exists() && file.canRead()) {
		     if(file.isDirectory()) {
		       copyDirectory(file, new File(adst, filename));

		     } else {
		       copyFile(file, new File(adst, filename));
		     }
		   }
	   }
   } 

  public static File saveBitmapToFile(boolean sdCard, Context context, final String fileName, final Bitmap bitmap){
    if (bitmap == null){
      return null;
    }

    File bitmapFile = null;
    if (sdCard) {
      bitmapFile = new File(context.getExternalCacheDir(), fileName);
    } else {
      bitmapFile = new File(context.getFilesDir(), fileName);
    }

    FileOutputStream fOut = null;
    try {
      fOut = new FileOutputStream(bitmapFile);
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
      fOut.flush();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
      bitmapFile = null;
    } finally {
      if (fOut != null) {
        try {
          fOut.close();
        } catch (IOException e) {
          e.printStackTrace();
          bitmapFile = null;
        }
      }
    }

    // A write error gives null; a file that could not be opened is still returned.
    return bitmapFile;
  }

  public static void copyDirectoryFiltered(File src_dir, FilenameFilter filter, boolean deep, File adst)
  {
    if(src_dir == null || !src_dir.exists() || !src_dir.isDirectory() || adst == null) {
      throw new IllegalArgumentException();
    }
    if(adst.exists()) {
      if(!adst.isDirectory()) {
        throw new IllegalArgumentException();
      }
    } else {
      adst.mkdirs();
    }

    // The filter also applies to subdirectory names, so a subfolder is descended only if its name
    // passes.
    String[] files = filter != null ? src_dir.list(filter) : src_dir.list();

    // It's possible for list() to return null
    if(files == null) {
      return;
    }

    // Iterate over the files in the source directory.
    for(String filename : files) {
      File file = new File(src_dir.getPath(), filename);
      if(file.exists() && file.canRead()) {
        if(file.isDirectory()) {
          if(deep) {
            copyDirectoryFiltered(file, filter, true, new File(adst, filename));
          }
        } else {
          copyFile(file, new File(adst, filename));
        }
      }
    }
  }

  public static void writeTextFile(String filePath, String content) throws IOException {
    // getBytes() uses the platform default charset.
    writeBytesToFile(filePath, content.getBytes());
  }

  public static int copyFileWithDigest(File srcFile, File destFile, byte[] buf, MessageDigest digest, InterruptFlag ih) throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
      in = new java.io.BufferedInputStream(new FileInputStream(srcFile));
      out = new java.io.BufferedOutputStream(new FileOutputStream(destFile));

      return copyStream(in, out, -1, buf, digest, ih);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          LOG.error("copyFile: in.close()::error" + e.toString(), e);
        }
      }

      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          LOG.error("copyFile: out.close()::error" + e.toString(), e);
        }
      }
    }
  }

  public static void writeBytesToFile(String filePath, byte[] content) throws IOException {
    File file = new File(filePath);
    if(file.exists()){
      // Any existing file is deleted and recreated, not appended to.
      file.delete();
    }
    File parentDir = file.getParentFile();
    if(!parentDir.isDirectory()) {
      parentDir.mkdirs();
    }
    file.createNewFile();

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      fos.write(content);
      fos.flush();
    } finally {
      if (fos != null) {
        fos.close();
      }
    }

    LOG.info("saveToFile - writing " + filePath + " of length " + content.length);
  }

  public static long copyFile(File src_file, File dst_file)
  {
    try {
      LOG.info("Copy " + src_file + " of length " + src_file.length() + " to " + dst_file);
      return copyStreamToFile(new FileInputStream(src_file), dst_file);
    } catch (IOException e) {
      LOG.error("copyFile error", e);
      return -1;
    }
  }

  public static long copyStreamToFile(InputStream in, File dst_file)
  {
    long totalLength = 0;
    FileOutputStream fos = null;

    try {

      LOG.info("Copying to " + dst_file);
      // Any existing content is truncated, since the stream opens with append false. The input
      // stream is always closed here, so the caller must not reuse it.
      if (!dst_file.exists()) {
        dst_file.createNewFile();
      }

      fos = new FileOutputStream(dst_file, false);

      byte buf[] = new byte[8192];
      int len;

      while ((len = in.read(buf)) >= 0) {
        if (len > 0) {
          totalLength += len;
          fos.write(buf, 0, len);
        }
      }

      fos.flush();

      LOG.info("Copied totalLength=" + totalLength);

    } catch (IOException e) {
      // -1 marks failure; a successful copy of an empty stream returns 0.
      LOG.error("copyFile error", e);
      totalLength = -1;
    } finally {
      if (fos != null){
        try {
          // sync() forces the data to storage before close, so a completed copy survives a crash
          // right after it.
          fos.getFD().sync();
          fos.close();
        } catch (IOException ex) {
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
        }
      }

    }

    return totalLength;
  }

  public static long copyFile(String src, String dest)
  {
    File src_file = new File(src);
    File dst_file = new File(dest);
    return copyFile(src_file, dst_file);
  }

  public static long copyFileStrict(File src_file, File dst_file) throws IOException
  {
    LOG.info("Copy " + src_file + " of length " + src_file.length() + " to " + dst_file);
    return copyStreamToFileStrict(new FileInputStream(src_file), dst_file);
  }

  /**
   * Same as copyStreamToFile, but copy errors propagate instead of returning -1.
   */
  public static long copyStreamToFileStrict(InputStream in, File dst_file) throws IOException
  {
    long totalLength = 0;
    FileOutputStream fos = null;

    try {

      LOG.info("Copying to " + dst_file);

      if (!dst_file.exists()) {
        dst_file.createNewFile();
      }

      fos = new FileOutputStream(dst_file, false);

      byte buf[] = new byte[8192];
      int len;

      while ((len = in.read(buf)) >= 0) {
        if (len > 0) {
          totalLength += len;
          fos.write(buf, 0, len);
        }
      }

      fos.flush();

      LOG.info("Copied totalLength=" + totalLength);

    } finally {
      if (fos != null){
        try {
          fos.getFD().sync();
          fos.close();
        } catch (IOException ex) {
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
        }
      }

    }

    return totalLength;
  }

  /**
   * Copies recursively all contents of srcFile to dstFile (folder or just file).
   * @param skipHidden skip top-level entries that begin with a dot
   * @param deleteOriginal delete each source entry after copying it
   */
  public static boolean copyFolder(File srcFile, File dstFile, byte[] fileBuffer, MessageDigest md, InterruptFlag iflag, boolean skipHidden, boolean deleteOriginal) throws IOException {
    if (iflag != null && iflag.isInterrupted()) {
      LOG.error("copyFolder: interrupted");
      throw new InterruptException("FileUtils.copyFolder: interrupted");
    }

    if (srcFile.isDirectory()) {
          if (!dstFile.exists()) {
            dstFile.mkdir();
          }
         
          String [] files = srcFile.list();
          if(files != null && files.length > 0){
            // Sorting is needed only when hashing, so the digest order matches
            // updateDigestFromFolder.
            if (md != null) {
              Arrays.sort(files);
            }

            for (String fname : files) {
              // skipHidden applies only at this level; the recursive call passes false.
              if (!skipHidden || !fname.startsWith(".")) {  // Skip hidden file or dir that begins with dot
                copyFolder(new File(srcFile, fname), new File (dstFile, fname), fileBuffer, md, iflag, false, deleteOriginal);
              }
            }
          }
        } else {
          copyFileWithDigest(srcFile, dstFile, fileBuffer, md, iflag);
        }
        
        // Children are copied and deleted first, so a directory's own delete succeeds only if all
        // of its children were removed.
        if (deleteOriginal && !srcFile.delete()) {
          LOG.error("copyFolder: delete()==false for " + srcFile.getPath());
        }

        // Returns true whenever it returns; failures arrive as IOException, including
        // InterruptException.
        return true;
  }

  /**
   * A negative maxCount copies to end of stream. With maxCount 10000 and an 8192-byte buffer the
   * reads ask for 8192, then min(1808, 8192) = 1808. buffer must be non-empty, since a read of
   * zero bytes is retried and does not advance.
   */
  public static int copyStream(InputStream in, OutputStream out, int maxCount, byte[] buffer, MessageDigest md, InterruptFlag iflag) throws IOException {
    int count = 0;

    while (maxCount < 0 || count < maxCount) {
      // The flag is checked before every read, so a stop request ends the copy within one buffer
      // and leaves out partly written.
      if (iflag != null && iflag.isInterrupted()) {
        LOG.error("copyStream: interrupted");
        throw new InterruptException("FileUtils.safeCopy: interrupted");
      }

      int bytes2read = buffer.length;
      if (maxCount >= 0) {
        bytes2read = Math.min(maxCount - count, buffer.length);
      }

      int bytes_read = in.read(buffer, 0, bytes2read);
        
      if (bytes_read < 0) {
        break;
      } else if (bytes_read == 0) {
        continue;
      }
      
      out.write(buffer, 0, bytes_read);
      count += bytes_read;

      // The digest sees exactly the bytes written, in order, so it matches the copied data.
      if (md != null) {
        md.update(buffer, 0, bytes_read);
      }
    }

    return count;
  }

  /**
   * Makes a copy of the supplied uri into a private file.
   * @param uri a file:// or a content:// uri
   * @param filePath destination path for file
   * @return true if success otherwise false
   */
  public static boolean copyUriToFile(Context context, Uri uri, File filePath) {
    boolean success = false;
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try {
      File fileDirectory = filePath.getParentFile();
      if (fileDirectory != null && !fileDirectory.exists()) {
        if (!fileDirectory.mkdirs()) {
          throw new IOException("Unable to create output directory: " + fileDirectory.getAbsolutePath());
        }
      }

      // createNewFile fails when the file exists, so an existing file is never overwritten.
      if (!filePath.createNewFile()) {
        LOG.warn("Refusing to overwrite existing file: " + filePath.getAbsolutePath());
        return false;
      }

      in = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
      out = new BufferedOutputStream(new FileOutputStream(filePath));
      byte[] buffer = new byte[1024];
      int len = in.read(buffer);
      while (len > 0) {
        out.write(buffer, 0, len);
        len = in.read(buffer);
      }
      out.flush();
      success = true;
    } catch(IOException e) {
      LOG.error("FileUtils copyUriToFile", e);
      // On a copy error, the partial output, including a file created by this call, is removed.
      if (filePath.exists()) {
        filePath.delete();
      }
    } finally {
      if (in != null)
        try {
          in.close();
        } catch (Exception e) {
        };
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) {
        };
      }
    }

    return success;
  }

  public static boolean deleteFileOrDirectory(File target) {
    boolean bSuccess = false;

    if (target.exists()) {
      //recurse if dir is not empty...
      File[] children = target.listFiles();
          if (children != null) {
              for (File child : children) {
                  if (child.isDirectory()) {
                    deleteFileOrDirectory(child);
                  } else {
                    child.delete();
                  }
              }
          }
      // The result reflects only the target's delete, which fails if any child could not be
      // removed. A missing target gives false.
      bSuccess = target.delete();
    }

    return bSuccess;
  }

  /**
   * Delete the file or directory at the given path.
   * 
   * @return true if and only if the file or path is successfully deleted;
   */
public static boolean deleteFileOrDirectory(String pathToDelete)
{
  return deleteFileOrDirectory(new File(pathToDelete));
}

/**
 * Delete a file, silently
 * @param filePathToDelete absoluate path of filename
 */
public static boolean deleteFile(String filePathToDelete) {
  File f = new File(filePathToDelete);
  return f.delete();
}

  public static void deleteFileQuietly(File file) {
    if (file == null) {
      return;
    }

    try {
      if (file.exists()) {
        // Deletion targets only the renamed path, so if the rename fails the original file stays.
        File renamed = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
        file.renameTo(renamed);
        renamed.delete();
      }
    } catch (Exception e) {
      // ignored
    }
  }

  /**
   * Deletes all files in a particular directory path with a suffix contained in the suffixes list param.
   * @param directoryPath the directory containing the files that will be deleted
   * @param suffixes list of filename suffixes whose files should be deleted
   */
  public static void deleteFilesWithSuffixes(String directoryPath, final List<String> suffixes) {
    // File filter that will be used to filter the files that will be deleted
    FileFilter fileFilter = new FileFilter() {
      // Suffix matching is case-sensitive; an empty list deletes nothing.
      public boolean accept(File file) {
        String name = file.getName();
        for (String suffix : suffixes) {
          if (name.endsWith(suffix)) {
            return true;
          }
        }
        // Return false by default
        return false;
      }
    };

    // Call listFiles on this directory, and pass in the FileFilter object
    File[] files = (new File(directoryPath)).listFiles(fileFilter);
    if (files == null) {
      return;
    }
    // Call delete on all the files that are found
    for (File file : files) {
      file.delete();
    }
  }

/**
 * Semi-recursive calculation of MD5-checksum for given file or directory
 */

private static void updateDigestFromFolder(File srcFile, MessageDigest md, byte[] buffer, InterruptFlag iflag, boolean skipHidden) throws IOException {
  // Interrupt is checked once per entry here and again per buffer while reading a file.
  if (iflag != null && iflag.isInterrupted()) {
    LOG.error("doFolderMD5: interrupted");
    throw new InterruptException("FileUtils.copyFolder: interrupted");
  }

  if (srcFile.isDirectory()) {
    String [] files = srcFile.list();
    if(files != null && files.length > 0){
      // Names are sorted so the digest does not depend on the order list() happens to return.
      Arrays.sort(files);
      for (String fname : files) {
        // Only the top level honours skipHidden; the recursive call passes false, so dot-names in
        // subfolders are hashed.
        if (!skipHidden || !fname.startsWith(".")) {  // Skip hidden file or dir that begins with dot
          updateDigestFromFolder(new File(srcFile, fname), md, buffer, iflag, false);
        }
      }
    }
  } else {
    InputStream in = new BufferedInputStream(new FileInputStream(srcFile));
    try {
      int n = 0;

      // Only file contents update the digest; names and empty directories add nothing, so two
      // trees with the same files in the same sorted order hash alike. buffer must be non-empty
      // for the loop to advance.
      while (-1 != (n = in.read(buffer))) {
        if (iflag != null && iflag.isInterrupted()) {
          LOG.error("doFolderMD5: interrupted");
          throw new InterruptException("FileUtils.doFolderMD5: interrupted");
        }

        if (n > 0) {
          md.update(buffer, 0, n);
        }
      }
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          LOG.error("doFolderMD5: in.close()::error" + e.toString(), e);
        }
      }
    }
  }
}

  /**
   * Export resource into the given folder; used below API 29.
   */
  public static String exportAttachmentLegacy(String aResourceUri, String aFolderPath, String aFileName, Context context){
    FileOutputStream out = null;
    FileInputStream in = null;
    ParcelFileDescriptor fd = null;

    try {
      ContentResolver contentResolver = context.getContentResolver();
      fd = contentResolver.openFileDescriptor(Uri.parse(aResourceUri), "r");

      // The returned name is the one with prohibited characters replaced, so callers must build
      // paths from the return value, not the argument.
      char[] prohibitedChars = "|\\?*<\":>+[]/'".toCharArray();
      for (char prohibitedChar : prohibitedChars) {
        if (aFileName.contains(String.valueOf(prohibitedChar))) {
          aFileName = aFileName.replace(prohibitedChar, '_');
        }
      }

      File dstFile = new File(aFolderPath, aFileName);
      in = new FileInputStream(fd.getFileDescriptor());
      if(!dstFile.exists()){
        dstFile.createNewFile();
      }

      // Opened with append false, so an existing file of the same name is overwritten.
      out = new ProgressFileOutputStream(dstFile, false, aResourceUri, 2, context);
      byte buf[] = new byte[8192];
      int len;
      while ((len = in.read(buf)) >= 0) {
        if (len > 0) {
          out.write(buf, 0, len);
        }
      }
      out.flush();
      return aFileName;
    } catch (Exception e) {
      LOG.error("exportAttachmentWithNotification() error", e);
      return null;
    } finally {
      if (out != null) {
        try {
          out.getFD().sync();
          out.close();
        } catch (IOException ex) {
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
        }
      }

      if (fd != null) {
        try {
          fd.close();
        } catch (Exception ignore) {
        }
      }
    }
  }

  /**
   * Export attachment to the public Downloads collection through MediaStore.
   * Used for API 29 and newer.
   */
  @RequiresApi(api = Build.VERSION_CODES.Q)
  private static String exportAttachmentToDownloads(String aResourceUri, String aFolderPath, String aFileName, Context context, String mime) {
    OutputStream out = null;
    FileInputStream in = null;
    ParcelFileDescriptor fd = null;

    try {
      ContentResolver contentResolver = context.getContentResolver();
      fd = contentResolver.openFileDescriptor(Uri.parse(aResourceUri), "r");

      char[] prohibitedChars = "|\\?*<\":>+[]/'".toCharArray();
      for (char prohibitedChar : prohibitedChars) {
        if (aFileName.contains(String.valueOf(prohibitedChar))) {
          aFileName = aFileName.replace(prohibitedChar, '_');
        }
      }

      ContentValues values = new ContentValues();
      values.put(MediaStore.Downloads.DISPLAY_NAME, aFileName);
      // IS_PENDING 1 keeps the new Downloads entry hidden from other apps while it is written. It
      // is set back to 0 after the copy.
      values.put(MediaStore.Downloads.IS_PENDING, 1);
      values.put(MediaStore.Downloads.MIME_TYPE, mime);
      Uri uri = contentResolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

      if (uri != null) {
        in = new FileInputStream(fd.getFileDescriptor());
        out = contentResolver.openOutputStream(uri);
        if (out != null) {
          byte buf[] = new byte[8192];
          int len;
          while ((len = in.read(buf)) >= 0) {
            if (len > 0) {
              out.write(buf, 0, len);
            }
          }
          out.flush();
        }
      }
      if (uri == null || out == null) {
        if (uri != null) {
          contentResolver.delete(uri, null, null);
        }
        return null;
      }
      values.clear();
      values.put(MediaStore.Downloads.IS_PENDING, 0);
      if (uri != null) {
        contentResolver.update(uri, values, null, null);
      }
      return aFileName;
    } catch (Exception e) {
      e.printStackTrace();
      LOG.error("exportAttachmentWithNotification() error in android11", e);
      return null;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException ex) {
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
        }
      }

      if (fd != null) {
        try {
          fd.close();
        } catch (Exception ignore) {
        }
      }
    }
  }

  /**
   * Export single attachment to File system
   * @return full path to exported file on success, otherwise null value
   */
  public static String exportAttachment(final Account2 account, Context context, String noteGuid, String resUri, boolean isNoteId, String folderPath, boolean useDownloadManager) {
    String fullResFileName = null;
    String resMime = null;

    Cursor cursor = null;
    try {
      if (AppHelper.isFileUri(resUri)) {
        Uri uri = Uri.parse(resUri);
        fullResFileName = uri.getLastPathSegment();
      } else {
        // Content URIs ending in "/data" are queried without that 5-char suffix to read the name
        // and MIME columns.
        final String paramUri;
        if (resUri.endsWith("/data")) {
          paramUri = resUri.substring(0, resUri.length() - 5);
        } else {
          paramUri = resUri;
        }
        if (isNoteId) {
          cursor = account.getTagProvider().query(Uri.parse(paramUri), PROJECTION_NAME_MIME_ALT, null, null, null);
        } else {
          cursor = account.getTagProvider().query(Uri.parse(paramUri), PROJECTION_NAME_MIME, null, null, null);
        }
        if (cursor != null && cursor.moveToFirst()) {
          if (isNoteId) {
            fullResFileName = cursor.getString(0);
            resMime = cursor.getString(1);
          } else {
            fullResFileName = cursor.getString(0);
            resMime = cursor.getString(1);
          }
        }
      }
    } catch (Exception e) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (TextUtils.isEmpty(resMime)) {
      resMime = MimeResolver.resolveUriMimeType(Uri.parse(resUri), context);
    }

    // Without a name, the current time in milliseconds is used, plus an extension derived from the
    // MIME type when one is known.
    if (TextUtils.isEmpty(fullResFileName)) {
      String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resMime);
      if (ext == null) {
        fullResFileName = String.valueOf(System.currentTimeMillis());
      } else {
        fullResFileName = System.currentTimeMillis() + "." + ext;
      }
    } else {
      // An extension is added only when the name has no dot at all.
      if (fullResFileName.lastIndexOf(".") == -1) {   // fullResFileName without extension
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resMime);
        if (ext != null && !fullResFileName.endsWith(ext)) {
          fullResFileName += "." + ext;
        }
      }
    }

    if (fullResFileName != null) {
      // reverseSort is true, so with "a.pdf", "a (1).pdf" and "a (3).pdf" present, the export is
      // named "a (2).pdf".
      String newFileName = getNextFileRevisionName2(folderPath, fullResFileName, true);
      String exportedFullResFileName;
      // Below API 29 the file is written directly; from API 29 on it goes through MediaStore
      // Downloads.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        exportedFullResFileName = exportAttachmentLegacy(resUri, folderPath, newFileName, context);
      } else {
        exportedFullResFileName = exportAttachmentToDownloads(resUri, folderPath, newFileName, context, resMime);
      }
      if (exportedFullResFileName != null) {
        return folderPath + "/"+exportedFullResFileName;
      }
    }

    return null;
  }

  /**
   * Returns count of characters in file
   * @param fileName full filename
   */
  public static long countFileChars(String fileName) throws IOException {
    long chars_read = 0;
    FileReader fin= null;
    char[] cbuf = new char[2048];

    try{
      fin = new FileReader(fileName);
      BufferedReader bin = new BufferedReader(fin);

      // Counts decoded characters in the default charset, not bytes.
      int len = bin.read(cbuf);
      while (len != -1) {
        chars_read += len;
        len = bin.read(cbuf);
      }

    } finally {
      if (fin != null)
        fin.close();
    }

    return chars_read;
  }

  public static long getContentUriLength(Context context, Uri uri) {
    AssetFileDescriptor fd = null;
    long length = 0;
    try {
      fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
      // Unlike getUriSize, failures give 0 and an unknown length is returned as reported, with no
      // fallback count.
      length = fd.getLength();
    } catch (Exception e) {
      //Nothing is required here
    } finally {
      try {
        if (fd != null) {
          fd.close();
        }
      } catch (IOException e) {
        //Nothing is required here
      }
    }
    return length;
  }

}
