package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;

import com.evernote.share.model.ShareObjectType;
import com.evernote.ui.notebook.NotebookShareActivity;

/**
 * Intents of the screen that shares an object with other people.
 */
public class MessageComposerIntent {

    private MessageComposerIntent() {
    }

    public static class Builder {

        private final Context context;

        private boolean sharing;

        private int objectType = ShareObjectType.NOTEBOOK.value;

        private String objectGuid;

        private String objectTitle;

        private boolean linked;

        private boolean business;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setSharing(boolean sharing) {
            this.sharing = sharing;
            return this;
        }

        public Builder setObjectType(int objectType) {
            this.objectType = objectType;
            return this;
        }

        public Builder setObjectGuid(String objectGuid) {
            this.objectGuid = objectGuid;
            return this;
        }

        public Builder setObjectTitle(String objectTitle) {
            this.objectTitle = objectTitle;
            return this;
        }

        public Builder setLinked(boolean linked) {
            this.linked = linked;
            return this;
        }

        public Builder setBusiness(boolean business) {
            this.business = business;
            return this;
        }

        /**
         * The notebook share screen, given the notebook's guid, name and whether it is linked. The
         * notebook is the only object with a share screen, so every type opens it.
         */
        public Intent build() {
            Intent intent = new Intent(context, NotebookShareActivity.class);
            intent.putExtra("EXTRA_NOTEBOOK_GUID", objectGuid);
            intent.putExtra("EXTRA_NOTEBOOK_NAME", objectTitle);
            intent.putExtra("EXTRA_IS_LINKED", linked);
            return intent;
        }
    }
}
