/*
 * Lets the signed-in user edit a public profile: nickname, an introduction capped at 50
 * characters, and an avatar taken with the camera or picked from an in-app gallery. onCreate fills
 * the fields from the intent, saved state and ProfileManager, loads the current avatar with Glide,
 * and attaches watchers that set hasChanges so the save item appears. A picked photo goes from
 * onActivityResult to processPhotoUri, which decodes, center-crops and scales it off the main
 * thread into photoBitmap. Saving runs uploadPhoto, which uploads photoBitmap as multipart form
 * data when present, then postProfile, which sends only the changed fields and finishes the
 * activity on success. If the photo is still decoding when save is pressed, saveAfterPhotoLoad
 * holds that chain until decoding completes.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.BitmapLoader;
import com.evernote.util.ImageRotation;
import com.evernote.util.FileUtils2;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import app.component.ComponentFinder;
import app.user.ProfileManager;
import callback.ResponseCallback;
import http.HttpClient;
import logging2.TagLogger;
import com.obnevio.gallery.ui.GalleryMainActivity;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.gallery.bean.AlbumFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pin-lockable screen that closes itself in onCreate when no account is active; the fields below
 * carry state between the asynchronous decode, upload and post steps.
 */
public class NewProfileActivity extends EvernoteActivity {

    protected static final TagLogger LOG = TagLogger.forTag(NewProfileActivity.class.getSimpleName());

    /* -- Views -------------------------------------------------------- */
    protected TextView nameText;
    protected EditText nicknameEdit;
    protected EditText introductionEdit;
    private TextView introductionText;
    private TextView placeholderText;
    private MaterialProgressSpinner progressSpinner;
    protected AvatarImageView avatarImage;
    protected View pickerOverlay;
    protected LinearLayout pickerContainer;
    protected ProgressDialog progressDialog;

    private Toolbar toolbar;

    private PluralFormatter plurals;

    /* -- Data --------------------------------------------------------- */
    protected Bitmap photoBitmap;
    /**
     * Set by any nickname or introduction edit or a decoded photo and never cleared here; drives
     * the save item's visibility and the discard dialog in onBackPressed.
     */
    protected boolean hasChanges;
    /**
     * True as soon as a photo URI reaches processPhotoUri, before decoding ends; a failed decode
     * resets it to whether an earlier photoBitmap exists. saveProfile reads hasPhoto with
     * photoBitmap == null as "decode still running".
     */
    private boolean hasPhoto;
    /**
     * Set by saveProfile when save is pressed during decoding; complete() in processPhotoUri
     * checks it to continue into uploadPhoto.
     */
    protected boolean saveAfterPhotoLoad;

    /**
     * Set in onDetachedFromWindow; saveProfile skips showing progressDialog once it is set.
     */
    protected boolean detached;

    /* -- Other --------------------------------------------------------- */
    protected String gaTrackerCategory;
    /**
     * File location handed to the camera app; kept across recreation under "imageUri" because
     * onActivityResult reads the camera image from here, not from the result intent.
     */
    private Uri cameraImageUri;

    /**
     * Value shown when the screen opened; postProfile compares the trimmed field text against it
     * to decide whether to send a nickname.
     */
    private String originalNickname;
    /**
     * May be null when ProfileManager has no introduction; postProfile compares the trimmed field
     * against it.
     */
    private String originalIntroduction;

