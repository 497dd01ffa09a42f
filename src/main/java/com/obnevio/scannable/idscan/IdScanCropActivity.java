/*
 * Lets the user review and adjust the crop of a list of ID-scan images, with one
 * IdScanCropFragment per ViewPager page. The image list and starting page come from saved state or
 * from the launch Intent built by createIntent. Toolbar buttons act on the fragment for the
 * current page, which is found by its tag suffix. Done first checks every fragment's scan points.
 * It then runs each fragment's cropComplete in ScanAsyncTask behind a progress dialog and calls
 * exit, which returns the fragments' images in the original list order as RESULT_OK. Back press
 * also goes through exit, while the close button asks for confirmation and finishes without
 * setting a result.
 */
package com.obnevio.scannable.idscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.widget.BaseViewPager;
import com.scanlibrary.ProgressDialogFragment;
import com.scanlibrary.SingleButtonDialogFragment;
import com.obnevio.scannable.TrackingHelper;
import com.obnevio.scannable.sync.CloudSyncService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IdScanCropActivity extends BetterFragmentActivity implements View.OnClickListener {

    private static final String SAVE_INSTANCE_IMAGE_LIST = "SAVE_INSTANCE_IMAGE_LIST";
    private static final String SAVE_INSTANCE_INDEX = "SAVE_INSTANCE_INDEX";

    public static final String EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST";
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    /**
     * Defines both the page order and the order of the returned list; it becomes null if saved
     * state or the Intent lacks the list.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Drives the adapter's page count, the indicator text and the offscreen limit; stays 0 when
     * images is null.
     */
    private int pageCount = 0;

    private TextView pageIndicator;
    private ViewGroup rotateView;
    private BaseViewPager viewPager;
    private ProgressDialogFragment progressDialog;
    private ImageView cropMagnifier;
    /**
     * Page to open first; it is used only when it is below pageCount.
     */
    private int initialIndex = 0;

    /**
     * Validates all crop fragments before any cropping starts, so a single fragment with invalid
     * scan points shows the error dialog and none of the images is cropped.
     */
    private void cropComplete() {
        if (null == viewPager) {
            return;
        }

        // The list can hold other fragments, such as dialogs, so only IdScanCropFragment instances
        // are checked.
        final List<Fragment> fragList = getSupportFragmentManager().getFragments();

        if (fragList.isEmpty()) {
            return;
        }
        for (Fragment frag : fragList) {
            if (frag instanceof IdScanCropFragment) {
                boolean invalid = ((IdScanCropFragment) frag).checkScanPointsInvalid();
                if (invalid) {
                    showErrorDialog();
                    return;
                }
            }
        }
        // The whole list is passed on; ScanAsyncTask keeps only the crop fragments.
        new ScanAsyncTask(fragList).execute();
    }

    /**
     * With no pager or no fragments, returns the incoming images unchanged; otherwise it returns
     * the fragments' images.
     */
    private void exit() {
        if (null == viewPager) {
            final Intent intent = new Intent();
            intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, images);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        final List<Fragment> fragList = getSupportFragmentManager().getFragments();

        if (fragList.isEmpty()) {
            final Intent intent = new Intent();
            intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, images);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        // 带上 Fragment 中
        ArrayList<Image> frayImages = new ArrayList<>();
        for (Fragment frag : fragList) {
            if (frag instanceof IdScanCropFragment) {
                Image image = ((IdScanCropFragment) frag).getImage();
                if (image != null) {
                    frayImages.add(image);
                }
            }
        }

        // Restores the original order by guid: for each original image, the first fragment image
        // with the same guid is added. Originals with no matching fragment image are dropped.
        // Example: images A, B, C with fragment images C', A' gives A', C'.
        ArrayList<Image> sortedImages = new ArrayList<>();
        for (Image oldImage : images) {
            for (Image newImage : frayImages) {
                if (newImage.getGuid().equals(oldImage.getGuid())) {
                    sortedImages.add(newImage);
                    break;
                }
            }
        }

        final Intent intent = new Intent();
        intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, sortedImages);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        findViewById(R.id.scannable_action_back).setOnClickListener(this);
        pageIndicator = findViewById(R.id.tv_page_indicator);
        cropMagnifier = findViewById(R.id.iv_magnifier);
        viewPager = findViewById(R.id.scannable_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                final Image image = images.get(position);
                return IdScanCropFragment.newInstance(image);
            }
        });
        // A limit equal to the page count keeps every page within range of the current one, so
        // each page's fragment is created and retained and getFragments covers all images.
        viewPager.setOffscreenPageLimit(pageCount);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageIndicator != null) {
                    // Shows a one-based position; for example, position 0 of 3 pages reads "1/3".
                    pageIndicator.setText(String.format("%d/%d", position + 1, pageCount));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Guards against a stale or out-of-range index from the Intent or saved state.
        if (initialIndex < pageCount) {
            viewPager.setCurrentItem(initialIndex, false);
        }
        // Sets the text directly because onPageSelected does not run when the page never changes,
        // for example when initialIndex is 0.
        pageIndicator.setText(String.format("%d/%d", viewPager.getCurrentItem() + 1, pageCount));
        findViewById(R.id.reshooting_view).setOnClickListener(this);
        rotateView = findViewById(R.id.rotate_view);
        rotateView.setOnClickListener(this);
        findViewById(R.id.fullrange_view).setOnClickListener(this);
        findViewById(R.id.autorange_view).setOnClickListener(this);
        findViewById(R.id.scannable_action_done).setOnClickListener(this);
    }

    private void showErrorDialog() {
        new SingleButtonDialogFragment(R.string.amsc_ok, getString(R.string.amsc_cantCrop), getString(R.string.amsc_cantCrop_title), true)
                .show(getSupportFragmentManager(), SingleButtonDialogFragment.class.toString());
    }

    /**
     * Confirming finishes without setting a result, so the caller gets none of the edited images.
     */
    private void showUndoConfirmDialog() {
        new BottomConfirmListenerDialog(this, new BottomConfirmListenerDialog.ConfirmClickListener() {
            @Override
            public void clickConfirm() {
                finish();
            }
        }).show();
    }

    /**
     * Packs the extras that onCreate reads back when there is no saved state.
     */
    public static Intent createIntent(Activity activity, ArrayList<Image> images, int index) {
        Intent intent = new Intent(activity, IdScanCropActivity.class);
        intent.putParcelableArrayListExtra(IdScanCropActivity.EXTRA_IMAGE_LIST, images);
        intent.putExtra(IdScanCropActivity.EXTRA_INDEX, index);
        return intent;
    }

    private void trackEvent(String action) {
        TrackingHelper.INSTANCE.trackEvent("certi_crop_edit", action, "");
    }

    /**
     * FragmentPagerAdapter tags each page fragment with a name ending in ":" plus its position, so
     * the current page is matched by suffix. For example, current item 2 matches a tag ending ":2"
     * but not one ending ":12".
     */
    private IdScanCropFragment getCurrentFragment(){
        if (null == viewPager) {
            return null;
        }
        final int viewPagerCurrentItem = viewPager.getCurrentItem();
        final List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (fragList.isEmpty()) {
            return null;
        }
        for (final Fragment item : fragList) {
            final String tag = item.getTag();
            if (tag != null && tag.endsWith(":" + viewPagerCurrentItem) && item instanceof IdScanCropFragment) {
                return ((IdScanCropFragment) item);
            }
        }
        return null;
    }

    protected void dismissDialog() {
        // Dismissing while allowing state loss avoids an exception when this runs after the
        // activity has saved its state.
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    protected ImageView getCropMagnifier(){
        return cropMagnifier;
    }

    protected ViewGroup getRotateView() {
        return rotateView;
    }

    @Override
    public void onBackPressed() {
        // Pops the fragment back stack first, and only exits with a result when the stack is
        // empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            exit();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.scannable_action_back) {
            trackEvent("click_close");
            showUndoConfirmDialog();
        } else if (viewId == R.id.reshooting_view) {
            trackEvent("click_reshooting");
            if (viewPager != null) {
                final int currentIndex = viewPager.getCurrentItem();
                IdScanCropFragment fragment = getCurrentFragment();
                if (fragment != null){
                    fragment.launchCamera(currentIndex);
                }
            }
        } else if (viewId == R.id.rotate_view) {
            trackEvent("click_rotate");
            IdScanCropFragment fragment = getCurrentFragment();
            if (fragment != null){
                fragment.rotateAndSaveNewBitmap();
            }
        } else if (viewId == R.id.fullrange_view) {
            trackEvent("click_fullrange");
            IdScanCropFragment fragment = getCurrentFragment();
            if (fragment != null){
                fragment.previewBoundAll();
            }
        } else if (viewId == R.id.autorange_view) {
            trackEvent("click_autorange");
            IdScanCropFragment fragment = getCurrentFragment();
            if (fragment != null){
                fragment.autoPreviewBound();
            }
        } else if (viewId == R.id.scannable_action_done) {
            trackEvent("click_finish");
            // Starts the cloud sync as soon as Done is tapped, before the validation and cropping
            // in cropComplete.
            CloudSyncService.Companion.startSync();
            cropComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.ena_status_white));
        setContentView(R.layout.card_idscan_activity_crop);
        // Saved state takes precedence over the Intent, so a recreated activity reopens the list
        // and page it was showing.
        if (savedInstanceState != null) {
            images = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_IMAGE_LIST);
            initialIndex = savedInstanceState.getInt(SAVE_INSTANCE_INDEX, 0);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                images = intent.getParcelableArrayListExtra(EXTRA_IMAGE_LIST);
                initialIndex = intent.getIntExtra(EXTRA_INDEX, 0);
            }
        }
        // When no list was found, pageCount stays 0 and the pager shows no pages.
        if (images != null) {
            pageCount = images.size();
        }
        initView();
        trackEvent("show");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (images != null) {
            outState.putParcelableArrayList(SAVE_INSTANCE_IMAGE_LIST, images);
        }
        if (viewPager != null) {
            // The current page is saved so that initialView can restore it as initialIndex.
            outState.putInt(SAVE_INSTANCE_INDEX, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Shows the low-memory dialog only for these three trim levels and ignores all others.
        if (level == TRIM_MEMORY_BACKGROUND ||
                level == TRIM_MEMORY_MODERATE ||
                level == TRIM_MEMORY_COMPLETE) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.amsc_low_memory)
                    .setMessage(R.string.amsc_low_memory_message).create().show();
        }

    }

    protected void showProgressDialog(String msg) {
        // Any exception from showing the dialog is printed and swallowed, so the scan task
        // continues even without a visible progress dialog.
        try {
            progressDialog = new ProgressDialogFragment(msg);
            final FragmentManager fm = getSupportFragmentManager();
            progressDialog.show(fm, ProgressDialogFragment.class.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ScanAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The task holds the fragments only weakly, so a fragment that has been collected before
         * doInBackground runs is skipped.
         */
        private final List<WeakReference<IdScanCropFragment>> fragmentRefs;

        public ScanAsyncTask(final List<Fragment> fraglist) {
            fragmentRefs = new ArrayList<>(fraglist.size());
            for (final Fragment item : fraglist) {
                if (item instanceof IdScanCropFragment) {
                    final IdScanCropFragment f = (IdScanCropFragment) item;
                    fragmentRefs.add(new WeakReference<>(f));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.cardscan_processing));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // An exception from any fragment stops the loop, leaves the remaining fragments
                // uncropped and makes the task return false.
                for (WeakReference<IdScanCropFragment> ref : fragmentRefs) {
                    if (ref.get() != null) {
                        ref.get().cropComplete();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The Boolean result is ignored: the dialog is dismissed and exit runs whether or not
            // cropping succeeded.
            dismissDialog();
            exit();
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
