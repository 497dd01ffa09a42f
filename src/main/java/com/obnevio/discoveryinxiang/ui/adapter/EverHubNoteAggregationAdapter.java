/*
 * Lists the note snapshots of one aggregation model with an optional header image row, one row per
 * note and a trailing footer row for the loading state. Row positions depend on hasHeaderImage:
 * the header takes row 0 when present, note rows follow, and the footer is always last, so every
 * index conversion adds or subtracts that one-row offset. setModel must store a model before
 * appendNotes can add pages into it. setBottomDescVisible and updateNoteCount rebind single rows.
 * Note rows are reported as shown through the inherited tracer, which reads getFeedsItem and
 * getTracerViewType.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.share.ShareDialogFragment;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubNoteCountEvent;
import com.obnevio.discoveryinxiang.model.NoteAggregationModel;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.ui.item.NoteAggregatioHeaderHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;

import java.util.HashMap;
import java.util.Map;

import feedlistener.NoteShowListener;

import noteitem.NoteItemClickListener;

public class EverHubNoteAggregationAdapter extends NoteAdapterWithDisplayCompletelyTracer {

    /**
     * Holds the header image url and the growing note list, and is replaced only by setModel.
     * Every row count and index below is derived from it.
     */
    private NoteAggregationModel noteAggregationModel;
    /**
     * Loading state that is passed to the footer row when it is bound.
     */
    private boolean bottomDescVisible;

    /**
     * The tracer's show listener logs a share-tracking show_note event that carries the note guid
     * and the active account's user id.
     */
    public EverHubNoteAggregationAdapter(LinearLayoutManager layoutManager) {
        super(layoutManager, new NoteShowListener() {
            @Override
            public void onNoteShown(NoteFeedsItem item) {
                ShareDialogFragment.trackShare("discover", "topic", "show_note", "noteId=" + item.noteGuid + ",userId=" + ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId());
            }
        });
    }

    /**
     * A header row exists only when there is a model with a non-empty mobile image url. Whenever
     * this is true, every note index is shifted by one.
     */
    private boolean hasHeaderImage() {
        return noteAggregationModel != null && !TextHelper.isEmpty(noteAggregationModel.imgUrlMobile);
    }

    @Override
    protected NoteFeedsItem getFeedsItem(int position) {
        return getNoteItem(position);
    }

    @Override
    public int getItemCount() {

        if (null == noteAggregationModel) {
            return 0;
        }
        // Example: with a header and 5 notes the count is 7, so row 0 is the header, rows 1 to 5
        // are notes and row 6 is the footer. With no header and 5 notes the count is 6, and the
        // footer is row 5.
        final int count = (noteAggregationModel.categoryNoteSnapshotReply != null ? noteAggregationModel.categoryNoteSnapshotReply.size() : 0);
        // With neither a header nor any notes the list shows nothing, not even the footer.
        if (!hasHeaderImage() && count == 0) {
            return 0;
        }
        return count + (hasHeaderImage() ? 1 : 0) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header, 1 is a note and 2 is the footer. At row 0 with no header, the
        // result depends on whether any note exists.
        if (position == 0) {
            if (hasHeaderImage()) {
                return 0;
            } else if (noteAggregationModel == null || noteAggregationModel.categoryNoteSnapshotReply == null || noteAggregationModel.categoryNoteSnapshotReply.size() == 0) {
                return 2;
            } else {
                return 1;
            }
        } else if (position > 0 && position < noteAggregationModel.categoryNoteSnapshotReply.size() + (hasHeaderImage() ? 1 : 0)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Empty or null pages are ignored. Otherwise the new notes are appended to the list already
     * stored by setModel, so this call relies on a model having been set first.
     */
    public void appendNotes(NoteAggregationModel noteAggregationModel) {
        if (noteAggregationModel == null || noteAggregationModel.categoryNoteSnapshotReply == null || noteAggregationModel.categoryNoteSnapshotReply.size() <= 0) {
            return;
        }
        this.noteAggregationModel.categoryNoteSnapshotReply.addAll(noteAggregationModel.categoryNoteSnapshotReply);
        // The insert start is the new size plus the offset minus the added count, which is the old
        // footer position. Example: with a header, 5 notes and 3 appended, rows 6 to 8 are
        // inserted and the footer moves to row 9.
        notifyItemRangeInserted(this.noteAggregationModel.categoryNoteSnapshotReply.size() + (hasHeaderImage() ? 1 : 0) - noteAggregationModel.categoryNoteSnapshotReply.size(), noteAggregationModel.categoryNoteSnapshotReply.size());
    }

    /**
     * Turns an adapter position into a note by removing the header offset. It returns null for the
     * header, the footer or any position outside the note list, and the tracer relies on that null
     * to skip those rows.
     */
    public NoteFeedsItem getNoteItem(int position) {
        if (hasHeaderImage()) {
            position--;
        }
        if (noteAggregationModel != null && noteAggregationModel.categoryNoteSnapshotReply != null) {
            if (position >= 0 && noteAggregationModel.categoryNoteSnapshotReply.size() - 1 >= position) {
                return noteAggregationModel.categoryNoteSnapshotReply.get(position);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Until enableTracer is called, each bind reports position minus 1 immediately, without
        // the visibility check. trackView drops that position if it is negative, if it has no
        // note, or if it is not a note row.
        if (!tracerEnabled) {
            trackView(position - 1, true);
        }
        if (holder instanceof NoteAggregatioHeaderHolder) {
            String url = "";
            if (!TextHelper.isEmpty(noteAggregationModel.imgUrlMobile)) {
                url = noteAggregationModel.imgUrlMobile;
            }
            ((NoteAggregatioHeaderHolder) holder).loadImage(url);
        } else if (holder instanceof PublicNoteViewHolder) {
            PublicNoteViewHolder publicHolder = (PublicNoteViewHolder) holder;
            // The header offset is subtracted so that row 1 maps to note 0 when a header is shown.
            final NoteFeedsItem item = noteAggregationModel.categoryNoteSnapshotReply.get(position - (hasHeaderImage() ? 1 : 0));
            publicHolder.bind(item, false);
            publicHolder.setItemListener(new NoteItemClickListener() {
                @Override
                public void onNoteClick(View view, String noteGuid) {
                    // Clipper-type notes open through the clipper intent with their source url,
                    // and all other notes open through the plain note intent. The click is tracked
                    // only after the activity is started.
                    if (item.isWechatClipperType()) {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createClipperIntent(view.getContext(), noteGuid, item.clipperSourceUrl, 4));
                    } else {
                        view.getContext().startActivity(EverHubNoteDetailWebActivity.createNoteIntent(view.getContext(), noteGuid, 4));
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("note_id", noteGuid);
                    map.put("user_id", "" + ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId());
                    Tracker.trackEventWithParams("discover", "topic", "click_note", null, map);
                }

                @Override
                public void onMoreClick(View moreView, int position, String noteId) {

                }
            });
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder descHolder = (NoteFeedsBtmDescHolder) holder;
            // The footer only mirrors bottomDescVisible. setBottomDescVisible changes that flag
            // and rebinds this row.
            descHolder.setLoading(bottomDescVisible);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The three view types built here match the values returned by getItemViewType.
        RecyclerView.ViewHolder vh = null;
        if (viewType == 0) {
            vh = new NoteAggregatioHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everhub_note_aggregation_header, parent, false));
        } else if (viewType == 1) {
            PublicNoteViewHolder publicHolder = new PublicNoteViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_everhub_feeds, parent, false));
            vh = publicHolder;
            publicHolder.disableDiscovery();
        } else if (viewType == 2) {
            vh = new NoteFeedsBtmDescHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_midnight_feeds_desc, parent, false));
        }
        return vh;
    }

    /**
     * Events without a note guid or tag are ignored. The first note whose guid matches gets its
     * saved or liked counter set from the tag, and only its row is rebound. Example: with a
     * header, note index 2 refreshes row 3.
     */
    public void updateNoteCount(EverhubNoteCountEvent event) {
        if (event == null || TextUtils.isEmpty(event.noteGuid) || TextUtils.isEmpty(event.mTag)) return;
        if (noteAggregationModel != null && noteAggregationModel.categoryNoteSnapshotReply != null && noteAggregationModel.categoryNoteSnapshotReply.size() > 0) {
            int count = noteAggregationModel.categoryNoteSnapshotReply.size();
            for (int i = 0; i < count; i++) {
                final NoteFeedsItem item = noteAggregationModel.categoryNoteSnapshotReply.get(i);
                if (item.noteGuid.equals(event.noteGuid)) {
                    // A tag other than saved or liked changes no counter, but the row is still
                    // rebound.
                    if (event.mTag.equals("saved")) {
                        item.savedCounter = event.mCount;
                    } else if (event.mTag.equals("liked")) {
                        item.likedCounter = event.mCount;
                    }
                    notifyItemChanged(i + (hasHeaderImage() ? 1 : 0));
                    break;
                }
            }
        }
    }

    @Override
    protected int getTracerViewType() {
        // Returns the note row type, so only note rows are tracked. The base constructor calls
        // this before this class's fields are set, so it must not read instance state.
        return 1;
    }

    /**
     * A null or empty model is ignored, which leaves the current list on screen. Otherwise the
     * model is replaced and every row is refreshed.
     */
    public void setModel(NoteAggregationModel noteAggregationModel) {
        if (noteAggregationModel != null && noteAggregationModel.categoryNoteSnapshotReply != null && noteAggregationModel.categoryNoteSnapshotReply.size() > 0) {
            this.noteAggregationModel = noteAggregationModel;
            notifyDataSetChanged();
        }
    }

    public void setBottomDescVisible(boolean bottomDescVisible) {
        this.bottomDescVisible = bottomDescVisible;
        // The footer is always the last row, so only that row is rebound.
        notifyItemChanged(getItemCount() - 1);
    }

}
