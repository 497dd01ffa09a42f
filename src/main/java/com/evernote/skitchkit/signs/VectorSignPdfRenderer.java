/*
 * Writes a sign's bitmap into a pdf page with iText. It rotates the sign's pdf corner points about
 * their diagonal midpoint by the sign's rotation and takes the axis-aligned bounds. It then places
 * a PNG copy of the sign bitmap stretched to those bounds, converting y from top-down to the
 * page's bottom-up origin. Any failure is caught and printed, and no image is added.
 */
package com.evernote.skitchkit.signs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;

public class VectorSignPdfRenderer implements SignPdfRenderer {

    @Override
    public void renderPdf(final PdfContentByte cb, final DaltetroDomSign sign, final float scaleFactor, final float pageHeight) {
        //add sign into pdf
        try{
            // Calculate displayRect
            final float[] rotatedPoints = new float[8];

            final float centerX = (sign.getPdfPoints()[0] + sign.getPdfPoints()[4]) / 2;
            final float centerY = (sign.getPdfPoints()[1] + sign.getPdfPoints()[5]) / 2;

            final Matrix matrix = new Matrix();

            // Positive angle here, the opposite of the negated rotation in
            // DaltetroDomSignImpl.setModelToViewMatrix.
            matrix.postRotate(sign.getRotate(), centerX, centerY);
            matrix.mapPoints(rotatedPoints, sign.getPdfPoints());

            float top = Float.MAX_VALUE;
            float left = Float.MAX_VALUE;
            float bottom = -1;
            float right = -1;
            // calculate left and right
            for (int i = 0; i < 8; i += 2) {
                if (left > rotatedPoints[i]) {
                    left = rotatedPoints[i];
                }
                if (right < rotatedPoints[i]) {
                    right = rotatedPoints[i];
                }
            }
            // calculate top and bottom
            for (int i = 1; i < 8; i += 2) {
                if (top > rotatedPoints[i]) {
                    top = rotatedPoints[i];
                }
                if (bottom < rotatedPoints[i]) {
                    bottom = rotatedPoints[i];
                }
            }

            final RectF bounds = new RectF();

            bounds.set(
                    left,
                    top,
                    right,
                    bottom
            );

            final Bitmap signBitmap = sign.getSignBitmap();

            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect and alpha is kept.
            signBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            final Image img = Image.getInstance(stream.toByteArray());
            // iText measures y upward from the page bottom, so the image's lower edge is
            // pageHeight minus bottom; for example, page height 842 and bottom 300 give y 542.
            img.setAbsolutePosition(
                    left,
                    pageHeight - bottom);
            img.scaleAbsolute(
                    bounds.width(),
                    bounds.height()
            );
            cb.addImage(img);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
