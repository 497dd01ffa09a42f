/*
 * Feeds a RecyclerView with a public note list that may start with a profile header and gains a
 * bottom loading row once notes exist. The header sits at position 0 when blogUser is set,
 * followed by one row per note and then the bottom row. getItemCount, getItemViewType,
 * getNoteItem, appendNotes and clearNotes all share this offset arithmetic, so changing the layout
 * means changing each of them. Note taps open the detail screen and log a click, and the swipe
 * action removes a note after confirmation. The superclass tracer reports displayed notes through
 * the listener built in the constructor.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.discoveryinxiang.EverHubNoteAggregationActivity;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.BlogUser;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import analytics3.AnalyticsField;
import com.evernote.R;

import feedlistener.NoteShowListener;

import noteitem.NoteItemClickListener;

public class PublicNoteAdapter extends NoteAdapterWithDisplayCompletelyTracer {
    private List<NoteFeedsItem> notes = new ArrayList<>();
    private boolean loading;
    private BlogUser blogUser;
    private boolean discoveryHidden;
    private HomePageHeaderHolder.HeaderActionListener actionListener;
    private boolean searchMode = false;
    private boolean loadFailed = false;

    public PublicNoteAdapter(@NonNull LinearLayoutManager layoutManager) {
        // A shown note is logged as a clipper article from weixin when isWechatClipperType is
        // true, and through ShareDialogFragment.trackShare otherwise.
        super(layoutManager, new NoteShowListener() {
            @Override
            public void onNoteShown(NoteFeedsItem item) {
                if (item.isWechatClipperType()) {
                    Map<AnalyticsField, String> fields = new HashMap<>();
                    fields.put(AnalyticsField.NOTE_ID, item.noteGuid);
                    Map<String, String> extras = new HashMap<>();
                    extras.put("articletype", "clipper");
                    extras.put("articlefrom", "weixin");
                    Tracker.trackEventWithParams("discover", "homepage", "show_note", fields, extras);
                } else {
                    ShareDialogFragment.trackShare("discover", "homepage", "show_note", item.noteGuid);
                }
            }
        });
    }

    @Override
    protected NoteFeedsItem getFeedsItem(int position) {
        // Returns null for header, bottom and out-of-range positions, as getNoteItem does.
        return getNoteItem(position);
    }

    @Override
    protected int getTracerViewType() {
        return ITEM_TYPE_NOTE;
    }

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_NOTE = 1;
    public static final int ITEM_TYPE_BTM = 2;

    @Override
    public int getItemCount() {
        // The bottom row exists only when there is at least one note. Example: blogUser set with 3
        // notes gives 3 + 1 + 1 = 5 rows, with the header at 0, notes at 1 to 3 and the bottom at
        // 4. blogUser set with no notes gives a single header row.
        int notesCount = notes.size() == 0 ? 0 : notes.size() + 1;
        return notesCount + (blogUser == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to the header type when blogUser is set, and the last position to the
        // bottom type.
        if (position == 0 && blogUser != null) {
            return ITEM_TYPE_HEADER;
        }
        // This is tested after the header check, so in the no-notes case the lone header row stays
        // a header rather than becoming the bottom row.
        if (position == getItemCount() - 1) {
            return ITEM_TYPE_BTM;
        }
        return ITEM_TYPE_NOTE;
    }

    public void appendNotes(List<NoteFeedsItem> items) {
        // The first non-empty batch also brings the bottom row into existence, so one extra row is
        // inserted.
        int added = notes.isEmpty() && !items.isEmpty() ? items.size() + 1 : items.size();
        notes.addAll(items);
        // The count is taken after addAll, so the start is the first new note. Example: with a
        // header and 3 notes, appending 2 makes the count 7 and the start 7 - 1 - 2 = 4, so rows 4
        // and 5 are inserted and the bottom moves to 6. A first batch of 3 under a header gives a
        // count of 5, a start of 1 and 4 inserted rows.
        notifyItemRangeInserted(getItemCount() - 1 - items.size(), added);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // tracerEnabled and trackView belong to the superclass. When the tracer is off, each bind
        // reports position - 1 to trackView instead.
        if (!tracerEnabled) {
            trackView(position - 1, true);
        }

        if (holder instanceof PublicNoteViewHolder) {
            final PublicNoteViewHolder noteHolder = (PublicNoteViewHolder) holder;
            // The note index skips the header row when blogUser is set.
            final NoteFeedsItem item = notes.get(blogUser == null ? position : position - 1);
            noteHolder.setItemListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    // Clipper notes open with their source URL. Both branches log a click with the
                    // note guid, and clipper clicks add the article type and origin.
                    if (item.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteGuid, item.clipperSourceUrl, 2));

                        //添加埋点
                        Tracker.trackEvent("discover", "homepage", "click_note", "note_id=" + noteGuid + ",articletype=clipper,articlefrom=weixin");
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteGuid, 2));
                        Tracker.trackEvent("discover", "homepage", "click_note", "note_id=" + noteGuid);
                    }
                }

                @Override
                public void onCategoryClick(View view, int categoryId, String categoryName) {
                    EverHubNoteAggregationActivity.start(view.getContext(), categoryId, categoryName);
                    Tracker.trackEvent("discover", "shitang", "click_notecategory", "categoryId=" + categoryId + ",categoryName=" + categoryName);
                }
            });

            // The Runnable is the removal action handed to the holder. It asks for confirmation
            // before anything changes.
            noteHolder.bindItem(item, discoveryHidden, new Runnable() {
                @Override
                public void run() {
                    new ENAlertDialogBuilder(noteHolder.itemView.getContext())
                            .setMessage(R.string.public_note_remove_confirm_message)
                            .setPositiveButton(R.string.action_confirm_label, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ToastUtils.showLong(R.string.public_note_removed_toast);

                                    // Removes the bound item by equals rather than by position,
                                    // then decrements the header's publish counter. The full
                                    // refresh also rebinds the header, whose empty-page flag reads
                                    // isNotesEmpty, and drops the bottom row when the last note
                                    // goes.
                                    notes.remove(item);
                                    blogUser.publishCounter--;
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling returns the swiped row to its resting state.
                                    noteHolder.swipeView.reset();
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            ((NoteFeedsBtmDescHolder) holder).setLoading(loading);
        } else if (holder instanceof HomePageHeaderHolder) {
            ((HomePageHeaderHolder) holder).setMode(discoveryHidden, blogUser, isNotesEmpty() && !searchMode && !loadFailed);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE_HEADER) {
            // The action listener is handed over only here, so setActionListener has to be called
            // before the header row is first created. Later calls do not reach a header holder
            // that already exists.
            holder = new HomePageHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_header, parent, false));
            ((HomePageHeaderHolder) holder).setActionListener(actionListener);
        } else if (viewType == ITEM_TYPE_NOTE) {
            holder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.open_note_item, parent, false));
            ((PublicNoteViewHolder) holder).hideAuthor();
        } else if (viewType == ITEM_TYPE_BTM) {
            holder = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_feeds_btm_desc, parent, false));
        }

        // An unknown view type returns null.
        return holder;
    }


    public void clearNotes() {
        int count = notes.size();
        notes.clear();
        // Removal starts after the header and covers the notes plus the bottom row. An already
        // empty list removes nothing. Example: a header with 3 notes removes rows 1 to 4.
        notifyItemRangeRemoved(blogUser == null ? 0 : 1, count == 0 ? 0 : count + 1);
    }

    public NoteFeedsItem getNoteItem(int position) {
        // Example: with a header and 2 notes, position 2 maps to index 1, while position 3 is the
        // bottom row and returns null.
        if (getItemViewType(position) == ITEM_TYPE_NOTE
                && position >= 0 && notes.size() - 1 >= position - (blogUser == null ? 0 : 1)) {
            return notes.get(position - (blogUser == null ? 0 : 1));
        }
        return null;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isNotesEmpty() {
        return notes.isEmpty();
    }

    public void setNotes(List<NoteFeedsItem> notes) {
        // Copies the items into this adapter's own list, so later changes to the caller's list do
        // not reach the rows.
        this.notes.clear();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    public void setLoading(boolean showLoading) {
        this.loading = showLoading;
        // The last row is the bottom row only when notes exist. With no notes it is the header, or
        // there is no row at all.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setBlogUser(BlogUser blogUser) {
        this.blogUser = blogUser;
        notifyDataSetChanged();
    }

    public void setOwnHomePage(boolean discoveryHidden) {
        // No refresh is sent, so the flag reaches note rows and the header only on their next
        // bind.
        this.discoveryHidden = discoveryHidden;
    }

    public void setActionListener(HomePageHeaderHolder.HeaderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSearchMode(boolean searchMode) {
        // Like setOwnHomePage, this applies on the next bind. It only feeds the header's
        // empty-page flag.
        this.searchMode = searchMode;
    }

    /**
     * Set by the host after each page request. After a failed request the list is empty only
     * because nothing arrived, so the header does not treat it as an empty home page. Like
     * setSearchMode, it shows on the next bind.
     */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }
}
