/*
 * Implements a recipient picker: chosen recipients appear as bubbles beside a text input, and a
 * suggestion list below is fed by several contact-source adapters. Typed text passes through a
 * TextWatcher. That watcher first tries to turn delimited text into an email or phone recipient.
 * Otherwise it hands the text to a debouncer, which calls queryProviders; that method updates each
 * source and then posts a refresh of the merged adapter. The recipients list is the same instance
 * the bubble field displays, and selectedIds is rebuilt from it before queries. Additions,
 * removals, add-button taps and suggestion visibility changes are reported through the Callbacks
 * object given to setActivityInterface.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media.R;

import com.evernote.adapter.MergeAdapter;
import com.evernote.help.ThrottledQueueRunner;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.AccountVerificationHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;

import account3.Contact;
import account3.ContactType;

import logging2.TagLogger;

import recipient.lookup.ContactSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import recipients.RecipientAutoCompleteAdapter;
import recipients.RecipientSearchAdapter;

/**
 * Custom layout that combines a BubbleField for chosen recipients with a ListView of sectioned
 * suggestions; its behaviour depends on three styled attributes read in the constructor.
 */
public class RecipientField extends RelativeLayout {
    protected static final TagLogger LOG = TagLogger.forTag(RecipientField.class.getSimpleName());
    /**
     * Passed to every adapter built in initSources; collectSelectedIds clears and refills this
     * same instance instead of replacing it, so the reference given to the adapters stays the one
     * being updated.
     */
    private final Set<Integer> selectedIds = new HashSet();
    protected RecipientField.Callbacks activityInterface;
    protected MergeAdapter adapter;
    protected BubbleField<RecipientItem> bubbleField;
    /**
     * Set once the end bubble has been hidden by typing, by DEL, or by having more than one
     * recipient; while true, updateEndBubble keeps the end bubble hidden.
     */
    protected boolean bubbleHidden;
    protected ListView listView;
    /**
     * The same list instance is handed to bubbleField.setItems, so it is changed in place and
     * followed by notifyItemsChanged rather than reassigned.
     */
    protected List<RecipientItem> recipients = new ArrayList();
    /**
     * Exists only while the view is attached (created in onAttachedToWindow, nulled in
     * onDetachedFromWindow), hence the null checks before enqueueing.
     */
    protected ThrottledQueueRunner<String> searchDebouncer;
    /**
     * Filled by addSectionsToAdapter for every provider of every section, with null stored for
     * providers that have no adapter; lookups then return null and are skipped.
     */
    protected Map<ContactSource, RecipientSearchAdapter> sourceByProvider = new HashMap();
    protected TextWatcher userTextWatcher;
    /**
     * When true, the initial background query waits about a second before running.
     */
    protected boolean waitBeforeRefresh;
    private RecipientAutoCompleteAdapter userProfilesSource;
    private RecipientAutoCompleteAdapter identitiesSource;
    private RecipientAutoCompleteAdapter noteStoreSource;
    private RecipientAutoCompleteAdapter emailContactsSource;
    private RecipientAutoCompleteAdapter phoneContactsSource;
    private RecipientAutoCompleteAdapter relatedPeopleSource;
    private boolean showExistingThreads;
    /**
     * Mode 1 selects the modal layout and wires its add button; any other value uses the default
     * layout.
     */
    private int layoutMode;
    public RecipientField(Context context) {
        this(context, (AttributeSet)null);
    }

