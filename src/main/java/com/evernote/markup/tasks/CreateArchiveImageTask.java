/*
 * Prepares an edited image document on a background thread and writes the exported image to the
 * destination URI. doInBackground pixelates the background layer when it holds more than one node,
 * applies pending adjustments, rewrites background bitmaps into the resource directory, and takes
 * the output format from the first background file. It then fills in scale and user-agent data,
 * may re-render the document, and hands the document and bitmap to a format-specific exporter.
 * onPostExecute broadcasts the outcome with the original URI and the chosen format extension. The
 * bitmap, document and compressionSettings fields are replaced or mutated during the run.
 */
package com.evernote.markup.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.tasks.EngrainPixelateTask;
import com.evernote.skitchkit.tasks.RenderFullSizeBitmapTask;

import adjust.BitmapAdjuster;
import app.annotations.StampProvider;
import app.data.ResourceInfo;
import daltetro.export.ExporterFactory;
import daltetro.export.FormatDetector;
import daltetro.export.ImageFormat2;
import app.scan.ScannableIntentKt;
import app.stamp.StampPackLoader;
import daltetro.style.DocumentScaler;
import daltetro.transform.FitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class CreateArchiveImageTask extends AsyncTask<Void, Void, Uri> {

    private final Context context;
    private ResourceInfo storage;
    private DaltetroDomDocument document;
    private FormatDetector bitmapLoader;
    private final Uri originalUri;
    private EngrainPixelateTask pixelateTask;
    private Bitmap bitmap;
    /**
     * Starts as PNG and is replaced in doInBackground by the format detected from the first
     * background image; onPostExecute reads its extension even when the run failed, so a failure
     * before detection reports the PNG default.
     */
    private ImageFormat2 compressionSettings;
    private FitMatrix exportSettings;
    /**
     * Supplies the renderer used when a small document is rendered again at full size.
     */
    StampPackLoader renderConfig;
    private DocumentScaler scaleCalculator;

    public CreateArchiveImageTask(Context context,
                                  Bitmap bitmap,
                                  DaltetroDomDocument document,
                                  ResourceInfo storage,
                                  FitMatrix exportSettings,
                                  Uri originalUri) {

        renderConfig = new StampProvider(context.getResources());
        this.context = context;
        this.storage = storage;
        this.document = document;
        this.bitmap = bitmap;
        this.pixelateTask = new EngrainPixelateTask();
        this.exportSettings = exportSettings;
        this.compressionSettings = new ImageFormat2(Bitmap.CompressFormat.PNG);
        this.bitmapLoader = new FormatDetector(context);
        this.originalUri = originalUri;
        this.scaleCalculator = new DocumentScaler(context.getResources(), exportSettings);
    }

    /**
     * Writes each distinct annotation-layer bitmap to the resource directory and returns the
     * filenames handled. A filename is the node URI path with separators stripped, so a path of
     * /stamps/star.png becomes stampsstar.png; a repeated filename is written once and listed
     * once. Returns an empty list when the layer is null or has no children, and non-bitmap
     * children are skipped.
     */
    private List<String> addAnnotationBitmapResources() throws IOException {
        DaltetroDomNodeImpl annotationLayer = this.document.getAnnotationLayer();
        List<String> added = new LinkedList<>();
        if (annotationLayer != null && annotationLayer.hasChildren()) {
            for (DaltetroDomNode node : annotationLayer.getChildren()) {
                if (node instanceof DaltetroDomBitmap) {
                    DaltetroDomBitmap bitmapNode = (DaltetroDomBitmap) node;
                    String uri = bitmapNode.getUri();
                    String filename = Uri.parse(uri).getPath().replace(File.separator, "");
                    if (!added.contains(filename)) {
                        this.writeResourceIfNecessary(bitmapNode, filename);
                        added.add(filename);
                    }
                }
            }
        }
        return added;
    }

    private void addThisToUserHistory() {
        String userAgents = "Daltetro Android 2.82";
        document.addToUserAgentHistory(userAgents);
    }

    /**
     * Stores the screen density as the device scale only when the document has none, so a scale
     * already saved in the document is kept.
     */
    private void setDeviceScale() {
        if (this.document.getDeviceScale() == null) {
            float scale = context.getResources().getDisplayMetrics().density;
            this.document.setDeviceScale(scale);
        }

    }

    /**
     * Overwrites outFile with the node's current bitmap in whatever format compressionSettings
     * holds at that moment, which is the PNG default until the first background image has been
     * detected.
     */
    private void writeBitmapToFileAgain(DaltetroDomBitmap node, File outFile) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(outFile);
        //TODO should we be using the quality metric from the ExportOptions
        int quality = 85;
        Bitmap bitmap = node.getBitmap();
        bitmap.compress(compressionSettings.getFormat(), quality, outputStream);
        outputStream.close();
    }

    /**
     * Skips the write when a file of that name already exists, so a stamp shared by several nodes
     * is encoded only once.
     */
    private void writeResourceIfNecessary(DaltetroDomBitmap stampBitmap, String filename) throws IOException {
        File outFile = new File(storage.getExternalStorageDirectory(), filename);
        if (!outFile.exists()) {
            this.writeStampToFile(stampBitmap, outFile);
        }
    }

    /**
     * Always encodes as PNG regardless of compressionSettings; PNG is lossless, so Android ignores
     * the quality value here.
     */
    private void writeStampToFile(DaltetroDomBitmap stampBitmap, File outFile) throws IOException {
        FileOutputStream fos = new FileOutputStream(outFile);
        int quality = 85;  //todo pass in quality or it's settings.
        stampBitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, quality, fos);
        fos.close();
    }

    @Override
    protected Uri doInBackground(Void... params) {
        // iterate layer, get image filename, deal w/adjustments if necessary, send thru pixelate. etc.

        DaltetroDomNodeImpl backgroundLayer = this.document.getBackgroundLayer();
        try {
            boolean pixelated = false;
            // Pixelation runs only when the background holds two or more nodes; with a single
            // node, pixelated stays false. When it runs, the flag forces every remaining
            // background bitmap to be rewritten below, whether or not the node asks for rewriting.
            if (backgroundLayer != null && backgroundLayer.hasChildren() && backgroundLayer.getChildren().size() > 1) {
                this.pixelateTask.doInBackground(new DaltetroDomDocument[]{this.document});
                pixelated = true;
            }

            if (backgroundLayer != null && backgroundLayer.hasChildren()) {
                for (DaltetroDomNode n : backgroundLayer.getChildren()) {
                    // Each background child is cast to a bitmap node; a child of any other type
                    // throws ClassCastException, which the outer catch turns into a null result.
                    DaltetroDomBitmap node = (DaltetroDomBitmap) n;
                    BitmapAdjuster adjuster = new BitmapAdjuster(node);
                    if (adjuster.needsAdjustment()) {
                        // An adjustment that leaves nothing behind produces no file: the node is
                        // removed from the document and skipped, so it is neither written nor used
                        // for format detection.
                        if (adjuster.isEmpty()) {
                            this.document.remove(n);
                            continue;
                        }

                        adjuster.adjust();
                    }

                    // Uses the same filename rule as the annotation resources, the URI path with
                    // separators removed, resolved inside the resource directory.
                    String filename = Uri.parse(node.getUri()).getPath().replace(File.separator, "");
                    File outFile = new File(this.storage.getExternalStorageDirectory(), filename);
                    if (pixelated || node.isNeedingRewriting()) {
                        this.writeBitmapToFileAgain(node, outFile);
                    }

                    // the first background image decides the archive's format
                    if (n == backgroundLayer.getChildren().get(0)) {
                        // Detection reads the file as it now exists on disk, so the exporter
                        // chosen at the end follows that file's actual encoding.
                        this.compressionSettings = this.bitmapLoader.detect(Uri.fromFile(outFile));
                    }
                }
            }

            // The document is scaled only once; a document that already carries a content scale
            // factor keeps it.
            if (this.document.getContentScaleFactor() == null) {
                this.scaleCalculator.scaleDocument(this.document);
            }

            this.setDeviceScale();
            // Records this client's user-agent string in the document's history before export, so
            // the saved file carries it.
            this.addThisToUserHistory();
            ContentResolver resolver = this.context.getContentResolver();
            // The destination stream comes from the content resolver, so originalUri may be any
            // URI the resolver can open for writing; try-with-resources closes it even if export
            // throws.
            try (OutputStream outputStream = resolver.openOutputStream(this.originalUri)) {

                // small enough documents are rendered again at full size
                if (document.getFrame().getHeight() <= 2048.0F && document.getFrame().getWidth() <= 2048.0F) {
                    // The passed-in bitmap is recycled and replaced by a fresh render, so the
                    // caller's bitmap is unusable afterwards. Example: a 2048 by 1500 frame is
                    // re-rendered, while a 3000 by 1000 frame keeps the supplied bitmap because
                    // its width exceeds 2048.
                    bitmap.recycle();
                    RenderFullSizeBitmapTask renderTask = new RenderFullSizeBitmapTask(this.context, renderConfig.getRenderer());
                    DaltetroDomDocument[] docOut = {this.document};
                    bitmap = renderTask.doInBackground(docOut);
                }

                // The exporter is picked by the detected compress format and receives the resource
                // directory where the files above were written, together with the document and the
                // bitmap, and writes the result to the destination stream.
                ExporterFactory.createExporter(this.compressionSettings.getFormat()).export(this.storage.getExternalStorageDirectory(), this.document, bitmap, outputStream);
                outputStream.flush();
                outputStream.close();
            }
            return this.originalUri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        super.onPostExecute(uri);
        // Runs on the main thread after doInBackground; the broadcast carries the destination URI
        // whether or not the save worked, along with a boolean success flag and the format
        // extension.
        Intent broadcast = new Intent("com.evernote.markup.ARCHIVE_IMAGE_CREATED");
        broadcast.putExtra("com.evernote.markup.EXTRA_ORIGINAL_URI", this.originalUri);
        if (uri == null) {
            broadcast.putExtra("success", false);
        } else {
            broadcast.putExtra("success", true);
        }

        broadcast.putExtra("compressionFormat", this.compressionSettings.getExtension());
        ScannableIntentKt.sendScannableBroadcast(this.context, broadcast);
    }
}
