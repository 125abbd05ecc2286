/*
 * Records a voice clip while the record button is held, then lets the user play, pause or discard
 * it, and reports the resulting audio item to an AttachmentSelectorListener. A three-value
 * PlayerState drives the behaviour. In START_RECORDING a touch starts recording; lifting the
 * finger in STOP_RECORDING stops it and moves to PLAYBACK; a touch in PLAYBACK toggles the shared
 * SingleAudioPlaybackManager, with this fragment receiving its callbacks. One MediaRecorder is
 * reused for every take: it is reset after each stop and released in onDestroy. A Handler reposts
 * mUpdateTimeRunnable every second while recording or playing, so the timer text follows elapsed
 * or playback time.
 */
package com.zalvidor.messaging.ui.input;

import android.app.Fragment;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.DateUtil;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.PlaybackUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.service.attachments.helpers.AttachmentTypeHelper;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;
import com.zalvidor.messaging.ui.input.item.AudioAttachmentItem;
import com.zalvidor.messaging.ui.thread.attachments.helpers.PlayStateChangeListener;
import com.zalvidor.messaging.ui.thread.attachments.helpers.PlaybackManager;
import com.zalvidor.messaging.ui.thread.attachments.helpers.SingleAudioPlaybackManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * fragment to control recorded audio, it holds 3 fields for the play/record button/time elapsed /clear button
 */
public class MediaFragment extends Fragment implements View.OnTouchListener, AttachmentSelectorListener.AttachmentChangeListener, PlayStateChangeListener {
    private static final String TAG = MediaFragment.class.getSimpleName();
    /**
     * Sentinel for mStopTime meaning the recording is still running, so getDurationInRecordingMode
     * measures up to the current time.
     */
    private static final long STOP_TIME_NOT_SET = -1;
    /**
     * Created once with the fragment and reused for each recording; stopRecording resets it so it
     * can be configured again, and onDestroy releases it.
     */
    private final MediaRecorder mRecorder = new MediaRecorder();
    private ImageButton mRecorderButton;
    private Button mClearButton;
    private String mFilePath = null;
    private TextView mTimeTextView;
    private long mStartTime;
    private long mStopTime;
    /**
     * Playback handle built from mFilePath by setDummyAttachmentForPlayback, and rebuilt each time
     * mFilePath is assigned; the playback manager identifies this fragment's clip by this object.
     */
    private MsiAttachment mDummyAttachmentForPlayback = null;
    /**
     * Starts in START_RECORDING; invalidateViews re-derives it from whether mCurrentItem is set.
     */
    private PlayerState mCurrentStatus = PlayerState.START_RECORDING;
    private AttachmentItem mCurrentItem;
    private final Handler mHandler = new Handler();
    private AttachmentSelectorListener attachmentsListener;
    /**
     * Posted by scheduleNextUpdateTime; each run refreshes the text and posts itself again,
     * forming a one-second loop that ends once neither recording nor playback of this clip is
     * active.
     */
    private Runnable mUpdateTimeRunnable = new Runnable() {
        @Override
        public void run() {
            updateTime();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sound_recorder, container, false);
        initViews(view);
        // Runs after initViews because it writes into the views just looked up; an item given
        // earlier through setAttachmentItem is still shown here in playback state.
        invalidateViews();
        setListeners();
        return view;
    }

    /**
     * Lifecycle callback. Need to stop the player
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAudio();
    }

    /**
     * Stops whichever activity is running: playback in PLAYBACK, an active recording in
     * STOP_RECORDING; in START_RECORDING nothing happens.
     */
    public void stopAudio() {
        if (mCurrentStatus == PlayerState.PLAYBACK) {
            stopRecordedPlayback();
        } else if (mCurrentStatus == PlayerState.STOP_RECORDING) {
            stopRecording();
        }
    }

