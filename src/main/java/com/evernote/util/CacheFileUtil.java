package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;

import java.io.File;
import java.io.FileNotFoundException;

import logging2.TagLogger;

/**
 * Removes the files the app keeps only as cache: the contents of the app's cache directories and
 * of the temp directory that temporary files are created in.
 */
public final class CacheFileUtil {

    private static final TagLogger LOG = TagLogger.forClass(CacheFileUtil.class);

    private CacheFileUtil() {
    }

    /**
     * The directories themselves stay; only what is in them is deleted. caller names who asked,
     * for the log.
     */
    public static void deleteCachedFiles(String caller) {
        LOG.info("deleteCachedFiles - called from " + caller);
        Context context = Evernote.getAppContext();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        try {
            deleteContents(new File(ServiceLocator.file().getTempDirectory()));
        } catch (FileNotFoundException e) {
            LOG.warn("deleteCachedFiles - no temp directory: " + e);
        }
    }

    private static void deleteContents(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                FileUtils2.deleteDirectoryRecursively(file);
            } else if (!file.delete()) {
                LOG.warn("deleteCachedFiles - could not delete " + file.getPath());
            }
        }
    }
}
