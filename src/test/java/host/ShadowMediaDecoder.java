// The media player's decoder: Android's MediaPlayer reads the stream that it is given and knows its length once
// prepared; Robolectric's player plays only sources that a test has described to it. This reads the source as
// the program gives it (a file or a content Uri, through the content resolver) with the JDK's sound reader, which
// decodes WAVE, AIFF and AU: such a stream plays for its own length. A stream the reader can't decode is left to
// Robolectric's player, which refuses to load it, as a device without that decoder fails.
package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowMediaDecoder extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) throws IOException {
        DataSource source = DataSource.toDataSource(context, uri);
        try (InputStream in = new BufferedInputStream(context.getContentResolver().openInputStream(uri))) {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(in);
            long frames = format.getFrameLength();
            addMediaInfo(source, new MediaInfo((int) (frames * 1000 / format.getFormat().getFrameRate()), 0));
        } catch (UnsupportedAudioFileException | IOException | RuntimeException e) {
            // not decoded here
        }
        super.setDataSource(context, uri);
    }

    // Asked before its source is set (the service's state is read while its player is made on another thread), Android's
    // player answers 0; Robolectric's fails on the source it doesn't have yet.
    @Implementation
    @Override
    protected int getDuration() {
        return getMediaInfo() == null ? 0 : super.getDuration();
    }
}
