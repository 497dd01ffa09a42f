/*
 * Shows a scanned business card as a list of contact fields. setRichText parses ENML into
 * ContactNoteData, lets the lazily built ContactNoteFieldBinder normalize the data and build its
 * entries, and then renderFields inflates one row per field, with bindField adding the behavior
 * for each type. Viewing mode must be set before setRichText: it selects read-only rows with
 * action icons, while edit mode selects editable rows whose text watchers update the fragment's
 * save time. Card and profile images come from attachments matched by hash, or otherwise from
 * stored URIs. saveState and restoreState carry the ENML, the mode and those URIs through a
 * Bundle.
 */
package com.evernote.cardscan;

import android.view.Gravity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.util.ContactActions;
import com.evernote.util.SystemServices;
import com.evernote.util.UriFileUtils;
import com.evernote.util.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import linkedinapi.LinkedInProfile;
import linkedinapi.LinkedInError;
import logging2.TagLogger;
import app.account.ThumbnailLoader;

import org.xmlpull.v1.XmlPullParserException;

public class CardscanBizCardView extends FrameLayout {
    protected static TagLogger log = TagLogger.forTag(CardscanBizCardView.class.getSimpleName());
    /**
     * Set by setRichText and null until then; getEnml and createShareIntent return null while it
     * is null.
     */
    private ContactNoteData contactNoteData;
    protected Uri cardBackUri;
    protected Uri cardUri;
    protected EvernoteFragment containingFragment;
    CardScanManager helper;
    /**
     * Starts at -10 so that the first layout always differs from a real parent height, which is
     * never negative.
     */
    protected int lastParentHeight = -10;
    private Uri profileUri;
    /**
     * Built on first use from the data current at that moment; setRichText with isCleanPresenter
     * drops it so that the next call rebuilds it from the newly parsed data.
     */
    private ContactNoteFieldBinder presenter;
    /**
     * The presenter's watcher on the note box in edit mode, kept so that a later bind can remove
     * it before attaching a new one.
     */
    private TextWatcher noteWatcher;
    /**
     * Shared by every editable field; its only effect is to have a CardscanNoteFragment refresh
     * its save time after each edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (CardscanBizCardView.this.containingFragment instanceof CardscanNoteFragment) {
                ((CardscanNoteFragment) CardscanBizCardView.this.containingFragment).updateSaveTime();
            }
        }
    };
    /**
     * Read by renderFields, getFieldLayoutId and bindField, so it has to be set before setRichText
     * renders.
     */
    private boolean viewingMode;

    /**
     * Rebuilds the field list from scratch. In viewing mode it skips fields whose value is an
     * empty string; fields with a null value are still rendered, because isEmptyField requires a
     * non-null value.
     */
    private void renderFields(ContactNoteData contactNoteData) {
        LayoutInflater inflater = SystemServices.getLayoutInflater(getContext());
        LinearLayout container = findViewById(R.id.cardscan_container);
        container.removeAllViews();
        for (ContactNoteDataField field : contactNoteData.getFields()) {
            if (!this.viewingMode || !isEmptyField(field)) {
                View view = createFieldView(inflater, field);
                // A null view is skipped, but createFieldView has already bound the field; the
                // note, name, title and company cases of bindField write into fixed views of the
                // card rather than into a row.
                if (view != null) {
                    container.addView(view);
                }
            }
        }
        // Applied after all fields are bound, so the note box gets the right enabled and focus
        // state even when the data holds no NOTE field.
        setNoteEditable(this.viewingMode);
    }

    private void setNoteEditable(boolean viewing) {
        TextView note = findViewById(R.id.field_note_edit_text);
        note.setEnabled(!viewing);
        note.setFocusable(!viewing);
        note.setFocusableInTouchMode(!viewing);
    }