    private void stopRecordedPlayback() {
        PlaybackManager playbackManager = SingleAudioPlaybackManager.getInstance(getActivity());
        // Stops only playback of this fragment's clip, since the playback manager is shared and
        // may be playing another attachment.
        if (mCurrentStatus == PlayerState.PLAYBACK && mDummyAttachmentForPlayback != null && playbackManager.isPlaying(mDummyAttachmentForPlayback)) {
            playbackManager.stopPlayback();
        }
    }

    /**
     * Loads an existing audio attachment so it can be played back
     */
    public void setAttachmentItem(AttachmentItem item) {
        // Null or non-audio items are ignored and leave the current state untouched.
        if (item != null && AttachmentTypeHelper.isAudioAttachment(item)) {
            mCurrentItem = item;
            mFilePath = mCurrentItem.getFilePath();
            setDummyAttachmentForPlayback();
            invalidateViews();
        }
    }

    public void setAttachmentsListener(AttachmentSelectorListener container) {
        attachmentsListener = container;
        // Registering makes this fragment receive attachment deletions and clears, so it can drop
        // its own clip.
        attachmentsListener.registerAttachmentListener(this);
    }

    private void initViews(View view) {
        mRecorderButton = (ImageButton) view.findViewById(R.id.startButton);
        mClearButton = (Button) view.findViewById(R.id.clearSound);
        mTimeTextView = (TextView) view.findViewById(R.id.textTimer);
    }

    private void invalidateViews() {
        // With no item, shows the record icon and hides the clear button and timer; with an item,
        // shows the play icon, the clear button and the clip's full length.
        if (mCurrentItem == null) {
            setImageToView(mRecorderButton, R.drawable.ic_input_record);
            setViewInvisible(mClearButton);
            mCurrentStatus = PlayerState.START_RECORDING;
            setViewInvisible(mTimeTextView);
        } else {
            setImageToView(mRecorderButton, R.drawable.ic_input_playback);
            setViewVisible(mClearButton);
            mCurrentStatus = PlayerState.PLAYBACK;
            setDuraionText(mTimeTextView, getCurrentAttachmentDuration());
        }
    }

    @NonNull
    private Long getCurrentAttachmentDuration() {
        // Length is read from the file on disk rather than the recording timer; it is 0 when no
        // item is loaded.
        return mCurrentItem != null ? PlaybackUtils.getPlayableDuration(mCurrentItem.getFilePath()) : 0L;
    }

    private void setViewInvisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewVisible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setImageToView(ImageView view, int id) {
        if (view != null) {
            view.setImageResource(id);
        }
    }

