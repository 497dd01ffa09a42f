/*
 * Hosts a crop screen for one Image. The Image comes from the launching Intent, or from saved
 * state after recreation. It is handed to a MagicCropFragment that does the drawing and cropping,
 * and it is returned in the result Intent when the screen closes. Toolbar clicks go through
 * onClick to the fragment for rotate, full-bounds and edge detection. Finish checks the scan
 * points and then runs the fragment's crop on a background AsyncTask behind a progress dialog.
 * Back and close both ask for confirmation before exiting, and protected hooks (title, tips, exit
 * steps, tracking) let subclasses change the flow.
 */
package com.evernote.android.multishotcamera.magic.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.http.MagicDatabase;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.TextHelper;
import com.scanlibrary.ProgressDialogFragment;
import com.scanlibrary.SingleButtonDialogFragment;
import com.obnevio.scannable.TrackingHelper;
import com.obnevio.scannable.idscan.BottomConfirmListenerDialog;
import com.obnevio.scannable.sync.CloudSyncService;

import java.lang.ref.WeakReference;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

public class MagicCropActivity extends BetterFragmentActivity implements View.OnClickListener, CropInterface {

    /**
     * Bundle key under which onSaveInstanceState stores mImage and initData reads it back, so the
     * image survives activity recreation.
     */
    private static final String SAVE_INSTANCE_IMAGE = "SAVE_INSTANCE_IMAGE";

    /**
     * Set in initView from the layout given by getLayoutId and handed to the crop fragment through
     * CropInterface.
     */
    @Nullable
    private ImageView cropMagnifier;

    @Nullable
    private ViewGroup rotateView;

    /**
     * Image being cropped; null until initData runs. deleteAndExit does nothing while it is null,
     * and exit returns whatever it holds.
     */
    protected Image mImage = null;

    /**
     * Created in initCropFragment; every toolbar action and cropComplete checks it for null before
     * use.
     */
    protected MagicCropFragment mMagicCropFragment = null;

    /**
     * Keeps the last dialog from showProgressDialog so dismissDialog can close it from
     * onPostExecute or onDestroy.
     */
    private ProgressDialogFragment progressDialogFragment;

    /**
     * The "EXTRA_IMAGE" key must match the one initData reads and exit writes back.
     */
    public static Intent createIntent(Activity context, Image image) {
        Intent intent = new Intent(context, MagicCropActivity.class);
        intent.putExtra("EXTRA_IMAGE", image);
        return intent;
    }

    /**
     * Needs setContentView and initData to have run first: findViewById needs the layout, and
     * initCropFragment builds the fragment from mImage.
     */
    private void initView() {
        findViewById(R.id.crop_back).setOnClickListener(this);
        cropMagnifier = findViewById(R.id.crop_magnifier);
        rotateView = findViewById(R.id.crop_rotate);
        rotateView.setOnClickListener(this);
        findViewById(R.id.crop_select_all).setOnClickListener(this);
        findViewById(R.id.crop_select_edge).setOnClickListener(this);
        findViewById(R.id.crop_finish).setOnClickListener(this);
        initToolbarView();
        initCropFragment();
    }

    private void showErrorDialog() {
        new SingleButtonDialogFragment(R.string.amsc_ok,
                getString(R.string.amsc_cantCrop),
                getString(R.string.amsc_cantCrop_title), true).show(getSupportFragmentManager(), SingleButtonDialogFragment.class.toString());
    }

    /**
     * Called from ScanAsyncTask.onPostExecute whether the crop succeeded or threw; by default it
     * just returns the image through exit.
     */
    protected void afterCropComplete() {
        exit();
    }

    /**
     * Runs only when the user confirms the undo dialog from showUndoConfirmDialog.
     */
    protected void confirmAndExit() {
        exit();
    }

    /**
     * Invalid scan points stop the flow before any background work and show the cannot-crop
     * dialog; otherwise the crop runs in ScanAsyncTask.
     */
    protected void cropComplete() {
        if (mMagicCropFragment == null) {
            return;
        }

        if (mMagicCropFragment.checkScanPointsInvalid()) {
            showErrorDialog();
            return;
        }

        new ScanAsyncTask(mMagicCropFragment).execute();
    }

    protected int getLayoutId() {
        return R.layout.cam_activity_magic_crop_image;
    }

    /**
     * An empty string makes initToolbarView hide the tips view; a subclass returns text to show
     * it.
     */
    protected String getTipsText() {
        return "";
    }

