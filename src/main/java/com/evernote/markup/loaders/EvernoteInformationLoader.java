/*
 * Base loader that gives subclasses an image loader and a storage locator. It also offers helpers
 * that build ResourceInfo options pointing at a newly created unique directory and that
 * directory's metadata file. Subclasses load bitmaps through documentStore and save parsed
 * documents through saveDocument.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import app.data.ResourceInfo;
import app.modules.ServiceModule;
import app.modules.StoreModule;
import app.storage.BaseStorage;
import image.BitmapImportTraverser;
import image.ImageLoader;

import java.io.File;
import java.io.IOException;

public abstract class EvernoteInformationLoader<D> extends AsyncTaskLoader<D> {
    /**
     * Package-private, so loaders in this package read it directly.
     */
    ImageLoader documentStore;
    BaseStorage fileLocator;

    private SharedPreferences preferences;

    public EvernoteInformationLoader(Context context) {
        super(context);
        documentStore = new ServiceModule(context).imageLoader();
        fileLocator = new StoreModule(context).baseStorage();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Each call creates a new directory, so repeated calls never share a location.
     */
    protected ResourceInfo createDefaultOptions() throws IOException {
        ResourceInfo info = new ResourceInfo();
        File nonArbitraryDirectory = this.fileLocator.createUniqueDirectory();
        File nonArbitraryFile = this.fileLocator.getMetadataFile(nonArbitraryDirectory);
        info.setExternalStorageDirectory(nonArbitraryDirectory);
        info.setMetadataFile(nonArbitraryFile);
        return info;
    }

    protected void saveDocument(BitmapImportTraverser traverser, DaltetroDomDocument document) throws IOException {
        traverser.importDocument(document);
    }

    /**
     * The presence of extras decides the path, not the presence of data. An intent with a data URI
     * but no extras gets default options without that URI. Both paths create a new directory.
     */
    protected ResourceInfo createOptionsFromIntent(Intent intent) throws IOException {
        if (intent.getExtras() == null) {
            return createDefaultOptions();
        }
        ResourceInfo info = new ResourceInfo();
        info.setDataUri(intent.getData());
        File nonArbitraryDirectory = this.fileLocator.createUniqueDirectory();
        File nonArbitraryFile = this.fileLocator.getMetadataFile(nonArbitraryDirectory);
        info.setExternalStorageDirectory(nonArbitraryDirectory);
        info.setMetadataFile(nonArbitraryFile);
        return info;
    }
}
