package feedlistener;

import com.obnevio.discoveryinxiang.model.NoteFeedsItem;

/**
 * Told once a note row has been shown completely, for the show tracking.
 */
public interface NoteShowListener {

    void onNoteShown(NoteFeedsItem item);
}
