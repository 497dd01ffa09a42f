/*
 * Shows content related to one note as cards. onCreateView reads the note guid and its flags from
 * the intent, then on a background thread reads the note's sync state and either uses a cached
 * RelatedResult or asks RelatedContentManager for one. Every outcome ends in
 * updateViewsForContextFound or updateViewsForNoContextFound, which post their view changes to the
 * main thread. Tapping a card opens the related note, an embedded web view or a browser intent,
 * and the options menu offers help and context preferences.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextCardFactory;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextItemWrapper;
import com.evernote.context.NoteContextContainer;
import com.evernote.context.RelatedContentManager;
import com.evernote.context.RelatedResultCache;
import com.evernote.help.PromoPrefs;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ThreadUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;

import account3.Contact;
import account3.ContactType;
import account3.Note;
import account3.RefreshTracker;
import account3.RelatedContent;
import logging2.TagLogger;
import app.notestore.RelatedResult;

public class ContextFragment extends EvernoteFragment {

    protected static final TagLogger LOG = TagLogger.forClass(ContextFragment.class);

    /**
     * The guid and the three flags are read from the intent in onCreateView and captured by the
     * background lookup.
     */
    protected String guid;
    protected boolean isLinked;
    protected boolean isDeleted;
    protected boolean isBusiness;

    protected ViewGroup rootView;
    protected View emptyView;
    protected NoteContextContainer contextContainer;
    protected ContextEducationCard.EducationCallback educationCallback;
    protected ProgressBar progressBar;
    /**
     * Assigned on the background thread; its first row supplies the sync state used for the
     * lookup.
     */
    protected NoteListCursor noteListCursor;
    /** The lookup's callback: the manager holds it weakly only, so the fragment holds it while it is shown. */
    protected RelatedContentManager.RelatedContentCallback relatedCallback;

    /**
     * The intent is stored before the view exists; if it is null, onCreateView falls back to the
     * hosting activity's intent.
     */
    public static ContextFragment newInstance(Intent data) {
        ContextFragment fragment = new ContextFragment();
        fragment.mIntent = data;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.context_fragment, container, false);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        emptyView = rootView.findViewById(R.id.empty_view);
        contextContainer = rootView.findViewById(R.id.context_container);

        progressBar = rootView.findViewById(R.id.progress_bar);

        // The screen is tracked here on each view creation, which is why getGAName returns null.
        Tracker.trackScreen("/context");

        // Only ContextCard views open anything; clicks on other container children are ignored.
        contextContainer.setOnContainerItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view instanceof ContextCard) {
                    openContextCard((ContextCard) view);
                }
            }
        });


        if (!getAccount().isInvalidated()) {
            finishActivity();
            return rootView;

        }

        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }

        Intent intent = mIntent;

        guid = intent.getStringExtra("EXTRA_GUID");
        isLinked = intent.getBooleanExtra("EXTRA_IS_LINKED", false);
        isDeleted = intent.getBooleanExtra("EXTRA_IS_DELETED", false);
        isBusiness = intent.getBooleanExtra("EXTRA_IS_BUSINESS", false);

        // An empty or missing guid finishes the activity and starts no lookup.
        if (TextUtils.isEmpty(guid)) {
            finishActivity();
            LOG.error("GUID is empty, finishing... ");
        } else {
            // The cursor query and the cache or network lookup run off the main thread; the update
            // methods post their own UI work back.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    noteListCursor = NoteListCursor.forUriPath(getAccount(),
                            ScannableUris.getNotesUri(isDeleted, isLinked), guid);
                    // The sync state of row 0 of the guid-filtered cursor is passed with the guid
                    // both to the cache and to the manager.
                    int syncStatus = noteListCursor.getNoteState(0);

                    RelatedResult result =
                            RelatedResultCache.getInstance().getCachedResult(guid, syncStatus);

                    if (result != null) {
                        LOG.debug("startContext - found valid cached result for note guid, " + guid + "" +
                                ". Proceeding to use that now");

                        // Null lists count as zero, so a result with no notes and two related
                        // items gives 2 and shows cards, while one with both lists empty or null
                        // shows the empty view.
                        int resultCount = 0;
                        resultCount += result.getNotes() == null ? 0 : result.getNotes().size();
                        resultCount += result.getRelatedContent() == null ? 0 : result.getRelatedContent().size();

                        if (resultCount > 0) {
                            updateViewsForContextFound(result);
                        } else {
                            updateViewsForNoContextFound();
                        }
                    } else {
                        // Both failure and no-content lead to the empty view; only a found result
                        // builds cards.
                        RelatedContentManager.getInstance().findRelatedContent(
                                getAccount(),
                                guid,
                                syncStatus,
                                isBusiness,
                                relatedCallback = new RelatedContentManager.RelatedContentCallback() {

                                    @Override
                                    public void onFindFailed(String s) {
                                        updateViewsForNoContextFound();
                                    }

                                    @Override
                                    public void onRelatedContentFound(String s, RelatedResult relatedContentResult) {
                                        updateViewsForContextFound(relatedContentResult);
                                    }

                                    @Override
                                    public void onNoRelatedContent(String s) {
                                        updateViewsForNoContextFound();
                                    }
                                });
                    }
                }
            }).start();


        }

        return rootView;
    }


    @Override
    protected void onPrepareOptionsMenuInternal(Menu menu) {
        if (menu != null) {
            // Help and preferences are forced visible and the delete action is hidden for this
            // screen.
            int options[] = {R.id.help, R.id.preferences};
            for (int option : options) {
                MenuItem item = menu.findItem(option);
                if (item != null) {
                    item.setEnabled(true);
                    item.setVisible(true);
                }
            }

            MenuItem item = menu.findItem(R.id.deleteButton);
            if (item != null) {
                item.setEnabled(false);
                item.setVisible(false);
            }
        }
        super.onPrepareOptionsMenuInternal(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                openHelpPage();
                return true;
            case R.id.preferences:
                Intent preIntent = new Intent(mActivity, EvernotePreferenceActivity.class);
                // EXTRA_SHOW_FRAGMENT makes the preference activity open directly on the context
                // preference page.
                preIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContextPreferenceFragment.class.getName());
                startActivity(preIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void openContextCard(ContextCard card) {

        Note note = card.getNoteItem();
        // A card whose note is missing or has no guid is treated as related web content; otherwise
        // the note itself is opened.
        if (note == null || note.isSetGuid() == false) {
            RelatedContent relatedContent = card.getRelatedContent();
            // Related content without a URL makes the tap do nothing.
            if (relatedContent.isSetUrl()) {
                String url = relatedContent.getUrl();
                Uri uri = Uri.parse(url);

                // Embedded-view access opens WebActivity with the card's metadata as extras; every
                // other access type goes to an external browsable intent.
                if (relatedContent.getAccessType() == RefreshTracker.DIRECT_LINK_EMBEDDED_VIEW) {
                    Intent intent = WebActivity.createPlainIntent(mActivity, uri);
                    intent.putExtra("EXTRA_CONTEXT_ACCESS_TYPE", relatedContent.getAccessType().getValue());
                    intent.putExtra("EXTRA_CONTEXT_CONTENT_TYPE", relatedContent.getContentType().getValue());
                    intent.putExtra("EXTRA_CONTEXT_TITLE", relatedContent.getTitle());
                    intent.putExtra("EXTRA_CONTEXT_VISIBLE_URL", relatedContent.getVisibleUrl());
                    intent.putExtra("EXTRA_CONTEXT_CLIP_URL", relatedContent.getClipUrl());
                    intent.putExtra("EXTRA_CONTEXT_SOURCE_NAME", relatedContent.getSourceName());
                    intent.putExtra("EXTRA_CONTEXT_DATE", relatedContent.getDate());
                    intent.putExtra("EXTRA_CONTEXT_CUSTOM_DIMENSIONS", card.getContextItemWrapper().toBundle());

                    Contact contact = relatedContent.getContact();
                    // Contact extras are added only for contacts of the Evernote type.
                    if (contact != null && contact.getType() == ContactType.EVERNOTE) {
                        intent.putExtra("EXTRA_CONTEXT_CONTACT_ID", contact.getId());
                        intent.putExtra("EXTRA_CONTEXT_CONTACT_NAME", contact.getName());
                    }
                    Tracker.trackEventWithFields("context", "context_card_open_in_embedded_view",
                            uri.toString(), card.getContextItemWrapper().toMap());
                    startActivity(intent);
                } else {
                    Tracker.trackEventWithFields("context", "context_card_open_in_browser",
                            uri.toString(), card.getContextItemWrapper().toMap());
                    // A malformed URL is only logged, and nothing is opened.
                    try {
                        startActivity(parseBrowsableIntent(url));
                    } catch (URISyntaxException e) {
                        LOG.debug(" Exception while startActivity():", e);
                    }
                }
            }

        } else {
            Tracker.trackEventWithFields("context", "context_card_open_note",
                    "context_card_open_note", card.getContextItemWrapper().toMap());

            // createNoteIntent may return null, in which case nothing opens; the start is posted
            // to the main thread.
            final Intent intent = getAccount().getSearchHelper().createNoteIntent(note.getGuid(), true);
            if (intent != null) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
        }
    }

    protected void openHelpPage() {
        try {
            Intent intent = parseBrowsableIntent(RelatedContentManager.getInstance().getHelpUrl(getAccount()));
            startActivity(intent);
        } catch (URISyntaxException e) {
            LOG.debug("URISyntaxException thrown: ", e);
        }
    }

    /**
     * Parses with the intent URI scheme, then adds the browsable category and clears the component
     * and selector, so the resulting intent can only resolve to an activity that accepts browsable
     * intents rather than to a component named inside the URL.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    protected void updateViewsForContextFound(final RelatedResult result) {
        LOG.debug("updateViewsForContextFound");
        // Called from the lookup thread or from the manager's callback, so all view work is posted
        // to the main thread.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Tracker.trackEventWithoutValue("context", "context_result_displayed", "context_results_shown");

                ArrayList<ContextItemWrapper> contextItemWrapperArrayList =
                        ContextItemWrapper.generateContextItemWrapperList(getAccount(), result);

                ArrayList<ContextCard> contextCards =
                        ContextCardFactory.createContextCards(mActivity, contextContainer, contextItemWrapperArrayList);
                int index = 0;

                ContextEducationCard contextEducationCard = null;
                // The education card is built only when the manager asks for it; dismissing it
                // hides it and marks it shown, and Learn more marks it shown and opens the help
                // page.
                if (RelatedContentManager.getInstance().shouldShowEducation()) {
                    contextEducationCard = ContextCardFactory
                            .createContextEducationCard(mActivity, contextContainer, false);

                    educationCallback = new ContextEducationCard.EducationCallback() {
                        @Override
                        public void onDismiss() {
                            if (contextContainer != null) {
                                contextContainer.hideEducationCard();
                            }
                            RelatedContentManager.getInstance().setEducationShown();
                        }

                        @Override
                        public void onLearnMore() {
                            RelatedContentManager.getInstance().setEducationShown();
                            openHelpPage();
                        }
                    };
                    contextEducationCard.setInterface(educationCallback);
                }

                // The container receives the optional education card, the built cards, the
                // show-cards flag and the start index, which here is always 0.
                boolean showContextCards = RelatedContentManager.getInstance().shouldShowContextCards();
                contextContainer.addContextCards(contextEducationCard, contextCards, showContextCards, index);

                // The feature dialog is shown at most once, only when no other dialog is open, and
                // is marked shown right after it is requested.
                if (!PromoPrefs.hasShown(mActivity, "fd_context_card")
                        && !betterHasDialogsShowing()) {
                    betterShowDialog(5776);
                    PromoPrefs.markShown(mActivity, "fd_context_card");
                }

                progressBar.setVisibility(View.GONE);
            }
        });
    }

    protected void updateViewsForNoContextFound() {
        LOG.debug("updateViewsForNoContextFound");
        // Tracking runs on the calling thread; only the visibility changes are posted.
        Tracker.trackEventWithoutValue("context", "context_result_displayed", "context_no_results");
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public Dialog buildDialog(int id, int subId) {
        switch (id) {
            // Builds the dialog requested with the same id in updateViewsForContextFound.
            case 5776:
                return RelatedContentManager
                        .createEducationDialog(mActivity, R.string.context_new_feature_tooltip_title);
            default:
                return super.buildDialog(id, subId);
        }
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.context_activity_actions;
    }

    @Override
    protected String getFragmentName() {
        return "ContextFragment";
    }

    @Override
    public String getGAName() {
        // the screen is tracked in onCreateView()
        return null;
    }

    @Override
    public int getDialogId() {
        return 5775;
    }
}
