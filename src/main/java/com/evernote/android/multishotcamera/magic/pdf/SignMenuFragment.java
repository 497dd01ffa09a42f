/*
 * Drives the bottom menu of the PDF signing screen, which switches between a horizontal list of
 * saved signatures with an add button and an edit panel of color swatches and a thickness bar.
 * onCreateView inflates the layout and onViewCreated wires the views and adapters, which
 * setSignBitmap needs to have happened first. Taps on list items, color swatches and the thickness
 * bar are passed on to mCallback rather than handled here. Adding a signature is gated by a count
 * limit that depends on the user's level, and leads to a picker dialog for album or scan, a limit
 * notice, or an upgrade offer.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.adapter.ESignatureColorAdapter;
import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean;
import com.evernote.android.multishotcamera.util.ESignatureHelper;
import com.evernote.android.multishotcamera.view.ESignatureDialog;
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.library.ocr.bean.ScannerUser;
import com.obnevio.library.ocr.bean.ScannerUserLevel;
import com.obnevio.scannable.TrackingHelper;
import com.obnevio.scannable.toolpage.ToolPageCameraActivity;

import scannable.access.ScannerActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import scanner.user.ScannerUserManager;

public class SignMenuFragment extends MenuFragment implements View.OnClickListener {
    public static final String TAG = "SignMenuFragment";
    private View mView;
    private RecyclerView mRecyclerView;
    private ESignaturePdfAdapter mAdapter;
    private Group mAddSignGroup;
    private Group mEditSignGroup;
    private ProgressBar mLoadingBar;
    private TextView mEmptyTips;
    private ESignatureColorAdapter mColorAdapter;
    private SeekBar mSeekBar;
    private ESignatureDialog eSignatureDialog;

    private DaltetroDomSign mCurSign;

    /**
     * Backing list shared with mAdapter. setSignBitmap refills it in place so the adapter keeps
     * the same reference, and its size is what the add limit is checked against.
     */
    private final List<ESignatureImageBean> mESignatures = new ArrayList<>();
    /**
     * Bridges item actions from the signature list to mCallback; the item position is passed on
     * only for deletion.
     */
    private final ESignaturePdfAdapter.Callback mAdapterCallback = new ESignaturePdfAdapter.Callback() {
        @Override
        public void addSignToPdf(ESignatureImageBean eSignatureImageBean, int position) {
            mCallback.addSignToPdf(eSignatureImageBean);
        }

        @Override
        public void deleteDraftSign(ESignatureImageBean eSignatureImageBean, int position) {
            mCallback.deleteDraftSign(eSignatureImageBean, position);
        }
    };

    /**
     * Maximum number of saved signatures: 8 for advanced users, 2 otherwise. showAddESignatureMenu
     * compares the list size against it, and showAddESignatureAboveLimit prints it.
     */
    private int getAddESignatureCountLimit() {
        if (isAdvancedUser()) {
            return 8;
        } else {
            return 2;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initEditGroup() {
        // Without an activity this returns early, leaving mColorAdapter and mSeekBar null, which
        // refreshColorAndThickness guards against.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Starts with black selected. On a tap the color goes to mCallback first, then is marked
        // current and the whole swatch list is redrawn; the listener returns null because it
        // yields no value.
        mColorAdapter = new ESignatureColorAdapter(activity, "#000000", ESignatureHelper.getCOLORS(), (curColor) -> {
            mCallback.changeESignatureColor(curColor);
            mColorAdapter.setCurColor(curColor);
            mColorAdapter.notifyDataSetChanged();
            return null;
        });
        RecyclerView colorRecyclerView = mView.findViewById(R.id.sign_menu_edit_color_view);
        colorRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorRecyclerView.setAdapter(mColorAdapter);

        mSeekBar = mView.findViewById(R.id.sign_thickness);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so this also fires when refreshColorAndThickness sets
                // the progress from code, forwarding the current sign's thickness again.
                mCallback.changeESignatureThickness(mCurSign, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * True only when a user exists and its level equals the ADVANCED level; having no user counts
     * as not advanced.
     */
    private boolean isAdvancedUser() {
        ScannerUser scannerUser = ScannerUserManager.getInstance().getScannerUser();
        if (scannerUser == null) return false;
        scannerUser = ScannerUserManager.getInstance().getScannerUser();
        Objects.requireNonNull(scannerUser);
        return scannerUser.getLevel() == ScannerUserLevel.ADVANCED.getLevel();
    }

    /**
     * Maps similarity 0.5 to 0.9 linearly onto progress 0 to 100; for example 0.7 gives (0.2 /
     * 0.4) * 100 = 50, and the int cast truncates toward zero.
     */
    private int similarityToProgress(float similarity) {
        return (int) (((similarity - 0.5f) / 0.4f) * 100);
    }

    private void refreshColorAndThickness() {
        // Nothing to show without a sign or a seek bar. The seek bar keeps its last position.
        if (mCurSign == null || mSeekBar == null) return;
        mSeekBar.setProgress(similarityToProgress(mCurSign.getSimilarity()));
    }

    /**
     * Inserts the current limit as text into the message, for example "8" for an advanced user.
     */
    private void showAddESignatureAboveLimit() {
        new AlertDialog.Builder(getActivity())
                .setMessage(String.format(getString(R.string.amsc_add_esignature_above_limit), "" + getAddESignatureCountLimit()))
                .setPositiveButton(R.string.amsc_knew, (dialog, which) -> dialog.dismiss())
                .create().show();
    }


    private void showAddESignatureMenu() {

        // At or above the limit no picker opens: advanced users see the limit notice and other
        // users see the upgrade offer.
        if (mESignatures.size() >= getAddESignatureCountLimit()) {
            if (isAdvancedUser()) {
                showAddESignatureAboveLimit();
            } else {
                showUpgradeDialog();
            }
            return;
        }
        // The picker dialog is built once and reused on later taps. The album choice starts the
        // gallery with 1 and the scan choice starts the camera with no maximum count, each logging
        // its own tracking event first.
        if (eSignatureDialog == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            eSignatureDialog = new ESignatureDialog(activity,
                    () -> {
                        TrackingHelper.INSTANCE.trackEvent("pdf_signature", "add_signature", "click_album");
                        GalleryMainActivity.start(getActivity(), 1);
                        return null;
                    },
                    () -> {
                        TrackingHelper.INSTANCE.trackEvent("pdf_signature", "add_signature", "click_scan");
                        ToolPageCameraActivity.Launcher.startWithoutMaxCount(getActivity(), null, true);
                        return null;
                    }
            );
        }
        eSignatureDialog.show();
    }

    /**
     * Does nothing without an activity; the upgrade action opens payment with the "add_signature"
     * offer.
     */
    private void showUpgradeDialog() {
        if (getActivity() == null) {
            return;
        }
        new ScannerUpgradeDialog(getActivity(), ScannerUpgradeDialog.UpgradeType.PDF_ADD_ESIGNATURE, new ScannerUpgradeDialog.UpgradeListener() {
            @Override
            public void upgrade() {
                ScannerActions.openPaymentWithOffer(SignMenuFragment.this.getActivity(), "add_signature");
            }
        }).show();
    }

    /**
     * Selecting a sign hides the add list and shows the edit panel, and deselecting does the
     * reverse. In both cases the sign is stored and the thickness bar is resynced, and the null
     * checks let this run before the views exist.
     */
    public void changeBottomGroupView(DaltetroDomSign daltetroDomSign, boolean selected) {
        mCurSign = daltetroDomSign;
        if (selected) {
            if (mAddSignGroup != null) {
                mAddSignGroup.setVisibility(View.GONE);
            }
            if (mEditSignGroup != null) {
                mEditSignGroup.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAddSignGroup != null) {
                mAddSignGroup.setVisibility(View.VISIBLE);
            }
            if (mEditSignGroup != null) {
                mEditSignGroup.setVisibility(View.GONE);
            }
        }
        refreshColorAndThickness();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.sign_bottom_menu, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told which menu is loaded before this menu's own views are looked up.
        mCallback.loadMenu(TAG);
        mView.findViewById(R.id.tv_add_signature_add).setOnClickListener(this);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mAdapter = new ESignaturePdfAdapter(mESignatures, mAdapterCallback);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);

        mAddSignGroup = mView.findViewById(R.id.sign_menu_add_group);
        mEditSignGroup = mView.findViewById(R.id.sign_menu_edit_group);
        mLoadingBar = mView.findViewById(R.id.sign_menu_pb_load);
        mEmptyTips = mView.findViewById(R.id.sign_menu_empty_tips);
        initEditGroup();
    }

    /**
     * Needs onViewCreated to have run, since mAdapter, mLoadingBar, mEmptyTips and mRecyclerView
     * are used without null checks. It replaces the list contents and hides the loading bar, then
     * shows either the list or the empty tip; an empty input shows only the tip.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSignBitmap(List<ESignatureImageBean> eSignatureImageBeans) {
        mESignatures.clear();
        mESignatures.addAll(eSignatureImageBeans);
        mAdapter.notifyDataSetChanged();
        mLoadingBar.setVisibility(View.GONE);
        if (mESignatures.size() > 0) {
            mEmptyTips.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mEmptyTips.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the add button has this fragment as its click listener.
        if (v.getId() == R.id.tv_add_signature_add) {
            TrackingHelper.INSTANCE.trackEvent("pdf_signature", "add_signature", "click");
            showAddESignatureMenu();
        }
    }
}
