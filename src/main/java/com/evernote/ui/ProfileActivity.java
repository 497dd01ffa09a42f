/*
 * Lets the signed-in user edit the account's display name and profile photo, then sends both to
 * the server. onCreate fills the views from account info and wires a picker overlay whose camera
 * and gallery options start other activities. Their results reach onActivityResult, which hands
 * the image Uri to processPhoto to crop and scale it off the main thread into pendingBitmap. The
 * flags hasChanges, photoPending and saveAfterPhoto are shared by these paths and decide when Save
 * shows and whether saving waits for a photo still being processed. saveAndExit leads to
 * saveProfile, which uploads the photo, validates and sends the name, and then finishes the
 * activity whether or not the save worked.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.BitmapLoader;
import com.evernote.util.ImageRotation;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.gallery.bean.AlbumFile;

import app.component.ComponentFinder;
import logging2.TagLogger;
import app.scan.ScannableIntentKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Also listens for the avatar view finishing a load, so onImageLoaded can hide the placeholder and
 * the spinner.
 */
public class ProfileActivity extends EvernoteActivity implements AvatarImageView.ImageLoadedListener {

    protected static final TagLogger LOG = TagLogger.forTag(ProfileActivity.class.getSimpleName());

    protected EditText nameField;
    protected TextView nameLabel;
    private TextView subtitleLabel;
    protected AvatarImageView avatarView;
    protected LinearLayout pickerContainer;
    protected View overlayView;
    private TextView placeholderText;
    private MaterialProgressSpinner progressSpinner;

    protected ProgressDialog progressDialog;

    /**
     * Set on the first name edit or after a photo is processed, and never cleared here. It is the
     * only flag the back button checks before asking about unsaved changes.
     */
    protected boolean hasChanges;
    /**
     * Set when processPhoto starts and cleared only on its failure path. While it is set, Save
     * stays visible and saveAndExit may defer the save.
     */
    private boolean photoPending;
    /**
     * Set by saveAndExit when the user saves before the photo bitmap exists, so that
     * processPhoto's completion starts the save.
     */
    protected boolean saveAfterPhoto;
    /**
     * Output location handed to the camera. The camera result is read from this field, not from
     * the returned Intent, so it is kept across recreation through onSaveInstanceState.
     */
    private Uri imageUri;

    /**
     * Cropped and scaled avatar waiting for saveProfile to upload it; null until a photo has been
     * processed.
     */
    protected Bitmap pendingBitmap;

    /**
     * Set once the window detaches. Async callbacks check it before touching the progress dialog.
     */
    protected boolean destroyed;

    /**
     * Passed to setUserFullName2. It comes from the launching Intent and defaults to "account".
     */
    protected String trackerCategory;

    private Toolbar toolbar;
    private PluralFormatter stringFormatter;

    private Intent createImageCaptureIntent() {
        return new Intent("android.media.action.IMAGE_CAPTURE");
    }

    private Intent createGalleryIntent() {
        Intent intent = new Intent(this, GalleryMainActivity.class);
        // Limits the gallery to one image; onActivityResult only reads the first checked image
        // anyway.
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        intent.putExtra("EXTRA_FROM_PAGE", "ProfileActivity");
        return intent;
    }

    @Override
    protected boolean isPinLockable() {
        return true;
    }

    private boolean isValidDisplayName(@NonNull final String displayName) {
        // Accepts 1 to 255 characters with no control characters and no line or paragraph
        // separators. The length test runs first, so the regex only sees strings of a valid
        // length; for example "Ann" plus a newline fails on the control character.
        return isLengthValid(displayName) &&
                Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(displayName).matches();
    }

    private boolean isLengthValid(@NonNull final String displayName) {
        return displayName.length() >= 1 && displayName.length() <= 255;
    }

    protected boolean isOverlayVisible() {
        return overlayView.getVisibility() != View.GONE;
    }

