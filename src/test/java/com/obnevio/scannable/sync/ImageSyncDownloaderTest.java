package com.obnevio.scannable.sync;

import static org.junit.Assert.assertTrue;

import app.logging.LogForest;
import app.logging.LogTree;

import com.evernote.android.multishotcamera.database.Image;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A shutdown that comes while downloads are still queued releases a caller waiting on their latch. */
public class ImageSyncDownloaderTest {

    @Test
    public void aShutdownWithQueuedDownloadsCountsDownTheirLatch() throws Exception {
        CountDownLatch started = new CountDownLatch(2);
        CountDownLatch gate = new CountDownLatch(1);
        // Holds each of the pool's two threads at its download's first log line, so the third
        // download is still queued when the shutdown comes.
        LogForest.INSTANCE.plant(new LogTree() {
            @Override
            protected void log(int priority, String tag, Throwable t, String message) {
                if (message != null && message.startsWith("downloadSync:coloredFile fileName")) {
                    started.countDown();
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        });
        ImageSyncDownloader downloader = new ImageSyncDownloader();
        CountDownLatch latch = new CountDownLatch(3);
        try {
            for (int i = 0; i < 3; i++) {
                downloader.enqueueColoredDownload(new Image(), latch);
            }
            assertTrue(started.await(30, TimeUnit.SECONDS));

            downloader.shutdown(); // as the download thread does when it ends

            assertTrue("a queued download never counted down", latch.await(30, TimeUnit.SECONDS));
        } finally {
            gate.countDown();
        }
    }
}
