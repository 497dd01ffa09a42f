// Stands for iText 5's com.itextpdf.text.pdf.PdfDictionary (iText may not be used here: its licence).
package com.itextpdf.text.pdf;

public class PdfDictionary extends PdfObject {
    public PdfDictionary() {
        super(new com.lowagie.text.pdf.PdfDictionary());
    }

    public PdfDictionary(PdfName type) {
        super(new com.lowagie.text.pdf.PdfDictionary(type.name()));
    }

    PdfDictionary(com.lowagie.text.pdf.PdfDictionary dictionary) {
        super(dictionary);
    }

    com.lowagie.text.pdf.PdfDictionary dictionary() {
        return (com.lowagie.text.pdf.PdfDictionary) object;
    }

    public void put(PdfName key, PdfObject value) {
        dictionary().put(key.name(), value == null ? null : value.object);
    }

    public PdfObject get(PdfName key) {
        return wrap(dictionary().get(key.name()));
    }

    public boolean contains(PdfName key) {
        return dictionary().contains(key.name());
    }

    public int size() {
        return dictionary().size();
    }
}
