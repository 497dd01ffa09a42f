/*
 * Selects pages by an offset and a step, defaulting to the offset from DefaultValues and a step of
 * 1; equality compares both fields.
 */
package com.evernote.eninkcontrol.model;

public class PageRange {
    public int offset;
    public int step;

    public PageRange() {
        this.offset = DefaultValues.getDefaultValue();
        this.step = 1;
    }

    public PageRange(PageRange src) {
        copyFrom(src);
    }

    public PageRange(int pageOffset, int pageStep) {
        this.offset = pageOffset;
        this.step = pageStep;
    }

    public void copyFrom(PageRange src) {
        this.offset = src.offset;
        this.step = src.step;
    }

    public boolean equals(Object r) {
        if (!(r instanceof PageRange)) {
            return false;
        }
        PageRange rng = (PageRange) r;
        return rng != null && this.offset == rng.offset && this.step == rng.step;
    }

    /**
     * Combines the fields with bitwise OR: offset 2 with step 1 gives 3, as does offset 3 with
     * step 1, and equal ranges always hash alike.
     */
    public int hashCode() {
        return this.offset | this.step;
    }
}
