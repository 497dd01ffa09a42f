/*
 * Bottom navigation bar of the PDF editor. Each tap becomes a NaviType and goes to the host
 * through the public mCallback, which also hears of hide or show changes and resumes. fromRestore
 * comes from the arguments on first creation and from saved state after recreation. When it is
 * set, the settings entry is hidden and the other entries get 20 dp side padding.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.UiUtil;

public class NaviFragment extends Fragment implements View.OnClickListener {

    private static final String EXTRA_FROM_RESTORE = "extra_from_restore";
    /**
     * The saved-state key lets fromRestore survive recreation. The argument key is read only when
     * there is no saved state.
     */
    private static final String SAVE_INSTANCE_FROM_RESTORE = "save_instance_from_restore";

    public static final String TAG = "NaviFragment";
    
    private boolean fromRestore = false;

    private View mView;

    public static NaviFragment newInstance(boolean fromRestore){
        NaviFragment fragment = new NaviFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_FROM_RESTORE, fromRestore);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids are checked in order. Any other clicked view, such as btn_next_export, maps to
        // NAVI_EXPORT.
        NaviType naviType = viewId == R.id.navi_markup_ll ? NaviType.NAVI_MARKUP :
                viewId == R.id.navi_sign_ll ? NaviType.NAVI_SIGN :
                        viewId == R.id.navi_watermark_ll ? NaviType.NAVI_WATERMARK :
                                viewId == R.id.navi_setting_ll ? NaviType.NAVI_SETTING : NaviType.NAVI_EXPORT;
        if (mCallback != null) {
            mCallback.onNavigate(naviType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.amsc_fragment_navi_content, container, false);
        // Saved state wins over arguments. With neither, fromRestore stays false.
        if(savedInstanceState != null){
            fromRestore = savedInstanceState.getBoolean(SAVE_INSTANCE_FROM_RESTORE, false);
        } else if(getArguments() != null){
            fromRestore = getArguments().getBoolean(EXTRA_FROM_RESTORE, false);
        }
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mCallback != null) {
            mCallback.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCallback != null) {
            mCallback.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(SAVE_INSTANCE_FROM_RESTORE, fromRestore);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mView is the view returned from onCreateView, the same one passed in here.
        LinearLayout naviMarkupLl = mView.findViewById(R.id.navi_markup_ll);
        naviMarkupLl.setOnClickListener(this);
        LinearLayout naviSignLl = mView.findViewById(R.id.navi_sign_ll);
        naviSignLl.setOnClickListener(this);
        LinearLayout naviWatermarkLl = mView.findViewById(R.id.navi_watermark_ll);
        naviWatermarkLl.setOnClickListener(this);
        LinearLayout naviSettingLl = mView.findViewById(R.id.navi_setting_ll);
        naviSettingLl.setOnClickListener(this);
        View btnNextExport = mView.findViewById(R.id.btn_next_export);
        btnNextExport.setOnClickListener(this);
        // With settings hidden, the remaining entries get 20 dp left and right padding, converted
        // to pixels by UiUtil.dip2px.
        if(fromRestore){
            naviSettingLl.setVisibility(View.GONE);
            int padding = UiUtil.dip2px(getContext(), 20);
            naviMarkupLl.setPadding(padding, 0, padding, 0);
            naviSignLl.setPadding(padding, 0, padding, 0);
            naviWatermarkLl.setPadding(padding, 0, padding, 0);
            naviSettingLl.setPadding(padding, 0, padding, 0);
        } else {
            naviSettingLl.setVisibility(View.VISIBLE);
        }
    }

    public interface Callback {

        void onHiddenChanged(boolean isHide);

        void onNavigate(NaviType naviType);

        void onResume();
    }

    /**
     * Not kept in saved state, so the host must set it again after recreation. Every use here
     * checks it for null.
     */
    public Callback mCallback;
}
