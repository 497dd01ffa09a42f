/*
 * Player view that renders service state and sends user input to its controller. update() hides
 * the view and unsubscribes when there is no track. Otherwise it shows the view, sizes the seek
 * bar to the duration, sets the play icon and moves the seek bar unless the user is dragging it.
 * Seek bar changes refresh the position and duration texts, and releasing the thumb seeks through
 * the controller. Tapping the duration text toggles a stored preference between total and
 * remaining time.
 */
package com.evernote.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.widget.SvgImageView;

public class AudioPlayerUI extends LinearLayout implements AudioPlayerService.Listener {

    private TextView positionText;
    private SeekBar seekBar;
    private SvgImageView playPauseView;
    private TextView durationText;

    protected AudioController controller;

    /**
     * False while the user drags the thumb, so service updates don't move it under their finger.
     */
    protected boolean tracking = true;

    private boolean showRemaining;
    private TimeFormat timeFormat = TimeFormat.of(0);
    /**
     * -1 until the first update, so the first real duration resets the seek bar and format.
     */
    private int duration = -1;

    private final Animation showAnimation;
    private final Animation hideAnimation;

    public AudioPlayerUI(Context context) {
        this(context, null);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.not_slip_left_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_slse);
    }

    private void setPlayIcon(boolean playing) {
        playPauseView.setRawResourceId(playing ? R.raw.audio_player_pause_icon : R.raw.audio_player_play_icon);
    }

    private void updatePositionText(int position) {
        positionText.setText(timeFormat.getTimeString(position));
        if (showRemaining) {
            // Remaining time comes out negative, e.g. position 30 of 125 seconds shows -1:35.
            durationText.setText(timeFormat.getTimeString(position - duration));
        } else {
            durationText.setText(timeFormat.getTimeString(duration));
        }
    }

    @Override public boolean update(AudioPlayerState state) {
        if (!state.hasTrack) {
            setVisibility(GONE);
            // Returning false makes the service remove this view from its listeners; a later
            // play() adds it again.
            return false;
        }

        setVisibility(VISIBLE);

        if (duration != state.duration) {
            duration = state.duration;
            timeFormat = TimeFormat.of(duration);

            // Seek bar units are seconds, matching the state and seekTo().
            seekBar.setMax(duration);
        }

        setPlayIcon(state.playing);
        if (tracking) {
            // Setting progress fires onProgressChanged, which refreshes the time texts.
            seekBar.setProgress(state.position);
        }

        return true;
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Read before wiring the listeners so the first refresh uses the stored choice.
        readPreferences();

        positionText = (TextView) findViewById(R.id.audio_position);
        seekBar = (SeekBar) findViewById(R.id.audio_seek_bar);
        playPauseView = (SvgImageView) findViewById(R.id.play_pause);
        durationText = (TextView) findViewById(R.id.audio_duration);

        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                controller.stop();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                refreshTimeText();
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }

            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = true;
                // Seeks only when the drag ends, using the thumb's value in seconds.
                controller.seekTo(seekBar.getProgress());
            }
        });

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Tracker.trackEvent("internal_android_click", "AudioPlayer", "playPause", 0L);
                controller.togglePlay();
            }
        });

        durationText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PrefKeys.mediaPlayerShowRemainingTime.toggleValue();
                readPreferences();
                refreshTimeText();
            }
        });
    }

    void setController(AudioController controller) {
        this.controller = controller;
    }

    protected void refreshTimeText() {
        updatePositionText(seekBar.getProgress());
    }

    protected void readPreferences() {
        // Skipped in the layout editor, where showRemaining stays false.
        if (!isInEditMode()) {
            this.showRemaining = PrefKeys.mediaPlayerShowRemainingTime.getValue();
        }
    }

    @Override public void setVisibility(int visibility) {
        int prevVisibility = getVisibility();
        // Animations run only on real transitions, so repeated updates with the same visibility
        // don't replay them.
        if (visibility == GONE && prevVisibility != GONE) {
            startAnimation(hideAnimation);
        }
        super.setVisibility(visibility);
        if (visibility == VISIBLE && prevVisibility != VISIBLE) {
            startAnimation(showAnimation);
        }
    }
}