    /**
     * Each non-null URI is stored in its field, where saveState can persist it, and is then shown.
     * A null profile URI leaves the profile view untouched, while a null front or back URI hides
     * that image.
     */
    private void setImages(Uri profile, Uri cardImage, Uri cardBackImage) {
        ImageView profileView = findViewById(R.id.profile_image);
        if (profile != null) {
            this.profileUri = profile;
            profileView.setImageURI(profile);
        }
        ImageView cardView = findViewById(R.id.card_face_image);
        if (cardImage != null) {
            this.cardUri = cardImage;
            cardView.setImageURI(cardImage);
            ContactNoteFieldBinder.sizeImageToAspect(cardView, this.cardUri);
            cardView.setOnClickListener(createImageClickListener());
            // Hardware rendering can't draw a bitmap larger
            // than the GPU's maximum texture size.
            if (ThumbnailLoader.exceedsMaxTextureSize(getContext(), this.cardUri)) {
                cardView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardView.setVisibility(View.GONE);
        }
        ImageView cardBackView = findViewById(R.id.card_back_image);
        if (cardBackImage != null) {
            this.cardBackUri = cardBackImage;
            cardBackView.setImageURI(cardBackImage);
            ContactNoteFieldBinder.sizeImageToAspect(cardBackView, this.cardBackUri);
            cardBackView.setOnClickListener(createImageClickListener());
            if (ThumbnailLoader.exceedsMaxTextureSize(getContext(), this.cardBackUri)) {
                cardBackView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            cardBackView.setVisibility(View.VISIBLE);
            return;
        }
        cardBackView.setVisibility(View.GONE);
    }

    private void showNameView() {
        findViewById(R.id.metadata_container).setVisibility(View.VISIBLE);
    }

    private void loadLinkedIn(final View row, final String linkedInUrl) {
        row.setVisibility(View.GONE);
        // The row stays hidden until a profile arrives; on an error it stays hidden and only the
        // error message is logged.
        this.helper.getSocialSearchManager().fetchLinkedInProfileAsync(linkedInUrl, new SocialSearchManager.ProfileCallback() {
            @Override
            public void onProfileResult(LinkedInProfile profile, LinkedInError result) {
                if (result != null) {
                    CardscanBizCardView.log.error(result.errorMessage);
                } else if (profile != null) {
                    // Formatted before the match check so that the icon's click listener can
                    // capture it.
                    final String formattedProfile = LinkedInProfile.formatProfile(profile.contentView, profile.headline, profile.location, profile.featureList);
                    row.setVisibility(View.VISIBLE);
                    row.findViewById(R.id.linkedin_url_text).setOnClickListener(CardscanBizCardView.this.createUrlClickListener(linkedInUrl));
                    // Only a matched profile gets a working icon; otherwise the icon is hidden,
                    // and the row still shows the URL link.
                    CardscanBizCardView.this.helper.getSocialSearchManager().checkMatchAsync(profile.linkedNbGuid, linkedInUrl, new SocialSearchManager.MatchCallback() {
                        @Override
                        public void onMatchResult(boolean isMatch) {
                            View linkedinIcon = row.findViewById(R.id.linkedin_logo_button);
                            if (isMatch) {
                                linkedinIcon.setOnClickListener(CardscanBizCardView.this.createLinkedInClickListener(formattedProfile, linkedinIcon));
                            } else {
                                CardscanBizCardView.this.hideLinkedIn();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes the text to the file's path with the given encoding on the thread pool; an
     * IOException is only logged and the caller is not told.
     */
    public void copyFileInBackground(final String content, final File file, final String encoding) {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... voids) {
                try {
                    UriFileUtils.writeTextFile(content, file.getPath(), encoding);
                } catch (IOException e) {
                    CardscanBizCardView.log.error(e.getLocalizedMessage(), e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Does nothing inside a NoteViewFragment or for a null view. It tries the row's edit text
     * first and then the note id; because View.findViewById also matches the view itself, the note
     * box can be passed directly.
     */
    private void addTextWatcher(View fieldView) {
        if (!(this.containingFragment instanceof NoteViewFragment) && fieldView != null) {
            EditText fieldEditText = fieldView.findViewById(R.id.field_edit_text);
            if (fieldEditText == null) {
                fieldEditText = (EditText) fieldView.findViewById(R.id.field_note_edit_text);
                if (fieldEditText == null) {
                    log.error("couldn't add textwatcher for field");
                    return;
                }
            }
            fieldEditText.addTextChangedListener(this.textWatcher);
        }
    }

    /**
     * A divider goes in before every icon, so a phone row ends up as divider, dial, divider, SMS.
     */
    private void addIconButton(View parent, int resourceId, OnClickListener clickListener) {
        LinearLayout container = parent.findViewById(R.id.icon_container);
        ImageView icon = createIconView(resourceId);
        icon.setOnClickListener(clickListener);
        container.addView(createDivider());
        container.addView(icon);
    }

    private boolean isNotEmpty(String value) {
        // XOR with true negates the isEmpty check, so this is true only for a non-null, non-empty
        // string.
        return value != null && (true ^ TextUtils.isEmpty(value));
    }

    private void updateTitleVisibility() {
        // The divider is hidden only when both company and title are empty. This runs after each
        // TITLE or COMPANY bind, so its final state reflects both values.
        if (isViewEmpty(R.id.company_text) && isViewEmpty(R.id.title_text)) {
            findViewById(R.id.metadata_divider).setVisibility(View.GONE);
        } else {
            findViewById(R.id.metadata_divider).setVisibility(View.VISIBLE);
        }
    }

    private View createFieldView(LayoutInflater inflater, ContactNoteDataField field) {
        View fieldView = getPresenter().createFieldView(inflater, field, getFieldLayoutId(field.getType()), R.id.field_label, R.id.field_edit_text);
        bindField(field, fieldView);
        addTextWatcher(fieldView);
        return fieldView;
    }

    private View createDivider() {
        // A divider 1 pixel wide that spans the full height of the icon strip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        View divider = new View(getContext());
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(getResources().getColor(R.color.white_disabled));
        return divider;
    }

    private ImageView createIconView(int resourceId) {
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ImageView icon = new ImageView(getContext());
        int padding = (int) getResources().getDimension(R.dimen.padding_widget);
        icon.setImageResource(resourceId);
        icon.setLayoutParams(layoutParam1);
        icon.setPadding(padding, 0, padding, 0);
        return icon;
    }

    /**
     * Opens the gallery only inside a NoteViewFragment. The clicked view is compared by identity
     * with the back image, and any other click opens the front image.
     */
    private OnClickListener createImageClickListener() {
        return new OnClickListener() {
            public void onClick(View v) {
                if (!(CardscanBizCardView.this.containingFragment instanceof NoteViewFragment)) {
                    return;
                }
                if (CardscanBizCardView.this.findViewById(R.id.card_back_image) == v) {
                    ((NoteViewFragment) CardscanBizCardView.this.containingFragment).openGallery(CardscanBizCardView.this.cardBackUri.toString(), 1);
                    return;
                }
                ((NoteViewFragment) CardscanBizCardView.this.containingFragment).openGallery(CardscanBizCardView.this.cardUri.toString(), 1);
            }
        };
    }

    /**
     * A null result means the field gets no row layout. In viewing mode, note, name, title and
     * company go to the fixed header and note box, and LinkedIn gets its own layout. In edit mode,
     * note and LinkedIn have no row, and every other type, name included, gets an editable row.
     */
    private Integer getFieldLayoutId(ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        if (this.viewingMode) {
            switch (fieldType) {
                case NOTE:
                case NAME:
                case TITLE:
                case COMPANY:
                    return null;
                case LINKEDIN:
                    return Integer.valueOf(R.layout.cardscan_field_linkedin);
                default:
                    return Integer.valueOf(R.layout.cardscan_field);
            }
        }
        switch (fieldType) {
            case NOTE:
            case LINKEDIN:
                return null;
            default:
                return Integer.valueOf(R.layout.cardscan_field_editable);
        }
    }

    /**
     * Attachments are keyed by lower-case hash, so the hash is lower-cased before the lookup; a
     * null hash or a missing entry gives null, which setImages treats as no image.
     */
    private Uri findAttachmentUri(Map<String, Attachment> attachments, String hash) {
        if (hash != null) {
            DraftResource pic = attachments.get(hash.toLowerCase());
            if (pic != null) {
                return pic.getUri();
            }
        }
        return null;
    }

    /**
     * In viewing mode, action icons are added only for non-empty values. Fields of any type not
     * listed in the switches get no extra binding.
     */
    private void bindField(ContactNoteDataField field, View fieldView) {
        final ContactActions actions = new ContactActions(getContext());
        if (this.viewingMode) {
            switch (field.getType()) {
                case EMAIL:
                    if (isNotEmpty(field.getValue())) {
                        addIconButton(fieldView, R.drawable.ic_email_24px, actions.createEmailClickListener(field.getValue()));
                        return;
                    }
                    return;
                case PHONE:
                case FAX:
                case MOBILE:
                    if (isNotEmpty(field.getValue())) {
                        addIconButton(fieldView, R.drawable.ic_mobile_phone_24px, actions.createDialClickListener(field.getValue()));
                        // Fax numbers get only the dial icon; phone and mobile numbers also get an
                        // SMS icon.
                        if (field.getType() != ContactNoteDataField.ContactNoteDataFieldType.FAX) {
                            addIconButton(fieldView, R.drawable.ic_communication_textsms, actions.createSmsClickListener(field.getValue()));
                            return;
                        }
                        return;
                    }
                    return;
                case ADDRESS:
                    if (isNotEmpty(field.getValue())) {
                        addIconButton(fieldView, R.drawable.ic_location_place_24px, actions.createMapClickListener(field.getValue()));
                        return;
                    }
                    return;
                case NOTE:
                    final TextView noteText = findViewById(R.id.field_note_edit_text);
                    noteText.setText(field.getValue());
                    noteText.setEnabled(false);
                    // Inside a NoteViewFragment this attaches nothing, because addTextWatcher
                    // returns early there.
                    addTextWatcher(noteText);
                    return;
                case TWITTER:
                    if (isNotEmpty(field.getValue())) {
                        addIconButton(fieldView, R.drawable.ic_twitter_24px, actions.createTwitterClickListener(field.getValue()));
                        return;
                    }
                    return;
                case LINKEDIN:
                    if (isNotEmpty(field.getValue())) {
                        loadLinkedIn(fieldView, field.getValue());
                        return;
                    }
                    return;
                case NAME:
                    if (isNotEmpty(field.getValue())) {
                        showNameView();
                        ((TextView) findViewById(R.id.name_text)).setText(field.getValue());
                        return;
                    }
                    return;
                case TITLE:
                    // Unlike NAME, title and company show the header even when their value is
                    // empty.
                    showNameView();
                    ((TextView) findViewById(R.id.title_text)).setText(field.getValue());
                    updateTitleVisibility();
                    return;
                case COMPANY:
                    showNameView();
                    ((TextView) findViewById(R.id.company_text)).setText(field.getValue());
                    updateTitleVisibility();
                    return;
                default:
                    return;
            }
        }
        switch (field.getType()) {
            case NAME:
                // In edit mode the name is edited in its own row, so the read-only header is
                // hidden.
                findViewById(R.id.metadata_container).setVisibility(View.GONE);
                return;
            case NOTE:
                final TextView noteText2 = findViewById(R.id.field_note_edit_text);
                noteText2.setText(field.getValue());
                noteText2.setEnabled(true);
                List<ContactNoteFieldBinder.FieldEntry> noteFields = getPresenter().getEntries(ContactNoteDataField.ContactNoteDataFieldType.NOTE);
                // Removing the previous watcher keeps repeated renders from leaving several
                // presenter watchers on the same box.
                if (this.noteWatcher != null) {
                    noteText2.removeTextChangedListener(this.noteWatcher);
                }
                // The watcher is tied to the presenter's first NOTE entry; if the presenter has no
                // NOTE entries, it gets null.
                this.noteWatcher = getPresenter().createTextWatcher(field, (noteFields == null || noteFields.isEmpty()) ? null : noteFields.get(0));
                noteText2.addTextChangedListener(this.noteWatcher);
                // The shared watcher is removed first and then added back through addTextWatcher,
                // so it is attached at most once however often the note is bound.
                noteText2.removeTextChangedListener(this.textWatcher);
                addTextWatcher(noteText2);
                return;
            default:
                return;
        }
    }

    private void initView() {
        addView(SystemServices.getLayoutInflater(getContext()).inflate(R.layout.cardscan_biz_card, null));
        // This manager serves saveState, getEnml, export and LinkedIn lookups; setRichText parses
        // with a manager it creates for itself.
        this.helper = CardscanManagerHelper.createCardscanManager(getContext(), ViewUtils.getAccount4(this));
    }

    private boolean isEmptyField(ContactNoteDataField field) {
        // True only for a non-null field whose value is non-null and empty; a null value counts as
        // not empty.
        return field != null && field.getValue() != null && TextUtils.isEmpty(field.getValue());
    }

    public CardscanBizCardView(Context context) {
        super(context);
        initView();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CardscanBizCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Writes the keys that restoreState reads, and always returns null. generateEnml runs before
     * anything is stored, so if it throws FileNotFoundException the bundle gets none of these
     * keys.
     */
    protected Parcelable saveState(Bundle bundle) {
        try {
            bundle.putString("cardscanContent", this.helper.generateEnml(this.contactNoteData));
            bundle.putBoolean("cardscanviewing", this.viewingMode);
            if (this.cardUri != null) {
                bundle.putString("carduri", this.cardUri.toString());
            }
            if (this.cardBackUri != null) {
                bundle.putString("cardbackuri", this.cardBackUri.toString());
            }
            if (this.profileUri != null) {
                bundle.putString("profileuri", this.profileUri.toString());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Intent createShareIntent() {
        if (this.contactNoteData == null) {
            return null;
        }
        return new ContactActions(getContext()).createInsertIntent(this.contactNoteData);
    }

    public Uri exportToUri() {
        try {
            // Any IOException is printed and null is returned.
            return this.presenter.exportBizcardFile(this.helper, this.contactNoteData);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DraftResource> getDraftResources() {
        return null;
    }

    public String getEnml() {
        if (this.contactNoteData == null) {
            return null;
        }
        try {
            return this.helper.generateEnml(this.contactNoteData);
        } catch (FileNotFoundException e) {
            log.error("getENML()", e);
            return null;
        }
    }

    /**
     * The binder is built from contactNoteData as it stands on the first call, so a caller that
     * needs fresh data has to clear the presenter first, as setRichText does.
     */
    protected ContactNoteFieldBinder getPresenter() {
        if (this.presenter == null) {
            this.presenter = new ContactNoteFieldBinder(getContext(), this.contactNoteData);
        }
        return this.presenter;
    }

    public boolean isEditable() {
        return true;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Makes the card container at least as tall as the parent, except inside a
        // NewNoteFragment.
        if (changed && !(this.containingFragment instanceof NewNoteFragment)) {
            final int parentHeight = ((View) getParent()).getHeight();
            if (this.lastParentHeight != parentHeight) {
                // The height is set in a posted runnable so that the change happens outside the
                // current layout pass.
                post(new Runnable() {
                    public void run() {
                        synchronized (CardscanBizCardView.this) {
                            // Checked again because several runnables can be queued before the
                            // first one runs. For example, with a parent height of 800, the first
                            // runnable replaces -10 with 800 and the later ones do nothing.
                            if (CardscanBizCardView.this.lastParentHeight != parentHeight) {
                                CardscanBizCardView.this.lastParentHeight = parentHeight;
                                CardscanBizCardView.this.findViewById(R.id.card_container).setMinimumHeight(parentHeight);
                                CardscanBizCardView.log.debug("onLayout(): setMinimumHeight to " + parentHeight);
                            }
                        }
                    }
                });
            }
        }
    }

    protected OnClickListener createLinkedInClickListener(String formattedProfile, View view) {
        return new CardscanBizCardView$6(this, view, formattedProfile);
    }

    protected OnClickListener createUrlClickListener(final String linkedInUrl) {
        return new OnClickListener() {
            public void onClick(View v) {
                // An ACTION_VIEW intent for the profile URL, started from the view's context.
                Intent viewLinkedIn = new Intent("android.intent.action.VIEW", Uri.parse(linkedInUrl));
                CardscanBizCardView.this.getContext().startActivity(viewLinkedIn);
            }
        };
    }

    public void setContainingFragment(EvernoteFragment fragment) {
        this.containingFragment = fragment;
    }

    public void setRichText(CharSequence text, Map<String, Attachment> attachments, RichTextComposer.CompletionCallback callback) {
        // Keeps the current presenter rather than rebuilding it.
        setRichText(text, attachments, callback, false);
    }

    public void setViewingMode(boolean viewingMode) {
        this.viewingMode = viewingMode;
    }

    protected void hideLinkedIn() {
        findViewById(R.id.linkedin_logo_button).setVisibility(View.GONE);
    }

    /**
     * Restores the URIs first and sets the mode before rendering, because setRichText reads both.
     * Attachments are passed as null, so the images come from the restored URIs, and the fragment
     * receives the completion callback.
     */
    public void restoreState(Bundle bundle, CardscanNoteFragment fragment) {
        String uri = bundle.getString("carduri");
        if (uri != null) {
            this.cardUri = Uri.parse(uri);
        }
        if (bundle.containsKey("cardbackuri")) {
            this.cardBackUri = Uri.parse(bundle.getString("cardbackuri"));
        }
        if (bundle.containsKey("profileuri")) {
            this.profileUri = Uri.parse(bundle.getString("profileuri"));
        }
        setViewingMode(bundle.getBoolean("cardscanviewing"));
        setRichText(bundle.getString("cardscanContent"), null, fragment);
    }

    public boolean isViewEmpty(int id) {
        TextView text = findViewById(id);
        // A view that is not found counts as empty.
        if (text == null) {
            return true;
        }
        return TextUtils.isEmpty(text.getText());
    }

    protected Runnable createHideRunnable() {
        return new Runnable() {
            public void run() {
                CardscanBizCardView.this.hideLinkedIn();
            }
        };
    }

    /**
     * When parsing fails, the error is printed and rendering is skipped, but the callback still
     * fires and the images are set from the previously held data and URIs. The callback runs
     * before the images are set.
     */
    public void setRichText(CharSequence text, Map<String, Attachment> attachments, RichTextComposer.CompletionCallback callback, boolean isCleanPresenter) {
        String picHash2 = null;
        try {
            this.contactNoteData = CardscanManagerHelper.createCardscanManager(getContext(), ViewUtils.getAccount4(this)).parseContactNoteEnml(text.toString());
            if (isCleanPresenter) {
                this.presenter = null;
            }
            getPresenter().normalizeFields(this.contactNoteData);
            getPresenter().populateEntries(getContext(), this.contactNoteData);
            renderFields(this.contactNoteData);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onComplete2();
        }
        // Without attachments or card image hashes, the URIs already stored in the fields are
        // used, for example those restored by restoreState.
        if (attachments == null || this.contactNoteData == null || this.contactNoteData.getCardImageHashes().isEmpty()) {
            setImages(this.profileUri, this.cardUri, this.cardBackUri);
            return;
        }
        // The first hash is the card front and the second, if any, is the back. With hashes {a,
        // b}, a is the front and b the back; with only {a}, the back URI is null and the back view
        // is hidden.
        Iterator<String> it = this.contactNoteData.getCardImageHashes().iterator();
        String picHash1 = it.next();
        if (it.hasNext()) {
            picHash2 = it.next();
        }
        setImages(findAttachmentUri(attachments, this.contactNoteData.getProfileImageHash()), findAttachmentUri(attachments, picHash1), findAttachmentUri(attachments, picHash2));
    }
}
