/*
 * Shows the gallery's first-launch screen inside CollectGalleryActivity, which it reaches through
 * the context given to onAttach, so onAttach must run before onCreate and onViewCreated use the
 * activity and plural formatter. On first creation it logs a landing-screen event with the
 * activity's image count. The view setup fills the shared FLE layout, wires the confirm button to
 * update preferences and ask the activity to remove this fragment, and marks the collect screen as
 * opened.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.CollectPreferences;
import com.evernote.android.collect.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;

import app.component.ComponentFinder;
import app.scan.ContextUtilsKt;
import analytics2.CollectAnalyticsEvent;

/**
 * Fragment showing the FLE screen of the gallery.
 */
public class CollectGalleryFleFragment extends CollectFleFragment {

    private CollectGalleryActivity activity;
    private PluralFormatter plurals;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is attached to any other activity.
        this.activity = (CollectGalleryActivity) context;

        plurals = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh creation, so recreation after a configuration change does
        // not log the event twice.
        if (savedInstanceState == null) {
            CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("collect",
                    "landing_screen",
                    CollectAnalyticsEvent.EntrySource.toEntrySourceParam(activity.getEntrySource()),
                    activity.getImageCount()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView.setText(R.string.collect_gallery_fle_title);
        descriptionView.setText(R.string.collect_gallery_fle_message);
        imageView.setImageResource(R.drawable.collect_vd_educate_found);
        container.setBackgroundColor(ContextUtilsKt.getThemeColor(this.activity, R.attr.bgPrimary));
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollectManager manager = CollectManager.getInstance();
                CollectPreferences prefs = manager.getStorage();
                prefs.setStoragePermissionTracked(false);

                prefs.setNotificationFleCount(2);
                // The activity removes this fragment with a close transition and shows the
                // carousel, which logs the carousel event at most once.
                CollectGalleryFleFragment.this.activity.setFleVisible(false, true);
            }
        });

        final int photoCount = this.activity.getImageCount();
        final boolean isEmptyState = this.activity.isEmptyState();
        // With no images the button becomes INVISIBLE, keeping its layout space; with 3 images its
        // label is formatted with N=3.
        if (isEmptyState || photoCount <= 0) {
            yesView.setVisibility(View.INVISIBLE);
        } else {
            yesView.setText(plurals.format(R.string.collect_gallery_fle_view_photos, "N",
                    String.valueOf(photoCount)));
        }

        // Mark the collect screen as opened.
        CollectManager manager = CollectManager.getInstance();
        CollectPreferences prefs = manager.getStorage();
        // Runs on every view creation, including after recreation.
        prefs.setCollectScreenOpened(true);
    }
}
