package app.diagnostics2;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import logging2.TagLogger;

/**
 * Records the steps that may lose user data (deleted notes and notebooks, emptied trash,
 * resources the editor removed or returned without a uri) in a file that goes along with the
 * logs a user sends. Lines are kept in memory until the directory is known and written on
 * flushSync(); the file is started anew once it grows past its limit.
 */
public final class BreadcrumbWriter {

    private static final TagLogger LOG = TagLogger.forClass(BreadcrumbWriter.class);

    private static final String DIRECTORY = "breadcrumbs";
    private static final String CRITICAL_FILE = "critical_breadcrumbs.txt";
    private static final long MAX_FILE_SIZE = 256 * 1024;

    private static final List<String> sPending = new ArrayList<>();
    private static File sDirectory;

    private BreadcrumbWriter() {
    }

    public static synchronized void initDirectory(Context context) {
        File directory = new File(context.getFilesDir(), DIRECTORY);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            LOG.error("initDirectory - could not create " + directory);
            return;
        }
        sDirectory = directory;
        flushSync();
    }

    public static void logNote(String action, Object note) {
        record("Note deleted " + action + ": " + note);
    }

    public static void logNotebook(String action, String notebookName) {
        record("Notebook deleted " + action + ": " + notebookName);
    }

    public static void logTrashEmptied() {
        record("Trash emptied");
    }

    public static void recordRemoved(JSONObject resource) {
        record("Resource removed by the editor: " + resource);
    }

    public static void recordNullUri(JSONObject resource) {
        record("Resource without uri from the editor: " + resource);
    }

    /**
     * Writes the lines kept in memory. Runs on the calling thread, so it also serves the crash
     * handler before the process ends.
     */
    public static synchronized void flushSync() {
        if (sDirectory == null || sPending.isEmpty()) {
            return;
        }
        File file = new File(sDirectory, CRITICAL_FILE);
        boolean append = file.length() < MAX_FILE_SIZE;
        try (FileWriter writer = new FileWriter(file, append)) {
            for (String line : sPending) {
                writer.write(line);
                writer.write('\n');
            }
            sPending.clear();
        } catch (IOException e) {
            LOG.error("flushSync - could not write " + file, e);
        }
    }

    public static synchronized List<File> getCriticalBreadcrumbFiles() {
        flushSync();
        if (sDirectory == null) {
            return Collections.emptyList();
        }
        File file = new File(sDirectory, CRITICAL_FILE);
        return file.exists() ? Collections.singletonList(file) : Collections.<File>emptyList();
    }

    private static synchronized void record(String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        sPending.add(time + " " + message);
        LOG.info(message);
        flushSync();
    }
}
