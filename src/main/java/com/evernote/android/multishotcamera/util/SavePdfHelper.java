/*
 * Creates a PDF from the captured images, then either hands it to the host activity or copies it
 * into the album folder on the device. savePdf shows a progress dialog and reuses a cached
 * creation Observable when one exists, so a recreated activity rebinds to the running work instead
 * of starting again. On success it stores the PDF path in MagicImageManager and checks the file
 * against free storage. exportPdf needs storage permission: it requests it or opens the app
 * settings, and the waiting state survives recreation. After the copy, exportPdfExit clears the
 * stored path and reports an IMAGES result.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.fragment.dialog.CreatePdfDialog;
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedPdfDialog;
import com.evernote.android.multishotcamera.magic.image.MagicImageManager;
import com.evernote.android.multishotcamera.magic.task.AddToAlbumTask;
import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams;
import com.evernote.android.multishotcamera.util.pdf.PdfFormat;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.util.rx.ObservableCache;
import com.evernote.util.rx.ObservableRebindListener;
import com.evernote.util.rx.ObservableRegistry;
import com.evernote.util.rx.RxTransformers;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import app.logging.LogForest;

/** Helper to create a PDF from the captured images and export it to device storage. */
public class SavePdfHelper<T extends FragmentActivity & SavePdfHelper.SavePdfAdapter> {

  /**
   * ObservableCache key for the creation stream. savePdf reuses an entry stored here, and
   * cancelPdfCreation removes it so the next call starts a fresh creation.
   */
  public static final String KEY_CREATE_PDF_CACHE = "KEY_CREATE_PDF_CACHE";
  /**
   * ObservableRegistry tag that lets the registry rebind the creation result to a recreated
   * activity. cancelPdfCreation unregisters it.
   */
  public static final String TAG_CREATE_PDF = "TAG_CREATE_PDF";

  /**
   * Request code for the app settings screen opened after a permanent denial. The host receives
   * its result under this code.
   */
  public static final int REQUEST_CODE_STORAGE_PERMISSION = 9887;

  /**
   * Bundle key that carries mWaitingForStoragePermission across activity recreation.
   */
  private static final String EXTRA_IS_WAITING_FOR_PERMISSION = "EXTRA_IS_WAITING_FOR_PERMISSION";

  @NonNull private final T mActivity;
  @NonNull private final MagicIntent mMagicIntent;
  @NonNull private final StorageHelper mStorageHelper;

  private final ActivityVisibilityHelper mVisibilityHelper;
  /**
   * Subscription from the latest savePdf call. It stays null until savePdf first runs, and
   * cancelPdfCreation does nothing while it is null.
   */
  private Disposable mPdfCreationDisposable;
  /**
   * True from the runtime permission request until exportPdfOnStoragePermissionGranted runs. The
   * opening of the settings screen does not set it.
   */
  private boolean mWaitingForStoragePermission;

  public SavePdfHelper(
      @NonNull T activity,
      MagicIntent magicIntent,
      StorageHelper storageHelper,
      Bundle savedInstanceState) {
    mActivity = activity;
    mMagicIntent = magicIntent;
    mStorageHelper = storageHelper;
    mVisibilityHelper = ActivityVisibilityHelper.get(activity);

    // A null bundle on first launch leaves this false.
    mWaitingForStoragePermission =
        savedInstanceState != null
            && savedInstanceState.getBoolean(EXTRA_IS_WAITING_FOR_PERMISSION);
  }

  /**
   * Reads the result path only when subscribed, so savePdf must have stored it first. The copy
   * runs on the io scheduler.
   */
  private static Completable exportPdfCompletable() {
    return Completable.fromAction(new io.reactivex.functions.Action() {
      @Override
      public void run() throws IOException {
        File resultPdf = new File(MagicImageManager.Companion.instance().getResultPdfFilePath());

        File mediaFolder = AddToAlbumTask.getAlbumStorageDir();
        File exportedPdf = new File(mediaFolder, resultPdf.getName());
        String name = resultPdf.getName();
        int dot = name.lastIndexOf('.');
        // For "scan.pdf" this gives base "scan" and ext ".pdf". Because it checks dot > 0, a name
        // like ".pdf" is kept whole as the base with an empty extension.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // Never overwrites: if doc.pdf is taken, it tries doc (1).pdf, then doc (2).pdf, and so
        // on. The counter goes before the extension.
        for (int i = 1; exportedPdf.exists(); i++) {
          exportedPdf = new File(mediaFolder, base + " (" + i + ")" + ext);
        }

        // An IOException from the copy reaches the subscriber's onError.
        MagicFileHelper.copy(resultPdf, exportedPdf);
      }
    }).subscribeOn(Schedulers.io());
  }

  /**
   * Removing the cache entry matters: if it stayed, the next savePdf would find it and resubscribe
   * to the old stream instead of creating a new PDF.
   */
  public void cancelPdfCreation() {
    if (mPdfCreationDisposable != null) {
      mPdfCreationDisposable.dispose();
      ObservableRegistry.getInstance().unregister(mActivity, TAG_CREATE_PDF);
      ObservableCache.remove(KEY_CREATE_PDF_CACHE);
    }
  }