    private void setListeners() {
        mRecorderButton.setOnTouchListener(this);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets state and informs the listener first, then invalidateViews redraws from
                // the now-null mCurrentItem.
                removeAudioAttachment();
                invalidateViews();
            }
        });
    }

    /**
     * switches the recorder to stop recording mode and starts recording
     */
    private void startRecording() {
        try {
            // Set before the recorder is configured, so an exception below still leaves the
            // fragment in STOP_RECORDING until ACTION_UP calls stopRecording.
            mCurrentStatus = PlayerState.STOP_RECORDING;
            // MediaRecorder requires source, format and encoder to be set in this order before
            // setOutputFile and prepare; MPEG_4 with AAC matches the mp4 extension of the new file
            // path.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mFilePath = AttachmentsFileLocation.createAttachmentFilePathWithExtension(getActivity(), "mp4");
            // Built now so the playback handle points at the file about to be written.
            setDummyAttachmentForPlayback();
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
            startTimer();
        } catch (final IOException e) {
            Log.e(TAG, "Start recording failed: ", e);
        } catch (final IllegalStateException e) {
            Log.e(TAG, "Start recording failed, probably there is another recording application running in the background: ", e);
            Toast.makeText(getActivity(), getString(R.string.record_audio_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void setDummyAttachmentForPlayback() {
        mDummyAttachmentForPlayback = new MsiAttachment();
        MsiAttachmentParts att = new MsiAttachmentParts();
        // Example: the path "/a/b/c.mp4" gives the file name "c.mp4", and splitting the path on
        // "/c.mp4" leaves "/a/b" as the local directory.
        String[] fileParts = mFilePath.split(File.separator);
        att.setFileName(fileParts[fileParts.length - 1]);
        att.setLocalDirectoryPath(mFilePath.split(File.separator + att.getFileName())[0]);
        mDummyAttachmentForPlayback.setAttachment(att);
        mDummyAttachmentForPlayback.setAttachmentId(System.currentTimeMillis());
    }

    /**
     * stops recording and switches the recorder to playback mode
     */
    private void stopRecording() {
        // The state changes before the recorder stops, so the next touch takes the playback
        // branch; on failure clearRecordedAudio sets it back to START_RECORDING. stopTimer freezes
        // mStopTime so the displayed length stays fixed.
        mCurrentStatus = PlayerState.PLAYBACK;
        stopTimer();
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was captured, as
            // with a release right after the press; the catch then discards the take.
            mRecorder.stop();
            mRecorderButton.setImageResource(R.drawable.ic_input_playback);
            setViewVisible(mClearButton);
            AudioAttachmentItem audioItem = new AudioAttachmentItem(getActivity(), mFilePath);
            if (attachmentsListener != null) {
                attachmentsListener.onAudioAttachmentChanged(audioItem);
            }
            mCurrentItem = audioItem;
        } catch (final RuntimeException e) {
            Log.e(TAG, "Stop clicked too fast", e);
            clearRecordedAudio();
            mHandler.removeCallbacks(mUpdateTimeRunnable);
        }
        // Runs on both outcomes and returns the recorder to its idle state, so the next
        // startRecording can configure it again.
        mRecorder.reset();
    }

    /**
     * Returns the fragment to the initial record state and tells the listener that the audio
     * attachment is now null.
     */
    private void clearRecordedAudio() {
        setViewInvisible(mClearButton);
        stopRecordedPlayback();
        mRecorderButton.setImageResource(R.drawable.ic_input_record);
        mTimeTextView.setText("");
        mTimeTextView.removeCallbacks(mUpdateTimeRunnable);
        mCurrentStatus = PlayerState.START_RECORDING;
        mCurrentItem = null;
        if (attachmentsListener != null) {
            attachmentsListener.onAudioAttachmentChanged(null);
        }
    }

    private void removeAudioAttachment() {
        stopRecordedPlayback();
        clearRecordedAudio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecorder.release();
    }

    private void startTimer() {
        mStartTime = System.currentTimeMillis();
        mStopTime = STOP_TIME_NOT_SET;
        mTimeTextView.setText("");
        // Calling updateTime directly draws the first value at once and starts the one-second
        // repost loop.
        updateTime();
    }

    private void stopTimer() {
        mStopTime = System.currentTimeMillis();
    }

    /**
     * Update the time displayed on the clock. Scheduling is also done here.
     */
    private void updateTime() {
        setTime();
        scheduleNextUpdateTime();
    }

    /**
     * Prepare the the next time update cycle
     */
    private void scheduleNextUpdateTime() {
        // Keeps rescheduling while the manager is playing this clip or a recording is in progress;
        // once both are false, no post is made and the loop ends.
        if (SingleAudioPlaybackManager.getInstance(getActivity()).isPlaying(mDummyAttachmentForPlayback) || mCurrentStatus.equals(PlayerState.STOP_RECORDING)) {
            mHandler.postDelayed(mUpdateTimeRunnable, 1000L);
        }
    }

    /**
     * Set the displayed duration
     */
    private void setTime() {
        long duration;
        // PLAYBACK shows the playback position, falling back to the full length; recording shows
        // elapsed time; START_RECORDING with no item leaves the text unchanged.
        if (mCurrentStatus.equals(PlayerState.PLAYBACK)) {
            duration = getDurationInPlaybackMode();
        } else if (mCurrentItem != null || !mCurrentStatus.equals(PlayerState.START_RECORDING)) {
            duration = getDurationInRecordingMode();
        } else {
            return;
        }
        setDuraionText(mTimeTextView, duration);
    }

    private long getDurationInPlaybackMode() {
        long duration = SingleAudioPlaybackManager.getInstance(getActivity()).getPosition(mDummyAttachmentForPlayback);
        // A reported position of 0 is replaced by the full clip length, so the timer shows the
        // total rather than zero.
        if (duration == 0) {
            duration = getCurrentAttachmentDuration();
        }
        return duration;
    }

    private long getDurationInRecordingMode() {
        long stopTime = mStopTime;
        if (stopTime == STOP_TIME_NOT_SET) {
            stopTime = System.currentTimeMillis();
        }
        // Example: started at 10000 ms and still running at 12500 ms gives 2500 ms; after
        // stopTimer, the frozen stop time is used instead of the current time.
        return stopTime - mStartTime;
    }

    private void setDuraionText(TextView textView, long duration) {
        if (mTimeTextView != null) {
            setViewVisible(mTimeTextView);
            String sTime = DateUtil.getMediaDurationTimeFormat(duration);
            textView.setText(sTime);
        }
    }

    @Override
    public void onPlaybackStarted() {
        mCurrentStatus = PlayerState.PLAYBACK;
        // Restarts the one-second update loop, which keeps posting while the manager reports this
        // clip as playing.
        updateTime();
        mRecorderButton.setImageResource(R.drawable.ic_input_pause);
    }

    @Override
    public void onPlaybackPaused() {
        // Acts only in playback state, so a callback arriving while recording does not replace the
        // button icon.
        if (PlayerState.PLAYBACK.equals(mCurrentStatus)) {
            mRecorderButton.setImageResource(R.drawable.ic_input_playback);
        }
    }

    @Override
    public void onPlaybackCompletion() {
        if (PlayerState.PLAYBACK.equals(mCurrentStatus)) {
            mRecorderButton.setImageResource(R.drawable.ic_input_playback);
            // One last setTime refreshes the text, because the update loop stops posting once
            // playback has ended.
            setTime();
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        boolean handled = true;
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (mCurrentStatus == PlayerState.START_RECORDING) {
                // A new recording is refused when the listener reports the attachment limit as
                // exceeded; returning false then leaves the touch unconsumed.
                if (attachmentsListener == null || !attachmentsListener.selectedAttachmentsLimitExceeded()) {
                    startRecording();
                } else {
                    handled = false;
                }
            } else if (mCurrentStatus == PlayerState.PLAYBACK && mDummyAttachmentForPlayback != null) {
                // A touch in PLAYBACK toggles play and pause, and this fragment receives the
                // resulting state callbacks.
                SingleAudioPlaybackManager.getInstance(getActivity()).playPausePlayback(mDummyAttachmentForPlayback, this);
            }
        } else if (mCurrentStatus == PlayerState.STOP_RECORDING && action == MotionEvent.ACTION_UP) {
            stopRecording();
            // Runs after stopRecording has set mCurrentItem; a file that reports zero playable
            // length is discarded with an error toast.
            validateRecordedAudio();
        }
        return handled;
    }

    private void validateRecordedAudio() {
        if (getCurrentAttachmentDuration() == 0) {
            clearRecordedAudio();
            Toast.makeText(getActivity(), R.string.error_unable_to_add_attachment, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAttachmentsChanged(List<AttachmentItem> newList) {
    }

    @Override
    public void onAttachmentDeleted(AttachmentItem item) {
        // Only audio deletions reset this fragment; deleting other attachment types leaves the
        // clip in place.
        if(MimeUtils.isMimeTypeAudio(item.getMimeType())){
            removeAudioAttachment();
        }
    }

    @Override
    public void onAttachmentAdded(AttachmentItem item) {
    }

    @Override
    public void onAttachmentsCleared() {
        removeAudioAttachment();
    }

    private enum PlayerState {
        START_RECORDING,
        STOP_RECORDING,
        PLAYBACK
    }
}