    protected boolean isMenuForToolbar(@Nullable Menu menu) {
        // Only the toolbar's own menu gets the Save-visibility handling in onPrepareOptionsMenu.
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    private void processPhoto(@NonNull final Uri photoUri) {
        // Refreshing here makes Save appear as soon as processing starts, even before any other
        // change.
        photoPending = true;
        refreshActionBar();

        new GenericAsyncTask<>(new Task<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                if (photoUri == null) {
                    return null;
                }

                // Both decodes below read from the Uri returned by ImageRotation.fixRotation, not
                // from photoUri.
                Uri fixedUri = ImageRotation.fixRotation(Evernote.getAppContext(), photoUri);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass decodes only the image bounds, so the sample size can be chosen
                // without loading the full bitmap.
                options.inJustDecodeBounds = true;

                AssetFileDescriptor assetFileDescriptor = null;
                try {
                    assetFileDescriptor = getContentResolver()
                            .openAssetFileDescriptor(fixedUri, "r");
                    BitmapFactory.decodeFileDescriptor(
                            assetFileDescriptor.getFileDescriptor(), null, options);
                } finally {
                    if (assetFileDescriptor != null) {
                        assetFileDescriptor.close();
                    }
                }

                AvatarSize avatarSize = AvatarSize.XLARGE;
                // BitmapLoader picks the sample size from the decoded bounds and the XLARGE avatar
                // size, so the second decode loads a reduced bitmap.
                options.inSampleSize = BitmapLoader.calculateInSampleSize(options,
                        avatarSize.getWidthPx(), avatarSize.getHeightPx());
                options.inJustDecodeBounds = false;

                Bitmap photo;
                try {
                    // The descriptor is reopened because the first one was closed after the bounds
                    // pass.
                    assetFileDescriptor = getContentResolver()
                            .openAssetFileDescriptor(fixedUri, "r");
                    photo = BitmapFactory.decodeFileDescriptor(
                            assetFileDescriptor.getFileDescriptor(), null, options);
                } finally {
                    if (assetFileDescriptor != null) {
                        assetFileDescriptor.close();
                    }
                }

                // Resize/crop the bitmap so that it's square and the correct size
                if (photo != null) {
                    // Crop the bitmap so it's square
                    int photoDim = Math.min(photo.getWidth(), photo.getHeight());
                    // Takes the centred square of the shorter side. A 400x300 photo gives photoDim
                    // 300 and photoX 200-150=50, so columns 50 to 349 are kept; a 300x400 photo
                    // gives photoY 50 instead.
                    int photoX = 0;
                    int photoY = 0;
                    if (photoDim == photo.getWidth()) {
                        photoY = photo.getHeight() / 2 - photoDim / 2;
                    } else {
                        photoX = photo.getWidth() / 2 - photoDim / 2;
                    }
                    Bitmap cropped = Bitmap.createBitmap(photo, photoX, photoY, photoDim, photoDim);
                    // createBitmap can return the source itself when nothing is cut away, so the
                    // source is recycled only when a new bitmap was made.
                    if (cropped != photo) {
                        photo.recycle();
                    }

                    // Rescale the bitmap so it's the appropriate size
                    Bitmap scaled = Bitmap.createScaledBitmap(cropped, avatarSize.getWidthPx(),
                            avatarSize.getHeightPx(), true);
                    // The same rule applies to scaling: the cropped bitmap is recycled only if
                    // createScaledBitmap returned a different object.
                    if (scaled != cropped) {
                        cropped.recycle();
                    }
                    return scaled;
                }
                return null;
            }

            @Override
            public void complete(Exception e, Bitmap bitmap) {
                // A failure shows a toast, stops the spinner and runs any deferred save, but leaves
                // any earlier pendingBitmap and hasChanges as they were.
                if (e != null || bitmap == null) {
                    LOG.info("Error processing photo bitmap", e);
                    ToastUtils.show(R.string.profile_photo_processing_error, Toast.LENGTH_LONG);
                    photoPending = false;
                    progressSpinner.stop();
                    progressSpinner.setVisibility(View.GONE);
                    refreshActionBar();
                    if (saveAfterPhoto) {
                        saveAfterPhoto = false;
                        saveProfile();
                    }
                }
                // On success the new bitmap replaces pendingBitmap and is shown directly,
                // cancelling any avatar URL load still running. onImageLoaded then hides the
                // placeholder and the spinner. photoPending stays true on this path.
                if (bitmap != null) {
                    pendingBitmap = bitmap;

                    if (!hasChanges) {
                        hasChanges = true;
                        refreshActionBar();
                    }
                    avatarView.cancelLoad();
                    avatarView.setImageBitmap(pendingBitmap);
                    onImageLoaded();
                    // Runs the save that saveAndExit deferred. Unlike the failure path,
                    // saveAfterPhoto is not reset here.
                    if (saveAfterPhoto) {
                        saveProfile();
                    }
                }
            }

            @Override
            public void cancel() {
                // no cancel
            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean canPickPhoto() {
        // True if either the gallery or the camera intent resolves. onCreate uses this to decide
        // whether the picker button gets a listener.
        return canResolveIntent(createGalleryIntent()) ||
                canResolveIntent(createImageCaptureIntent());
    }

    private boolean canResolveIntent(@Nullable final Intent intent) {
        return intent != null && intent.resolveActivity(getPackageManager()) != null;
    }

    protected void launchCameraCapture() {
        // Without camera permission the code requests it and stops here.
        // onRequestPermissionsResult calls this method again when the permission is GRANTED.
        if (!PermissionManager.get().hasPermission(Permission.CAMERA)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.CAMERA, this);
            return;
        }

        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);

        try {

            final Intent takePictureIntent = createImageCaptureIntent();
            if (canResolveIntent(takePictureIntent)) {
                // The Uri is stored in imageUri because the handler for request 1 reads the photo
                // from that field.
                imageUri = AppHelper.createSnapshotNoteUri(true);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, 1);
            } else {
                ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            LOG.info("could not create file for picture", e);
            ToastUtils.show(R.string.profile_photo_processing_error, Toast.LENGTH_SHORT);
        }
    }

    protected void compressPhotoToLimit() {
        // We're holding a bitmap that's too big, we need to get it down to a reasonable size
        avatarView.cancelLoad();

        ByteArrayOutputStream baos = null;

        // Tries JPEG quality 100, 90 and so on down to 10, uploading each result until the helper
        // accepts one, so there are at most ten attempts. After the attempt at quality 10, q
        // becomes 0 and the loop ends.
        int q = 100;
        boolean accepted;
        do {
            baos = new ByteArrayOutputStream();
            pendingBitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
            q -= 10;
            // Each attempt is a separate upload call with that quality's bytes.
            accepted = getAccount().getShortcutHelper().uploadProfilePicture(baos.toByteArray());
        } while (!accepted && q >= 10);

        if (!accepted) {
            // This leaves saveProfile's call() before the display name is sent, though its finally
            // block still refreshes the user.
            throw new RuntimeException("Photo too big");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish uses the bottom slide-out animation.
        overridePendingTransition(0, R.anim.bottom_slide_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are dropped for every request code, including codes that
        // would otherwise go to the superclass.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
            case 2:
                // Both photo sources close the picker overlay before processing starts.
                overlayView.setVisibility(View.GONE);
                pickerContainer.setVisibility(View.GONE);

                // Camera (1) uses the Uri saved in launchCameraCapture. Gallery (2) starts from
                // the Intent's data and prefers the path of the first checked AlbumFile when it
                // has one.
                Uri uri = requestCode == 1 ? imageUri : data.getData();
                if (requestCode == 2) {
                    ArrayList<AlbumFile> list = data.getParcelableArrayListExtra(
                            "EXTRA_CHECKED_IMAGES");
                    if (list != null && list.size() > 0) {
                        AlbumFile file = list.get(0);
                        if (file != null && file.getPath() != null) {
                            uri = Uri.fromFile(new File(file.getPath()));
                        }
                    }
                }

                // The spinner keeps running until onImageLoaded or processPhoto's failure branch
                // stops it.
                if (uri != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.start();
                    processPhoto(uri);
                }
                break;
            // A result that carries an Explanation extra. For either camera explanation the
            // capture is retried, which checks the permission again.
            case 8290:
                PermissionExplanationActivity.Explanation explanation
                        = (PermissionExplanationActivity.Explanation) data
                        .getSerializableExtra("EXTRA_EXPLANATION");
                if (explanation == PermissionExplanationActivity.Explanation.CAMERA
                        || explanation == PermissionExplanationActivity.Explanation.CAMERA_DENIED) {
                    launchCameraCapture();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker overlay. After that, only hasChanges (not photoPending)
        // brings up the unsaved-changes dialog.
        if (isOverlayVisible()) {
            hideOverlay();
        } else {
            if (!hasChanges) {
                finish();
            } else {

                new ENAlertDialogBuilder(this)
                        .setTitle(R.string.profile_unsaved_changes_title)
                        .setMessage(R.string.profile_unsaved_changes_message)
                        .setPositiveButton(R.string.save_action_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveAndExit();
                            }
                        })
                        .setNegativeButton(R.string.profile_discard_changes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();

            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity);

        // Returns right after finish, so none of the views below are looked up when no account is
        // active.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            LOG.error("ProfileActivity: not logged in");
            finish();
            return;
        }

        PluralFormatterProvider stringFormatterProvider
                = ComponentFinder.INSTANCE.getFromContext(this,
                PluralFormatterProvider.class);
        stringFormatter = stringFormatterProvider.getFormatter();

        // Restores the camera output Uri, so a capture result that arrives after recreation still
        // finds the file.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }

        trackerCategory = getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        if (trackerCategory == null) {
            trackerCategory = "account";
        }

        nameLabel = findViewById(R.id.name_label);
        nameField = findViewById(R.id.name_field);
        subtitleLabel = findViewById(R.id.subtitle_label);
        placeholderText = findViewById(R.id.profile_placeholder_text);
        progressSpinner = findViewById(R.id.material_progress_spinner);
        avatarView = findViewById(R.id.profile_picture);

        overlayView = findViewById(R.id.picker_overlay);
        pickerContainer = findViewById(R.id.picker_container);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.profile_saving_progress));
        progressSpinner.setRepeat(true);

        // The name comes from saved instance state first, then from the account's display name,
        // and finally from the username.
        String name = getAccount().getAccountInfo().getUsername();

        if (savedInstanceState != null) {
            name = savedInstanceState.getString("EXTRA_NAME", "");
        } else if (getAccount().getAccountInfo().hasDisplayName()) {
            name = getAccount().getAccountInfo().getDisplayName();
        }

        nameLabel.setText(name);
        nameField.setText(name);
        if (getAccount().getAccountInfo().hasEmail()) {
            subtitleLabel.setText(getAccount().getAccountInfo().getEmail());
        } else {
            subtitleLabel.setText("");
        }
        avatarView.setImageLoadedListener(this);

        // A non-zero photo timestamp means there is a server avatar to load. The spinner runs
        // until onImageLoaded fires.
        if (getAccount().getAccountInfo().getPhotoLastUpdated() != 0) {
            progressSpinner.start();
            progressSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.profile_placeholder).setVisibility(View.GONE);
            avatarView.loadUrlWithSize(getAccount().getAccountInfo().getAvatarUrl(), AvatarSize.XLARGE.getWidthPx());
        }

        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the picker closes it. Returning true consumes every touch, so
                // views under the overlay receive none.
                if (!ViewUtils.isPointInView(pickerContainer, (int) event.getX(),
                        (int) event.getY())) {
                    hideOverlay();
                }
                return true;
            }
        });

        // When no picker app exists, the button gets no listener and the placeholder is hidden.
        if (canPickPhoto()) {
            findViewById(R.id.picker_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideKeyboardInContent(ProfileActivity.this);
                    overlayView.setVisibility(View.VISIBLE);
                    pickerContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.profile_placeholder).setVisibility(View.GONE);
        }

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the header label in step with the field. The field text set earlier in
                // onCreate is set before this watcher is added, so it does not count as an edit.
                nameLabel.setText(s.toString());
                if (!hasChanges) {
                    hasChanges = true;
                    refreshActionBar();
                }
            }
        });

        View cameraOption = findViewById(R.id.profile_capture);
        // The camera option is hidden when no app can handle the capture intent.
        if (canResolveIntent(createImageCaptureIntent())) {
            cameraOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchCameraCapture();
                }
            });
        } else {
            cameraOption.setVisibility(View.GONE);
        }

        View galleryOption = findViewById(R.id.profile_gallery);
        // The gallery option is hidden when the gallery intent does not resolve.
        if (canResolveIntent(createGalleryIntent())) {
            galleryOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGallery();
                }
            });
        } else {
            galleryOption.setVisibility(View.GONE);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewCompat.setElevation(toolbar, 0f);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Async completions read this flag before touching the progress dialog.
        destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveAndExit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (!isMenuForToolbar(menu)) {
            return false;
        }

        MenuItem menuItem = menu.findItem(R.id.menu_save);
        if (menuItem != null) {
            // Save is visible while a photo is being processed or once anything has changed.
            menuItem.setVisible(photoPending || hasChanges);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // GRANTED retries the capture. EXPLAIN and DENIED open the explanation screen, whose
        // result returns through onActivityResult's explanation case.
        switch (PermissionManager.get()
                .resolveResult(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                launchCameraCapture();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.launchFromActivity(this,
                        PermissionExplanationActivity.Explanation.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.launchFromActivity(this,
                        PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the edited name, which onCreate prefers over account info when it recreates the
        // activity.
        outState.putString("EXTRA_NAME", nameField.getText().toString());
        if (imageUri != null) {
            outState.putParcelable("imageUri", imageUri);
        }
    }

    protected void saveProfile() {
        // Sends the profile on a background task. complete then updates the local account info and
        // finishes the activity in every case.
        new GenericAsyncTask<>(new Task<String>() {

            @Override
            public String call() throws Exception {
                // The name is trimmed before validation and before it is sent.
                String displayName = nameField.getText().toString().trim();
                try {
                    if (pendingBitmap != null) {
                        compressPhotoToLimit();
                    }
                    // Names longer than 255 characters are truncated, other invalid names are rejected
                    if (isValidDisplayName(displayName)) {
                        getAccount().getShortcutHelper().setUserFullName2(displayName, trackerCategory);
                    } else if (displayName.length() > 255
                            && isValidDisplayName(displayName.substring(0, 255))) {
                        displayName = displayName.substring(0, 255);
                        getAccount().getShortcutHelper().setUserFullName2(displayName, trackerCategory);
                    } else {
                        throw new IllegalArgumentException();
                    }
                } finally {
                    // Refreshes the user from the server in every case, including after a failed
                    // upload or a rejected name.
                    SyncService.refreshUser(EvernoteService.getSessionForAccount(getAccount()));
                }
                return displayName;
            }

            @Override
            public void complete(Exception e, String displayName) {
                if (!isFinishing() && !destroyed) {
                    progressDialog.dismiss();
                }

                // Falls back to the trimmed field text so the checks below always have a name to
                // test.
                if (displayName == null) {
                    displayName = nameField.getText().toString().trim();
                }

                if (e != null) {
                    LOG.info("Failed to commit new profile info to server", e);
                    if (!isFinishing() && !destroyed) {
                        final String msg;
                        // IllegalArgumentException means validation failed: an empty name gets the
                        // too-short message with N=1, and other names get the invalid-name
                        // message. Any other exception gets the generic save-failed message.
                        if (e instanceof IllegalArgumentException) {
                            if (displayName.length() < 1) {
                                msg = stringFormatter.format(R.string.profile_name_too_short_toast,
                                        "N", Integer.toString(1));
                            } else {
                                msg = Evernote.getAppContext().getString(R.string.invalid_username_error);
                            }
                        } else {
                            msg = Evernote.getAppContext().getString(R.string.profile_save_failed_toast);
                        }
                        ToastUtils.showText(msg, Toast.LENGTH_LONG);
                    }
                } else {
                    // Reads the field again. More than 255 trimmed characters means the truncated
                    // name was saved, so the user is told about the 255 limit.
                    if (nameField.getText().toString().trim().length() > 255) {
                        ToastUtils.showText(stringFormatter.format(R.string.profile_name_truncated_toast,
                                "N", Integer.toString(255)), Toast.LENGTH_LONG);
                        LOG.warn("Setting display name to truncated username");
                    }

                    // Local account info takes the name that was actually sent.
                    getAccount().getAccountInfo().setDisplayUsername(displayName);
                }
                final Context context = Evernote.getAppContext();
                // The user-sync broadcast is sent after every save attempt, whether it succeeded
                // or failed.
                ScannableIntentKt.sendScannableBroadcast(context,
                        new Intent("com.obnevio.scannable.action.USER_SYNC"));

                finish();
            }

            @Override
            public void cancel() {
                // no cancel
            }
        }).execute();
    }

    protected void hideOverlay() {
        pickerContainer.setVisibility(View.GONE);
        overlayView.setVisibility(View.GONE);
    }

    protected void saveAndExit() {
        // With no photo in progress and no change there is nothing to send, so the activity just
        // closes.
        if (!photoPending && !hasChanges) {
            finish();
        } else {
            if (!isFinishing() && !destroyed) {
                progressDialog.show();
            }

            // A photo still being processed has no bitmap yet, so the save waits for
            // processPhoto's completion. The progress dialog stays up in the meantime.
            if (photoPending && pendingBitmap == null) {
                saveAfterPhoto = true;
            } else {
                saveProfile();
            }
        }
    }

    protected void launchGallery() {
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        final Intent galleryIntent = createGalleryIntent();
        // Request code 2 is matched by the gallery case in onActivityResult.
        startActivityForResult(galleryIntent, 2);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // The home icon behaves like back, including the unsaved-changes dialog.
        onBackPressed();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.profile_edit_options;
    }

    // ImageLoadedListener
    @Override
    public void onImageLoaded() {
        // Called after the avatar URL load and after a processed photo. It swaps the placeholder
        // and spinner for the avatar.
        final View placeholder = findViewById(R.id.profile_placeholder);
        placeholder.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        placeholderText.setVisibility(View.GONE);
        progressSpinner.stop();
        progressSpinner.setVisibility(View.GONE);
    }
}
