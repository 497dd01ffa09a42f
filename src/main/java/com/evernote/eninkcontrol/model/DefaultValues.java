/*
 * Supplies zero as the default value, which PageRange uses as its starting offset.
 */
package com.evernote.eninkcontrol.model;

public class DefaultValues {
    public static int getDefaultValue() {
        return 0;
    }
}
