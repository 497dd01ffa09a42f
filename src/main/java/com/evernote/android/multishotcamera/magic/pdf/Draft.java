/*
 * Keeps the current account's saved signature images for the PDF editor. It loads them from a
 * per-account folder and saves new ones there, passing each through
 * ESignatureHelper.transparentBitmap before it enters mSigns. It also recolors the sign being
 * resized. Thickness changes go through a throttled subject whose subscriber acts on mCurSign, so
 * changeESignatureThickness sets that field before it pushes a value. Results reach the host
 * through Callback, and onDestroy ends all subscriptions and drops the callback.
 */
package com.evernote.android.multishotcamera.magic.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean;
import com.evernote.android.multishotcamera.util.ESignatureHelper;
import com.evernote.android.multishotcamera.util.MagicFileHelper;
import com.evernote.skitchkit.signs.DaltetroDomSign;
import com.evernote.util.ServiceLocator;

import kotlin.Unit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class Draft {

    /**
     * Holds the similarity subscription and every load and save task, so onDestroy can end them
     * together. RxJava disposes at once anything added after that.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private boolean isReady = false;
    /**
     * Each entry pairs a file path with its transparent bitmap. getSignBitmap returns this same
     * list.
     */
    private List<ESignatureImageBean> mSigns = new ArrayList<>();
    private Callback mCallback;
    private final String mSignBasePath;
    private BehaviorSubject<Float> mSampleSimilarityObserver; //采样相似度通知者
    private DaltetroDomSign mCurSign; //当前操作的签名

    public Draft(@NonNull Context context, @Nullable Callback callback) {
        mCallback = callback;
        String usrID = "user-" + ServiceLocator.accountManager().getActiveOrDefault().getId();
        // Resolves to <files dir>/esignature/user-<account id>, so each account reads and writes
        // only its own folder.
        mSignBasePath = context.getFilesDir().getPath() + File.separator + "esignature" + File.separator + usrID;
        initSignSimilarity();
    }


    /**
     * 初始化签名相似度
     */
    private void initSignSimilarity() {
        if (mSampleSimilarityObserver == null) {
            mSampleSimilarityObserver = BehaviorSubject.create();
        }
        // throttleLast passes on only the latest value in each 200 ms window, so a drag recolors
        // at most about five times a second. A value t in 0..1 maps to a similarity of 0.5 + 0.4t:
        // thickness 0 gives 0.5, 50 gives 0.7 and 100 gives 0.9.
        mDisposables.add(mSampleSimilarityObserver.throttleLast(200, TimeUnit.MILLISECONDS)
                .subscribe(t -> {
                    float value = (float) (0.5 + 0.4 * t);
                    // mCurSign is read when the throttled value arrives, so the change goes to the
                    // sign most recently passed to changeESignatureThickness.
                    mCurSign.setSimilarity(value);
                    ESignatureHelper.transparentBitmap(mCurSign.getOriginBitmap(), mCurSign.getSampleColor(), value, new Function1<Bitmap, Unit>() {
                        @Override
                        public Unit invoke(Bitmap bitmap) {
                            // The result replaces the shown bitmap, but the next change starts
                            // again from getOriginBitmap.
                            mCurSign.setSignBitmap(bitmap);
                            if (mCallback != null) {
                                mCallback.changeSignThicknessDone();
                            }
                            return null;
                        }
                    });
                }));
    }

    /**
     * 删除草稿中的签名
     *
     * @param signData {@link ESignatureImageBean}
     * @param index    索引
     */
    public void deleteSign(ESignatureImageBean signData, int index) {
        // Only the index decides what is removed. It must be in 0..size-1, or List.remove throws
        // IndexOutOfBoundsException.
        mSigns.remove(index);
    }

    /**
     * 获取签名
     *
     * @return {@link ESignatureImageBean}
     */
    @NonNull
    public List<ESignatureImageBean> getSignBitmap() {
        return mSigns;
    }

    /**
     * 草稿是否准备好
     *
     * @return boolean
     */
    public boolean isReady() {
        return isReady;
    }


    /**
     * 改变ESignature的粗细
     *
     * @param domSign   {@link DaltetroDomSign}
     * @param thickness int
     */
    public void changeESignatureThickness(@NonNull DaltetroDomSign domSign, int thickness) {
        if (mSampleSimilarityObserver != null && domSign != null) {
            mCurSign = domSign;
            // A null domSign is ignored. Thickness is scaled to 0..1, so 35 becomes 0.35.
            mSampleSimilarityObserver.onNext(1.0f * thickness / 100);
        }
    }

    /**
     * 从本地加载签名图片
     */
    @SuppressLint("CheckResult")
    public void loadESignatureImage() {
        Disposable disposable = ESignatureHelper.ioOperate(new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                File signDir = new File(mSignBasePath);
                if (signDir.exists() && signDir.isDirectory()) {
                    File[] list = signDir.listFiles();
                    if (list != null && list.length > 0) {
                        // One count per file. Each transparentBitmap callback adds its bean and
                        // counts down, so await returns only once every file is in mSigns.
                        CountDownLatch countDownLatch = new CountDownLatch(list.length);
                        for (File file : list) {
                            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                            ESignatureHelper.transparentBitmap(bmp, "#000000", 0.8f, new Function1<Bitmap, Unit>() {
                                @Override
                                public Unit invoke(Bitmap bitmap) {
                                    mSigns.add(new ESignatureImageBean(file.getPath(), bitmap));
                                    countDownLatch.countDown();
                                    return null;
                                }
                            });
                        }
                        try {
                            countDownLatch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Also reached for a missing or empty folder, so loadSignDone fires even when
                // there is nothing to load.
                return Boolean.TRUE;
            }
        }).subscribe(b -> {
            if (mCallback != null) {
                mCallback.loadSignDone();
            }
        });
        mDisposables.add(disposable);
    }

    public void onDestroy() {
        // This also ends the similarity subscription, so later thickness changes recolor nothing.
        mDisposables.dispose();
        mCallback = null;
    }

    /**
     * 在草稿中保存签名
     *
     * @param bitmap {@link Bitmap}
     */
    @SuppressLint("CheckResult")
    public void saveSign(@Nullable Bitmap bitmap) {
        if (mSigns == null) {
            mSigns = new ArrayList<>();
        }
        if (bitmap == null) {
            return;
        }
        Disposable disposable = ESignatureHelper.ioOperate(new Function0<String>() {
            @Override
            public String invoke() {
                // The file is named from the current time in milliseconds and written as JPEG
                // under mSignBasePath. Its path becomes the bean's path.
                String name = "esignature_" + System.currentTimeMillis() + ".jpg";
                File signFile = new File(mSignBasePath, name);
                MagicFileHelper.saveNewFile(signFile, "image/jpeg", bitmap);
                return signFile.getPath();
            }
        }).subscribe(s -> {
            // 把签名的bitmap生成透明色
            ESignatureHelper.transparentBitmap(bitmap, "#000000", 0.8f, new Function1<Bitmap, Unit>() {
                @Override
                public Unit invoke(Bitmap bitmap1) {
                    ESignatureImageBean signData = new ESignatureImageBean(s, bitmap1);
                    mSigns.add(signData);
                    if (mCallback != null) {
                        mCallback.addSignDone(signData);
                    }
                    return null;
                }
            });
        });
        mDisposables.add(disposable);
    }

    /**
     * How Draft reports finished work to its host. Every call made here is skipped once onDestroy
     * has cleared the callback.
     */
    public interface Callback {

        //初始化加载
        void initLoading();

        //加载签名完成
        void loadSignDone();

        //添加签名完成
        void addSignDone(ESignatureImageBean signData);

        //生成Pdf完成
        void genPdfDone();

        //改变电子签名粗细完成
        void changeSignThicknessDone();
    }
}
