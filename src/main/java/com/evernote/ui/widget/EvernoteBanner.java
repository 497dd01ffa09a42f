/*
 * A LinearLayout that inflates one banner layout and configures its title, description, image,
 * close button, two action buttons and an optional lower action row, either from XML attributes or
 * through setter calls. The constructor reads the attributes, applies style, image position, text
 * position, text hiding, buttons, image, text and custom layout in a fixed order, then adds the
 * inflated root as its only child. Image state is shared: setImage records the drawable's
 * intrinsic size, setImagePosition uses that size and stores the position, and setTextPosition
 * places the text relative to the stored position. Clicks on the banner itself, the primary and
 * secondary buttons and the close button go through one shared listener that forwards to the
 * registered BannerClickListener. Static helpers build note-size or over-quota banners for an
 * attached fragment, pass them to ViewUtils.showBanner and log a tracking event.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evernote.android.font.AppFont;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.DrawableUtils;
import com.evernote.util.ScreenUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import app.scan.ContextUtilsKt;
import app.scan.ScannableIntentKt;

public class EvernoteBanner extends LinearLayout {

    /**
     * Receives every click routed through defaultClickListener; when null, those clicks do
     * nothing.
     */
    protected BannerClickListener bannerClickListener;

    /**
     * Read at click time by the listener installed in setLowerBannerAction, so replacing it later
     * changes what an existing lower action does without rebinding the view.
     */
    protected BannerClickListener lowerBannerClickListener;

    /**
     * Called only from dismiss(); the banner does not remove itself, so the listener must do any
     * hiding or removal.
     */
    protected DismissListener dismissListener;

    private final TextView titleView;

    /**
     * Public, so callers can change the description directly and bypass the null-to-empty handling
     * in setDescription.
     */
    public final TextView descriptionView;

    private final TextView actionView;

    private final ImageView imageView;

    private final ViewGroup contentContainer;

    private final ImageView closeButton;

    private final View dividerView;

    private final Button primaryButton;

    private final Button secondaryButton;

    private final View bottomDivider;

    private final LinearLayout lowerBannerLayout;

    private final LinearLayout textButtonsLayout;

    private final TextView lowerBannerActionView;

    private final TextView lowerBannerSecondaryView;

    private final View lowerBannerDivider;

    private final LinearLayout editorBannerLayout;

    private final ViewGroup upperBannerLayout;

    private final ViewGroup backgroundContainer;

    private final View backgroundOverlay;

    private final Context context;

    private LayoutInflater inflater;

    /**
     * The inflated layout that holds all child views; it is added to this LinearLayout at the end
     * of the constructor and returned by getRootView.
     */
    private ViewGroup rootView;

    /**
     * Hidden when no custom layout is given; setCustomLayout appends views to it and never removes
     * earlier ones.
     */
    private ViewGroup customLayoutContainer;

    /**
     * Intrinsic size of the last drawable passed to setImage; both stay 0 until then, and
     * setImagePosition copies them into the image's layout params.
     */
    private int imageWidth;

    private int imageHeight;

    /**
     * Stored by setImagePosition and read by setTextPosition and onLayout, so text placement
     * depends on the position applied before it.
     */
    private int imagePosition;

    private int textPosition;

    /**
     * A value of 0 means no override; setStyle then uses the style's default title appearance. The
     * constructor fills it from attributes before calling setStyle.
     */
    private int titleTextAppearance = 0;

    /**
     * Same rule as the title override: 0 leaves the style's default description appearance in
     * place.
     */
    private int descriptionTextAppearance = 0;

    public EvernoteBanner(Context context) {
        this(context, null);
    }

    public static <T extends BetterFragmentActivity> void show(
            final T activity,
            final EvernoteFragment fragment,
            final ViewGroup parent) {

        // just use defaults
        showWithTracking(activity, fragment, parent, false);
    }

    /**
     * Builds the note-size banner only when the activity is non-null and the fragment is attached,
     * shows it in parent, and logs a saw_upsell event labelled for the note-size context. The
     * account info is read from the fragment before that check runs.
     */
    public static <T extends BetterFragmentActivity> void showWithTracking(
            final T activity,
            final EvernoteFragment fragment,
            final ViewGroup parent,
            final boolean closeButton) {
        final AppAccountInfo info = fragment.getAccount().getAccountInfo();

        if (null != activity && fragment.isAttachedToActivity()) {
            ViewUtils.showBanner(parent, new NoteSizeBanner<T>(activity, fragment, parent, closeButton).show());
            Tracker.trackEvent(
                    Tracker.accountTracker(info),
                    "saw_upsell",
                    "ctxt_notesize_banner_exceeded");
        }
    }

    /**
     * Chain of defaults: this calls showWithDismissal with no close button, which calls
     * showWithActions with no listener and no span.
     */
    public static <T extends BetterFragmentActivity> void showWithDefaults(
            final T activity,
            final EvernoteFragment fragment,
            final ViewGroup parent) {
        // just use defaults
        showWithDismissal(activity, fragment, parent, false);
    }

    public static <T extends BetterFragmentActivity> void showWithDismissal(
            final T activity,
            final EvernoteFragment fragment,
            final ViewGroup parent,
            final boolean closeBanner) {
        // just use defaults
        showWithActions(activity, fragment, parent, closeBanner, null, null);
    }

    /**
     * Builds and shows the over-quota banner under the same activity and attachment check as
     * showWithTracking. A non-null span replaces the default tracking label, so passing span "x"
     * logs saw_upsell with label "x".
     */
    public static <T extends BetterFragmentActivity> void showWithActions(
            final T activity,
            final EvernoteFragment fragment,
            final ViewGroup parent,
            final boolean closeBanner,
            final DismissListener listener,
            final String span) {
        final AppAccountInfo info = fragment.getAccount().getAccountInfo();

        if (null != activity && fragment.isAttachedToActivity()) {
            ViewUtils.showBanner(
                    parent,
                    new OverQuotaBanner<T>(activity, fragment, parent, closeBanner, listener, span).show());
            Tracker.trackEvent(
                    Tracker.accountTracker(info),
                    "saw_upsell",
                    null != span ? span : "ctxt_overquota_banner_exceeded");
        }
    }

    /**
     * Only notifies the listener; with no listener set, calling this has no visible effect.
     */
    public void dismiss() {
        if (null != dismissListener) {
            dismissListener.onDismiss();
        }
    }

    public ViewGroup getCustomLayoutContainer() {
        return customLayoutContainer;
    }

    /**
     * Overrides View.getRootView, which normally returns the top of the window hierarchy, to
     * return the banner's own inflated layout instead.
     */
    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Removing the listener as well as hiding the view keeps a gone button from forwarding clicks.
     */
    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(null);
    }

    public void showTitle() {
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Pads the image and text top by the dismiss-button padding so they clear the close button;
     * the text keeps its existing bottom padding.
     */
    public void showCloseButton() {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(defaultClickListener);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.banner_dismiss_button_padding_top);
        imageView.setPadding(0, padding, 0, 0);
        contentContainer.setPadding(0, padding, 0, contentContainer.getPaddingBottom());
    }

    /**
     * The divider above the buttons shows when either text is non-empty. The bottom divider shows
     * only when both are non-empty: primary "OK" with secondary "" sets hideSecondary back to true
     * and hides it, while "OK" with "Later" leaves it false and shows it. When both texts are
     * empty only the divider is changed; the buttons keep their current state.
     */
    public void setPrimaryAndSecondaryActions(final String primaryText, final String secondaryText) {
        boolean hideSecondary = true;

        boolean isActionRegionShown = false;
        if (!(TextUtils.isEmpty(primaryText) && TextUtils.isEmpty(secondaryText))) {
            isActionRegionShown = true;
        }

        dividerView.setVisibility(isActionRegionShown ? View.VISIBLE : View.GONE);
        if (isActionRegionShown) {
            if (TextUtils.isEmpty(primaryText)) {
                primaryButton.setVisibility(View.GONE);
                primaryButton.setOnClickListener(null);
            } else {
                hideSecondary = false;
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(primaryText);
                primaryButton.setOnClickListener(defaultClickListener);
            }

            // the divider between the buttons is shown only when both buttons are shown
            if (TextUtils.isEmpty(secondaryText)) {
                secondaryButton.setVisibility(View.GONE);
                secondaryButton.setOnClickListener(null);
                hideSecondary = true;
            } else {
                secondaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText(secondaryText);
                secondaryButton.setOnClickListener(defaultClickListener);
            }

            if (hideSecondary) {
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Positions 1 to 3 align the image left, right or top-centered with a fixed side margin toward
     * the text and copy the stored intrinsic size into new layout params. Position 0 only hides
     * the image and keeps the old params; any other value applies params with no alignment rules.
     * setImage and configuration changes call updateImageVisibility, which sets visibility from
     * orientation alone.
     */
    public void setImagePosition(int position) {
        RelativeLayout.LayoutParams imageParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.banner_image_padding);

        if (position == 0) { // none
            imageView.setVisibility(View.GONE);
        } else if (position == 1) { // left
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            imageParams.setMargins(0, 0, padding, 0);
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
        } else if (position == 2) { // right
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.setMargins(padding, 0, 0, 0);
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
        } else if (position == 3) { // top
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.setMargins(0, 0, 0, 0);
            imageParams.width = imageWidth;
            imageParams.height = imageHeight;
        }

        if (position != 0) {
            imageView.setLayoutParams(imageParams);

            // A 1dp bottom padding is added under any placed image.
            imageView.setPadding(
                    0, 0, 0, ScannableIntentKt.dpToPx(getContext(), 1));
        }

        imagePosition = position;
    }

    /**
     * closeButtonImage 0 hides and unbinds the close button and clears image and text padding;
     * otherwise the icon is set, tinted with the iconsPrimary theme color for style 0, and the
     * text is padded below it. Style 0 then replaces that text padding with its own top and bottom
     * values. Each style uses the stored title and description appearance overrides when they are
     * positive.
     */
    public void setStyle(int style, int closeButtonImage) {
        Drawable background;

        if (closeButtonImage == 0) {
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(null);
            imageView.setPadding(0, 0, 0, 0);
            contentContainer.setPadding(0, 0, 0, 0);
        } else {
            if (style == 0) {
                background = ContextCompat.getDrawable(context, closeButtonImage);
                DrawableUtils.setColorFilter2(background, ContextUtilsKt.getThemeColor(context, R.attr.iconsPrimary));
                closeButton.setImageDrawable(background);
            } else {
                closeButton.setImageResource(closeButtonImage);
            }

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(defaultClickListener);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.banner_padding);
            contentContainer.setPadding(0, padding, 0, 0);
        }

        if (style == 0) {
            backgroundContainer.setBackgroundColor(ContextUtilsKt.getThemeColor(context, R.attr.bgPrimary));
            backgroundOverlay.setVisibility(View.VISIBLE);

            upperBannerLayout.setPadding(
                    upperBannerLayout.getPaddingLeft(),
                    getResources().getDimensionPixelOffset(R.dimen.banner_inline_padding_top),
                    upperBannerLayout.getPaddingRight(),
                    upperBannerLayout.getPaddingBottom());

            contentContainer.setPadding(
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.banner_text_layout_padding_top),
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.banner_text_layout_padding_bottom));

            titleView.setTextAppearance(
                    context, titleTextAppearance > 0 ? titleTextAppearance : R.style.inline_banner_title);
            titleView.setTypeface(
                    AppFont.ROBOTO_REGULAR.getTypeface(getContext()));
            descriptionView.setTextAppearance(
                    context, descriptionTextAppearance > 0 ? descriptionTextAppearance : R.style.inline_banner_description);
            dividerView.setBackgroundResource(R.drawable.banner_blue_btn_bg);
            actionView.setTextAppearance(context, R.style.banner_green_action_text);
            primaryButton.setTextAppearance(
                    context, R.style.banner_gray_button_text);
            secondaryButton.setTextAppearance(
                    context, R.style.banner_gray_button_text);

            // The upper layout and lower divider are cast to margin params; the casts assume the
            // parent types used in the inflated layout.
            ViewGroup.MarginLayoutParams ulps =
                    (ViewGroup.MarginLayoutParams) upperBannerLayout.getLayoutParams();
            ulps.bottomMargin = 0;
            upperBannerLayout.setLayoutParams(ulps);

            LinearLayout.LayoutParams llps = (LinearLayout.LayoutParams) lowerBannerDivider.getLayoutParams();
            llps.bottomMargin = 0;
            lowerBannerDivider.setLayoutParams(llps);

            // The close button background is only set when there is a close button to show.
            if (closeButtonImage != 0) {
                closeButton.setBackgroundResource(
                        ContextUtilsKt.resolveThemeResourceId(context, R.attr.bgPrimaryDrawable));
            }

            bottomDivider.setBackgroundColor(ContextUtilsKt.getThemeColor(context, R.attr.dividerPrimary));

        } else if (style == 1) {
            backgroundContainer.setBackgroundResource(R.drawable.en_banner_bg_overlay);
            titleView.setTextAppearance(
                    context, titleTextAppearance > 0 ? titleTextAppearance : R.style.overlay_banner_title);
            descriptionView.setTextAppearance(
                    context, descriptionTextAppearance > 0 ? descriptionTextAppearance : R.style.overlay_banner_text_small);
            dividerView.setBackgroundResource(R.drawable.banner_blue_btn_bg);
            primaryButton.setTextAppearance(
                    context, R.style.banner_blue_button_text);
            secondaryButton.setTextAppearance(
                    context, R.style.banner_blue_button_text);

            if (closeButtonImage != 0) {
                closeButton.setBackgroundResource(R.drawable.state_list_blue);
            }

            bottomDivider.setBackgroundColor(ContextUtilsKt.getThemeColor(context, R.attr.dividerPrimary));

        } else if (style == 2) {
            // Style 2 changes button and close-button backgrounds but not the dividers or action
            // text; any other style value leaves the background and text appearances as they were.
            backgroundContainer.setBackgroundResource(R.drawable.banner_home_background);
            titleView.setTextAppearance(
                    context, titleTextAppearance > 0 ? titleTextAppearance : R.style.home_banner_title);
            descriptionView.setTextAppearance(
                    context, descriptionTextAppearance > 0 ? descriptionTextAppearance : R.style.home_banner_text_small);
            primaryButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
            secondaryButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
            primaryButton.setTextAppearance(
                    context, R.style.home_banner_button_text);
            secondaryButton.setTextAppearance(
                    context, R.style.home_banner_button_text);
            closeButton.setBackgroundResource(R.drawable.en_banner_state_list_dark);
        }
    }

    /**
     * Re-evaluates orientation so the image is hidden or shown for the new configuration before
     * the superclass handles it.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        updateImageVisibility();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Re-applying the stored position when the bounds change picks up the intrinsic size from
     * setImage. In the constructor, setImagePosition runs before setImage, when the size is still
     * 0x0. Its new layout params request another layout, so it is not re-applied on every pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            setImagePosition(imagePosition);
        }
    }

    /**
     * Rules are added to the text container's existing params and none are cleared, so repeated
     * calls add to earlier rules. Left text sits right of a left image or on the parent's left;
     * right text sits left of a right image, or otherwise right of the image and on the parent's
     * right. Center has an effect only when the image is on top (position 3).
     */
    public void setTextPosition(int position) {
        RelativeLayout.LayoutParams textParams =
                (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();

        if (position == 0) { // left
            if (imagePosition == 1) { // right of left image
                textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            } else {
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }

        } else if (position == 1) { // right
            if (imagePosition == 2) { // left of right image
                textParams.addRule(RelativeLayout.LEFT_OF, imageView.getId());
            } else { // align right side
                textParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

        } else { // center
            if (imagePosition == 3) { // below top image and center text
                textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                textParams.addRule(RelativeLayout.BELOW, imageView.getId());

                // Centers the title, description and action inside their vertical LinearLayout,
                // and gives the description a top margin below the title.
                LinearLayout.LayoutParams titleParams =
                        (LinearLayout.LayoutParams) titleView.getLayoutParams();
                titleParams.gravity = Gravity.CENTER_HORIZONTAL;
                titleView.setLayoutParams(titleParams);

                LinearLayout.LayoutParams descParams =
                        (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
                descParams.gravity = Gravity.CENTER_HORIZONTAL;
                descParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.banner_description_margin_top);
                descriptionView.setLayoutParams(descParams);
                descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout.LayoutParams actionParams =
                        (LinearLayout.LayoutParams) actionView.getLayoutParams();
                actionParams.gravity = Gravity.CENTER_HORIZONTAL;
                actionView.setLayoutParams(actionParams);
            }
        }
        textPosition = position;
    }

    /**
     * Only hides; passing false never makes a view visible again.
     */
    public void hideTextViews(boolean hideTitle, boolean hideDescription, boolean hideAction) {
        if (hideTitle) {
            titleView.setVisibility(View.GONE);
        }
        if (hideDescription) {
            descriptionView.setVisibility(View.GONE);
        }
        if (hideAction) {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * A null action is shown as empty text rather than passed to the TextView.
     */
    public void setAction(String text) {
        actionView.setText(StringUtils.nullToEmpty(text));
    }

    public void setBannerClickListener(BannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    /**
     * A resource id of 0 hides the container, which is what the constructor does when no custom
     * layout attribute is set. Otherwise the action text is hidden and the layout is inflated
     * against rootView without attaching, so it gets layout params before being added to the
     * container.
     */
    public void setCustomLayout(int layoutResId) {
        if (layoutResId == 0) {
            customLayoutContainer.setVisibility(View.GONE);
        } else {
            actionView.setVisibility(View.GONE);
            customLayoutContainer.setVisibility(View.VISIBLE);

            // get the layout parameters
            View content = inflater.inflate(layoutResId, rootView, false);
            ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();

            // register the content layout
            customLayoutContainer.addView(content, contentLayoutParams);
        }
    }

    /**
     * Unlike the id overload, the view is added with whatever layout params it already carries,
     * which may be none.
     */
    public void setCustomLayout(View view) {
        actionView.setVisibility(View.GONE);
        customLayoutContainer.setVisibility(View.VISIBLE);

        // get the layout parameters

        ViewGroup.LayoutParams contentLayoutParams = view.getLayoutParams();

        // register the content layout
        customLayoutContainer.addView(view, contentLayoutParams);
    }

    public void setDescription(CharSequence text) {
        descriptionView.setText(StringUtils.nullToEmptyCs(text));
    }

    public void setEditorBannerVisibility(int visibility) {
        editorBannerLayout.setVisibility(visibility);
    }

    /**
     * Only ids greater than 0 are loaded. Clearing the image leaves the stored width and height
     * from the previous drawable. The intrinsic size is kept so later calls to setImagePosition,
     * including the one in onLayout, can size the view.
     */
    public void setImage(int imageRes) {
        if (imageRes > 0) {
            Drawable d = ContextCompat.getDrawable(context, imageRes);
            imageWidth = d.getIntrinsicWidth();
            imageHeight = d.getIntrinsicHeight();

            imageView.setImageDrawable(d);
        } else {
            imageView.setImageDrawable(null);
        }

        // Adjusting view bounds lets the image view keep the drawable's aspect ratio when
        // constrained.
        imageView.setAdjustViewBounds(true);
        updateImageVisibility();
    }

    /**
     * Null text hides the whole lower row, including any secondary action, and unbinds the primary
     * lower action. Non-null text shows it and hides the upper action text. A null listener is
     * stored but no new click listener is installed, so the view keeps any listener it already
     * had.
     */
    public void setLowerBannerAction(final String text, final BannerClickListener clickListener) {
        if (text == null) {
            lowerBannerLayout.setVisibility(View.GONE);
            lowerBannerActionView.setOnClickListener(null);
        } else {
            lowerBannerActionView.setVisibility(View.VISIBLE);
            actionView.setVisibility(View.GONE);

            lowerBannerActionView.setText(text);
            lowerBannerActionView.setTextAppearance(
                    context, R.style.banner_green_action_text);
            lowerBannerActionView.setTypeface(
                    AppFont.ROBOTO_MEDIUM.getTypeface(getContext()));
            lowerBannerClickListener = clickListener;
            if (clickListener != null) {
                lowerBannerActionView.setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (lowerBannerClickListener != null) {
                                    lowerBannerClickListener.onClick(v);
                                }
                            }
                        });
            }

            lowerBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is captured directly rather than stored in a field. A null listener falls back
     * to defaultClickListener, so the click then reaches bannerClickListener.
     */
    public void setLowerBannerSecondaryAction(
            final String text,
            BannerClickListener clickListener,
            int appearance,
            boolean allCaps) {
        actionView.setVisibility(View.GONE);
        setLowerBannerSecondaryTextVisibility(View.VISIBLE);

        lowerBannerSecondaryView.setText(text);
        lowerBannerSecondaryView.setTextAppearance(context, appearance);
        lowerBannerSecondaryView.setAllCaps(allCaps);
        lowerBannerSecondaryView.setTypeface(
                AppFont.ROBOTO_MEDIUM.getTypeface(getContext()));

        if (clickListener != null) {
            lowerBannerSecondaryView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onClick(v);
                        }
                    });
        } else {
            lowerBannerSecondaryView.setOnClickListener(defaultClickListener);
        }

        lowerBannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Making the secondary text visible gives the primary lower action a 16dp left inset; other
     * visibility values leave that padding unchanged.
     */
    public void setLowerBannerSecondaryTextVisibility(int visibility) {
        lowerBannerSecondaryView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            lowerBannerActionView.setPadding(ScannableIntentKt.dpToPx(getContext(), 16), 0, 0, 0);
        }
    }

    public final void setLowerBannerTextButtonsLayoutGravity(int gravity) {
        textButtonsLayout.setGravity(gravity);
    }

    public void setLowerBannerVisibility(int visibility) {
        lowerBannerLayout.setVisibility(visibility);
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setTitle(String text) {
        titleView.setText(StringUtils.nullToEmpty(text));
    }

    public void setUpperBannerVisibility(int visibility) {
        upperBannerLayout.setVisibility(visibility);
    }

    public EvernoteBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with a null parent leaves rootView detached until it is added at the end of this
     * constructor.
     */
    public EvernoteBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        inflater = SystemServices.getLayoutInflater(context);
        rootView = (ViewGroup) inflater.inflate(R.layout.en_banner, null);

        backgroundContainer = rootView.findViewById(R.id.banner_background);
        backgroundOverlay = rootView.findViewById(R.id.background_overlay);
        titleView = rootView.findViewById(androidx.media.R.id.title);
        descriptionView = rootView.findViewById(R.id.description);
        actionView = rootView.findViewById(R.id.action);
        imageView = rootView.findViewById(com.bun.miitmdid.R.id.image);
        contentContainer = rootView.findViewById(R.id.content_container);
        closeButton = rootView.findViewById(R.id.close_button);
        dividerView = rootView.findViewById(R.id.upper_lower_divider);
        primaryButton = rootView.findViewById(R.id.primary_button);
        secondaryButton = rootView.findViewById(R.id.secondary_button);
        bottomDivider = rootView.findViewById(R.id.lower_banner_divider);
        lowerBannerLayout = rootView.findViewById(R.id.lower_banner);
        textButtonsLayout = rootView.findViewById(R.id.left_aligned_text_buttons);
        lowerBannerActionView = rootView.findViewById(R.id.lower_action_text);
        lowerBannerSecondaryView = rootView.findViewById(R.id.lower_secondary_text);
        lowerBannerDivider = rootView.findViewById(R.id.content_button_divider);
        editorBannerLayout = rootView.findViewById(R.id.editor_default_banner);
        customLayoutContainer = rootView.findViewById(R.id.custom_layout_container);

        // Defaults used when there are no attributes: style 0, no image, image on top (3),
        // centered text (2), no close button and no custom layout.
        int style = 0;
        int image = 0;
        int imagePosition = 3;
        int textPosition = 2;
        int padding;
        int bottomPadding = 0;
        int topPadding;
        String title = null;
        int closeButton = 0;
        boolean hideTitleView = false;
        boolean hideDescriptionView = false;
        boolean hideActionView = false;
        String description = null;
        String action = null;
        int customLayout = 0;
        String primaryText = null;
        String secondaryText = null;

        if (attrs != null) {
            // Values are read by their index in the styleable array, each with the same default as
            // the local above it.
            TypedArray a = context.obtainStyledAttributes(attrs, com.obnevio.scannable.R.styleable.EvernoteBanner);
            style = a.getInt(1, 0);
            image = a.getResourceId(9, 0);
            imagePosition = a.getInt(10, 3);
            textPosition = a.getInt(13, 2);
            title = a.getString(14);
            description = a.getString(3);
            action = a.getString(0);
            hideTitleView = a.getBoolean(8, false);
            hideDescriptionView = a.getBoolean(7, false);
            hideActionView = a.getBoolean(6, false);
            closeButton = a.getResourceId(5, 0);
            customLayout = a.getResourceId(2, 0);
            titleTextAppearance = a.getResourceId(15, titleTextAppearance);
            descriptionTextAppearance = a.getResourceId(4, descriptionTextAppearance);
            primaryText = a.getString(11);
            secondaryText = a.getString(12);

            // The TypedArray must be recycled after its last read.
            a.recycle();
        }

        padding = context.getResources().getDimensionPixelSize(R.dimen.banner_padding);

        upperBannerLayout = rootView.findViewById(R.id.upper_banner);

        // With no close button the upper layout gets full top padding; with one, the top padding
        // is 0 because setStyle pads the text below the button instead. A right-side image (2)
        // removes the right padding so the image reaches the edge.
        topPadding = closeButton == 0 ? padding : 0;
        bottomPadding = 0;

        upperBannerLayout.setPadding(padding, topPadding, imagePosition != 2 ? padding : 0, bottomPadding);

        dividerView.setPadding(padding, closeButton == 0 ? padding : 0, imagePosition != 2 ? padding : 0, 0);

        // Order matters: setTextPosition reads the imagePosition field written by
        // setImagePosition, and setCustomLayout runs last, so a custom layout hides the action
        // text even if setAction filled it.
        setStyle(style, closeButton);
        setImagePosition(imagePosition);
        setTextPosition(textPosition);
        hideTextViews(hideTitleView, hideDescriptionView, hideActionView);
        setPrimaryAndSecondaryActions(primaryText, secondaryText);
        setImage(image);
        setTitle(title);
        setDescription(description);
        setAction(action);
        setCustomLayout(customLayout);

        // Clears any existing children so the inflated root is the only child, filling the width
        // and wrapping its height.
        removeAllViews();
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // defaultClickListener is already set here because Java runs all field initializers before
        // the constructor body, whatever their position in the class.
        this.setOnClickListener(defaultClickListener);
    }

    /**
     * The image is shown in portrait, and in landscape only when ScreenUtil.isTablet2() returns
     * true; this overrides any visibility set by setImagePosition.
     */
    private void updateImageVisibility() {
        if (!ScannableIntentKt.isLandscape(context) || ScreenUtil.isTablet2()) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the banner itself, the close button, the primary and secondary buttons and, as a
     * fallback, the lower secondary action; it looks up bannerClickListener at click time.
     */
    private final OnClickListener defaultClickListener =
            new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != bannerClickListener) {
                        bannerClickListener.onClick(v);
                    }
                }
            };

    /**
     * Callback for banner clicks; the clicked view is passed through, so one listener can tell the
     * banner, buttons and close button apart.
     */
    public interface BannerClickListener {
        void onClick(View v);
    }

    /**
     * Callback used by dismiss().
     */
    public interface DismissListener {
        void onDismiss();
    }
}
