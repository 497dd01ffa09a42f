/*
 * Immutable description of one tier feature: a class string that identifies it, title, subtitle
 * and description resource ids, the level it is tagged with, and a limited flag. The shorter
 * constructors fill in BASIC and false and delegate to the six-argument one, while equality and
 * hashing look only at the class string and the title.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import account2.ServiceLevel;

public class Feature {
    public final boolean limited;
    public final String featureClass;
    public final int titleRes;
    public final ServiceLevel serviceLevel;
    public final int subtitleRes;
    public final int descriptionRes;

    /**
     * Null-safe test: a null feature or a null class gives false, otherwise TextUtils.equals
     * compares the class strings.
     */
    public static boolean featureClassEquals(final Feature feature, final String featureClass) {
        if (feature == null || featureClass == null) {
            return false;
        }
        return TextUtils.equals(feature.featureClass, featureClass);
    }

    public Feature(final String featureClass, final int titleRes, final int subtitleRes, final int descriptionRes) {
        this(featureClass, titleRes, subtitleRes, descriptionRes, ServiceLevel.BASIC, false);
    }

    public Feature(final String featureClass, final int titleRes, final int subtitleRes, final int descriptionRes, final boolean limited) {
        this(featureClass, titleRes, subtitleRes, descriptionRes, ServiceLevel.BASIC, limited);
    }

    public Feature(final String featureClass, final int titleRes, final int subtitleRes, final int descriptionRes, @NonNull final ServiceLevel serviceLevel) {
        this(featureClass, titleRes, subtitleRes, descriptionRes, serviceLevel, false);
    }

    public Feature(final String featureClass, final int titleRes, final int subtitleRes, final int descriptionRes, @NonNull final ServiceLevel serviceLevel, final boolean limited) {
        this.featureClass = featureClass;
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.descriptionRes = descriptionRes;
        this.serviceLevel = serviceLevel;
        this.limited = limited;
    }

    /**
     * Ignores subtitle, description, level and limited, so two entries with the same class and
     * title but different levels compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Feature)) {
            return false;
        } else {
            final Feature other = (Feature)obj;
            return this.featureClass.equals(other.featureClass) && this.titleRes == other.titleRes;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the class string with the title id appended, which keeps it consistent with
        // equals; for example class "EMAIL" with titleRes 7 hashes the string "EMAIL7".
        return (this.featureClass + this.titleRes).hashCode();
    }

    @Override
    public String toString() {
        return "Feature{featureClass='" + this.featureClass + '\'' + '}';
    }
}
