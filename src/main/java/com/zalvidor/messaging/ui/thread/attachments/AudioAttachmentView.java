/*
 * Shows an audio attachment as a play/pause icon with a time label, and plays or pauses it through
 * the shared SingleAudioPlaybackManager, which reports back through PlayStateChangeListener. While
 * playback runs, a background thread sends a message every 500 ms to a handler, which updates the
 * label with the current position. On attach the view registers itself again with the manager and
 * restores its playing or paused look; on detach it stops the thread and drops pending updates.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.DateUtil;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;
import com.zalvidor.messaging.ui.thread.attachments.helpers.PlayStateChangeListener;
import com.zalvidor.messaging.ui.thread.attachments.helpers.SingleAudioPlaybackManager;

public class AudioAttachmentView extends LinearLayout implements View.OnClickListener, PlayStateChangeListener, SizeAwareView {

	private static final long REFRESH_INTERVAL = 500; //0.5s
	/**
	 * Message code MyHandler uses to refresh the time label.
	 */
	private static final int UPDATE_PLAYBACK_TIME = 1;
	private static final String TAG = AudioAttachmentView.class.getSimpleName();
	/**
	 * Created by the PlaybackTimeRefresher constructor on the thread calling startRefresher, so
	 * the handler uses that thread's looper.
	 */
	private Handler mMyHandler;
	private TextView mAudioDurationTextView;
	private ImageView mPlayIcon;
	private MsiAttachment mAttachment;
	private boolean mIncoming;
	private PlaybackTimeRefresher mRefresher;

	public AudioAttachmentView(Context context, MsiAttachment attachment, boolean incoming) {
		super(context);
		mAttachment = attachment;
		mIncoming = incoming;
		initView();
	}

	private void initView() {
		// Uses the same height that getViewHeight reports.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, DimensionHelper.getAudioAttachmentHeight(getResources()));
		this.setLayoutParams(params);

		inflate(getContext(), R.layout.audio_attachment_layout, this);
		mAudioDurationTextView = (TextView)findViewById(R.id.audioDuration);
		mPlayIcon = (ImageView)findViewById(R.id.audioIcon);
		mPlayIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SingleAudioPlaybackManager.getInstance(getContext()).playPausePlayback(mAttachment, this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registers again so play-state changes for this attachment reach this view after it is
		// attached again.
		SingleAudioPlaybackManager.getInstance(getContext()).reRegisterListener(mAttachment, this);
		if (SingleAudioPlaybackManager.getInstance(getContext()).isPlaying(mAttachment)) {
			setPlaybackAttributes();
			startRefresher();
		} else {
			setPauseAttributes();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mRefresher != null) {
			// Interrupting wakes the thread from sleep, and the InterruptedException ends its
			// loop.
			mRefresher.interrupt();
			mRefresher = null;
		}
		if (mMyHandler != null) {
			// Removes queued label updates so none runs after the view is detached.
			mMyHandler.removeMessages(UPDATE_PLAYBACK_TIME);
		}
		super.onDetachedFromWindow();
	}

	private void startRefresher() {
		// Keeps at most one refresher thread per view.
		if (mRefresher != null) {
			mRefresher.interrupt();
		}
		mRefresher = new PlaybackTimeRefresher();
		mRefresher.start();
	}

	private void setPauseAttributes() {
		setPosition();
		mPlayIcon.setImageResource(mIncoming ? R.drawable.ic_incoming_play : R.drawable.ic_outgoing_play);
		mAudioDurationTextView.setTextColor(getResources().getColor(mIncoming ? R.color.incoming_msg_body_text : R.color.outgoing_msg_body_text));
		setBackground();
	}

	@SuppressWarnings("deprecation")
	private void setBackground() {
		Drawable background = getResources().getDrawable(mIncoming ?
				R.drawable.bg_chat_2ndincoming_attachment :
				R.drawable.bg_chat_2ndoutgoing_attachment);
		background.setAutoMirrored(true);
		setBackground(background);
	}

	private void setPlaybackAttributes() {
		setPosition();
		mPlayIcon.setVisibility(View.VISIBLE);
		mPlayIcon.setImageResource(mIncoming ? R.drawable.ic_incoming_pause : R.drawable.ic_outgoing_pause);
		mAudioDurationTextView.setTextColor(getResources().getColor(mIncoming ? R.color.incoming_msg_body_text : R.color.outgoing_msg_body_text));
	}

	private void setPosition() {
		int duration = SingleAudioPlaybackManager.getInstance(getContext()).getPosition(mAttachment);
		// A position of 0 falls back to the attachment's full duration, so audio that has not
		// started shows its total length.
		if (duration == 0) {
			duration = (int)mAttachment.getAttachment().getDuration();
		}
		mAudioDurationTextView.setText(DateUtil.getMediaDurationTimeFormat(duration));
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case UPDATE_PLAYBACK_TIME:
				setPosition();
				break;
			}
		}
	}

	class PlaybackTimeRefresher extends Thread {
		public PlaybackTimeRefresher() {
			mMyHandler = new MyHandler();
		}

		@Override
		public void run() {
			try {
				// The loop ends once the manager reports the attachment is not playing, so at most
				// one more update follows a pause or completion.
				while (SingleAudioPlaybackManager.getInstance(getContext()).isPlaying(mAttachment)) {
					Thread.sleep(REFRESH_INTERVAL);
					mMyHandler.sendEmptyMessage(UPDATE_PLAYBACK_TIME);
				}
			} catch (IllegalStateException iee) {
				Log.e(TAG, "View already disposed" + iee);
			} catch (InterruptedException e) {
				Log.e(TAG, "" + e);
			}
		}
	}

	@Override
	public void onPlaybackStarted() {
		setPlaybackAttributes();
		startRefresher();
	}

	@Override
	public void onPlaybackPaused() {
		setPauseAttributes();
	}

	@Override
	public int getViewHeight() {
		return DimensionHelper.getAudioAttachmentHeight(getResources());
	}

	@Override
	public void onPlaybackCompletion() {
		setPauseAttributes();
	}
}
