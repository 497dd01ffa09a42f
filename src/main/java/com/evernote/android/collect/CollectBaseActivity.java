/*
 * Base activity that restores the GPU size, then creates a CollectManager and caches its item
 * manager, all before super.onCreate runs. Subclasses reach both objects through the protected
 * fields.
 */
package com.evernote.android.collect;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.collect2.ImageManager;

import com.evernote.android.bitmap.ui.GpuSizeView;

public abstract class CollectBaseActivity extends AppCompatActivity {

    protected ImageManager collectHelper;

    protected CollectManager component;

    private boolean injected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        GpuSizeView.restoreSize(this);

        // Injecting before super.onCreate means component and collectHelper are already set during
        // the superclass's creation work.
        ensureInjected();
        super.onCreate(savedInstanceState);
    }

    protected final void ensureInjected() {
        // Repeat calls do nothing, so a subclass can call ensureInjected earlier without creating
        // a second CollectManager.
        if (injected) {
            return;
        }

        component = CollectManager.create(this);
        collectHelper = component.getItemManager();

        injected = true;
    }
}