  public void exportPdf() {
    if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
      // A request in this state would show no system dialog, so the user is sent to the app's
      // settings page instead.
      if (PermissionManager.get().wasAsked(Permission.STORAGE)
          && !PermissionManager.get().shouldShowRationale(Permission.STORAGE)) {
        // Denied and Never ask again
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivityForResult(settingsIntent, REQUEST_CODE_STORAGE_PERMISSION);
      } else {
        // Set before the request so that onSaveInstanceState keeps the flag if the activity is
        // recreated while the system dialog is open.
        mWaitingForStoragePermission = true;
        PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity);
      }
    } else {
      // bindToLifecycle ties the copy to the activity. observeOn puts the callbacks on the main
      // thread, where exportPdfExit calls into the activity.
      exportPdfCompletable()
          .compose(RxTransformers.bindToLifecycle(mActivity))
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(
              new io.reactivex.observers.DisposableCompletableObserver() {
                @Override
                public void onComplete() {
                  exportPdfExit();
                }

                @Override
                public void onError(Throwable throwable) {
                  // A failed copy is only logged, so the screen stays open and the stored path is
                  // kept.
                  LogForest.INSTANCE.log(Log.ERROR, null, throwable, null);
                }
              });
    }
  }

  /**
   * Clears the stored PDF path and reports IMAGES, whatever result type was requested.
   */
  public void exportPdfExit() {
    MagicImageManager.Companion.instance().setResultPdfFilePath(null);
    mActivity.onPdfCreated(ResultType.IMAGES);
  }

  /**
   * The host passes the permission result here. Any result other than GRANTED shows
   * NoteSizeReachedPdfDialog instead of exporting.
   */
  public void exportPdfOnStoragePermissionGranted(PermissionManager.PermissionState result) {
    mWaitingForStoragePermission = false;

    if (result == PermissionManager.PermissionState.GRANTED) {
      exportPdf();
    } else {
      ActivityVisibilityHelper.get(mActivity)
          .showDialog(new NoteSizeReachedPdfDialog(), "NoteSizeReachedPdfDialog");
    }
  }

  @NonNull
  public MagicIntent getMagicIntent() {
    return mMagicIntent;
  }

  public boolean isWaitingForStoragePermission() {
    return mWaitingForStoragePermission;
  }

  /**
   * Restarts savePdf, which picks up the cached stream when one is still stored under
   * KEY_CREATE_PDF_CACHE.
   */
  @SuppressWarnings("unused")
  public void onRebindObservable() {
    savePdf();
  }

  /**
   * The host must call this so that a pending permission request survives recreation.
   */
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(EXTRA_IS_WAITING_FOR_PERMISSION, mWaitingForStoragePermission);
  }

  /**
   * Shows the Create PDF dialog and triggers the whole PDF creating process. Calls
   * {@link SavePdfAdapter#onPdfCreated(ResultType)} when the created PDF fits into the available
   * storage.
   */
  @MainThread
  public void savePdf() {
    // The tag check keeps a repeat call, such as after a rebind, from stacking a second dialog.
    // executePendingTransactions commits the dialog at once, so a quick second call already finds
    // it by tag.
    if (mActivity.getSupportFragmentManager().findFragmentByTag("CreatePdfDialog") == null) {
      mVisibilityHelper.showDialog(CreatePdfDialog.create(false), "CreatePdfDialog");
      mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    Observable save = ObservableCache.get(KEY_CREATE_PDF_CACHE);
    if (save == null) {
      // cache() shares one creation run among all subscribers. RxTransformers.cache stores the
      // stream under the key for the activity, so later calls reuse it.
      save =
          new PdfCreationParams(PdfFormat.A4_VERTICAL)
              .create(mActivity)
              .toObservable()
              .cache()
              .compose(RxTransformers.cache(KEY_CREATE_PDF_CACHE, mActivity, true));
    }

    // Registering under TAG_CREATE_PDF lets the registry hand the result to a recreated activity.
    mPdfCreationDisposable =
        save
            .compose(RxTransformers.register(mActivity, TAG_CREATE_PDF, true))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                new Consumer<File>() {
                  @Override
                  public void accept(File pdfFile) {
                    MagicImageManager.Companion.instance().setResultPdfFilePath(pdfFile.getAbsolutePath());

                    // saveToStorage is false only for the PDF result type, which changes which
                    // free space is measured. Example: a 5 MB file with 4 MB available shows the
                    // size dialog instead of calling onPdfCreated.
                    final boolean saveToStorage =
                        mActivity.getResultType() != ResultType.PDF;
                    if (pdfFile.length() > mStorageHelper.getAvailableStorageSize(saveToStorage)) {
                      mVisibilityHelper.dismissDialog("CreatePdfDialog");
                      mVisibilityHelper.showDialog(
                          new NoteSizeReachedPdfDialog(), "NoteSizeReachedPdfDialog");
                    } else {
                      mActivity.onPdfCreated(mActivity.getResultType());
                    }
                  }
                },
                new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) {
                    // On failure the error is logged, a toast is shown and the progress dialog is
                    // closed. The cache entry is not removed here.
                    LogForest.INSTANCE.log(Log.ERROR, null, throwable, null);

                    Toast.makeText(mActivity, R.string.amsc_pdf_creation_failed, Toast.LENGTH_SHORT)
                        .show();
                    mVisibilityHelper.dismissDialog("CreatePdfDialog");
                  }
                },
                io.reactivex.internal.functions.Functions.EMPTY_ACTION);
  }

  /**
   * Contract the host activity must implement. getResultType decides which storage the size check
   * measures and is passed on to onPdfCreated.
   */
  public interface SavePdfAdapter extends ObservableRebindListener {

    ResultType getResultType();

    SavePdfHelper<? extends SavePdfAdapter> getSavePdfHelper();

    void onPdfCreated(@NonNull ResultType target);

    @Override
    void onRebindObservable(@NonNull String tag);
  }
}
