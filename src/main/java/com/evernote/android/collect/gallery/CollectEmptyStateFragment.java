/*
 * Fills the shared layout from CollectFleFragment with one of three end screens, chosen by an
 * integer mode: 1 means no action, 2 means all done (with a count of saved photos), and 3 means
 * nothing saved. The mode and count are read only from the arguments, never from saved state.
 * Modes 2 and 3 log a "shown" analytics event. When the button is clicked in those modes, the app
 * launcher opens and a "done" event is logged. Every click finishes the activity.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.CollectAnalyticsEvent;
import app.component.ComponentFinder;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import app.scan.ContextUtilsKt;

public class CollectEmptyStateFragment extends CollectFleFragment {

    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String EXTRA_SAVED_PHOTOS = "EXTRA_SAVED_PHOTOS";

    private CollectGalleryActivity activity;
    /**
     * Looked up from the context's components in onAttach, then used only for the mode 2 title.
     */
    private PluralFormatter pluralsFormatter;

    private int mode;
    private int savedPhotos;

    public static CollectEmptyStateFragment newInstance(int mode, int savedPhotos){
        Bundle args = new Bundle();
        args.putInt(EXTRA_MODE, mode);
        args.putInt(EXTRA_SAVED_PHOTOS, savedPhotos);

        CollectEmptyStateFragment fragment = new CollectEmptyStateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (CollectGalleryActivity) context;
        pluralsFormatter = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key falls back to mode 1 and a count of 0. A missing arguments bundle leaves
        // mode at 0, which the switch below rejects.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getInt(EXTRA_MODE, 1);
            savedPhotos = arguments.getInt(EXTRA_SAVED_PHOTOS, 0);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The super call must run first because it binds titleView, yesView and the other fields
        // used below.
        super.onViewCreated(view, savedInstanceState);

        switch (mode) {
            // no action
            case 1: {
                titleView.setText(R.string.collect_empty_state_title_no_action);
                descriptionView.setText(R.string.collect_empty_state_message_no_action);
                yesView.setText(R.string.collect_got_it);
                imageView.setImageResource(R.drawable.collect_vd_educate_no_photos);
            } break;
            // all done
            case 2: {
                // The plural title receives savedPhotos as text under the name "N"; for example, 3
                // saved photos passes "3".
                titleView.setText(pluralsFormatter.format(R.string.collect_empty_state_title, "N", String.valueOf(savedPhotos)));
                descriptionView.setText(R.string.collect_empty_state_message);
                yesView.setText(R.string.collect_empty_state_view_in_evernote);
                imageView.setImageResource(R.drawable.collect_vd_educate_all_done);
            } break;
            // nothing saved
            case 3: {
                titleView.setText(R.string.collect_empty_state_title_nothing_saved);
                descriptionView.setText(R.string.collect_empty_state_message_nothing_saved);
                yesView.setText(R.string.collect_empty_state_view_in_evernote);
                imageView.setImageResource(R.drawable.collect_vd_educate_found);
            } break;
            // Any other mode throws, including the 0 left by a missing arguments bundle.
            default:{
                throw new IllegalStateException("not implemented");
            }
        }

        // Only the two end states that follow work in the gallery are logged; mode 1 is not.
        if (mode == 2 || mode == 3)  {
            CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("done_screen", "shown"));
        }

        container.setBackgroundColor(ContextUtilsKt.getThemeColor(activity, R.attr.bgPrimary));

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == 2 || mode == 3) {
                    // The launcher is created from this activity and receives the activity's own
                    // intent before the activity is finished.
                    CollectManager.getInstance().getAppAdapter().createLauncher(activity).launch(activity, activity.getIntent());
                    CollectManager.getInstance().logEvent(new CollectAnalyticsEvent("done_screen", "done"));
                }
                // Every mode finishes here, so in mode 1 the "got it" button simply closes the
                // screen.
                activity.finish();
            }
        });
    }
}