    /**
     * Marks hasPhoto and refreshes the action bar at once so save is offered, then decodes on the
     * thread pool: call() runs in the background and complete() receives either the bitmap or the
     * exception.
     */
    private void processPhotoUri(final Uri photoUri) {
        hasPhoto = true;
        refreshActionBar();
        new GenericAsyncTask<Bitmap>(new Task<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                if (photoUri == null) {
                    return null;
                }

                // Both decode passes below read the URI returned here rather than photoUri.
                final Uri uri = ImageRotation.fixRotation(Evernote.getAppContext(), photoUri);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass fills only options.outWidth and outHeight, without allocating pixels,
                // so the sample size can be chosen.
                options.inJustDecodeBounds = true;

                AssetFileDescriptor assetFileDescriptor = null;
                // Each pass opens its own descriptor and closes it in finally, so a failed decode
                // still releases it.
                try {
                    assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                    BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(), null, options);
                } finally {
                    if (assetFileDescriptor != null) {
                        assetFileDescriptor.close();
                    }
                }

                // Decode bitmap with inSampleSize set
                options.inSampleSize = BitmapLoader.calculateInSampleSize(options, AvatarSize.XLARGE.getWidthPx(),
                        AvatarSize.XLARGE.getHeightPx());
                // The second pass decodes real pixels, reduced by the sample size computed from
                // the XLARGE avatar dimensions.
                options.inJustDecodeBounds = false;

                try {
                    assetFileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                    final Bitmap original = BitmapFactory.decodeFileDescriptor(assetFileDescriptor.getFileDescriptor(),
                            null, options);

                    // A null result means the data could not be decoded; the method then falls
                    // through to return null, which complete() treats as a failure.
                    if (original != null) {
                        // crop
                        final int size = Math.min(original.getWidth(), original.getHeight());

                        // Center square crop on the shorter side. Example: 400x600 gives size 400
                        // equal to the width, so x = 0 and y = 300 - 200 = 100, keeping rows 100
                        // to 499; 600x400 gives x = 100, y = 0.
                        final int x;
                        final int y;

                        if (size == original.getWidth()) {
                            y = (original.getHeight() / 2) - (size / 2);
                            x = 0;
                        } else {
                            x = (original.getWidth() / 2) - (size / 2);
                            y = 0;
                        }

                        final Bitmap cropped = Bitmap.createBitmap(original, x, y, size, size);
                        // createBitmap may return the same instance when the crop covers the whole
                        // image, so original is recycled only when a new bitmap was made.
                        if (cropped != original) {
                            original.recycle();
                        }

                        // scale to the extra large avatar size
                        final Bitmap scaled = Bitmap.createScaledBitmap(cropped, AvatarSize.XLARGE.getWidthPx(),
                                AvatarSize.XLARGE.getHeightPx(), true);

                        // Same guard: when cropped is already XLARGE size the scale may return it
                        // unchanged, and recycling it would destroy the result.
                        if (scaled != cropped) {
                            cropped.recycle();
                        }

                        return scaled;
                    }
                } finally {
                    if (assetFileDescriptor != null) {
                        assetFileDescriptor.close();
                    }
                }

                return null;
            }

            @Override
            public void complete(Exception exception, Bitmap output) {
                // Failure path; hasPhoto falls back to whether a previously decoded photo exists,
                // so a failed replacement keeps the earlier bitmap for saving.
                if (exception != null || output == null) {
                    LOG.error("Error processing photo bitmap", exception);
                    ToastUtils.show(R.string.something_went_wrong, Toast.LENGTH_LONG);
                    hasPhoto = photoBitmap != null;
                    refreshActionBar();
                    // A save pressed while decoding still posts the other changes.
                    if (saveAfterPhotoLoad) {
                        saveAfterPhotoLoad = false;
                        // With no edits and no earlier photo there is nothing to post, so only the
                        // dialog shown by saveProfile is dismissed.
                        if (hasChanges) {
                            uploadPhoto();
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }

                // A new avatar counts as an edit, so hasChanges is raised here as well as by the
                // text watchers.
                if (output != null) {
                    photoBitmap = output;
                    if (!hasChanges) {
                        hasChanges = true;
                        refreshActionBar();
                    }

                    avatarImage.cancelLoad();
                    avatarImage.setImageBitmap(photoBitmap);
                    showAvatarLoaded();
                    // Resumes a save that was pressed during decoding; progressDialog is already
                    // showing from saveProfile.
                    if (saveAfterPhotoLoad) {
                        uploadPhoto();
                    }
                }
            }

            @Override
            public void cancel() {

            }
        }).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds a JSON body whose is...Set flags tell the server which fields to change, adding a
     * value only when its flag is true. url is the uploaded avatar address, or null/empty when
     * there is no photo or the upload failed.
     */
    private void postProfile(String url) {
        // Stays an empty string if the account lookup throws; the request is still sent with it.
        String token = "";
        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOG.error("Got Exception in doPost while building request", e);
        }

