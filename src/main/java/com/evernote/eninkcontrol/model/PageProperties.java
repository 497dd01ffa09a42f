/*
 * Carries page-level settings in a history action: title, transform, enabled flag, tag set,
 * attachment list and timestamp. Each setter stores the given reference as it is. A caller that
 * later changes its Matrix, Set or List therefore also changes what this action holds.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;

import java.util.List;
import java.util.Set;

public class PageProperties extends HistoryAction {
    public List<PageEdit> attachments;
    public boolean enabled;
    public Set<String> tags;
    public long timestamp;
    public String title;
    public Matrix transform;

    public void setTitle(String _title) {
        this.title = _title;
    }

    public void setTransform(Matrix _transform) {
        this.transform = _transform;
    }

    public void setEnabled(boolean _enabled) {
        this.enabled = _enabled;
    }

    public void setTags(Set<String> _tags) {
        this.tags = _tags;
    }

    public void setAttachments(List<PageEdit> _attachments) {
        this.attachments = _attachments;
    }

    public void setTimestamp(long _timestamp) {
        this.timestamp = _timestamp;
    }
}
