/*
 * Base for full-screen explanation screens. It inflates one shared layout and exposes its title,
 * description, legal text, button, image and container as protected fields for subclasses to fill.
 * It also attaches a SnackbarBehavior to the container. Subclasses must call super.onViewCreated
 * before touching these fields, because they are null until it runs.
 */
package com.evernote.android.collect.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.collect.R;

public abstract class CollectFleFragment extends Fragment {

    protected TextView titleView;
    protected TextView descriptionView;
    protected TextView legalView;
    protected TextView yesView;
    protected ImageView imageView;
    protected ViewGroup container;

    private CoordinatorLayout coordinatorLayout;
    private SnackbarBehavior snackbarBehavior;

    /**
     * Returns null until onViewCreated has bound the layout.
     */
    public CoordinatorLayout getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.collect_fragment_fle, container, false);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.collect_textView_title);
        descriptionView = view.findViewById(R.id.collect_textView_description);
        legalView = view.findViewById(R.id.collect_textView_legal);
        yesView = view.findViewById(R.id.collect_textView_yes);
        imageView = view.findViewById(R.id.collect_svgImageView);
        container = view.findViewById(R.id.collect_container);
        coordinatorLayout = view.findViewById(R.id.collect_coordinator_layout);

        View buttonsContainer = view.findViewById(R.id.collect_button_container);
        View scrollView = view.findViewById(R.id.collect_scrollView);

        // Unlike the bottom bar fragment, this passes the scroll view to the behavior along with
        // the button container.
        snackbarBehavior = new SnackbarBehavior(buttonsContainer, scrollView);
        // The container must be a direct child of a CoordinatorLayout or this cast throws.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) container.getLayoutParams();
        lp.setBehavior(snackbarBehavior);
    }
}
