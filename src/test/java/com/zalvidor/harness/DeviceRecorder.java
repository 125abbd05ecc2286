package com.zalvidor.harness;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's media recorder under Robolectric, whose own recorder writes nothing: stopping a recording
 * writes its file and lets the media framework know its length (the time between start and stop) and,
 * for a video, its frames, so that the file reads back and plays for that long. Used by the classes that
 * declare it in their @Config shadows (the start command, the tests of the voice-note and video panels).
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends org.robolectric.shadows.ShadowMediaRecorder {

    private long mStarted = -1;

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStarted = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        String path = getOutputPath();
        if (mStarted < 0 || path == null) {
            return;
        }
        long duration = SystemClock.uptimeMillis() - mStarted;
        mStarted = -1;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[(int) Math.min(duration, 64 * 1024)]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(duration));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        if (getVideoSource() == MediaRecorder.VideoSource.CAMERA) {
            // A video: its frames show what the camera saw, a plain grey picture.
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addFrame(path, duration * 1000 / 2, frame);
        }
    }
}
