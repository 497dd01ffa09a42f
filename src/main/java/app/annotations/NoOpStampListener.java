/*
 * StampListener whose onStamp ignores every stamp; StampProvider hands a new one out for any
 * stamp.
 */
package app.annotations;

import com.evernote.skitchkit.models.DaltetroDomStamp;

import app.stamp.StampListener;

public class NoOpStampListener implements StampListener {

    @Override
    public void onStamp(DaltetroDomStamp stamp) {

    }
}
