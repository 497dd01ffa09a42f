/*
 * Shows a full-width list dialog of note attachment options, anchored at the bottom, grouped into
 * link, attach and create sections. Each section is rendered by an AttachmentAdapter with a title
 * row, and the sections are combined in a MergeAdapter. onCreateView builds the three AttachType
 * lists from account and preference state, moving the last-used attach and create choices to the
 * front. Tapping an option tracks it, stores it through saveChoice, sends its id to the target
 * fragment via onActivityResult with request code 117, and dismisses. show() sets the target
 * fragment and the EXTRA_SHOW_RECORDING argument that onCreateView reads.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.adapter.MergeAdapter;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.List;

public class NoteAttachmentDialog extends DialogFragment
{

    /**
     * Attachment and creation choices, where each id equals the constant's ordinal (TAKE_PHOTO 0
     * through OCR 12); the click handler relies on this when it indexes values() by id. COUNT has
     * no label or icon and is never added to any of the dialog's lists.
     */
    public enum AttachType
    {
        TAKE_PHOTO(0, null, R.string.note_createtype_take_photo, R.drawable.ic_image_accent_28px),
        ATTACH_PHOTO(1, "image/*", R.string.note_attachtype_photo, R.drawable.clip_image),
        ATTACH_FILE(2, null, R.string.note_attachtype_any, R.drawable.clip_any),
        RECORD_AUDIO(3, null, R.string.note_createtype_record_audio, R.drawable.ic_record_audio_muave_accent_28px),
        ATTACH_AUDIO_FILE(4, "audio/*", R.string.note_attachtype_audio, R.drawable.clip_music),
        CREATE_HANDWRITING(5, null, R.string.canvas, R.drawable.concierge_write),
        RECORD_VIDEO(6, null, R.string.note_createtype_record_video, R.drawable.camera_vid),
        ATTACH_VIDEO_FILE(7, "video/*", R.string.note_attachtype_video, R.drawable.clip_video),
        LINK_DRIVE_FILE(8, null, R.string.note_linktype_drive_file, R.drawable.clip_share_google),
        LINK_NEW_GOOGLE_DOC(9, null, R.string.note_linktype_google_doc, R.drawable.clip_share_google_gdoc),
        LINK_NEW_GOOGLE_SPREADSHEET(10, null,
                R.string.note_linktype_google_spreadsheet, R.drawable.clip_share_google_sheet),
        COUNT(11),
        OCR(12, null, com.evernote.android.multishotcamera.R.string.ocr, R.drawable.gen_text_accent);

        public int getValue()
        {
            return id;
        }

        /**
         * Linear lookup by id. An unknown id is logged and returns null, so callers must handle
         * null: moveToFront returns early, and saveChoice treats it as not a create type.
         */
        public static AttachType of(int attachId)
        {
            for (AttachType attachType : AttachType.values())
            {
                if (attachType.id == attachId)
                {
                    return attachType;
                }
            }
            log.warn("Invalid attachment type: " + attachId);
            return null;
        }

        @StringRes
        public final int descRes;
        @DrawableRes
        public final int drawableRes;
        /**
         * Set only for ATTACH_PHOTO, ATTACH_AUDIO_FILE and ATTACH_VIDEO_FILE; null for every other
         * type.
         */
        public final String mimeType;
        private final int id;

        /**
         * Used only by COUNT, which leaves both resources at 0 and the MIME type null.
         */
        AttachType(int id)
        {
            this(id, null, 0, 0);
        }

        AttachType(int id, String mimeType, @StringRes int descRes, @DrawableRes int drawableRes)
        {
            this.id = id;
            this.mimeType = mimeType;
            this.descRes = descRes;
            this.drawableRes = drawableRes;
        }
    }

    protected static final TagLogger log = TagLogger.forClass(NoteAttachmentDialog.class);

    /**
     * Combined adapter behind listView; the click handler resolves tapped positions through it.
     */
    protected MergeAdapter adapter;

    protected boolean ready = false;

    private List<AttachType> items = new ArrayList<AttachType>();

    /**
     * Section contents, filled by the init methods during onCreateView; createTypes also decides
     * which preference saveChoice writes.
     */
    private List<AttachType> attachTypes = new ArrayList<AttachType>();

    private List<AttachType> createTypes = new ArrayList<AttachType>();

    private List<AttachType> linkTypes = new ArrayList<AttachType>();

    private ListView listView;

    private View rootView;

    // Moves the last selected type to the front of the list
    private void moveToFront(List<AttachType> list, int attachTypeInt)
    {
        // An id that maps to no type is ignored. An idx of 0 means the type is already first, and
        // -1 means it is absent from this list, for example OCR saved while OCR is disabled, so
        // only idx > 0 reorders. Example: attachTypes [PHOTO, FILE, VIDEO_FILE, AUDIO_FILE] with
        // saved id 4 gives idx 3 and becomes [AUDIO_FILE, PHOTO, FILE, VIDEO_FILE].
        AttachType selected = AttachType.of(attachTypeInt);
        if (selected == null)
        {
            return;
        }

        int idx = list.indexOf(selected);
        if (idx > 0)
        {
            list.remove(idx);
            list.add(0, selected);
        }
    }

    private int getAttachOrder()
    {
        return PrefKeys.prefLastSelectedAttachmentAttachType.getValue();
    }

    private int getCreateOrder()
    {
        return PrefKeys.prefLastSelectedAttachmentCreateType.getValue();
    }

    /**
     * Fixed attach order first; then the last attach choice stored by saveChoice is moved to the
     * front.
     */
    private void initAttachTypes()
    {
        attachTypes.add(AttachType.ATTACH_PHOTO);
        attachTypes.add(AttachType.ATTACH_FILE);
        attachTypes.add(AttachType.ATTACH_VIDEO_FILE);
        attachTypes.add(AttachType.ATTACH_AUDIO_FILE);

        moveToFront(attachTypes, getAttachOrder());
    }

    /**
     * TAKE_PHOTO and CREATE_HANDWRITING are always present. OCR depends on the active or default
     * account, and RECORD_AUDIO on the showRecord argument.
     */
    private void initCreateTypes(boolean showRecord)
    {
        createTypes.add(AttachType.TAKE_PHOTO);
        if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isOcrEnabled())
        {
            createTypes.add(AttachType.OCR);
        }
        if (showRecord)
        {
            createTypes.add(AttachType.RECORD_AUDIO);
        }
        createTypes.add(AttachType.CREATE_HANDWRITING);

        moveToFront(createTypes, getCreateOrder());
    }

    /**
     * Adds LINK_DRIVE_FILE only when the rich-links preference is on and the premium feature is
     * allowed for the active or default account. Otherwise the list stays empty and the link
     * section is left out of the dialog.
     */
    private void initLinkTypes()
    {
        if (PrefKeys.richLinksEnabled.getValue() && ServiceLocator.features()
                .isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.RICH_LINKS, ServiceLocator.accountManager().getActiveOrDefault()))
        {
            linkTypes.add(AttachType.LINK_DRIVE_FILE);
        }
    }

    /**
     * Always records the raw choice, then files it under the create or attach preference so the
     * next opening moves it to the front of the matching section. Any id not in createTypes,
     * including link types and unknown ids, goes to the attach preference. For example, OCR (12)
     * updates the create preference only when OCR was added to createTypes.
     */
    protected void saveChoice(int code)
    {
        PrefKeys.prefLastSelectedAttachmentType.setValue(code);
        if (createTypes.contains(AttachType.of(code)))
        {
            PrefKeys.prefLastSelectedAttachmentCreateType.setValue(code);
        }
        else
        {
            PrefKeys.prefLastSelectedAttachmentAttachType.setValue(code);
        }
    }

    /**
     * Renders one section: position 0 is the title row and positions 1..n map to items[0..n-1].
     * getCount is therefore size + 1, and an empty list still yields a title row.
     */
    private class AttachmentAdapter extends BaseAdapter
    {
        String title;
        List<AttachType> items;

        AttachmentAdapter(String title, List<AttachType> items)
        {
            super();
            this.title = title;
            this.items = items;

        }

        @Override
        public int getCount()
        {
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // The title row has no AttachType; returning null lets the click handler ignore taps
            // on it.
            if (position == 0)
            {
                return null;
            }
            return items.get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so clicks are resolved through getItem, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Rect padding;
            View view;

            if (position == 0)
            {
                view = getLayoutInflater().inflate(R.layout.note_attachment_dialog_title, null);
                padding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

                TextView titleView = view.findViewById(androidx.media.R.id.title);
                titleView.setText(title);
            }
            else
            {
                view = getLayoutInflater().inflate(R.layout.note_attachment_dialog_item, null);
                padding = new Rect(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

                ImageView iconView = view.findViewById(R.id.icon);
                iconView.setImageResource(items.get(position - 1).drawableRes);
                iconView.setVisibility(View.VISIBLE);

                TextView labelView = view.findViewById(R.id.label);
                labelView.setText(items.get(position - 1).descRes);
            }

            // Re-apply the padding read right after inflation
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);

            return view;
        }

    }

    protected void dismissDialog()
    {
        dismiss();
    }

    /**
     * Integer.MAX_VALUE marks that no top offset has been read yet, so the first reading can never
     * dismiss the dialog.
     */
    int lastScrollTop = Integer.MAX_VALUE;

    private void setupScrollListener()
    {
        listView.setOnScrollListener(new ScrollDirectionListener()
        {

            @Override
            public void onScrollDirection(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int direction)
            {
                // Only while the first row is visible is its top compared with the previous
                // reading. lastScrollTop keeps the value from the last time row 0 was seen.
                if (firstVisibleItem == 0)
                {
                    // The list may have no child views yet; in that case nothing is recorded.
                    final View v = view.getChildAt(0);
                    if (v == null)
                    {
                        return;
                    }
                    int scrollTop = v.getTop();
                    // Dismiss when the top of the list is pulled down by more than 150px
                    if (lastScrollTop != Integer.MAX_VALUE)
                    {
                        // Example: a last top of 0 and a new top of 160 give 0 - 160 = -160 <
                        // -150, so the dialog is dismissed; a new top of 100 gives -100 and the
                        // dialog stays.
                        if (lastScrollTop - scrollTop < -150)
                        {
                            dismissDialog();
                        }
                    }
                    lastScrollTop = scrollTop;
                }
            }

        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, as it is here in
        // onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Evernote_AttachmentGlass);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        rootView = getLayoutInflater().inflate(R.layout.note_attachment_dialog, null);
        // Taps on the root view outside the list rows dismiss the dialog.
        rootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismissDialog();
            }
        });

        listView = rootView.findViewById(R.id.attachment_list);

        initAttachTypes();
        // Recording options are shown when the argument is absent; getArguments must be non-null,
        // which show() ensures.
        initCreateTypes(getArguments().getBoolean("EXTRA_SHOW_RECORDING", true));
        initLinkTypes();

        AttachmentAdapter attachTypesAdapter = new AttachmentAdapter(getString(R.string.note_attachment_dialog_title_add), attachTypes);
        AttachmentAdapter createTypesAdapter = new AttachmentAdapter(getString(R.string.note_attachment_dialog_title_create), createTypes);
        AttachmentAdapter linkTypesAdapter = new AttachmentAdapter(getString(R.string.note_attachment_dialog_title_link), linkTypes);

        adapter = new MergeAdapter(getActivity());
        // The link section is added only when it has entries, so no lone title row appears. The
        // attach and create sections are always added.
        if (linkTypes.size() > 0)
        {
            adapter.addAdapter(1, "LINK_TYPE", linkTypesAdapter);
        }
        adapter.addAdapter(3, "ATTACH_TYPE", attachTypesAdapter);
        adapter.addAdapter(4, "CREATE_TYPE", createTypesAdapter);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> p, View view, int position, long id)
            {
                // Title rows give null and are ignored.
                AttachType attachType = (AttachType) adapter.getItem(position);
                if (attachType == null)
                {
                    return;
                }

                int code = attachType.id;
                // Indexing values() by id works because ids equal ordinals; the event label is the
                // lowercased constant name, e.g. take_photo.
                Tracker.trackEvent("note", "add_attachment", AttachType.values()[code].name().toLowerCase());

                saveChoice(code);

                Intent i = new Intent();
                i.putExtra("ATTACHMENT_TYPE_EXTRA", code);
                // Delivers the choice under ATTACHMENT_TYPE_EXTRA to the fragment set by
                // setTargetFragment in show().
                getTargetFragment().onActivityResult(117, Activity.RESULT_OK, i);

                dismissDialog();
            }
        });

        setupScrollListener();

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Window attributes are changed after super.onStart, when getDialog returns the created
        // dialog.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Span the full width and sit at the bottom of the screen
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    /**
     * Shows the attachment dialog.
     *
     * @param activity      The activity that creates and displays the dialog
     * @param fragment      The fragment that receives the chosen attachment type
     * @param showRecording True if we want to show the recording options
     */
    public static void show(EvernoteFragmentActivity activity, NewNoteFragment fragment, boolean showRecording)
    {
        // Target fragment and arguments are set before show, so they are in place when
        // onCreateView reads them.
        NoteAttachmentDialog nad = new NoteAttachmentDialog();
        nad.setTargetFragment(fragment, 0);

        Bundle args = new Bundle();
        args.putBoolean("EXTRA_SHOW_RECORDING", showRecording);
        nad.setArguments(args);
        nad.show(activity.getSupportFragmentManager(), "NoteAttachmentDialog");
    }
}
