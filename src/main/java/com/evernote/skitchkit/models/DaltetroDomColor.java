/*
 * Holds a color as integer red, green and blue channels plus an alpha stored as a fraction of 1,
 * and is serializable with the rest of the DOM. It can be built from a ColorPreset and turned back
 * into a packed ARGB int. It can also be mapped to a preset by its red, green and blue channels
 * alone.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import java.io.Serializable;

import daltetro.style.ColorPreset;

/**
 * DOM object that defines a color
 *
 */
public class DaltetroDomColor implements Serializable {
    public DaltetroDomColor() {}

    // remove the alpha from argb
    public ColorPreset fromDaltetroDomColor() {
        // Each test packs the channels with alpha 0 and compares the result to the preset's
        // zeroedArgb, so alpha never affects the match. The first preset that is equal wins.
        if (Color.argb(0, red, green, blue) == ColorPreset.BLACK.zeroedArgb()) {
            return ColorPreset.BLACK;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.BLUE.zeroedArgb()) {
            return ColorPreset.BLUE;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.GREEN.zeroedArgb()) {
            return ColorPreset.GREEN;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.ORANGE.zeroedArgb()) {
            return ColorPreset.ORANGE;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.PINK.zeroedArgb()) {
            return ColorPreset.PINK;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.RED.zeroedArgb()) {
            return ColorPreset.RED;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.WHITE.zeroedArgb()) {
            return ColorPreset.WHITE;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.YELLOW.zeroedArgb()) {
            return ColorPreset.YELLOW;
        } else if (Color.argb(0, red, green, blue) == ColorPreset.GRAY.zeroedArgb()) {
            return ColorPreset.GRAY;
        } else{
            // Any color that matches none of the listed presets maps to PINK.
            return ColorPreset.PINK;
        }
    }

    /**
     * Copies all four channel values, so changing either color later leaves the other unchanged.
     */
    public DaltetroDomColor(DaltetroDomColor color) {
        this.blue = color.blue;
        this.green = color.green;
        this.alpha = color.alpha;
        this.red = color.red;
    }

    public DaltetroDomColor(ColorPreset colorPreset) {
        int argb = colorPreset.argb();

        this.blue = Color.blue(argb);
        this.green = Color.green(argb);
        // Dividing by 255 stores alpha as a fraction, so 255 becomes 1.0 and 0 becomes 0.0.
        this.alpha = (float) Color.alpha(argb) / 255f;
        this.red = Color.red(argb);
    }


    private int blue;
    private int green;

    /**
     *  the alpha value is a fraction of 1f
     */
    private float alpha;

    private int red;

    public int argb() {
        // Alpha is scaled back by 255 and truncated to an int, so 1.0 gives 255 and 0.5 gives 127
        // because 127.5 is truncated.
        return Color.argb((int)(getAlpha() * 255f), getRed(), getGreen(), getBlue());
    }

    public int getBlue() {
        return blue;
    }

    public int getGreen() {
        return green;
    }

    public float getAlpha() {
        return alpha;
    }


    public int getRed() {
        return red;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setRed(int red) {
        this.red = red;
    }
}
