/*
 * A LinearLayout that caps its measured width and height. The width cap is chosen by orientation
 * and applied in one of two ways: by narrowing the measure spec, or by padding both sides equally
 * so the content fits inside the cap. Flags can limit either cap to tablets, and the width cap to
 * landscape. paddingApplied carries state between measure passes so that padding added earlier is
 * removed once the cap stops applying.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evernote.android.permission.R;
import com.evernote.util.ScreenUtil;

public class MaxWidthLinearLayout extends LinearLayout {

	public MaxWidthLinearLayout(Context context) {
		super(context);
	}

	public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read only in this constructor; a layout built with the one-argument
		// constructor keeps every cap at Integer.MAX_VALUE, so nothing is limited.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaxWidthLinearLayout);
		maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxLinearLayoutWidth, Integer.MAX_VALUE);
		maxHeight = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxLinearLayoutHeight, Integer.MAX_VALUE);
		// Portrait and landscape caps fall back to the general maxWidth when they are not set.
		maxWidthPortrait = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxLinearLayoutWidthPortrait, maxWidth);
		maxWidthLandscape = a.getDimensionPixelSize(R.styleable.MaxWidthLinearLayout_maxLinearLayoutWidthLandscape, maxWidth);
		padToBound = a.getBoolean(R.styleable.MaxWidthLinearLayout_linearPadToBound, false);
		landscapeOnly = a.getBoolean(R.styleable.MaxWidthLinearLayout_linearLandscapeOnly, false);
		enforceHeightInTabletOnly = a.getBoolean(R.styleable.MaxWidthLinearLayout_maxLinearLayoutEnforceHeightInTabletOnly, false);
		enforceWidthInTabletOnly = a.getBoolean(R.styleable.MaxWidthLinearLayout_maxLinearLayoutEnforceWidthInTabletOnly, false);
		a.recycle();
	}

	/**
	 * Field initializers run before the constructor body, so these defaults are replaced by any
	 * attribute values read above.
	 */
	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	private int maxWidthPortrait = Integer.MAX_VALUE;
	private int maxWidthLandscape = Integer.MAX_VALUE;
	private boolean enforceHeightInTabletOnly = false;
	private boolean enforceWidthInTabletOnly = false;
	/**
	 * True while this view has set left and right padding itself. Clearing sets both sides to 0,
	 * not to any padding given in XML.
	 */
	private boolean paddingApplied;
	private boolean padToBound;
	private boolean landscapeOnly;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int orientation = getContext().getResources().getConfiguration().orientation;
		// This local shadows the field and holds the orientation-specific cap.
		int maxWidth;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			maxWidth = maxWidthPortrait;
		} else {
			maxWidth = maxWidthLandscape;
		}
		
		// The width cap applies only when tablet and landscape limits allow it and the cap is
		// positive and smaller than the offered width. An UNSPECIFIED spec often reports size 0,
		// which skips the cap.
		if ((!enforceWidthInTabletOnly || ScreenUtil.isTablet2()) && maxWidth > 0 && maxWidth < widthSize && 
				(!landscapeOnly || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			if (padToBound) {
				// Example: offered width 1200 px and cap 800 px gives 200 px of padding on each
				// side, leaving 800 px for content.
				int pad = (widthSize - maxWidth) / 2;
				setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
				paddingApplied = true;
			} else {
				// Switching from padding mode to spec mode within the same view clears the old
				// padding first.
				if(paddingApplied) {
					paddingApplied = false;
					setPadding(0, getPaddingTop(), 0, getPaddingBottom());
				}
				int widthMode = MeasureSpec.getMode(widthMeasureSpec);
				// The mode is kept, so an EXACTLY spec becomes exactly the cap and an AT_MOST spec
				// becomes at most the cap.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, widthMode);
			}
		} else {
			if(paddingApplied) {
				paddingApplied = false;
				setPadding(0, getPaddingTop(), 0, getPaddingBottom());
			}
		}
		
		// The height cap ignores orientation and the landscape-only flag, and is always applied
		// through the spec, never through padding.
		if ((!enforceHeightInTabletOnly || ScreenUtil.isTablet2()) && maxHeight > 0 && maxHeight < heightSize) {
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, heightMode);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
