// Stands for the state-saving library's Injector (not usable here): the base of the per-class
// savers (Target$$StateSaver) that StateSaver looks up by name.
package com.evernote.android.state;

import android.os.Bundle;

import androidx.annotation.NonNull;

public abstract class Injector {

    private Injector() {
    }

    /** Saver of the @State fields of one class of objects (activities, fragments, presenters...). */
    public abstract static class Object<T> {

        public abstract void save(@NonNull T target, @NonNull Bundle state);

        public abstract void restore(@NonNull T target, @NonNull Bundle state);
    }
}
