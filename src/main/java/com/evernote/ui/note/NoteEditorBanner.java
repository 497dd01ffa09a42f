/*
 * Builds an editor banner inside a caller-supplied container and slides it in and out with a
 * message and two buttons. The constructor creates the banner once and adds it to the container;
 * show() fills the message and animates in, while hide() animates out and hideViews() collapses
 * everything at the end of that animation. The shown flag is shared by these calls so that a
 * show() arriving during a slide-out keeps the banner up. Optional primary and secondary Runnables
 * run before the banner hides on a button tap.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.animation.AnimationEndListener;

import com.evernote.R;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;

public class NoteEditorBanner {

    private final ViewGroup container;
    private final TextView upperText;
    private final TextView messageText;
    private final View primaryButton;
    private final View secondaryButton;
    protected Runnable secondaryAction;
    protected Runnable primaryAction;
    /**
     * True from show() until hide() or hideViews(); the slide-out end listener checks it to tell
     * whether a later show() has reclaimed the banner.
     */
    private boolean shown;

    public NoteEditorBanner(final ViewGroup container) {
        this.container = container;
        EvernoteBanner banner = new EvernoteBanner(container.getContext());
        // Only the editor section of the banner view is used; the upper and lower sections stay
        // gone.
        banner.setUpperBannerVisibility(View.GONE);
        banner.setLowerBannerVisibility(View.GONE);
        banner.setEditorBannerVisibility(View.VISIBLE);
        upperText = banner.findViewById(R.id.text);
        messageText = banner.findViewById(R.id.note_editor_banner_text);
        primaryButton = banner.findViewById(R.id.note_editor_banner_primary_button);
        // Each button runs its action first, if one is set, and then hides the banner, so a null
        // action simply dismisses it.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (primaryAction != null) {
                    primaryAction.run();
                }
                hide();
            }
        });
        secondaryButton = banner.findViewById(R.id.note_editor_banner_secondary_button);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryAction != null) {
                    secondaryAction.run();
                }
                hide();
            }
        });
        // Width matches the container and height wraps the banner content.
        container.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The shown flag, with message visibility, marks the banner as up. A second call while it is
     * up keeps the first message and does not replay the slide-in.
     */
    public void show(CharSequence charSequence) {
        Context context = container.getContext();
        Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_maintab);
        // This runs before the already-shown check, so the container is passed to
        // ViewUtils.showBanner on every call, even when the message is not replaced.
        ViewUtils.showBanner(container, null);
        // If hide() is mid slide-out, shown is already false, so this call proceeds: setting shown
        // back to true stops the pending end listener from collapsing the views, and the slide-in
        // replays.
        if (shown && messageText.getVisibility() == View.VISIBLE) {
            return; // banner is already shown
        }

        shown = true;
        // The upper text is always hidden here; only the message line and both buttons are made
        // visible.
        upperText.setVisibility(View.GONE);
        messageText.setText(charSequence);
        messageText.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        secondaryButton.setVisibility(View.VISIBLE);
        container.startAnimation(slideInAnimation);
    }

    public void hide() {
        // Cleared before the visibility check, so even an already-gone container ends up marked
        // not shown.
        shown = false;
        if (this.container.getVisibility() == View.GONE) {
            return;
        }
        Context context = container.getContext();
        Animation slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_maintab);
        slideOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-checked at animation end: if show() ran during the slide-out, shown is true
                // again and the views are left visible.
                if (!shown) {
                    hideViews();
                }
            }
        });
        container.startAnimation(slideOutAnimation);
    }

    /**
     * Collapses at once with no animation, and is also the final step of hide(). The container and
     * all its children are set gone; show() makes the message and both buttons visible again
     * itself.
     */
    public void hideViews() {
        shown = false;
        container.setVisibility(View.GONE);
        upperText.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
    }

    /**
     * Returns this so setters can be chained, e.g. new
     * NoteEditorBanner(c).setPrimaryAction(a).setSecondaryAction(b).
     */
    public NoteEditorBanner setSecondaryAction(Runnable secondaryAction) {
        this.secondaryAction = secondaryAction;
        return this;
    }

    public NoteEditorBanner setPrimaryAction(Runnable primaryAction) {
        this.primaryAction = primaryAction;
        return this;
    }
}
