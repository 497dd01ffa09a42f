// Stands for the state-saving library's Bundler (not usable here): writes one value of its type
// into a Bundle under a key and reads it back.
package com.evernote.android.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Bundler<T> {

    void put(@NonNull String key, @NonNull T value, @NonNull Bundle bundle);

    @Nullable
    T get(@NonNull String key, @NonNull Bundle bundle);
}
