/*
 * Renders one context card for either a related web item or a related note, reusing the same
 * title, detail, source and photo views for both. Each update method binds the child views on
 * first use and hides every source and photo view. It then turns back on only those the item
 * supplies, so a reused card shows nothing left over from the previous item. Images arrive
 * asynchronously: web images through imageListener, whose shape code picks oval, rounded or plain
 * drawing, and note thumbnails through noteImageListener, which posts to the UI thread. The item
 * last shown and an externally set wrapper are kept for callers to read back.
 */
package com.evernote.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.ThumbnailLoader;
import com.evernote.ui.rounded.RoundedImageView;
import com.evernote.util.BitmapLoader;
import com.evernote.util.DateUtil2;
import com.evernote.util.ServiceLocator;

import account3.Note;
import account3.RelatedContent;
import com.evernote.R;
import logging2.TagLogger;

public class ContextCard extends LinearLayout {
    private static final TagLogger LOG = TagLogger.forTag(ContextCard.class.getSimpleName());

    protected View photoContainer;
    protected ImageView thumbnailView;
    /**
     * Set by each update method and used for date formatting and text appearance.
     */
    private Context context;

    private TextView titleView;
    private TextView detailView;

    private RoundedImageView largeThumbnailView;
    private AvatarImageView avatarView;

    private View sourceContainer;
    private TextView sourceLabel;
    private RoundedImageView sourceFaviconView;
    private TextView sourceNameView;

    /**
     * Last item bound by each update method; neither method clears the other's field, so both can
     * hold values after a card is reused.
     */
    private RelatedContent relatedContent;
    private Note noteItem;

    private ContextItemWrapper contextItemWrapper;

    public ContextCard(Context context) {
        super(context);
    }

