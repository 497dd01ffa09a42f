// Stands for iText 5's com.itextpdf.text.pdf.PdfReader (iText may not be used here: its licence):
// hands on to OpenPDF's com.lowagie.text.pdf.PdfReader.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;

import java.io.IOException;
import java.io.InputStream;

public class PdfReader {
    final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        this(filename, null);
    }

    public PdfReader(String filename, byte[] ownerPassword) throws IOException {
        try {
            reader = new com.lowagie.text.pdf.PdfReader(filename, ownerPassword);
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }

    public PdfReader(InputStream is, byte[] ownerPassword) throws IOException {
        try {
            reader = new com.lowagie.text.pdf.PdfReader(is, ownerPassword);
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }

    public PdfReader(InputStream is) throws IOException {
        this(is, null);
    }

    public PdfReader(RandomAccessFileOrArray raf, byte[] ownerPassword) throws IOException {
        try {
            reader = new com.lowagie.text.pdf.PdfReader(raf.source, ownerPassword);
        } catch (com.lowagie.text.exceptions.BadPasswordException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }

    public com.lowagie.text.pdf.PdfReader toOpenPdf() {
        return reader;
    }

    public int getNumberOfPages() {
        return reader.getNumberOfPages();
    }

    public int getPageRotation(int index) {
        return reader.getPageRotation(index);
    }

    public Rectangle getPageSize(int index) {
        return Rectangle.of(reader.getPageSize(index));
    }

    public Rectangle getPageSizeWithRotation(int index) {
        return Rectangle.of(reader.getPageSizeWithRotation(index));
    }

    public Rectangle getCropBox(int index) {
        return Rectangle.of(reader.getCropBox(index));
    }

    public PdfDictionary getCatalog() {
        return new PdfDictionary(reader.getCatalog());
    }

    public PdfObject getPdfObject(int idx) {
        return PdfObject.wrap(reader.getPdfObject(idx));
    }

    public static byte[] getStreamBytes(PRStream stream) throws IOException {
        return com.lowagie.text.pdf.PdfReader.getStreamBytes((com.lowagie.text.pdf.PRStream) stream.object);
    }

    public int getFileLength() {
        return reader.getFileLength();
    }

    public int getPermissions() {
        return reader.getPermissions();
    }

    public boolean isOpenedWithFullPermissions() {
        return reader.isOpenedWithFullPermissions();
    }

    public void selectPages(String ranges) {
        reader.selectPages(ranges);
    }

    public void close() {
        reader.close();
    }
}
