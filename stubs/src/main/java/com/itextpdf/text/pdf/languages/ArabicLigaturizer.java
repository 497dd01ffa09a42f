// Stands for iText 5's com.itextpdf.text.pdf.languages.ArabicLigaturizer (iText may not be used here:
// its licence): joins Arabic letters into their connected forms and puts the text in visual order,
// with the platform's ICU (android.icu.text.ArabicShaping and Bidi).
package com.itextpdf.text.pdf.languages;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;
import android.icu.text.Bidi;

public class ArabicLigaturizer {
    /** PdfWriter's run directions: 2 left-to-right, 3 right-to-left. */
    private static final int RUN_DIRECTION_RTL = 3;

    private final int runDirection;
    private final int options;

    public ArabicLigaturizer() {
        this(RUN_DIRECTION_RTL, 0);
    }

    public ArabicLigaturizer(int runDirection, int options) {
        this.runDirection = runDirection;
        this.options = options;
    }

    public String process(String s) {
        String shaped;
        try {
            shaped = new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.TEXT_DIRECTION_LOGICAL).shape(s);
        } catch (ArabicShapingException e) {
            shaped = s;
        }
        Bidi bidi = new Bidi(shaped, runDirection == RUN_DIRECTION_RTL ? Bidi.RTL : Bidi.LTR);
        return bidi.writeReordered(Bidi.DO_MIRRORING);
    }

    public boolean isBidi() {
        return true;
    }
}
