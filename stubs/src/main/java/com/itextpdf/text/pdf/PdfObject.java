// Stands for iText 5's com.itextpdf.text.pdf.PdfObject (iText may not be used here: its licence): wraps
// the OpenPDF object that does the work; wrap() picks the wrapper of the object's kind.
package com.itextpdf.text.pdf;

public class PdfObject {
    final com.lowagie.text.pdf.PdfObject object;

    PdfObject(com.lowagie.text.pdf.PdfObject object) {
        this.object = object;
    }

    static PdfObject wrap(com.lowagie.text.pdf.PdfObject object) {
        if (object == null) {
            return null;
        } else if (object instanceof com.lowagie.text.pdf.PRStream) {
            return new PRStream((com.lowagie.text.pdf.PRStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfStream) {
            return new PdfStream((com.lowagie.text.pdf.PdfStream) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfDictionary) {
            return new PdfDictionary((com.lowagie.text.pdf.PdfDictionary) object);
        } else if (object instanceof com.lowagie.text.pdf.PRIndirectReference) {
            return new PRIndirectReference((com.lowagie.text.pdf.PRIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfIndirectReference) {
            return new PdfIndirectReference((com.lowagie.text.pdf.PdfIndirectReference) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfNumber) {
            return new PdfNumber((com.lowagie.text.pdf.PdfNumber) object);
        } else if (object instanceof com.lowagie.text.pdf.PdfName) {
            return new PdfName((com.lowagie.text.pdf.PdfName) object);
        }
        return new PdfObject(object);
    }

    public com.lowagie.text.pdf.PdfObject toOpenPdf() {
        return object;
    }

    public PRIndirectReference getIndRef() {
        com.lowagie.text.pdf.PRIndirectReference ref = object.getIndRef();
        return ref == null ? null : new PRIndirectReference(ref);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfObject && object.equals(((PdfObject) o).object);
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
