/*
 * Shows a swipeable full-screen preview of album files and lets the user check or uncheck each one
 * before returning. All state sits in one PreviewFile: every file, the current position, the
 * checked files and the max count. It arrives as a sticky RxBus event handled by
 * onReceivePreviewData, and initData falls back to an empty PreviewFile if none came. Page swipes
 * move the position, the select button toggles the current file, and the finish button posts the
 * same PreviewFile back on the bus with RESULT_OK. onDestroy unregisters and drops the sticky
 * event.
 */
package com.obnevio.album;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.gallery.adapter.PreviewAdapter;
import com.obnevio.gallery.bean.AlbumFile;
import com.obnevio.gallery.bean.PreviewFile;
import com.obnevio.rxbus.RxBusSubscribe;

import java.util.ArrayList;

import logging2.TagLogger;
import com.obnevio.rxbus.RxBus;
import app.update.StatusBarStyler;

/**
 * 预览界面
 */
public class PreviewActivity extends BetterFragmentActivity {

    protected static final TagLogger LOG = TagLogger.forClass(PreviewActivity.class);

    private PreviewAdapter adapter;

    private Toolbar toolbar;
    private TextView selectButton;
    private TextView finishButton;
    private ViewPager viewPager;

    /**
     * Shared by every handler below; it can be replaced by onReceivePreviewData, so handlers read
     * the field each time instead of caching it.
     */
    private PreviewFile previewFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_preview_activity);
        StatusBarStyler.INSTANCE.applyStatusBarColor(this, getResources().getColor(R.color.gallery_bg_transparent_gray));
        // Registered before initData, initView and setupAdapter so that a sticky PreviewFile
        // delivered during registration has already replaced the null field when the views are
        // built from it.
        RxBus.getDefault().register(this);
        this.initData();
        this.initView();
        this.setupAdapter();
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        // Clearing the sticky PreviewFile keeps a later preview screen from receiving this
        // screen's stale files and position.
        RxBus.getDefault().removeStickyEvent(PreviewFile.class);
        super.onDestroy();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    private void initData() {
        // Only creates a default when no PreviewFile was delivered, so views below never read from
        // null.
        if (null == this.previewFile) {
            this.previewFile = new PreviewFile();
        }
    }

    private void initView() {
        this.toolbar = this.findViewById(R.id.preview_toolbar);
        this.finishButton = this.findViewById(R.id.preview_toolbar_btn_finish);
        this.setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.selectButton = this.findViewById(R.id.preview_footer_btn_select);
        this.viewPager = this.findViewById(R.id.preview_view_pager);

        // The title is the 1-based position over the total, e.g. position 2 of 5 files shows
        // "3/5".
        this.updateTitleAndCount();
        this.refreshCurrentSelection();

        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                LOG.debug("onPageSelected position=" + position);
                PreviewActivity.this.selectPage(position);
            }
        });

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PreviewActivity.this.finish();
            }
        });

        this.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Posts the same instance the select button changed, so the receiver sees the
                // updated checked list and checked flags.
                RxBus.getDefault().post(PreviewActivity.this.previewFile);
                final Intent intent = new Intent();
                PreviewActivity.this.setResult(RESULT_OK, intent);
                PreviewActivity.this.finish();
            }
        });

        this.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // An empty list or a position past the end throws here; the catch below logs
                    // it and leaves the selection unchanged.
                    final AlbumFile file = PreviewActivity.this.previewFile.getAllFiles()
                            .get(PreviewActivity.this.previewFile.getPosition());
                    if (null != file) {
                        // The checked flag and the checked list are changed together so that the
                        // count in updateTitleAndCount matches the flags.
                        if (file.isChecked()) {
                            PreviewActivity.this.previewFile.getCheckedFiles()
                                    .remove(file);
                            file.setChecked(false);
                        } else {
                            file.setChecked(true);
                            PreviewActivity.this.previewFile.getCheckedFiles()
                                    .add(file);
                        }
                        PreviewActivity.this.updateSelectButton(file);
                        PreviewActivity.this.updateTitleAndCount();
                    }
                } catch (final Exception e) {
                    LOG.error("click mSelectBtn", e);
                }
            }
        });
    }

    private void setupAdapter() {
        this.adapter = new PreviewAdapter(this, this.previewFile.getAllFiles());
        this.adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // nothing now
            }
        });

        this.adapter.setLongClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // nothing now
            }
        });
        // More than 3 files keeps 3 pages offscreen, exactly 3 keeps 2, and fewer leave the
        // ViewPager default; e.g. 5 files gives 3.
        if (this.adapter.getCount() > 3) {
            this.viewPager.setOffscreenPageLimit(3);
        } else if (this.adapter.getCount() > 2) {
            this.viewPager.setOffscreenPageLimit(2);
        }
        this.viewPager.setAdapter(this.adapter);
        // If this changes the page, the listener added in initView calls selectPage, which stores
        // the same position and refreshes the button and title.
        this.viewPager.setCurrentItem(this.previewFile.getPosition(), true);
    }

    /**
     * 如果进入预览时默认就是有已选择的图片，那么底部的全选菜单需要显示正确，此方法完成这个显示
     */
    private void refreshCurrentSelection() {
        int currentPosition = this.previewFile.getPosition();
        ArrayList<AlbumFile> lst = this.previewFile.getAllFiles();
        // Skips the button update when there is no list, the list is empty, or the position is at
        // or past the end.
        if (lst != null && lst.size() > 0 && currentPosition < lst.size()) {
            AlbumFile file = lst.get(this.previewFile.getPosition());
            this.updateSelectButton(file);
        }
    }

    private void selectPage(final int pPosition) {
        this.previewFile.setPosition(pPosition);
        final AlbumFile albumFile = this.previewFile.getAllFiles()
                .get(pPosition);
        this.updateSelectButton(albumFile);
        this.updateTitleAndCount();
    }

    private void updateSelectButton(final AlbumFile pAlbumFile) {
        if (pAlbumFile == null) {
            return;
        }

        final boolean isSelect = pAlbumFile.isChecked();
        // Only the left drawable changes; the button's text is left as is.
        if (isSelect) {
            final Drawable drawable = this.getResources()
                    .getDrawable(R.drawable.vd_album_select);
            this.selectButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            final Drawable drawable = this.getResources()
                    .getDrawable(R.drawable.vd_album_unselect);
            this.selectButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    private void updateTitleAndCount() {
        toolbar.setTitle((previewFile.getPosition() + 1) + "/" + previewFile.getAllFiles().size());
        // 设置完成按钮文案
        finishButton.setText(getString(R.string.album_done, previewFile.getCheckedFiles().size(), previewFile.getMaxCount()));
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    public void onReceivePreviewData(final PreviewFile pPreviewFile) {
        // A null event keeps whatever PreviewFile is already held.
        if (null != pPreviewFile) {
            this.previewFile = pPreviewFile;
        }
        if (null == this.previewFile) {
            this.previewFile = new PreviewFile();
        }
        // Before setupAdapter has run, onCreate builds the views from this PreviewFile instead.
        if (null == this.adapter) {
            return;
        }
        // Reached only when data arrives after setupAdapter, so the adapter, page, title and
        // select button are all refreshed from the new PreviewFile.
        this.adapter.setFiles(this.previewFile.getAllFiles());
        this.viewPager.setCurrentItem(this.previewFile.getPosition(), true);
        this.updateTitleAndCount();
        this.refreshCurrentSelection();
    }
}
