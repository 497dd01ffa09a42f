/*
 * Burns pixelation overlays into a document's background picture on an AsyncTask worker thread.
 * For each document, child 0 of the background layer is the target picture. Each later child whose
 * type is "Pixelation" has its bitmap copied into the picture's bitmap, at the node's frame origin
 * mapped through the picture's frame-to-bitmap matrix. Copied nodes are removed afterwards, and
 * the same array is returned with its documents changed in place.
 */
package com.evernote.skitchkit.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.DaltetroDomPoint;
import com.evernote.skitchkit.models.DaltetroDomRect;

import java.util.LinkedList;
import java.util.List;

import daltetro.transform.FitMatrix;

/**
 * Copies the pixels of every pixelation node into the background bitmap and removes those nodes.
 */
public class EngrainPixelateTask extends AsyncTask<DaltetroDomDocument, Void, DaltetroDomDocument[]>
{

    @Override
    public DaltetroDomDocument[] doInBackground(DaltetroDomDocument... params)
    {
        for (DaltetroDomDocument document : params) {
            if (document != null && document.getBackgroundLayer() != null && document.getBackgroundLayer().getChildren() != null) {
                // Child 0 must be the background picture, so at least one more child is needed for
                // there to be anything to engrain. Every child is cast to DaltetroDomBitmap, so the
                // layer is expected to hold only bitmap nodes.
                if (document.getBackgroundLayer().getChildren().size() >= 2) {
                    DaltetroDomNodeImpl layer = document.getBackgroundLayer(); 
                    DaltetroDomBitmap picture = (DaltetroDomBitmap)layer.getChildren().get(0);
                    FitMatrix pictureToModelTransform = picture.getFrameToBitmapMatrix(); 
                    Bitmap bitmap = picture.getBitmap(); 
                    if (bitmap != null) {
                        List<DaltetroDomNode> children = layer.getChildren();
                        List<DaltetroDomNode> nodesToRemove = new LinkedList<DaltetroDomNode>();
                        // Starts at 1 to skip the target picture. Removal waits for removeAll
                        // because deleting inside this index loop would shift the later children
                        // and skip one.
                        for (int i = 1; i < children.size(); i++) {
                            DaltetroDomBitmap node = (DaltetroDomBitmap)children.get(i);
                            if (node.getType().equals("Pixelation")) {
                                Bitmap nodeBitmap = node.getBitmap();
                                // Pixelation nodes without a bitmap or frame stay in the layer
                                // untouched.
                                if (nodeBitmap != null && node.getFrame() != null) {
                                    DaltetroDomRect frame = node.getFrame();
                                    FitMatrix nodeToModelTransform = node.getFrameToBitmapMatrix();
                                    DaltetroDomRect pixelateRect = new DaltetroDomRect(frame);
                                    // The mapped rectangle's width and height give the copy size
                                    // in pixels. For example, a mapping to 120 x 80 allocates 9600
                                    // ints and reads rows of 120 from the node bitmap's top-left
                                    // corner.
                                    nodeToModelTransform.mapRect2(pixelateRect);
                                    int[] pixels = new int[(int)(pixelateRect.getWidth() * pixelateRect.getHeight())];
                                    // Bitmap.getPixels and setPixels throw
                                    // IllegalArgumentException when the region falls outside the
                                    // bitmap. setPixels also needs the picture bitmap to be
                                    // mutable, and either failure escapes doInBackground.
                                    nodeBitmap.getPixels(pixels, 0, (int)pixelateRect.getWidth(), 0, 0, (int)pixelateRect.getWidth(), (int)pixelateRect.getHeight());
                                    // The destination corner is mapped through the picture's
                                    // matrix, not the node's, so it is expressed in picture-bitmap
                                    // coordinates.
                                    DaltetroDomPoint bitmapPixelPosition = new DaltetroDomPoint(frame.getX(), frame.getY());
                                    pictureToModelTransform.mapPoint(bitmapPixelPosition);
                                    bitmap.setPixels(pixels, 0, (int)pixelateRect.getWidth(), (int)bitmapPixelPosition.getX(), (int)bitmapPixelPosition.getY(), (int)pixelateRect.getWidth(), (int)pixelateRect.getHeight());
                                    nodesToRemove.add(node);
                               }
                            }
                        }
                        layer.getChildren().removeAll(nodesToRemove);
                    }
                }
            }
        }
        return params;
    } 

}
