// Stands for the PDF viewer SDK's com.radaee.pdf.Document, which cannot be had: OpenPDF reads the page
// count and sizes (in PDF points), Android's PdfRenderer draws the pages (see Page).
package com.radaee.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Document {
    private float[] mWidths = new float[0];
    private float[] mHeights = new float[0];
    private File mFile;
    private File mTempFile;
    private PdfRenderer mRenderer;

    /** 0 when opened; -1 for a wrong password, -2 for a file that cannot be read, -3 for a damaged file. */
    public int Open(String path, String password) {
        Close();
        try {
            PdfReader reader = password == null ? new PdfReader(path) : new PdfReader(path, password.getBytes());
            readSizes(reader);
            mFile = new File(path);
            return 0;
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            return -1;
        } catch (IOException e) {
            return new File(path).canRead() ? -3 : -2;
        }
    }

    public int OpenMem(byte[] data, String password) {
        Close();
        try {
            PdfReader reader = password == null ? new PdfReader(data) : new PdfReader(data, password.getBytes());
            readSizes(reader);
            mTempFile = File.createTempFile("pdfdoc", ".pdf");
            try (FileOutputStream out = new FileOutputStream(mTempFile)) {
                out.write(data);
            }
            mFile = mTempFile;
            return 0;
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
    }

    private void readSizes(PdfReader reader) {
        int count = reader.getNumberOfPages();
        mWidths = new float[count];
        mHeights = new float[count];
        for (int i = 0; i < count; i++) {
            com.lowagie.text.Rectangle size = reader.getPageSizeWithRotation(i + 1);
            mWidths[i] = size.getWidth();
            mHeights[i] = size.getHeight();
        }
        reader.close();
    }

    public int GetPageCount() {
        return mWidths.length;
    }

    public float GetPageWidth(int pageno) {
        return mWidths[pageno];
    }

    public float GetPageHeight(int pageno) {
        return mHeights[pageno];
    }

    public Page GetPage(int pageno) {
        if (pageno < 0 || pageno >= mWidths.length) {
            return null;
        }
        return new Page(this, pageno);
    }

    PdfRenderer renderer() throws IOException {
        if (mRenderer == null) {
            mRenderer = new PdfRenderer(ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY));
        }
        return mRenderer;
    }

    public void Close() {
        if (mRenderer != null) {
            mRenderer.close();
            mRenderer = null;
        }
        if (mTempFile != null) {
            mTempFile.delete();
            mTempFile = null;
        }
        mFile = null;
        mWidths = new float[0];
        mHeights = new float[0];
    }
}
