package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.scannable.R;

/**
 * Provides the contentView for the banner and adds the banner into
 * the layout's frame.
 */
abstract class BannerHostActivity extends EvernoteFragmentActivity {
    /**
     * Factory method for creating the banner added to the FrameLayout.
     *
     * @param frameLayout The host FrameLayout the banner will be added to.
     * @return The EvernoteBanner which will be added to the host FrameLayout
     */
    abstract EvernoteBanner createBanner(ViewGroup frameLayout);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate, so the content view from getLayoutId must already hold
        // this frame.
        FrameLayout frameLayout = findViewById(R.id.framewithbanner);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // The banner spans the frame's width at wrap-content height; addView appends it after
        // existing children.
        EvernoteBanner banner = createBanner(frameLayout);

        frameLayout.addView(
                banner,
                layoutParams
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.empty_with_banner_layout;
    }

    /**
     * This activity is not pin lockable.
     */
    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}
}
