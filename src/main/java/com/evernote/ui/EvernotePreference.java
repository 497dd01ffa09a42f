/*
 * Base preference row drawn with the card-style background, optionally carrying a promo badge in
 * its right-hand container, and keeping its title and summary views for later styling. The row's
 * place in its card comes from the CategoryPosition set by EvernotePreferenceCategory, or else
 * from scanning the ListView adapter for a preference with the same key. The badge is inflated
 * only in onCreateView, so it must be set before the row view is created. The title and summary
 * setters take effect only after a bind has stored those views.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.MaxWidthRelativeLayout;

import account2.ServiceLevel;

/**
 * Base implementation for preferences
 */
@SuppressWarnings("unused")
public class EvernotePreference extends Preference implements EvernotePreferenceCategory.CategoryPositionAware {

    /**
     * Null until a category assigns it; once set it replaces the adapter scan in getView.
     */
    private EvernotePreferenceCategory.CategoryPosition categoryPosition;
    /**
     * Null means no badge; checked only when the row view is created.
     */
    private PaywallPromo badge;

    private TextView summaryView;
    private TextView titleView;

    @SuppressWarnings("UnusedDeclaration")
    public EvernotePreference(Context context, AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EvernotePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernotePreference(Context context) {
        super(context);
    }

    public void enableUpsellBadge(final EvernotePreferenceActivity activity, ServiceLevel targetLevel, String targetLevelText, final String eventName) {
        // The anonymous subclass supplies the hosting activity to the promo.
        badge = new PaywallPromo.PremiumPromo(targetLevel, targetLevelText, eventName) {
            @Override
            EvernotePreferenceActivity getActivity() {
                return activity;
            }
        };
    }

    public void enableBadge(PaywallPromo promo) {
        badge = promo;
    }

    public void disableUpsellBadge() {
        badge = null;
    }

    @Override
    public View getView(View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }

        final String key = getKey();
        final View listItem;
        // Without a category position the adapter is scanned, and the list divider is cleared so
        // the item backgrounds alone separate rows; position stays -1 if no EvernotePreference has
        // this key.
        if (categoryPosition == null) {
            final ListView lv = (ListView) parent;
            final ListAdapter la = lv.getAdapter();
            lv.setDivider(null);

            final int count = la.getCount();
            int position = -1;
            for (int i = 0; i < count; i++) {
                if (la.getItem(i) instanceof EvernotePreference && ((EvernotePreference) la.getItem(i)).getKey().equals(key)) {
                    position = i;
                    break;
                }
            }
            listItem = EvernotePreferenceActivity.applyItemBackground(getContext(), convertView, position, count);
        } else {
            // For a titled category with three children, the second child gets index 2 of a count
            // of 4, because the title takes index 0.
            listItem = EvernotePreferenceActivity.applyItemBackground(getContext(), convertView, categoryPosition.getIndex(), categoryPosition.getCount());
        }
        onBindView(listItem);
        return listItem;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Stored on each bind, so the setters below do nothing until the first bind.
        summaryView = view.findViewById(android.R.id.summary);
        titleView = view.findViewById(android.R.id.title);
    }

    /**
     * Sets the text size of the title view
     * @param size pixel size of text
     */
    public void setTitleTextSize(float size) {
        if(titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setSummaryVisibility(int visibility) {
        if(summaryView != null) {
            summaryView.setVisibility(visibility);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Layout with a container for the right-hand decoration
        setLayoutResource(R.layout.evernote_preference);

        // Inflate this layout for this preference
        View view = super.onCreateView(parent);
        // A reused convertView keeps whatever badge state it was created with; enabling or
        // disabling the badge later does not change an existing view.
        if (badge != null) {
            addBadge(view);
        }
        return view;
    }

    private void addBadge(View view) {
        LinearLayout rightDecor = view.findViewById(R.id.evernote_preference_right_decor);
        if (rightDecor != null) {
            LayoutInflater inf = LayoutInflater.from(getContext());
            // Inflating into a root attaches the layout and returns the root, so promoContainer is
            // rightDecor itself and the promo layout's top view becomes a child of it.
            ViewGroup promoContainer = (ViewGroup) inf.inflate(badge.getLayoutId(), rightDecor);
            TextView textView = (TextView) promoContainer.findViewById(badge.getViewId());
            badge.bindText(textView);
            if (promoContainer.getChildCount() > 0 && promoContainer.getChildAt(0) instanceof MaxWidthRelativeLayout) {
                MaxWidthRelativeLayout badge_content = (MaxWidthRelativeLayout) promoContainer.getChildAt(0);
                // The badge is capped at a third of the display width; a display 1080 px wide
                // gives a 360 px maximum.
                badge_content.setMaxWidth((int) (AppHelper.getDisplayWidth() / 3));
                badge_content.setMinimumWidth((int) getContext().getResources().getDimension(R.dimen.pref_badge_min_width));
            }

            badge.onViewBound(promoContainer);

            // The container becomes clickable only when the badge supplies a listener.
            View.OnClickListener clickListener = badge.getClickListener();
            if (clickListener != null) {
                promoContainer.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

}
