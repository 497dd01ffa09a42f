/*
 * Shows recipient suggestions in a ListPopupWindow anchored to the bubble field, plugging into the
 * hooks of RecipientField. initViews must run before the list hooks, since it creates the popup
 * they all use. Searches draw on one section of six contact sources; when a search finishes the
 * popup is shown only if the adapter has rows, and it is hidden once the typed text is cleared.
 * Visibility changes are posted to the view's queue, skipped after the hosting activity has
 * exited, and reported to the activity interface.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.ActivityHost;
import com.evernote.ui.bubblefield.BubbleField;

import recipient.lookup.ContactSource;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

/**
 * The popup based implementation for the recipient field.
 */
public class NewShareRecipientField extends RecipientField {

    protected static final TagLogger logger = TagLogger.forClass(NewShareRecipientField.class);

    /** Popup window displaying the search results list. */
    ListPopupWindow popupWindow;

    /** The divider view. */
    View divider;

    public NewShareRecipientField(Context context) {
        super(context);
    }

    public NewShareRecipientField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.message_recipient_field_new_sharing;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.attachment_recipient_item;
    }

    @Override
    protected void showSuggestions() {
        // With no recipients chosen yet, no suggestions are requested; otherwise the providers are
        // queried with an empty string.
        if (this.recipients.isEmpty()) {
            return;
        }

        this.queryProviders("", true);
    }

    @Override
    protected void initViews() {
        bubbleField = (BubbleField) findViewById(R.id.bubble_field);
        bubbleField.setTextHint(getResources().getString(R.string.share_recipient_field_hint));
        bubbleField.addViewId(R.id.bubble_new_share_recipient_field);
        bubbleField.addViewId(R.id.recipient_input);
        bubbleField.setBubbleLayoutResource(R.layout.bubble_item_contact_new);
        bubbleField.setItems(this.recipients);

        bubbleField.getEditText().setHintTextColor(getResources().getColor(R.color.tertiary_text_color));

        divider = findViewById(R.id.divider);

        popupWindow = new ListPopupWindow(getContext());

        // The popup resizes the window for the soft keyboard and keeps the keyboard needed, so
        // typing can go on while suggestions show.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        // Anchored to the bubble field by default; setAnchorView can move it later.
        popupWindow.setAnchorView(bubbleField);

        // Set the width and height of the popup
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setInputMethodMode(android.widget.PopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
    protected List<Section> buildSections(Context context) {
        List<Section> sections = new ArrayList<>();
        List<ContactSource> providers = new ArrayList<>();

        // All six sources go into a single section, in this order.
        providers.add(ContactSource.RelatedPeople);
        providers.add(ContactSource.Identities);
        providers.add(ContactSource.UserProfiles);
        providers.add(ContactSource.NoteStore);
        providers.add(ContactSource.EmailContacts);
        providers.add(ContactSource.PhoneContacts);

        sections.add(new Section(providers));

        return sections;
    }

    @Override
    protected boolean isListFocused() {
        // Reports false while the popup has no list view yet, as before it is first shown.
        return popupWindow.getListView() != null ? popupWindow.getListView().hasFocus() : false;
    }

    @Override
    protected void updateListVisibility(Editable s) {
        // Only hides the list here; showing waits for onSearchFinished, so typed text alone never
        // opens the popup.
        if (s.length() == 0) {
            setListVisible(false);
        }
    }

    @Override
    protected void onInputFocusChange(View v, boolean hasFocus) {
        super.onInputFocusChange(v, hasFocus);

        // The divider turns green while the input has focus and goes back to the rule line color
        // when focus leaves.
        int id = hasFocus ? R.color.en_green : R.color.primary_rule_line;

        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(id));
        }

        activityInterface.onEditingChanged(hasFocus);
    }

    @Override
    protected void onSearchFinished() {
        // An unset or empty adapter hides the popup rather than showing an empty list.
        setListVisible(adapter != null && adapter.getCount() > 0);
    }

    public void setAnchorView(View view) {
        // A no-op until initViews has created the popup.
        if (popupWindow != null) {
            popupWindow.setAnchorView(view);
        }
    }

    @Override
    protected void setListAdapter(ListAdapter adapter) {
        logger.debug("setAdapterToList");
        popupWindow.setAdapter(adapter);
    }

    @Override
    protected void setOnItemClick(AdapterView.OnItemClickListener listener) {
        popupWindow.setOnItemClickListener(listener);
    }

    @Override
    protected void setListSelection(int position) {
        popupWindow.setSelection(position);
    }

    @Override
    protected void setListVisible(final boolean visible) {
        // Posting defers the change to the UI thread's queue, so it runs after the current event
        // and may find the activity already gone.
        post(new Runnable() {
            @Override
            public void run() {
                // Do nothing once the hosting activity has exited
                if (getContext() instanceof ActivityHost && ((ActivityHost) getContext()).isExited()) {
                    return;
                }
                // Only acts when the state actually changes, and sets the input mode again before
                // each show so the keyboard stays available.
                if (visible && !popupWindow.isShowing()) {
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.show();
                } else if (!visible && popupWindow.isShowing()) {
                    logger.debug("dismiss");
                    popupWindow.dismiss();
                }

                // The listener hears the requested visibility even when the popup was already in
                // that state.
                if (activityInterface != null) {
                    activityInterface.onSuggestionsVisibilityChanged(visible);
                }
            }
        });
    }
}