        JSONObject json = new JSONObject();
        try {
            // Example: original "Ann" and field " Ann " trim to equal strings, so isNicknameSet is
            // false and no nickname key is sent.
            if (!(TextUtils.equals(originalNickname, nicknameEdit.getText().toString().trim()))) {
                json.put("nickname", nicknameEdit.getText().toString().trim());
                json.put("isNicknameSet", true);
            } else {
                json.put("isNicknameSet", false);
            }

            if (!(TextUtils.equals(originalIntroduction, introductionEdit.getText().toString().trim()))) {
                json.put("introduction", introductionEdit.getText().toString().trim());
                json.put("isIntroductionSet", true);
            } else {
                json.put("isIntroductionSet", false);
            }

            if (!TextUtils.isEmpty(url)) {
                json.put("avatarUrl", url);
                json.put("isAvatarUrlSet", true);
            } else {
                json.put("isAvatarUrlSet", false);
            }

            // The background image is never changed from this screen.
            json.put("isBackgroundImageUrlSet", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance()
                .post()
                .jsonParams(json)
                .addHeader("auth", token)
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile")
                .execute(new ResponseCallback() {
                    @Override
                    public void onFailure(int status, String msg) {
                        progressDialog.dismiss();
                        // A 400 is shown as an invalid nickname and any other failure as a generic
                        // update failure; the activity stays open so the user can retry.
                        if (status == 400) {
                            ToastUtils.show(R.string.nickname_invalid, Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.show(R.string.update_failed, Toast.LENGTH_LONG);
                        }
                        LOG.info("public-user-profile : onFailure " + msg);
                    }

                    @Override
                    public void onSuccess(int status, String msg) {
                        progressDialog.dismiss();
                        LOG.info("public-user-profile : onSuccess " + msg);
                        // Only the avatar URL is written to the local profile cache on success;
                        // the nickname and introduction come with the profile read again.
                        if (!TextUtils.isEmpty(url)) {
                            CommonUserInfo userInfo = ProfileManager.getInstance()
                                    .getUserInfo();
                            userInfo.avatarUrl = url;
                            // The avatar URL and the account id are written before saving, then
                            // requestProfile fetches the rest before the screen closes.
                            userInfo.userId = getAccount()
                                    .getId();
                            ProfileManager.getInstance().saveUserInfo(userInfo);
                        }
                        ProfileManager.getInstance().requestProfile();
                        finish();
                    }
                });
    }

    /**
     * True when either source can be launched; onCreate makes the photo placeholder clickable only
     * then.
     */
    private boolean canPickPhoto() {
        return canResolveIntent(createGalleryIntent()) || canResolveIntent(createCameraIntent());
    }

    /**
     * resolveActivity returns null when no installed activity handles the intent, which hides the
     * matching picker button in onCreate.
     */
    private boolean canResolveIntent(Intent intent) {
        return intent != null && intent.resolveActivity(getPackageManager()) != null;
    }

    private Intent createCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * Asks the in-app gallery for at most one image and names this screen as the caller; the
     * choice returns under EXTRA_CHECKED_IMAGES in onActivityResult.
     */
    private Intent createGalleryIntent() {
        Intent intent = new Intent(this, GalleryMainActivity.class);
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        intent.putExtra("EXTRA_FROM_PAGE", "NewProfileActivity");
        return intent;
    }

    protected boolean isPickerVisible() {
        // The overlay and picker container are shown and hidden together, so the overlay alone
        // stands for the picker.
        return pickerOverlay.getVisibility() != View.GONE;
    }

    protected boolean isToolbarMenu(@Nullable Menu menu) {
        // Lets onPrepareOptionsMenu act only on the toolbar's own menu and ignore any other menu
        // passed in.
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    /**
     * Without camera permission this requests it and returns; onRequestPermissionsResult calls
     * back here when granted, or opens an explanation screen whose result (8290) calls back again.
     */
    protected void launchCamera() {
        if (!PermissionManager.get().hasPermission(Permission.CAMERA)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.CAMERA, this);
            return;
        }

        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);

        try {
            Intent cameraIntent = createCameraIntent();
            if (canResolveIntent(cameraIntent)) {
                // The output file is created and remembered before launching; an exception while
                // creating it lands in the catch below with a toast.
                cameraImageUri = AppHelper.createSnapshotNoteUri(true);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                // Request code 1 is the camera and 2 the gallery; onActivityResult matches on
                // these values.
                startActivityForResult(cameraIntent, 1);
            } else {
                ToastUtils.show(R.string.feature_disabled, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            LOG.error("could not create file for picture", e);
            ToastUtils.show(R.string.something_went_wrong, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shared by the Glide load in onCreate and the decoded photo: hides the placeholder and its
     * text, shows the image and stops the spinner.
     */
    public void showAvatarLoaded() {
        findViewById(R.id.profile_photo_placeholder).setVisibility(View.GONE);
        avatarImage.setVisibility(View.VISIBLE);
        placeholderText.setVisibility(View.GONE);
        progressSpinner.stop();
        progressSpinner.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void launchGallery() {
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        startActivityForResult(createGalleryIntent(), 2);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        // Cancelled results are dropped before the switch, including those for 8290.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
            case 2:
                pickerOverlay.setVisibility(View.GONE);
                pickerContainer.setVisibility(View.GONE);

                Uri photoUri;

                // The camera result is read from cameraImageUri; the gallery result starts from
                // data.getData() and is replaced below by the first checked album file's path when
                // one is present.
                if (requestCode == 1) {
                    photoUri = cameraImageUri;
                } else {
                    photoUri = data.getData();
                }

                if (requestCode == 2) {
                    ArrayList<AlbumFile> albumFiles = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (albumFiles != null && albumFiles.size() > 0) {
                        AlbumFile albumFile = albumFiles.get(0);
                        if (albumFile != null && albumFile.getPath() != null) {
                            photoUri = Uri.fromFile(new File(albumFile.getPath()));
                        }
                    }
                }

                // When no URI was found nothing starts, so the spinner stays hidden.
                if (photoUri != null) {
                    progressSpinner.setVisibility(View.VISIBLE);
                    progressSpinner.start();
                    processPhotoUri(photoUri);
                }

                break;
            // Result of PermissionExplanationActivity; either camera explanation retries
            // launchCamera, which checks the permission again.
            case 8290:
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) data
                        .getSerializableExtra("EXTRA_EXPLANATION");
                if (explanation == PermissionExplanationActivity.Explanation.CAMERA
                        || explanation == PermissionExplanationActivity.Explanation.CAMERA_DENIED) {
                    launchCamera();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open picker first; otherwise unsaved edits raise a dialog whose positive
        // button keeps editing and whose negative button discards by finishing.
        if (isPickerVisible()) {
            hidePicker();
        } else {
            if (!hasChanges) {
                finish();
            } else {
                new ENAlertDialogBuilder(this).setTitle(R.string.discard_changes)
                        .setMessage(R.string.changes_will_be_discarded).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).show();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile_activity_new);

        // Without an active account the screen finishes before any view lookup or listener setup.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            LOG.warn("ProfileActivity: not logged in");
            finish();
            return;
        }

        plurals = ComponentFinder.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();

        if (savedInstanceState != null) {
            // Restored so a camera result that arrives after recreation can still find the
            // captured file.
            cameraImageUri = savedInstanceState.getParcelable("imageUri");
        }

        gaTrackerCategory = getIntent().getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
        if (gaTrackerCategory == null) {
            gaTrackerCategory = "account";
        }

        nameText = findViewById(R.id.profile_name);
        nicknameEdit = findViewById(R.id.nickname_edit);
        introductionEdit = findViewById(R.id.introduction_edit);
        introductionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the introduction at 50 characters: pasting 60 keeps the first 50 and moves
                // the cursor to the end. The setText call re-enters this watcher, but the new text
                // is 50 long so it stops there.
                if (editable.toString().length() > 50) {
                    introductionEdit.setText(editable.toString().substring(0, 50));
                    introductionEdit.setSelection(50);
                }
            }
        });
        introductionText = findViewById(R.id.introduction_text);
        placeholderText = findViewById(R.id.profile_photo_placeholder_text);
        progressSpinner = findViewById(R.id.profile_photo_spinner);
        avatarImage = findViewById(R.id.profile_image);
        pickerOverlay = findViewById(R.id.picker_overlay);
        pickerContainer = findViewById(R.id.profile_photo_picker_container);
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getString(R.string.updating_profile));

        progressSpinner.setRepeat(true);

        String nickname = getIntent().getStringExtra("EXTRA_NAME");
        // Saved state wins over the intent extra; onSaveInstanceState stores only non-empty names,
        // so a cleared field restores as "" and falls back to the ProfileManager nickname below.
        if (savedInstanceState != null) {
            nickname = savedInstanceState.getString("EXTRA_NAME", "");
        }

        if (TextUtils.isEmpty(nickname)) {
            nickname = ProfileManager.getInstance().getNickname();
        }

        nameText.setText(nickname);
        nicknameEdit.setText(nickname);
        originalNickname = nickname;

        String introduction = ProfileManager.getInstance().getIntroduction();
        if (!TextUtils.isEmpty(introduction)) {
            introductionEdit.setText(introduction);
        }
        originalIntroduction = introduction;

        // The read-only introduction text comes from the account info, separately from the
        // editable field filled from ProfileManager.
        if (getAccount().getAccountInfo().hasIntroduction()) {
            introductionText.setText(getAccount().getAccountInfo().getIntroduction());
        } else {
            introductionText.setText("");
        }

        // The spinner keeps running until Glide reports the avatar ready or the load failed.
        progressSpinner.start();
        progressSpinner.setVisibility(View.VISIBLE);
        findViewById(R.id.profile_photo_placeholder).setVisibility(View.GONE);

        // The default avatar drawable shows while the remote avatar loads.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.icon_default_avatar);

        Glide.with(avatarImage)
                .load(ProfileManager.getInstance().getAvatarUrl())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                        progressSpinner.stop();
                        progressSpinner.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        showAvatarLoaded();
                        return false;
                    }
                })
                .into(avatarImage);