    /**
     * On an RxJava io thread this removes the image from PreviewInfo, then the document's images
     * in the database and its files, both keyed by PreviewInfo's document guid. It calls exit on
     * the main thread only after that success, and the error handler does nothing, so a failure
     * leaves the screen open.
     */
    protected void deleteAndExit() {

        if (mImage == null) {
            return;
        }
        Observable.create(emitter -> {
            PreviewInfo info = PreviewInfo.INSTANCE;
            info.delete(mImage);
            MagicDatabase.Companion.instance().imageDao().deleteImageInDoc(info.getDocumentGuid());
            MagicFileHelper.INSTANCE.deleteFilesForDocument(info.getDocumentGuid());
            emitter.onNext(true);
            emitter.onComplete();
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((b) -> {
                exit();
            }, (e) -> {

            });
    }

    /**
     * The isAdded check skips dialogs that never attached. dismissAllowingStateLoss lets this run
     * after state is saved, for example from onDestroy or a late onPostExecute.
     */
    protected void dismissDialog() {
        if (progressDialogFragment != null && progressDialogFragment.isAdded()) {
            progressDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Result is always RESULT_OK and carries mImage, which may be null, under the same key used to
     * launch.
     */
    protected void exit() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_IMAGE", mImage);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    @Nullable
    public ImageView getCropMagnifier() {
        return cropMagnifier;
    }

    @Override
    @Nullable
    public ViewGroup getRotateView() {
        return rotateView;
    }

    protected String getTopTitle() {
        return getResources().getString(R.string.amsc_crop);
    }

    /**
     * The transaction commits with state loss allowed; because onBackPressed is overridden, a back
     * press never pops this back-stack entry.
     */
    protected void initCropFragment() {
        mMagicCropFragment = MagicCropFragment.newInstance(mImage);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.crop_layer_fragment, mMagicCropFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Saved state takes priority over the Intent, so a recreated activity uses the image from
     * onSaveInstanceState; if that bundle lacks the key, mImage becomes null.
     */
    protected void initData(Bundle savedInstanceBundle) {
        if (savedInstanceBundle != null) {
            mImage = savedInstanceBundle.getParcelable(SAVE_INSTANCE_IMAGE);
        } else {
            Intent extras = getIntent();
            if (extras != null) {
                mImage = extras.getParcelableExtra("EXTRA_IMAGE");
            }
        }
    }

    /**
     * Each view is null-checked so layouts from getLayoutId may leave out the title or tips view.
     */
    protected void initToolbarView() {
        TextView topTitle = findViewById(R.id.top_title);
        if (topTitle != null) {
            topTitle.setText(getTopTitle());
        }

        final TextView tipsView = findViewById(R.id.crop_tips);
        if (tipsView != null) {
            if (TextHelper.isEmpty(getTipsText())) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(getTipsText());
            }
        }

    }

    /**
     * Back never finishes directly; it always goes through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showUndoConfirmDialog();
    }

    @Override
    public void onClick(View v) {
        // Each branch logs its tracking event before acting.
        int viewId = v.getId();
        if (viewId == R.id.crop_back) {
            trackClickClose();
            onBackPressed();
        } else if (viewId == R.id.crop_rotate) {
            // 旋转图片
            trackRotate();
            if (mMagicCropFragment != null) {
                mMagicCropFragment.rotateAndSaveNewBitmap();
            }
        } else if (viewId == R.id.crop_select_all) {
            // 全选边界
            trackAllScope();
            if (mMagicCropFragment != null) {
                mMagicCropFragment.previewBoundAll();
            }
        } else if (viewId == R.id.crop_select_edge) {
            // 边缘检测
            trackAuto();
            if (mMagicCropFragment != null) {
                mMagicCropFragment.autoPreviewBound();
            }
        } else if (viewId == R.id.crop_finish) {
            //完成
            // 保存切图
            trackClickFinish();
            // Sync starts before cropComplete checks the scan points, so it also starts when the
            // crop is rejected.
            CloudSyncService.Companion.startSync();
            cropComplete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must exist before initView's lookups, and initData must set
        // mImage before initView creates the fragment.
        setContentView(getLayoutId());
        initData(savedInstanceState);
        initView();
        trackShow();
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is written only for a non-null image; on restore getParcelable then returns
        // null.
        super.onSaveInstanceState(outState);
        if (mImage != null) {
            outState.putParcelable(SAVE_INSTANCE_IMAGE, mImage);
        }
    }

    @Override
    public void setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.cam_purple));
    }

    /**
     * If show throws, the exception is printed and swallowed. The field still points at the new
     * dialog, and dismissDialog's isAdded check covers that case.
     */
    protected void showProgressDialog(String msg) {
        try {
            progressDialogFragment = new ProgressDialogFragment(msg);
            FragmentManager fm = getSupportFragmentManager();
            progressDialogFragment.show(fm, ProgressDialogFragment.class.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showUndoConfirmDialog() {
        new BottomConfirmListenerDialog(this, () -> {
            confirmAndExit();
        }).show();
    }

    protected void trackAllScope() {
        trackEvent("click_fullrange");
    }

    protected void trackAuto() {
        trackEvent("click_autorange");
    }

    protected void trackClickClose() {
        trackEvent("click_close");
    }

    protected void trackClickFinish() {
        trackEvent("click_finish");
    }

    /**
     * Every crop event shares the "certi_crop_edit" category and an empty third argument.
     */
    protected void trackEvent(String event) {
        TrackingHelper.INSTANCE.trackEvent("certi_crop_edit", event, "");
    }

    protected void trackRotate() {
        trackEvent("click_rotate");
    }

    protected void trackShow() {
        trackEvent("show");
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Inner class runs the fragment's crop off the main thread, while onPreExecute and
     * onPostExecute run on the UI thread. The fragment is held only through a WeakReference.
     */
    private class ScanAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<MagicCropFragment> fragmentWeakRef;

        public ScanAsyncTask(MagicCropFragment fragment) {
            this.fragmentWeakRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(getString(R.string.amsc_cropping));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // If the fragment has been collected nothing is cropped, yet true is returned; an
            // exception from the crop yields false.
            try {
                if (fragmentWeakRef.get() != null) {
                    fragmentWeakRef.get().cropComplete();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The Boolean is not inspected: the dialog is dismissed and afterCropComplete runs on
            // both outcomes.
            super.onPostExecute(aBoolean);
            dismissDialog();
            afterCropComplete();
        }
    }

}
