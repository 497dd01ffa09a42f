// Stands for iText 5's com.itextpdf.text.pdf.RandomAccessFileOrArray (iText may not be used here: its
// licence): the source a PdfReader reads, handed on to OpenPDF's class of that name.
package com.itextpdf.text.pdf;

import java.io.IOException;
import java.io.InputStream;

public class RandomAccessFileOrArray {
    final com.lowagie.text.pdf.RandomAccessFileOrArray source;

    public RandomAccessFileOrArray(String filename) throws IOException {
        source = new com.lowagie.text.pdf.RandomAccessFileOrArray(filename);
    }

    public RandomAccessFileOrArray(InputStream is) throws IOException {
        source = new com.lowagie.text.pdf.RandomAccessFileOrArray(is);
    }

    public void close() throws IOException {
        source.close();
    }
}
