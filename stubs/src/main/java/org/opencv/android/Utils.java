// Stands for OpenCV's Android helper org.opencv.android.Utils (the Android build is not usable on this
// host): copies between an ARGB_8888 Bitmap and an RGBA CV_8UC4 Mat of the served org.openpnp:opencv.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            rgba[i * 4] = (byte) (p >> 16);
            rgba[i * 4 + 1] = (byte) (p >> 8);
            rgba[i * 4 + 2] = (byte) p;
            rgba[i * 4 + 3] = (byte) (p >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("Mat type " + CvType.typeToString(mat.type()) + " is not supported");
        }
        int width = rgba.cols();
        int height = rgba.rows();
        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            throw new IllegalArgumentException("Bitmap size differs from Mat size");
        }
        byte[] data = new byte[width * height * 4];
        rgba.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = ((data[i * 4 + 3] & 0xff) << 24) | ((data[i * 4] & 0xff) << 16)
                    | ((data[i * 4 + 1] & 0xff) << 8) | (data[i * 4 + 2] & 0xff);
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
