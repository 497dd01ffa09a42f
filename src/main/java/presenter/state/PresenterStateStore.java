/*
 * Saves presenter state into files in a cache directory and restores it when a presenter is
 * attached. Files are named {tag}--{milliseconds}, and a tag's file is found only when exactly one
 * file matches. onBind writes and onMessage deletes on one background thread, so those jobs run in
 * the order submitted, while attachPresenter reads directly on the caller's thread. A cleanup job
 * queued at construction waits ten seconds, then deletes files stamped more than fourteen days
 * ago.
 */
package presenter.state;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.evernote.android.state.StateSaver;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mvp.Presenter;
import mvp.PresenterView;
import app.presenter.PresenterBinder;

/**
 * Store/Restore {@link Presenter} state.
 *
 */
public class PresenterStateStore implements PresenterBinder {

    private final File cacheDir;
    private final ExecutorService executor;

    /**
     * Runs first on the single-thread executor, so its ten-second sleep also holds back every save
     * or delete queued in that time.
     */
    private final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // Sleep for a few seconds before cleaning up.
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(10));
            File[] allFiles = cacheDir.listFiles();
            // listFiles gives null when the directory does not exist or cannot be read.
            if (allFiles == null || allFiles.length == 0) {
                return;
            }

            long currentTimestamp = System.currentTimeMillis();
            for (File file : allFiles) {
                try {
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    // we assume file name is like {tag}--{timestamp}
                    String[] segments = file.getName().split("--");
                    // A tag that itself contains "--" splits into more parts, e.g. "a--b--123"
                    // gives three, so such files are never aged out.
                    if (segments.length != 2) {
                        continue;
                    }
                    // A non-numeric suffix throws NumberFormatException, which the catch below
                    // swallows, skipping the file. With the cutoff below, a file stamped 15 days
                    // ago is deleted and one stamped 13 days ago is kept.
                    long timestamp = Long.parseLong(segments[1]);
                    // delete state files older than 14 days
                    if (timestamp + TimeUnit.DAYS.toMillis(14) < currentTimestamp) {
                        FileHelper.delete(file);
                    }
                } catch (Exception ignored) {}
            }
        }
    };

    public PresenterStateStore(@NonNull Context context) {
        this(new File(context.getCacheDir(), "TiPresenter"));
    }

    public PresenterStateStore(@NonNull File cacheDir) {
        this.cacheDir = cacheDir;
        this.executor = Executors.newSingleThreadExecutor();
        this.executor.execute(cleanupTask);
    }

    private File findCacheFile(@NonNull final String tag) {
        // For tag "a", "a--123" passes because its last "--" sits at index 1, the tag's length,
        // while "a--b--123" fails with its last "--" at index 4.
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Matches only names of the form {tag}--{timestamp} for exactly this tag.
                return pathname.isFile() && pathname.exists() && pathname.getName().startsWith(tag + "--")
                        && pathname.getName().lastIndexOf("--") == tag.length();
            }
        });

        // Zero matches, several matches or an unlistable directory all yield null.
        if (files == null || files.length != 1) {
            return null;
        }
        return files[0];
    }

    @Override
    public void onMessage(@NonNull final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File targetFile = findCacheFile(tag);
                if (targetFile != null) {
                    try {
                        FileHelper.delete(targetFile);
                    } catch (Exception ignored) {}
                }
            }
        });
    }

    @Override
    public void onBind(@NonNull final Presenter presenter, @NonNull final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Store the presenter state into file.
                    Bundle bundle = new Bundle();
                    StateSaver.saveInstanceState(presenter, bundle);

                    byte[] data = ParcelHelper.marshall(bundle);

                    // The timestamp suffix lets cleanup age the file. An earlier file for the same
                    // tag is removed first, so only one file exists for one tag.
                    File oldFile = findCacheFile(tag);
                    if (oldFile != null) {
                        FileHelper.delete(oldFile);
                    }
                    String fileName = tag + "--" + System.currentTimeMillis();

                    File cacheFile = new File(cacheDir, fileName);
                    FileHelper.writeBytes(cacheFile, data);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    @NonNull
    public <V extends PresenterView, P extends Presenter<V>> P attachPresenter(@NonNull final P presenter, @NonNull final String tag) {
        // Reads on the caller's thread, so a save from onBind still waiting on the executor is not
        // yet visible here.
        File cacheFile = findCacheFile(tag);
        if (cacheFile == null) {
            return presenter;
        }

        try {
            byte[] data = FileHelper.readBytes(cacheFile);
            Bundle bundle = ParcelHelper.unmarshall(data, Bundle.CREATOR);
            if (bundle != null) {
                // Gives the bundle this class's loader for unparcelling custom values it holds.
                bundle.setClassLoader(getClass().getClassLoader());
                StateSaver.restoreInstanceState(presenter, bundle);
            }
        } catch (Exception ignored) {
        }
        // Failures are swallowed, and the same presenter instance is returned on every path.
        return presenter;
    }
}