        // A touch outside pickerContainer closes the picker; returning true consumes every touch
        // so views behind the overlay never receive it.
        pickerOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!ViewUtils.isPointInView(pickerContainer, (int) motionEvent.getX(), (int) motionEvent.getY())) {
                    hidePicker();
                }
                return true;
            }
        });

        if (canPickPhoto()) {
            findViewById(R.id.profile_photo_placeholder_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is hidden first so it does not cover the picker.
                    KeyboardUtils.hideKeyboardInContent(NewProfileActivity.this);
                    pickerOverlay.setVisibility(View.VISIBLE);
                    pickerContainer.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Neither source is available, so the photo placeholder is hidden and never gets a
            // click handler.
            findViewById(R.id.profile_photo_placeholder).setVisibility(View.GONE);
        }
        // Attached after the fields are filled above, so the initial text does not count as an
        // edit; nameText mirrors the nickname as it is typed.
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                nameText.setText(s.toString());

                if (!hasChanges) {
                    hasChanges = true;
                    refreshActionBar();
                }
            }
        });

        // Also fires when the truncation watcher rewrites the text, so a capped paste still marks
        // the screen changed.
        introductionEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (!hasChanges) {
                    hasChanges = true;
                    refreshActionBar();
                }
            }
        });

        View launchCamera = findViewById(R.id.picker_launch_camera);
        // Each picker button is shown only when its own intent resolves.
        if (canResolveIntent(createCameraIntent())) {
            launchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchCamera();
                }
            });
        } else {
            launchCamera.setVisibility(View.GONE);
        }

        View launchGallery = findViewById(R.id.picker_launch_gallery);
        if (canResolveIntent(createGalleryIntent())) {
            launchGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchGallery();
                }
            });
        } else {
            launchGallery.setVisibility(View.GONE);
        }

        // The toolbar id comes from the camera module's resources; the close icon set below leads
        // through onActivityResult-free onBackPressed and its discard dialog.
        toolbar = findViewById(com.evernote.android.multishotcamera.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ViewCompat.setElevation(toolbar, 0f);
        toolbar.setNavigationIcon(R.drawable.ic_close_24);
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.profile_menu;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item is the only menu action handled here; everything else goes to the
        // superclass.
        if (item.getItemId() == R.id.menu_save_profile) {
            saveProfile();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshActionBarInternal(boolean clean) {
        super.refreshActionBarInternal(clean);
        // invalidateOptionsMenu reruns onPrepareOptionsMenu, which reads hasPhoto and hasChanges.
        invalidateOptionsMenu(); // Save shows once a photo is picked or a field edited
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getOptionMenuResId(), menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Menus other than the toolbar's return false so they are not shown.
        if (isToolbarMenu(menu)) {
            MenuItem item = menu.findItem(R.id.menu_save_profile);
            if (item != null) {
                item.setVisible(hasPhoto || hasChanges);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);

        // Maps the camera request outcome: granted retries launchCamera, while EXPLAIN and DENIED
        // open the explanation screen, whose result arrives as request 8290.
        switch (PermissionManager.get().resolveResult(Permission.CAMERA, permissions, results)) {
            case GRANTED:
                launchCamera();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.launchFromActivity(this, PermissionExplanationActivity.Explanation.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.launchFromActivity(this, PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                break;
        }
    }

    @Override
    protected boolean isPinLockable() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty nickname is not stored, so recreation falls back to the ProfileManager
        // nickname.
        if (!TextUtils.isEmpty(nicknameEdit.getText())) {
            outState.putString("EXTRA_NAME", nicknameEdit.getText().toString());
        }

        if (cameraImageUri != null) {
            outState.putParcelable("imageUri", cameraImageUri);
        }
    }

    /**
     * Writes photoBitmap to a cache file and uploads it as multipart form data with a JSON
     * serviceData describing a PNG; the response's publicAccessUrl is handed to postProfile. A
     * network failure still posts the text changes with no avatar, and without a bitmap
     * postProfile runs directly.
     */
    protected void uploadPhoto() {
        if (photoBitmap != null) {
            File file = FileUtils2.saveBitmapToCache(NewProfileActivity.this, "file.png", photoBitmap);
            String token = "";
            try {
                // Stays empty if the account lookup throws; the upload is still sent with it.
                token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
            } catch (Exception e) {
                LOG.error("Got Exception in doPost while building request", e);
            }

            JSONObject json = new JSONObject();
            try {
                json.put("type", 1);
                json.put("mime", "image/png");
                json.put("extension", "png");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaType mediaType = MediaType.parse("image/*");
            RequestBody fileBody = RequestBody.create(mediaType, file);

            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("serviceType", "3")
                    .addFormDataPart("serviceData", json.toString())
                    .build();

            Request request = new Request.Builder().url(getAccount().getAccountInfo().getServiceUrl() + "/files/common-services/uploaded/single")
                    .header("auth", token).post(requestBody).build();

            OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LOG.warn("Upload Img failed. " + e.getMessage());
                    postProfile(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.body() == null) {
                        return;
                    }
                    final String msg = response.body().string();
                    LOG.warn("Upload Img success. " + msg);
                    String url = null;
                    try {
                        // optString returns "" when the key is missing, which postProfile treats
                        // as no avatar.
                        url = new JSONObject(msg).optString("publicAccessUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LOG.warn("Upload Img url : " + url);
                    postProfile(url);
                    // The cache file is deleted only on this response path, after postProfile has
                    // been started.
                    boolean deleteSuccess = file.delete();
                    LOG.warn("Temp Img file is del : " + deleteSuccess);
                }
            });
        } else {
            postProfile(null);
        }
    }

    protected void hidePicker() {
        pickerContainer.setVisibility(View.GONE);
        pickerOverlay.setVisibility(View.GONE);
    }

    protected void saveProfile() {
        // With nothing changed, save simply closes the screen.
        if (hasPhoto || hasChanges) {
            // The dialog is not shown once the activity is finishing or its window is detached.
            if (!isFinishing() && !detached) {
                progressDialog.show();
            }

            // the picked photo is still being decoded; upload once it is ready
            if (hasPhoto && photoBitmap == null) {
                saveAfterPhotoLoad = true;
            } else {
                uploadPhoto();
            }

        } else {
            finish();
        }
    }
}
