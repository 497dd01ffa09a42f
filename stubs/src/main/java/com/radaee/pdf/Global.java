// Stands for the PDF viewer SDK's com.radaee.pdf.Global, which cannot be had: nothing native to load,
// as Document and Page hand on to OpenPDF (page sizes) and Android's PdfRenderer (drawing).
package com.radaee.pdf;

import android.content.ContextWrapper;

public class Global {
    private static volatile boolean sInited;

    public static boolean Init(ContextWrapper context) {
        sInited = true;
        return true;
    }
}
