/*
 * Builds a new document from one image URI. It loads the bitmap, places it on the background layer
 * under a random UUID and sets the device scale from display density. It then writes the bitmap
 * into the options' storage directory as a file named by that UUID. It returns the options and the
 * document, or null if the bitmap can't be loaded or anything throws.
 */
package com.evernote.markup.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import androidx.exifinterface.media.ExifInterface;

import com.evernote.skitchkit.models.DaltetroDomBitmapImpl;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomDocumentImpl;

import app.data.ResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class DaltetroDomFromImageLoader extends EvernoteInformationLoader<Pair<ResourceInfo, DaltetroDomDocument>> {
    private Uri imageUri;
    private ResourceInfo options;

    public DaltetroDomFromImageLoader(Context context, Uri imageUri, ResourceInfo options) {
        super(context);
        this.imageUri = imageUri;
        this.options = options;
    }

    private void readExifMetadata() {
        try {
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) == null) {
                exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Pair<ResourceInfo, DaltetroDomDocument> loadInBackground() {
        try {
            // Options are null when no caller supplied them. The defaults create a new unique
            // directory.
            if (this.options == null) {
                this.options = createDefaultOptions();
            }
            // The same UUID names both the DOM bitmap and the file written below, which ties the
            // two together.
            UUID imageGuid = UUID.randomUUID();
            Bitmap bitmap = this.documentStore.loadBitmap(imageUri);
            if (bitmap == null) {
                return null;
            }
            readExifMetadata();
            // The document size in pixels equals the bitmap's width and height.
            DaltetroDomDocument document = new DaltetroDomDocumentImpl(bitmap.getWidth(), bitmap.getHeight());
            DaltetroDomBitmapImpl image = new DaltetroDomBitmapImpl(imageGuid, bitmap);
            document.getBackgroundLayer().getChildren().add(image);
            document.setDeviceScale(getContext().getResources().getDisplayMetrics().density);
            FileOutputStream stream = new FileOutputStream(new File(this.options.getExternalStorageDirectory(), imageGuid.toString()));
            // Both sides must be under 1600 for PNG. For example, 1200x900 is written as PNG,
            // while 1600x1000 or 800x2000 is written as JPEG. PNG is lossless, so Android ignores
            // the quality 85 for it.
            if (bitmap.getWidth() < 1600 && bitmap.getHeight() < 1600) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            }
            stream.close();
            return new Pair(this.options, document);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }
}
