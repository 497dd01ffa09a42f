/*
 * Reads embedded drawing data from an image by choosing a reader that fits the detected format.
 * JPEG goes to TrailerDaltetroSource and PNG to HeaderDaltetroSource. Any other format makes
 * construction fail. Once built, hasDaltetroData and extractTo delegate to the chosen reader.
 */
package image.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.data.ResourceInfo;
import daltetro.export.FormatDetector;
import daltetro.export.HeaderDaltetroSource;
import daltetro.export.ImageFormat2;
import daltetro.export.DaltetroSource;
import daltetro.export.StorageLocations;
import daltetro.export.TrailerDaltetroSource;

public class ImageSource implements DaltetroSource {

    private DaltetroSource reader;
    private final Context context;
    private final ResourceInfo request;
    private Uri uri;
    private FormatDetector infoReader;

    public ImageSource(Context context, ResourceInfo request) throws IOException {
        // Both arguments are checked before use, so a null fails at once with a
        // NullPointerException.
        if(context == null || request == null)
            throw new NullPointerException("Context and uri must not be null");
        this.context = context;
        this.request = request;
        infoReader = new FormatDetector(context);
        // The reader is chosen during construction, so any object that finishes construction has a
        // reader to delegate to.
        initReader();
    }

    private void initReader() throws IOException {

        ImageFormat2 format = infoReader.detect(request.getDataUri());
        this.uri = request.getDataUri();
        // UnsupportedEncodingException is an IOException, so an unknown format surfaces through
        // the constructor's declared IOException.
        if (format.getFormat() == Bitmap.CompressFormat.JPEG)
            reader = new TrailerDaltetroSource(context, uri);
        else if (format.getFormat() == Bitmap.CompressFormat.PNG)
            reader = new HeaderDaltetroSource(context, uri);
        else
            throw new UnsupportedEncodingException("Not jpeg or png, don't know how to read this");
    }

    @Override
    public boolean hasDaltetroData() throws IOException {
        return reader.hasDaltetroData();
    }

    @Override
    public void extractTo(StorageLocations location) throws IOException {
        reader.extractTo(location);
    }

    /**
     * The uri this image was requested with
     * @return the uri this image was requested with
     */
    @Override
    public Uri getUri() {
        // This is the request's data uri, stored when the reader was chosen.
        return uri;
    }
}