    /**
     * The order of steps matters: attributes are read first because getLayout depends on
     * layoutMode. initViews must run before initSources, which sets the adapter on listView, and
     * before setupListeners, which needs bubbleField and listView.
     */
    public RecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.showExistingThreads = true;
        this.layoutMode = 0;
        this.layoutMode = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, com.obnevio.scannable.R.styleable.RecipientField);
            // Styleable index 0 supplies layoutMode, index 2 waitBeforeRefresh and index 1
            // showExistingThreads, each keeping its default when the attribute is absent.
            this.layoutMode = a.getInt(0, this.layoutMode);
            this.waitBeforeRefresh = a.getBoolean(2, false);
            this.showExistingThreads = a.getBoolean(1, true);
            a.recycle();
        }

        // Inflating with attachToRoot true makes the layout's views children of this field, so the
        // findViewById calls in initViews and setupAddButton can find them.
        SystemServices.getLayoutInflater(context).inflate(this.getLayout(), this, true);
        this.initViews();
        this.setupAddButton(this.layoutMode);
        this.initSources(context);
        this.setupListeners();
    }

    /**
     * Skipped in edit mode, so a layout preview gets no sources and no background query. Otherwise
     * it builds the adapters, arranges them in a MergeAdapter by buildSections, and starts the
     * first query on a new thread with a null query and startup set to true.
     */
    private void initSources(Context context) {
        if (!this.isInEditMode()) {
            try {
                this.relatedPeopleSource = new RecipientAutoCompleteAdapter(context, ContactSource.RelatedPeople, this.selectedIds, this.getItemLayout());
                this.userProfilesSource = new RecipientAutoCompleteAdapter(context, ContactSource.UserProfiles, this.selectedIds, this.getItemLayout());
                this.identitiesSource = new RecipientAutoCompleteAdapter(context, ContactSource.Identities, this.selectedIds, this.getItemLayout());
                this.emailContactsSource = new RecipientAutoCompleteAdapter(context, ContactSource.EmailContacts, this.selectedIds, this.getItemLayout());
                this.phoneContactsSource = new RecipientAutoCompleteAdapter(context, ContactSource.PhoneContacts, this.selectedIds, this.getItemLayout());
                this.adapter = new MergeAdapter(context);
                this.addSectionsToAdapter(context);
                this.adapter.setHeadersEnabled(true);
                this.setListAdapter(this.adapter);
            } catch (Exception e) {
                LOG.error("Failed to init class", e);
                // The exception is logged and rethrown, so construction fails instead of leaving
                // the field without adapters.
                throw e;
            }

            (new Thread() {
                public void run() {
                    if (RecipientField.this.waitBeforeRefresh) {
                        long now = System.currentTimeMillis();

                        // Wait about a second before the first query
                        while(System.currentTimeMillis() - now < 1000L) {
                            try {
                                // Sleeps in 50 ms steps; an interrupt is caught and ignored and
                                // the loop keeps checking elapsed time, so the wait still lasts at
                                // least 1000 ms.
                                Thread.sleep(50L);
                            } catch (InterruptedException e) {
                                ;
                            }
                        }
                    }

                    RecipientField.this.queryProviders((String)null, true);
                }
            }).start();
        }
    }

    /**
     * Installs every input listener; bubbleField and listView must already be bound by initViews.
     */
    private void setupListeners() {
        this.bubbleField.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                RecipientField.this.onInputFocusChange(view, hasFocus);
            }
        });
        // Wraps the optional userTextWatcher: before and on events are always forwarded, while
        // afterTextChanged is forwarded only when the text did not become a recipient.
        this.bubbleField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (RecipientField.this.userTextWatcher != null) {
                    RecipientField.this.userTextWatcher.beforeTextChanged(s, start, count, after);

                }

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (RecipientField.this.userTextWatcher != null) {
                    RecipientField.this.userTextWatcher.onTextChanged(s, start, before, count);
                }

            }

            public void afterTextChanged(Editable s) {
                RecipientField.this.updateListVisibility(s);
                String text = s.toString();
                if (!RecipientField.this.parseAndAddText(s.toString(), false)) {
                    // Typing while recipients exist hides the end bubble, and bubbleHidden records
                    // this so updateEndBubble does not show it again.
                    if (!TextUtils.isEmpty(text) && !RecipientField.this.recipients.isEmpty() && RecipientField.this.bubbleField.isShowingEndBubble()) {
                        RecipientField.this.bubbleField.setShowEndBubble(false);
                        RecipientField.this.bubbleHidden = true;
                    }

                    if (RecipientField.this.userTextWatcher != null) {
                        RecipientField.this.userTextWatcher.afterTextChanged(s);
                    }

                    if (RecipientField.this.searchDebouncer != null) {
                        RecipientField.this.searchDebouncer.enqueue(text);
                    }

                }
            }
        });
        // With no item, the end bubble is hidden and suggestions are shown. A tap on a bubble's
        // delete area removes that recipient, and any other action view toggles the bubble between
        // its normal and selected look.
        this.bubbleField.setActionListener(new BubbleField.ActionListener<RecipientItem>() {
            public void onAction(RecipientItem data, View bubbleView) {
                if (data == null) {
                    RecipientField.this.bubbleField.setShowEndBubble(false);
                    RecipientField.this.showSuggestions();
                } else if (bubbleView.getId() == R.id.recipient_bubble_delete_area) {
                    RecipientField.this.removeRecipient(data);
                } else {
                    RecipientField.this.toggleSelection(bubbleView);
                }

            }
        });
        this.bubbleField.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                TextView view = (TextView)v;
                int eventAction = event.getAction();
                // On an empty field the first DEL only
                // hides the end bubble; later presses remove the last recipient.
                if (eventAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(view.getText()) && !RecipientField.this.recipients.isEmpty()) {
                    if (RecipientField.this.bubbleField.isShowingEndBubble()) {
                        RecipientField.this.bubbleField.setShowEndBubble(false);
                        RecipientField.this.bubbleHidden = true;
                    } else {
                        List<RecipientItem> items = RecipientField.this.recipients;
                        // Removes the last element of recipients, which is the most recently
                        // appended one when items came through addItems.
                        RecipientField.this.removeRecipient(items.get(items.size() - 1));
                    }

                    return true;
                } else if (eventAction == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && !TextUtils.isEmpty(view.getText())) {
                    RecipientField.this.commitPendingText();
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.bubbleField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 5 and 6 are EditorInfo.IME_ACTION_NEXT and IME_ACTION_DONE; any other action
                // returns false and gets default handling.
                if (actionId != 5 && actionId != 6) {
                    return false;
                } else {
                    RecipientField.this.onEditorDone();
                    return true;
                }
            }
        });
        this.setOnItemClick(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only suggestion rows whose view tag is a RecipientItem can be selected; views
                // with any other tag are ignored.
                Object tag = view.getTag();
                if (tag instanceof RecipientItem) {
                    RecipientItem item = (RecipientItem)tag;
                    RecipientField.this.selectRecipient(item);
                }

            }
        });
    }

    /**
     * Shows the end bubble only when exactly one recipient exists and bubbleHidden is false. With
     * 0 recipients it is hidden; with 2, bubbleHidden becomes true, so it stays hidden even after
     * going back to 1. Clearing the input then fires afterTextChanged with empty text, which hides
     * the list and enqueues "".
     */
    private void updateEndBubble() {
        if (this.recipients.size() > 1) {
            this.bubbleHidden = true;
        }

        this.bubbleField.setShowEndBubble(!this.bubbleHidden && this.recipients.size() == 1);
        this.bubbleField.getEditText().setText("");
    }

    /**
     * A section with a header gets a nested MergeAdapter placed at the next top-level position,
     * and its providers go inside it, counted by secIndex. A headerless section's providers go
     * straight into the top-level adapter, counted by index.
     */
    private void addSectionsToAdapter(Context context) {
        int index = 0;

        for (Section s : this.buildSections(context)) {
            MergeAdapter secAdapter;
            if (s.header != null) {
                secAdapter = new MergeAdapter(context);
                // index++ is evaluated before the key string is built, so the key uses the
                // incremented value. In the default sections, RelatedPeople and Identities take
                // positions 0 and 1, and the existing-chats section then goes in at position 2
                // with key "merge3".
                this.adapter.addAdapterWithHeader(index++, "merge" + index, s.header, secAdapter);
            } else {
                secAdapter = null;
            }

            int secIndex = 0;

            for (ContactSource provider : s.providers) {
                RecipientAutoCompleteAdapter adapter = null;
                // ExistingThreads, and any provider without a case, leaves adapter null, so its
                // headed section keeps an empty nested adapter.
                switch (provider) {
                    case ExistingThreads:
                    default:
                        break;
                    case Identities:
                        adapter = this.identitiesSource;
                        break;
                    case EmailContacts:
                        adapter = this.emailContactsSource;
                        break;
                    case NoteStore:
                        adapter = this.noteStoreSource;
                        break;
                    case PhoneContacts:
                        adapter = this.phoneContactsSource;
                        break;
                    case RelatedPeople:
                        adapter = this.relatedPeopleSource;
                        break;
                    case UserProfiles:
                        adapter = this.userProfilesSource;
                }

                // Stored even when null, so queryProviders can look up every provider of every
                // section and skip the ones without an adapter.
                this.sourceByProvider.put(provider, adapter);
                if (adapter != null) {
                    if (secAdapter != null) {
                        secAdapter.addAdapterWithHeader(secIndex++, provider.name(), null, adapter);
                    } else {
                        this.adapter.addAdapterWithHeader(index++, provider.name(), null, adapter);
                    }
                }
            }
        }

    }

    /**
     * Wraps one item in a list so single and bulk additions share the duplicate check and the
     * callback.
     */
    private void addRecipient(RecipientItem item) {
        List<RecipientItem> recips = new ArrayList(1);
        recips.add(item);
        this.addItems(recips);
    }

    /**
     * Skips any item already in recipients by equals; since each accepted item is appended before
     * the next check, duplicates within recips are dropped too. The callback fires once, with only
     * the newly added items, and never for null, empty or all-duplicate input.
     */
    private void addItems(List<RecipientItem> recips) {
        List<RecipientItem> added = new ArrayList();
        if (recips != null && !recips.isEmpty()) {
            for (RecipientItem recipient : recips) {
                if (!this.recipients.contains(recipient)) {
                    this.recipients.add(recipient);
                    added.add(recipient);
                    this.bubbleField.notifyItemsChanged();
                }
            }

            if (this.activityInterface != null && !added.isEmpty()) {
                this.activityInterface.onRecipientsAdded(added);
            }
        }

    }

    /**
     * Only mode 1 has its add button looked up and wired; taps reach
     * activityInterface.onAddClicked when one is set.
     */
    private void setupAddButton(int mode) {
        if (mode == 1) {
            View addButton = this.findViewById(R.id.add_action_button);
            addButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (RecipientField.this.activityInterface != null) {
                        RecipientField.this.activityInterface.onAddClicked();
                    }

                }
            });
        }

    }

    /**
     * Does nothing with no recipients; otherwise it queries every source with an empty string in
     * startup mode and shows the list.
     */
    protected void showSuggestions() {
        if (!this.recipients.isEmpty()) {
            this.queryProviders("", true);
            this.setListVisible(true);
        }

    }

    /**
     * The delete area's visibility holds the selection state: visible means selected. Toggling
     * swaps the avatar and delete area and switches background and text colour. Bubbles without a
     * delete area are left unchanged, and the avatar and text views must exist whenever it does.
     */
    protected void toggleSelection(View bubbleView) {
        View avatar = bubbleView.findViewById(R.id.account_avatar_image);
        TextView text = bubbleView.findViewById(R.id.text);
        View deleteArea = bubbleView.findViewById(R.id.recipient_bubble_delete_area);
        if (deleteArea != null) {
            if (deleteArea.getVisibility() == View.VISIBLE) {
                deleteArea.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                bubbleView.setBackgroundResource(R.drawable.bubble_item_contact_bg);
                text.setTextColor(this.getResources().getColor(R.color.gray_5a));
            } else {
                deleteArea.setVisibility(View.VISIBLE);
                avatar.setVisibility(View.GONE);
                text.setTextColor(this.getResources().getColor(com.evernote.android.multishotcamera.R.color.white));
                bubbleView.setBackgroundResource(R.drawable.bubble_item_contact_selected_bg);
            }
        }

    }

    /**
     * An item with no provider is always added. Otherwise it is added only when provider.matches
     * returns false. updateEndBubble also clears the typed text.
     */
    public void selectRecipient(RecipientItem item) {
        if (item.provider == null || !item.provider.matches(item, this.activityInterface)) {
            this.addRecipient(item);
            this.updateEndBubble();
        }

    }

    /**
     * Bulk form of selectRecipient: it skips the provider check but keeps the duplicate check,
     * then updates the end bubble and clears the input.
     */
    public void addRecipients(List<RecipientItem> recips) {
        this.addItems(recips);
        this.updateEndBubble();
    }

    /**
     * Binds the child views. The bubble field receives the recipients list itself, the two action
     * view ids, the bubble and end-bubble layouts and a 40 dp input height.
     */
    protected void initViews() {
        this.bubbleField = this.findViewById(R.id.recipient_field_bubbles);
        this.bubbleField.setTextHint(this.getResources().getString(R.string.message_recipients_field_hint));
        this.bubbleField.addActionViewId(R.id.recipient_bubble_action_primary);
        this.bubbleField.addActionViewId(R.id.recipient_bubble_action_secondary);
        this.bubbleField.setBubbleLayoutResource(R.layout.bubble_item_contact);
        this.bubbleField.setEndBubble(R.layout.bubble_item_add);
        this.bubbleField.setItems(this.recipients);
        this.bubbleField.getEditText().setHeight(AppHelper.dpToPx(40.0F));
        this.bubbleField.getEditText().setBackgroundResource(R.drawable.edit_text_padding_hack);
        this.listView = this.findViewById(R.id.recipient_field_suggestions);
    }

    /**
     * Called by the debouncer with the latest text; startup is false, unlike the initial and
     * showSuggestions queries.
     */
    protected void onSearchTextDebounced(String text) {
        this.queryProviders(text, false);
    }

    /**
     * Rebuilds selectedIds and loads blocked ids, then gives the query and current recipients to
     * each provider's adapter in section order. Only when at least one adapter reports a change is
     * a refresh posted.
     */
    protected void queryProviders(String query, boolean startup) {
        this.collectSelectedIds();
        ViewUtils.getAccount4(this).getShortcutHelper().loadBlockedIds();
        boolean updated = false;

        for (Section section : this.buildSections(this.getContext())) {
            for (ContactSource provider : section.providers) {
                RecipientSearchAdapter adapter = this.sourceByProvider.get(provider);
                if (adapter != null) {
                    // Uses |= rather than || so every adapter still receives the query after an
                    // earlier one has reported a change.
                    updated |= adapter.updateQuery(query, startup, this.recipients);
                }
            }
        }

        if (updated) {
            // post runs the refresh on the UI thread, which matters because queryProviders is also
            // called from the background thread started in initSources.
            this.post(new Runnable() {
                public void run() {
                    for (RecipientField.Section section : RecipientField.this.buildSections(RecipientField.this.getContext())) {
                        for (ContactSource provider : section.providers) {
                            RecipientSearchAdapter adapter = (RecipientSearchAdapter)RecipientField.this.sourceByProvider.get(provider);
                            if (adapter != null) {
                                adapter.refresh(true);
                            }
                        }
                    }

                    RecipientField.LOG.debug("notifyDataSetChanged");
                    RecipientField.this.adapter.notifyDataSetChanged();
                    // Queued behind the data-change notification. Any exception from
                    // onSearchFinished or setListSelection is caught, so it does not escape the
                    // posted task.
                    RecipientField.this.post(new Runnable() {
                        public void run() {
                            try {
                                RecipientField.this.onSearchFinished();
                                RecipientField.this.setListSelection(0);
                            } catch (Exception e) {
                                ;
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a fresh list on every call. Its order fixes both the adapter layout and the query
     * order: a headerless section with RelatedPeople and Identities, then an ExistingThreads
     * section only when showExistingThreads is true, then the contacts section.
     */
    protected List<Section> buildSections(Context context) {
        List<Section> sections = new ArrayList();
        List<ContactSource> providers = new ArrayList();
        providers.add(ContactSource.RelatedPeople);
        providers.add(ContactSource.Identities);
        sections.add(new Section(providers));
        if (this.showExistingThreads) {
            providers = new ArrayList();
            providers.add(ContactSource.ExistingThreads);
            sections.add(new Section(providers, new MergeAdapter.Header(context.getString(R.string.recipient_field_existing_chats_header))));
        }

        providers = new ArrayList();
        providers.add(ContactSource.UserProfiles);
        providers.add(ContactSource.NoteStore);
        providers.add(ContactSource.EmailContacts);
        providers.add(ContactSource.PhoneContacts);
        sections.add(new Section(providers, new MergeAdapter.Header(context.getString(R.string.recipient_field_contacts_header), true)));
        return sections;
    }

    private int layoutForMode(int mode) {
        switch (mode) {
            case 1:
                return R.layout.message_recipient_field_modal;
            default:
                return R.layout.message_recipient_field;
        }
    }

    protected int getLayout() {
        return this.layoutForMode(this.layoutMode);
    }

    protected int getItemLayout() {
        return R.layout.message_recipient_item;
    }

    /**
     * With empty text, focus moves downward (130 is View.FOCUS_DOWN). Otherwise the text is
     * committed if it is an email or phone number. Failing that, a merged adapter with exactly one
     * item decides: a non-suggestible RecipientItem is selected, a suggestible one just clears the
     * input, and a List item is added in bulk.
     */
    protected void onEditorDone() {
        if (this.bubbleField.getText().length() == 0) {
            View next = this.focusSearch(130);
            if (next != null) {
                next.requestFocus();
            }

        } else if (!this.commitPendingText()) {
            if (this.adapter.getCount() == 1) {
                Object item = this.adapter.getItem(0);
                if (item instanceof RecipientItem) {
                    RecipientItem recipient = (RecipientItem)item;
                    if (!recipient.provider.isSuggestible(recipient)) {
                        this.selectRecipient((RecipientItem)item);
                    } else {
                        this.bubbleField.getEditText().setText("");
                    }
                } else if (item instanceof List) {
                    this.addRecipients((List)item);
                }
            }

        }
    }

    /**
     * Hook for subclasses, run in the posted task after each refresh and before the list scrolls
     * to position 0.
     */
    protected void onSearchFinished() {
    }

    protected boolean isListFocused() {
        return this.listView.hasFocus();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new runner is built on each attach with an interval argument of 100; its process
        // method forwards the text to onSearchTextDebounced.
        this.searchDebouncer = new ThrottledQueueRunner<String>(100L, true) {
            public void process(String text) {
                RecipientField.this.onSearchTextDebounced(text);
            }
        };
    }

    /**
     * Cleared and nulled so text changes made while detached are not enqueued.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.searchDebouncer != null) {
            this.searchDebouncer.clear();
            this.searchDebouncer = null;
        }

    }

    /**
     * Shows the suggestion list only while the input has text, so clearing the input hides it.
     */
    protected void updateListVisibility(Editable text) {
        this.listView.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Gaining focus refreshes selectedIds and shows the list only if text is present. Losing focus
     * hides the list and commits the pending text in a posted task, but when focus moved into the
     * suggestion list, the list stays open and nothing is committed.
     */
    protected void onInputFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.collectSelectedIds();
            this.setListVisible(!TextUtils.isEmpty(this.bubbleField.getText().toString()));
        } else if (!this.isListFocused()) {
            this.setListVisible(false);
            this.post(new Runnable() {
                public void run() {
                    RecipientField.this.commitPendingText();
                }
            });
        }
    }

    /**
     * Removes by equals, updates the end bubble (which also clears typed text) and then notifies
     * activityInterface with the item.
     */
    protected void removeRecipient(RecipientItem item) {
        this.recipients.remove(item);
        this.bubbleField.notifyItemsChanged();
        this.recipients.isEmpty();
        this.updateEndBubble();
        if (this.activityInterface != null) {
            this.activityInterface.onRecipientRemoved(item);
        }

    }

    public void setActivityInterface(Callbacks activityInterface) {
        this.activityInterface = activityInterface;
    }

    /**
     * Passes the guid as a startup query to the related-people source alone. It needs initSources
     * to have run outside edit mode, and unlike queryProviders it posts no refresh.
     */
    public void setContextGuid(String guid) {
        this.relatedPeopleSource.updateQuery(guid, true, this.recipients);
    }

    public void setImeOptions(int imeOptions) {
        this.bubbleField.setImeOptions(imeOptions);
    }

    /**
     * Replaces the contents of the shared list in place without onRecipientsAdded and without
     * duplicate filtering; a null list leaves it empty. Each item takes type, id, name and photo
     * URL from its Contact.
     */
    public void setRecipients(List<Contact> contacts) {
        this.recipients.clear();
        if (contacts != null) {
            for (Contact c : contacts) {
                RecipientItem item = new RecipientItem();
                item.type = c.getType();
                item.identifier = c.getId();
                item.displayName = c.getName();
                item.avatarUrl = c.getPhotoUrl();
                this.recipients.add(item);
            }
        }

        this.bubbleField.notifyItemsChanged();
        this.setListVisible(false);
        this.updateEndBubble();
    }

    /**
     * Refills the shared set in place from the recipients' contact ids, skipping 0; recipients
     * with ids 12, 0 and 7 give {12, 7}.
     */
    protected void collectSelectedIds() {
        this.selectedIds.clear();

        for (RecipientItem item : this.recipients) {
            if (item.contactId != 0) {
                this.selectedIds.add(item.contactId.intValue());
            }
        }

    }

    /**
     * Passes true, so text without a delimiter is still tried as a whole.
     */
    public boolean commitPendingText() {
        return this.parseAndAddText(this.bubbleField.getText().toString(), true);
    }

    public boolean parseAndAddText(String text, boolean shouldSelectAnything) {
        if (text == null) {
            return false;
        } else {
            int delim = -1;

            for(int i = 0; i < text.length(); ++i) {
                char c = text.charAt(i);
                if (c == ',' || c == ';' || c == ' ') {
                    delim = i;
                    break;
                }
            }

            if (delim >= 0) {
                text = text.subSequence(0, delim).toString();
            } else if (!shouldSelectAnything) {
                text = null;
            }

            if (TextUtils.isEmpty(text)) {
                LOG.debug("No extra text in field");
                return false;
            }

            // The email check comes first, so text that passes both checks becomes an EMAIL
            // recipient.
            if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                this.selectRecipient(new RecipientItem(ContactSource.EmailContacts.getProvider(), text, text, ContactType.EMAIL));
                return true;
            }

            if (AccountVerificationHelper.isValidMobileNumber(text)) {
                this.selectRecipient(new RecipientItem(ContactSource.PhoneContacts.getProvider(), text, text, ContactType.SMS));
                return true;
            } else {
                LOG.debug("Extra text wasn't an email");
            }

            return false;
        }
    }

    protected void setListAdapter(ListAdapter listAdapter) {
        this.listView.setAdapter(this.adapter);
    }

    protected void setOnItemClick(AdapterView.OnItemClickListener listener) {
        this.listView.setOnItemClickListener(listener);
    }

    protected void setListSelection(int position) {
        this.listView.setSelection(position);
    }

    /**
     * Notifies activityInterface on every call, including repeated calls with the same value.
     */
    protected void setListVisible(boolean visible) {
        this.listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (this.activityInterface != null) {
            this.activityInterface.onSuggestionsVisibilityChanged(visible);
        }

    }

    /**
     * Implemented by the host to hear about newly added items (in batches), removals, add-button
     * taps and suggestion-list visibility.
     */
    public interface Callbacks {
        void onRecipientsAdded(List<RecipientItem> list);

        void onAddClicked();

        void onEditingChanged(boolean z);

        void onRecipientRemoved(RecipientItem recipientItem);

        void onSuggestionsVisibilityChanged(boolean z);
    }

    /**
     * Groups providers under an optional header; with a null header, addSectionsToAdapter places
     * the providers directly in the top-level adapter.
     */
    protected static class Section {
        public MergeAdapter.Header header;
        public List<ContactSource> providers;

        public Section(List<ContactSource> providers, MergeAdapter.Header header) {
            this.providers = providers;
            this.header = header;
        }

        public Section(List<ContactSource> providers) {
            this(providers, (MergeAdapter.Header)null);
        }
    }
}
