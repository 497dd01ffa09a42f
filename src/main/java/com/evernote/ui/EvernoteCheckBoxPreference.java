/*
 * A checkbox preference row whose background depends on where it sits in its list, with an
 * optional fixed icon size. getView reuses or creates the row through onCreateView, then picks the
 * background from an index and a count, then binds. The index and count come from a position given
 * through setCategoryPosition, or else from scanning the parent list's adapter for this
 * preference's key. Persistence is on unless a constructor is passed false.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.R;
import com.evernote.util.SystemServices;

public class EvernoteCheckBoxPreference extends CheckBoxPreference implements EvernotePreferenceCategory.CategoryPositionAware {

	private EvernotePreferenceCategory.CategoryPosition categoryPosition;
	/**
	 * A value of -1 means no size was given; the icon is resized only when both height and width
	 * differ from -1.
	 */
	private int iconHeight = -1;
	private int iconWidth = -1;

	public EvernoteCheckBoxPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setPersistent(true);
	}

	public EvernoteCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(true);
	}

	public EvernoteCheckBoxPreference(Context context) {
		super(context);
		setPersistent(true);
	}

	public EvernoteCheckBoxPreference(Context context, boolean persistent) {
		super(context);
		setPersistent(persistent);
	}

	public EvernoteCheckBoxPreference(Context context, boolean persistent, int iconHeight, int iconWidth) {
		super(context);
		setPersistent(persistent);
		this.iconHeight = iconHeight;
		this.iconWidth = iconWidth;
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = onCreateView(parent);
		}

		final String myKey = getKey();

		View retView = convertView;
		// No category position was set, so the index comes from the whole adapter; this path needs
		// the parent to be a ListView.
		if (categoryPosition == null) {
			// determine the position of this preference within the list adapter
			ListAdapter adapter = ((ListView) parent).getAdapter();
			// Stays -1 when no row of this type has a matching key.
			int myPosition = -1;
			int nbrItems = adapter.getCount();
			// The first match wins, so with duplicate keys the earliest row is used; a match at
			// index 2 of 5 items passes 2 and 5.
			for (int i = 0; i < nbrItems; i++) {
				if ((adapter.getItem(i) instanceof EvernoteCheckBoxPreference)
						&& ((EvernoteCheckBoxPreference) adapter.getItem(i))
								.getKey().equals(myKey)) {
					myPosition = i;
					break;
				}
			}

			retView = EvernotePreferenceActivity.applyItemBackground(
					getContext(), convertView, myPosition, nbrItems);
		} else {
			retView = EvernotePreferenceActivity.applyItemBackground(
					getContext(), convertView, categoryPosition.getIndex(),
					categoryPosition.getCount());
		}

		// Binding targets the view returned by applyItemBackground, which may not be convertView.
		onBindView(retView);
		return retView;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// Must be set before super.onCreateView, which inflates the current layout resource.
		setLayoutResource(R.layout.evernote_preferencelayout);

		View layout = super.onCreateView(parent);

		// if a custom widget layout has been provided, insert it,
		// else hide the widget frame
		ViewGroup layoutWidget = (ViewGroup) layout
				.findViewById(R.id.evernote_widget_frame);
		if (layoutWidget != null) {
			// Zero means no widget layout was set.
			if (getWidgetLayoutResource() != 0) {
				Context context = getContext();
				SystemServices.getLayoutInflater(context).inflate(getWidgetLayoutResource(),
						layoutWidget);
			} else {
				layoutWidget.setVisibility(View.GONE);
			}
		}

		if (iconHeight != -1 && iconWidth != -1) {
			ImageView iconView = layout.findViewById(android.R.id.icon);
			if (iconView != null) {
				iconView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
			}
		}

		return layout;
	}

	@Override
	public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition pos) {
		// Once set, getView uses this index and count and skips the adapter scan.
		categoryPosition = pos;
	}

}