    public ContextCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContextCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up children of the inflated layout, so it only works after inflation; callers detect
     * the first call by a null titleView.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.context_card_title);
        detailView = (TextView) findViewById(R.id.context_card_detail_text);
        photoContainer = findViewById(R.id.context_card_photo_container);
        thumbnailView = (ImageView) findViewById(R.id.context_card_thumbnail);
        largeThumbnailView = (RoundedImageView) findViewById(R.id.context_card_large_thumbnail);
        avatarView = (AvatarImageView) findViewById(R.id.context_card_avatar);
        sourceContainer = findViewById(R.id.context_card_source_container);
        sourceLabel = (TextView) findViewById(R.id.context_card_source_label);
        sourceFaviconView = (RoundedImageView) findViewById(R.id.context_card_source_favicon);
        sourceNameView = (TextView) findViewById(R.id.context_card_source_name);
    }

    /**
     * Joins lines with separators that alternate between "; " and a line break, so lines are
     * paired two per row. With {a, b, c} the builder holds a; b, newline, c; and the flag ends
     * true, giving a; b, newline, c. With {a, b} it holds a; b, newline, and gives a; b.
     */
    private void setMultiLineTeaser(String[] teaserLines) {
        StringBuilder teaserBuilder = new StringBuilder();
        boolean appendLineBreak = false;
        for (String line : teaserLines) {
            teaserBuilder.append(line);
            teaserBuilder.append((appendLineBreak ? "\n" : "; "));
            appendLineBreak = !appendLineBreak;
        }
        // Padding keeps the cut below from producing a negative end index; for an empty array the
        // text becomes a single space.
        if (teaserBuilder.length() < 2) {
            teaserBuilder.append("  ");
        }

        // Drop the trailing separator: "; " is two characters, "\n" is one
        if (appendLineBreak) {
            detailView.setText(teaserBuilder.toString().substring(0, teaserBuilder.length() - 2));
        } else {
            detailView.setText(teaserBuilder.toString().substring(0, teaserBuilder.length() - 1));
        }
    }

    private void hideSourceViews() {
        sourceContainer.setVisibility(View.GONE);
        sourceLabel.setVisibility(View.GONE);
        sourceFaviconView.setVisibility(View.GONE);
        sourceNameView.setVisibility(View.GONE);
    }

    private void hidePhotoViews() {
        photoContainer.setVisibility(View.GONE);
        thumbnailView.setVisibility(View.GONE);
        largeThumbnailView.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
    }

    public ContextItemWrapper getContextItemWrapper() {
        return contextItemWrapper;
    }

    public Note getNoteItem() {
        return noteItem;
    }

    public RelatedContent getRelatedContent() {
        return relatedContent;
    }

    /**
     * A feed card fills the parent's width, otherwise it wraps its content; height always wraps.
     */
    public void setFullWidth(boolean feedCard) {
        ViewGroup.LayoutParams layoutParams;
        if (feedCard) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        setLayoutParams(layoutParams);
    }

    /**
     * Requires a non-null source ID, since it is tested with contains on every path.
     */
    public void updateWithRelatedContent(Context context, RelatedContent relatedContent) {
        if (titleView == null) {
            bindViews();
        }

        this.context = context;
        this.relatedContent = relatedContent;

        hideSourceViews();
        hidePhotoViews();

        titleView.setText(relatedContent.getTitle());

        String sourceId = relatedContent.getSourceId();

        // A date of 0 means the item is undated.
        boolean hasDate = relatedContent.getDate() != 0;

        boolean isPerson = sourceId.contains("profile.");

        // People and undated items show only their teaser. Factiva teasers with at least two lines
        // are regrouped by setMultiLineTeaser, while one-line ones are shown as they are.
        if (isPerson || !hasDate) {
            String teaser = relatedContent.getTeaser();
            if (sourceId.contains("factiva")) {
                LOG.debug("updateWithRelatedContent - Factiva source - teaser = " + teaser);
                String[] teaserLines = teaser.split("\n");
                if (teaserLines.length < 2) {
                    detailView.setText(teaser);
                } else {
                    setMultiLineTeaser(teaserLines);
                }
            } else {
                detailView.setText(teaser);
            }
        } else {
            // The dated text starts with the relative date, followed by two spaces and the teaser,
            // by a bar and the first author when there is no teaser, or by nothing. If the date
            // formats as 2 days ago (10 characters), the colour span covers indexes 0 to 9.
            String formatedDate = DateUtil2.formatRelativeDate(this.context, relatedContent.getDate());
            Spannable teaser;
            if (!TextUtils.isEmpty(relatedContent.getTeaser())) {
                teaser = Spannable.Factory.getInstance().newSpannable(formatedDate + "  " + relatedContent.getTeaser());
            } else {
                if (relatedContent.getAuthors() != null && relatedContent.getAuthors().size() > 0) {
                    teaser = Spannable.Factory.getInstance().newSpannable(formatedDate + " | " + relatedContent.getAuthors().get(0));
                } else {
                    teaser = Spannable.Factory.getInstance().newSpannable(formatedDate);
                }
            }
            teaser.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)),
                    0, formatedDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailView.setText(teaser);
        }

        // Margins of 8dp above and 10dp below replace any business-note margins left from an
        // earlier note bind on this card.
        LayoutParams relatedSourceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relatedSourceParams.setMargins(0, AppHelper.dpToPx(8.0f), 0, AppHelper.dpToPx(10.0f));
        sourceContainer.setLayoutParams(relatedSourceParams);

        // When a favicon URL exists, the favicon is loaded with shape 2 for rounded corners and
        // the text label stays hidden. Without one, the label is shown in grey.
        if (relatedContent.getSourceName() != null) {
            sourceContainer.setVisibility(View.VISIBLE);
            sourceNameView.setVisibility(View.VISIBLE);
            sourceNameView.setTextAppearance(context, R.style.context_source);
            sourceNameView.setText(relatedContent.getSourceName().toUpperCase());

            if (relatedContent.getSourceFaviconUrl() != null) {
                sourceFaviconView.setVisibility(View.VISIBLE);
                BitmapLoader.loadImageSized(relatedContent.getSourceFaviconUrl(), sourceFaviconView, 2, imageListener);
            } else {
                sourceLabel.setVisibility(View.VISIBLE);
                sourceLabel.setTextColor(Color.parseColor("#8c8c8c"));
            }
        }

        // A contact photo takes priority over thumbnails. Of the thumbnails only the first is
        // used: large and oval (shape 3) for profile sources, small and plain (shape 1) otherwise.
        // With neither, the photo views stay hidden.
        if (relatedContent.getContact() != null && relatedContent.getContact().getPhotoUrl() != null) {
            LOG.debug("updateWithRelatedContent - loading photo from Contact");
            photoContainer.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.loadUrl(relatedContent.getContact().getPhotoUrl());
        } else if (relatedContent.getThumbnails() != null && relatedContent.getThumbnails().size() > 0) {
            if (relatedContent.getSourceId().contains("profile.")) {
                LOG.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item and source ID contains .profile");
                photoContainer.setVisibility(View.VISIBLE);
                largeThumbnailView.setVisibility(View.VISIBLE);
                BitmapLoader.loadImageSized(relatedContent.getThumbnails().get(0).getUrl(), largeThumbnailView, 3, imageListener);
            } else {
                LOG.debug("updateWithRelatedContent - relatedContent.getThumbnails contains an item but source ID does not contain .profile");
                photoContainer.setVisibility(View.VISIBLE);
                thumbnailView.setVisibility(View.VISIBLE);
                BitmapLoader.loadImageSized(relatedContent.getThumbnails().get(0).getUrl(), thumbnailView, 1, imageListener);
            }
        }
    }

    /**
     * The detail text shows the note's updated date followed by its web URL when the cursor has
     * one, and the date alone otherwise. Without a cursor for the note's GUID, the text is empty.
     */
    public void updateWithRelatedNote(Context context,
                                      Note relatedNote,
                                      boolean showWebNoteUrl,
                                      boolean isBusinessNote) {

        if (titleView == null) {
            bindViews();
        }

        this.context = context;
        this.noteItem = relatedNote;

        hideSourceViews();
        hidePhotoViews();

        titleView.setText(relatedNote.getTitle());

        // Looks up the note by GUID under the active or default account. The cursor supplies the
        // web URL and the thumbnail request and is closed at the end of this method.
        NoteListCursor noteListCursor = NoteListCursor.forUriPath(
                ServiceLocator.accountManager().getActiveOrDefault(),
                ScannableUris.getNotesUri(false, showWebNoteUrl),
                relatedNote.getGuid());

        Spannable teaser;
        String formattedDate = DateUtil2.formatRelativeDate(this.context, relatedNote.getUpdated());

        if(noteListCursor == null) {
            teaser = Spannable.Factory.getInstance().newSpannable("");
        } else {
            String webNoteUrl = noteListCursor.getNoteWebUrl(0);
            if (!TextUtils.isEmpty(webNoteUrl)) {
                teaser = Spannable.Factory.getInstance().newSpannable(formattedDate + "  " + webNoteUrl);
            } else if (!TextUtils.isEmpty(formattedDate)) {
                teaser = Spannable.Factory.getInstance().newSpannable(formattedDate);
            } else {
                teaser = Spannable.Factory.getInstance().newSpannable("");
            }
        }

        // Every non-empty teaser starts with formattedDate, so the span range stays inside the
        // text. With an empty teaser, the detail view text is cleared.
        if(!TextUtils.isEmpty(teaser.toString())){
            teaser.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.list_note_date_text)),
                    0, formattedDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            detailView.setText(teaser);
            detailView.setVisibility(View.VISIBLE);
        } else {
            // Visibility is left as it was here, unlike the non-empty branch, which forces the
            // view visible.
            detailView.setText(teaser);
        }

        // Requests an 80 by 80 thumbnail; the thumbnail views stay hidden until noteImageListener
        // receives a non-null bitmap.
        ThumbnailLoader.requestThumbnailFirst(this.context, noteListCursor, showWebNoteUrl, 80, 80, noteImageListener);

        LOG.debug("updateWithRelatedNote - note is business note = " + isBusinessNote);
        String author = relatedNote.getAttributes().getAuthor();
        // Author text appears only for business notes with a non-empty author. The blue label and
        // the wider 12dp and 20dp margins apply to every business note, with or without an author.
        if (isBusinessNote && !TextUtils.isEmpty(author)) {
            sourceNameView.setText(author);
            sourceNameView.setTextAppearance(this.context, R.style.snippet_description_bright_blue);
            sourceContainer.setVisibility(View.VISIBLE);
            sourceNameView.setVisibility(View.VISIBLE);
        }
        if (isBusinessNote) {
            sourceLabel.setTextColor(Color.parseColor("#3fbaff"));
            LayoutParams businessSourceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            businessSourceParams.setMargins(0, AppHelper.dpToPx(12.0f), 0, AppHelper.dpToPx(20.0f));
            sourceContainer.setLayoutParams(businessSourceParams);
            sourceContainer.setVisibility(View.VISIBLE);
            sourceLabel.setVisibility(View.VISIBLE);
        }

        // Closed only after the thumbnail request, which was handed this cursor.
        if (noteListCursor != null) {
            noteListCursor.close();
        }
    }

    public void setContextItemWrapper(ContextItemWrapper contextItemWrapper) {
        this.contextItemWrapper = contextItemWrapper;
    }

    /**
     * Shape codes match the views passed to loadImageSized: 3 makes the large thumbnail oval, 2
     * gives the favicon rounded corners, and 1 draws the small thumbnail as it is. Codes 2 and 3
     * cast to RoundedImageView, so they must only be used with such views.
     */
    private BitmapLoader.ImageCallback imageListener = new BitmapLoader.ImageCallback() {
        @Override
        public void onImageLoaded(String url, ImageView imageView, Bitmap bitmap, int shape) {

            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);

            if (shape == 3) {
                ((RoundedImageView) imageView).setOval(true);
            } else if (shape == 2) {
                ((RoundedImageView) imageView).setCornerRadius(getResources().getDimensionPixelSize(R.dimen.context_favicon_corner_radius));
            }

            imageView.setImageDrawable(bitmapDrawable);
        }

        // A failed load leaves the view's current image and visibility unchanged.
        @Override
        public void onImageFailed(String url, ImageView imageView, int shape) {
        }
    };

    /**
     * post queues the view changes on this view's UI thread; a null bitmap leaves the thumbnail
     * hidden.
     */
    private ThumbnailLoader.ThumbnailCallback noteImageListener = new ThumbnailLoader.ThumbnailCallback() {
        @Override
        public void onThumbnailReady(final Bitmap bitmap) {
            if (bitmap != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        thumbnailView.setImageDrawable(bitmapDrawable);
                        photoContainer.setVisibility(View.VISIBLE);
                        thumbnailView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };

}
