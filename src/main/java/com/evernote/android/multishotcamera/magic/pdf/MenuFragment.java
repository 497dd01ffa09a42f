/*
 * Base for the editor's function panels. instance maps a flag string to a concrete panel, and
 * subclasses report user actions through the public Callback field: saving, recoloring and
 * resizing signs, switching menus, and placing or deleting draft signs.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean;
import com.evernote.skitchkit.signs.DaltetroDomSign;

/**
 * 功能页的主界面 用来显示各项功能，例如标志
 */
public abstract class MenuFragment extends Fragment {

    /**
     * Left for the host to set; nothing here assigns it.
     */
    public Callback mCallback;

    public static MenuFragment instance(@NonNull String flag) {
        // Any flag other than these two names, unknown ones included, falls through to
        // MarkupMenuFragment.
        switch (flag) {
            case "SignMenuFragment":
                return new SignMenuFragment();
            case "MarkupMenuFragment":
                return new MarkupMenuFragment();
            default:
                return new MarkupMenuFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defers to Fragment's default view creation.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface Callback {

        //保存签名
        void saveSign();

        //修改签名颜色
        void changeESignatureColor(String color);

        //修改签名粗细
        void changeESignatureThickness(@NonNull DaltetroDomSign domSign, int thickness);

        //加载菜单
        void loadMenu(@NonNull String flag);

        //修改签名功能状态
        void changeSignMenuState(DaltetroDomSign domSign, boolean inputDone);

        //添加签名到PDF
        void addSignToPdf(ESignatureImageBean bean);

        //删除草稿中的签名
        void deleteDraftSign(ESignatureImageBean signData, int position);
    }
}
