/*
 * Loads a document for an intent. It first builds ResourceInfo options with a fresh storage
 * directory. Then it either parses the Daltetro metadata extracted from the image source, or
 * delegates to DaltetroDomFromImageLoader to build a document from the bitmap. The result pairs
 * the options with the document, and any exception yields null.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.parsing.SkitchDomDocumentParser;

import app.data.ResourceInfo;
import image.BitmapImportTraverser;
import image.source.ImageSource;

import java.io.FileReader;

public class DaltetroDomDocumentLoader extends EvernoteInformationLoader<Pair<ResourceInfo, DaltetroDomDocument>> {
    private ResourceInfo loadOptions;
    private Intent intent;
    private BitmapImportTraverser saver;

    public DaltetroDomDocumentLoader(Context context, Intent intent) {
        super(context);
        this.intent = intent;
    }

    /**
     * If the intent's source carries Daltetro data, it is extracted and the metadata file is parsed.
     * Otherwise DaltetroDomFromImageLoader runs synchronously on this same thread with the same
     * options and the same directory.
     */
    @Override
    public Pair<ResourceInfo, DaltetroDomDocument> loadInBackground() {
        try {
            this.loadOptions = createOptionsFromIntent(intent);
            // The saver shares this load's options, so saveDocument imports the parsed document
            // against the same directory.
            this.saver = new BitmapImportTraverser(this.loadOptions, this.documentStore);
            ImageSource source = new ImageSource(getContext(), this.loadOptions);
            if (source.hasDaltetroData()) {
                // Extraction has to come first because the reader below opens the options'
                // metadata file.
                source.extractTo(this.loadOptions);
                FileReader reader = new FileReader(this.loadOptions.getMetadataFile());
                DaltetroDomDocument document;
                try {
                    document = new SkitchDomDocumentParser().parse(reader);
                    saveDocument(saver, document);
                } finally {
                    reader.close();
                }
                return new Pair(loadOptions, document);
            } else {
                return new DaltetroDomFromImageLoader(getContext(), source.getUri(), loadOptions).loadInBackground();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Every start forces a new load, so no earlier result is reused.
        forceLoad();
    }

}
