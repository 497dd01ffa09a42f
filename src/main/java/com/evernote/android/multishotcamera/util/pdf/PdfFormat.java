/*
 * Lists page shapes, each holding a height-to-width ratio that derives one page dimension from the
 * other.
 */
package com.evernote.android.multishotcamera.util.pdf;

public enum PdfFormat {
    SQUARE (1.0),
    A4_HORIZONTAL (0.7070707070707071),
    A4_VERTICAL (1.4142857142857144),
    A3_HORIZONTAL (0.7071428571428572),
    A3_VERTICAL (1.4141414141414141),
    A5_HORIZONTAL (0.7047619047619048),
    A5_VERTICAL (1.4189189189189189),
    B4_HORIZONTAL (0.7060439560439561),
    B4_VERTICAL (1.416342412451362),
    B5_HORIZONTAL (0.704),
    B5_VERTICAL (1.4204545454545454);

    private final double mAspectRatio;

    PdfFormat(double aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public double getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * Multiplies and truncates toward zero; B5_HORIZONTAL with width 1000 gives 704.
     */
    public int getHeight(int width) {
        return (int) (width * mAspectRatio);
    }

    /**
     * Divides by the ratio and truncates, so a round trip through getHeight and getWidth can come
     * back slightly smaller.
     */
    public int getWidth(int height) {
        return (int) (height * (1 / mAspectRatio));
    }
}
