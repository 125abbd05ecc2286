/*
 * A ViewGroup that shows a live camera preview in a child SurfaceView, takes still pictures and
 * records 3GPP video with MediaRecorder. Camera access is guarded by one static single-permit
 * semaphore that every instance shares: public entry points acquire it, and the methods ending in
 * WithoutSynchronization expect the caller to hold it already. Surface callbacks drive the
 * camera's lifecycle. surfaceCreated attaches the preview, surfaceChanged picks sizes and restarts
 * the preview, surfaceDestroyed releases the camera, and onLayout reopens it when it is null.
 * takePicture keeps the permit until onPictureTaken runs, either from the caller or from a check
 * scheduled two seconds later.
 */
package com.zalvidor.messaging.ui.input;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private Context mContext;
    SurfaceView mSurfaceView;
    /**
     * Static, so every instance opens the same camera; the shown code only reads it.
     */
    private static int sCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera mCamera;
    /**
     * Set by the first failed reopen. While it stays set, each later failure shows a toast instead
     * of scheduling another retry, and only a successful reopen clears it.
     */
    private boolean mCameraReconnectFailed = false;
    /**
     * Set while prepareCameraToTakePictureWithoutSynchronization is reopening the camera after a
     * failed startPreview, so a nested failure does not start another reopen.
     */
    private boolean mRetryingPreview = false;
    private MediaRecorder mRecorder;
    private SurfaceHolder mHolder;
    /**
     * Output path of the latest recording, set in setUpRecorder and passed to every
     * RecordingCallback method.
     */
    private String filePath;
    private static final String TAG = CameraPreview.class.getSimpleName();
    private static final int SEMAPHORE_PERMITS = 1;

    private CameraReadyCallback mCameraReadyCallback;
    private RecordingCallback mRecordingCallback;

    /**
     * One-thread scheduler that runs the fallback check releasing the picture permit if
     * onPictureTaken is not called in time.
     */
    private final ScheduledThreadPoolExecutor executorForPictureTakenCallback = new  ScheduledThreadPoolExecutor(1);
    /**
     * Volatile because the scheduler thread reads it as well as the thread that calls takePicture.
     */
    private volatile boolean isTakingPicture = false;
    private static final int PICTURE_TAKEN_CALLBACK_IN_SEC = 2;

    /**
    * Delay for reconnect to camera in ms.
    * Reconnect to camera if reconnect failed
    */
    private static final int RECONNECT_DELAY_IN_MS = 1000;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        executorForPictureTakenCallback.setKeepAliveTime(PICTURE_TAKEN_CALLBACK_IN_SEC, TimeUnit.SECONDS);
        // The core thread may exit after two idle seconds, so no thread stays alive between
        // pictures.
        executorForPictureTakenCallback.allowCoreThreadTimeOut(true);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only re-lays out when the bounds changed and the SurfaceView child has been added.
        if (changed && (getChildCount() > 0)) {
            if (mCamera == null) {
                // The camera is null after the surface was destroyed, so it is reopened and onLayout
                // runs again to take the branch below.
                reconnect();
                if (mCamera != null) {
                    // After a successful reopen mCamera is non-null, so this nested call takes the
                    // else branch and recurses no further.
                    onLayout(true, l, t, r, b);
                }
            } else {
                final View child = getChildAt(0);
                final int width = r - l;
                final int height = b - t;
                Camera.Size previewSize;
                final Camera.Parameters param = mCamera.getParameters();
                previewSize =
                        getOptimalSize(param.getSupportedPreviewSizes(), width, height);

                int previewWidth;
                int previewHeight;

                // In portrait the sensor's width and height are swapped so they match the view's
                // axes.
                if (isPortraitOrientation()) {
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                } else {
                    previewWidth = previewSize.width;
                    previewHeight = previewSize.height;
                }

                // Scales the preview to the full view width and keeps its aspect ratio. Example:
                // view 1080 wide and 1500 tall in portrait, preview 1920x1080, gives previewWidth
                // 1080, previewHeight 1920 and newHeight 1920. The child is then laid out from
                // -210 to 1710, overflowing the top and bottom equally.
                int newHeight = previewHeight * width / previewWidth;

                child.layout(0, (height - newHeight) / 2, width, (height + newHeight) / 2);

            }
        }
    }

    public void init(Context context) {
        mContext = context;
        // Camera instance to retrieve preview frames for taking pictures
        mCamera = Camera.open(sCameraId);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);

        initHolder();
    }

    public void reconnect() {
        reconnect(null);
    }

    /**
     * Does nothing if the camera is already open. The permit is always released in finally, even
     * if the reopen throws.
     */
    public void reconnect(String focusMode) {
        try {
            acquireCameraAccessSemaphore();
            reconnectWithoutSynchronization(focusMode);
        } finally {
            releaseCameraAccessSemaphore();
        }
    }

    /**
     * Reopens the camera, registers the holder callback, attaches the preview and applies
     * parameters. setCameraParams ends by starting the preview. A RuntimeException from any step
     * is logged and then either retried once or reported to the user.
     */
    private void reconnectWithoutSynchronization(String focusMode) {
        if (mCamera == null) {
            try {
                mCamera = Camera.open(sCameraId);
                initHolder();
                setCameraPreview();
                Parameters params = mCamera.getParameters();
                setCameraParams(params, focusMode);
                mCameraReconnectFailed = false;
            } catch (RuntimeException e) {
                Log.e(TAG, (e.getMessage() + ""), e);
                if (mCameraReconnectFailed) {
                    Toast.makeText(mContext, mContext.getString(R.string.camera_connect_failed), Toast.LENGTH_LONG).show();
                } else {
                    mCameraReconnectFailed = true;
                    tryToConnectAgain();
                }
            }
        }
    }

    private void tryToConnectAgain() {
        // Handler() binds to the calling thread's Looper, so this path needs a thread that has
        // one. The retry goes through the public reconnect, which waits for the permit the current
        // caller still holds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reconnect();
            }
        }, RECONNECT_DELAY_IN_MS);
    }

    private void initHolder() {
        mHolder = mSurfaceView.getHolder();
        // Runs on every reopen. releaseHolder removes the callback when the camera is released.
        mHolder.addCallback(this);
        // deprecated setting
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setCameraReadyCallback(CameraReadyCallback cameraReadyCallback) {
        this.mCameraReadyCallback = cameraReadyCallback;
    }

    public void setCameraRecordingCallback(RecordingCallback recordingCallback) {
        this.mRecordingCallback = recordingCallback;
    }

    /**
     * On success the permit stays held after this returns, so no other camera operation runs until
     * onPictureTaken releases it. cameraIsNotReady is sent whether or not the picture could be
     * started.
     */
    public void takePicture(Camera.PictureCallback callback) {
        acquireCameraAccessSemaphore();
        boolean takingPictureFailed = false;
        if (mCamera == null) {
            takingPictureFailed = true;
        } else {
            try {
                // Set first: the picture callback may run inside takePicture and must find it set.
                isTakingPicture = true;
                // The shutter callback plays a click. No raw-data callback is requested, and the
                // caller's callback receives the JPEG.
                mCamera.takePicture(mShutterCallback, null, callback);
                // Started only after takePicture returned without throwing; a throw skips it and
                // the catch clears the flag.
                runCheckingPictureTakenCallback();
            } catch (Exception exception) {
                Log.e(TAG, "cannot take picture", exception);
                isTakingPicture = false;
                takingPictureFailed = true;
            }
        }

        if (mCameraReadyCallback != null) {
            mCameraReadyCallback.cameraIsNotReady();
        }

        if (takingPictureFailed) {
            // If taking picture failed, release semaphore manually, because we won't
            // release it in callback
            releaseCameraAccessSemaphore();
        }
    }

    /**
     * If onPictureTaken has already run, the flag is false and this check does nothing.
     */
    private void runCheckingPictureTakenCallback() {
        executorForPictureTakenCallback.schedule(new Runnable() {
            @Override
            public void run() {
                if (isTakingPicture) {
                    // Releases the semaphore if the picture callback has not done it in time
                    onPictureTaken();
                }
            }
        }, PICTURE_TAKEN_CALLBACK_IN_SEC, TimeUnit.SECONDS);
    }

    /**
     * A null, empty or unsupported focus mode leaves the focus unchanged. The picture size is
     * recomputed from the SurfaceView's current size either way.
     */
    public void setFocus(String focusMode) {
        acquireCameraAccessSemaphore();
        if (mCamera != null) {
            final Parameters params = mCamera.getParameters();
            setFocusMode(params, focusMode);
            setPictureSize(params);
            mCamera.setParameters(params);
        }

        releaseCameraAccessSemaphore();
    }

    /**
     * The permit is held only while setUpRecorder unlocks the camera and hands it to the recorder.
     * It is released before prepare and start, and before any reconnectCamera call, because
     * reconnectCamera acquires the permit itself.
     */
    public void startRecording() {
        acquireCameraAccessSemaphore();
        if (mCamera == null) {
            releaseCameraAccessSemaphore();
        } else {
            try {
                setUpRecorder();
            } catch (RuntimeException e) {
                Log.e(TAG, "Recorder setup failed", e);
                releaseCameraAccessSemaphore();
                if (mRecorder != null) {
                    // The recorder may be null if its constructor threw before the assignment.
                    releaseRecorder();
                }
                // Relocks the camera that setUpRecorder unlocked for the recorder, so preview and
                // pictures work again.
                reconnectCamera();
                if (mRecordingCallback != null) {
                    mRecordingCallback.onRecordingError(filePath);
                }
                return;
            }
            releaseCameraAccessSemaphore();
            try {
                mRecorder.prepare();
                mRecorder.start();
                if (mRecordingCallback != null) {
                    mRecordingCallback.onRecordingStarted(filePath);
                }
            } catch (IOException e) {
                Log.e(TAG, "Start recording failed", e);
                releaseRecorder();
                reconnectCamera();
                if (mRecordingCallback != null) {
                    mRecordingCallback.onRecordingError(filePath);
                }
            } catch (IllegalStateException ex) {
                Log.e(TAG, "Start recording failed, probably there is another recording application running in the background: ", ex);
                releaseRecorder();
                reconnectCamera();
                if (mRecordingCallback != null) {
                    mRecordingCallback.onRecordingError(filePath);
                }
                Toast.makeText(mContext, mContext.getString(R.string.record_audio_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    public int getCameraRotation() {
        return getCameraDisplayOrientation();
    }

    /**
     * MediaRecorder needs its calls in order: camera, sources, orientation, profile or format and
     * encoders, then the output file, all before prepare.
     */
    private void setUpRecorder() {
        /**
         * The camera rotation is fixed when the user starts recording.
         */
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        // Unlocking lets the recorder use the camera. reconnectCamera takes it back after
        // recording ends or fails.
        mCamera.unlock();
        mRecorder.setVideoSource(1);
        mRecorder.setAudioSource(5);
        //The setOrientationHint method takes a rotation parameter so the playback can be rotated properly
        mRecorder.setOrientationHint(getCameraDisplayOrientation());

        CamcorderProfile camcorderProfile = getCamcorderProfile();
        if (camcorderProfile != null) {
            //Setting output format to 3gpp
            camcorderProfile.fileFormat = MediaRecorder.OutputFormat.THREE_GPP;
            mRecorder.setProfile(camcorderProfile);
        } else {
            setDefaultFallbackCamcoderProfile();
        }

        //We need to know where file was saved, so saving the path to filePath variable
        filePath = AttachmentsFileLocation.createAttachmentFilePathWithExtension(mContext, "3gpp");
        Log.d(getClass().getSimpleName(), "Recording to file " + filePath);
        mRecorder.setOutputFile(filePath);
    }

    /**
     * Callers must ensure mRecorder is non-null; reset comes before release.
     */
    private void releaseRecorder() {
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
    }

    private void setDefaultFallbackCamcoderProfile() {
        //Used for all devices which don't support CamcorderProfile
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    }

    /**
     * Tries profiles in this order: 480P, QVGA, 720P, 1080P, then HIGH. Returns null if none
     * exists, and setUpRecorder then falls back to fixed 3GPP encoders.
     */
    private CamcorderProfile getCamcorderProfile() {
        CamcorderProfile camcorderProfile = null;

        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_QVGA)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
        return camcorderProfile;
    }

    /**
     * Does nothing when no recorder exists. MediaRecorder.stop throws a RuntimeException when too
     * little has been recorded; that path releases the recorder and reports an error. Either way
     * the camera is reconnected afterwards.
     */
    public void stopRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
                mRecorder.reset();
                mRecorder.release();
                mRecorder = null;
                // A finished recording is reported only when an output path was set.
                if (mRecordingCallback != null && filePath != null) {
                    mRecordingCallback.onRecordingFinished(filePath);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "Stop clicked too fast", e);
                if (mRecorder != null) {
                    releaseRecorder();
                }
                if (mRecordingCallback != null) {
                    mRecordingCallback.onRecordingError(filePath);
                }
            }
            reconnectCamera();
        }
    }

    /**
     * Camera.reconnect relocks the camera after MediaRecorder used it. An IOException is only
     * logged and the permit is still released.
     */
    private void reconnectCamera() {
        try {
            acquireCameraAccessSemaphore();
            if (mCamera != null) {
                mCamera.reconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "Reconnect failed", e);
        } finally {
            releaseCameraAccessSemaphore();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Uses mCamera without a null check, so the camera must be open when the surface appears.
        setCameraPreview();
    }

    private void setCameraPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            // Each preview frame invalidates the view so it redraws. releaseCameraResources clears
            // this callback.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    invalidate();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Preview display failed", e);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Leaves mCamera null; the next onLayout with changed bounds reopens it.
        releaseResources();
    }

    public void releaseResources() {
        try {
            acquireCameraAccessSemaphore();
            releaseResourceWithoutSynchronization();
        } finally {
            releaseCameraAccessSemaphore();
        }
    }

    private void releaseResourceWithoutSynchronization() {
        releaseCameraResources();
        releaseHolder();
    }

    /**
     * Preview is stopped and the frame callback cleared before release, so no frame arrives on a
     * released camera.
     */
    private void releaseCameraResources() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void releaseHolder() {
        if (mHolder != null) {
            mHolder.removeCallback(this);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Runs without taking the permit. It chooses the preview size whose width-axis length is
        // closest to the new surface width, then restarts the preview through setCameraParams.
        Parameters parameters = mCamera.getParameters();
        Camera.Size previewSize;
        previewSize =
                getOptimalSize(parameters.getSupportedPreviewSizes(), w, h);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        setCameraParams(parameters);
    }

    private void setCameraParams(Parameters parameters) {
        setCameraParams(parameters, null);
    }

    /**
     * The preview is stopped before orientation and sizes change and restarted at the end. This
     * method does not take the permit itself.
     */
    private void setCameraParams(Parameters parameters, String focusMode) {
        mCamera.stopPreview();
        mCamera.setDisplayOrientation(getCameraDisplayOrientation());
        setPictureSize(parameters);
        setFocusMode(parameters, focusMode);
        mCamera.setParameters(parameters);
        prepareCameraToTakePictureWithoutSynchronization();
    }

    private void setFocusMode(Parameters parameters, String focusMode) {
        // A null or empty mode and a mode the camera does not list are both ignored, so the
        // current focus mode is kept.
        if (!TextUtils.isEmpty(focusMode)) {
            List<String> supportedFocusModeList = parameters.getSupportedFocusModes();
            if (supportedFocusModeList.contains(focusMode))
                parameters.setFocusMode(focusMode);
        }
    }

    private void setPictureSize(Parameters parameters) {
        Camera.Size pictureSize;
        // Uses the SurfaceView's current size, so the picture size follows the on-screen width.
        pictureSize = getOptimalSize(parameters.getSupportedPictureSizes(), mSurfaceView.getWidth(), mSurfaceView.getHeight());
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
    }

    /**
     * May be called twice for one picture. Only the first call while a picture is pending
     * releases the permit.
     */
    public void onPictureTaken() {
        // The check and the clear run under this instance's lock, so the scheduled check and a
        // direct call cannot both release. releaseCameraAccessSemaphore locks the same monitor and
        // is reentrant here.
        synchronized (this) {
            if (isTakingPicture) {
                isTakingPicture = false;
                releaseCameraAccessSemaphore();
            }
        }
    }

    /**
     * Starts the preview under the permit.
     */
    public void prepareCameraToTakePicture() {
        acquireCameraAccessSemaphore();
        prepareCameraToTakePictureWithoutSynchronization();
        releaseCameraAccessSemaphore();
    }

    /**
     * Starts the preview and reports cameraIsReady. If startPreview throws, the camera is released
     * and reopened once with continuous-picture focus.
     */
    public void prepareCameraToTakePictureWithoutSynchronization() {
        if (mCamera != null) {
            try {
                mCamera.startPreview();
                if (mCameraReadyCallback != null) {
                    mCameraReadyCallback.cameraIsReady();
                }
            } catch (Exception exception) {
                Log.d(TAG, "camera initialization failed:" + exception);
                // A failed startPreview drops the camera and reopens it once with continuous
                // picture focus. The caller holds the permit through both steps.
                releaseResourceWithoutSynchronization();
                if (!mRetryingPreview) {
                    mRetryingPreview = true;
                    try {
                        // This reopen calls setCameraParams, which calls back into this method. If
                        // startPreview fails again there, the camera is released but
                        // mRetryingPreview blocks a second reopen. The finally clears the flag for
                        // later attempts.
                        reconnectWithoutSynchronization(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } finally {
                        mRetryingPreview = false;
                    }
                }
            }
        }
    }

    /**
     * Parse through all available sizes and return the one whose length is closest to the given width.
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final int maxValue = Integer.MAX_VALUE;
        int diff;
        int minDiff = maxValue;
        int length;
        boolean isPortaitOrientation = isPortraitOrientation();
        Camera.Size result = null;
        for (Size size : sizes) {
            if (isPortaitOrientation) {
                length = getLengthForPortraitOrientation(size);
            } else {
                length = getLengthForLandscapeOrientation(size);
            }
            diff = Math.abs(length - w);
            if (diff < minDiff) {
                result = size;
                minDiff = diff;
            }
        }
        return result;
    }

    /**
     * In the portrait orientation the height of the camera size is compared with the width of the view.
     */
    private int getLengthForPortraitOrientation(Camera.Size size) {
        return size.height;
    }

    private int getLengthForLandscapeOrientation(Camera.Size size) {
        return size.width;
    }

    /**
     * Adding 360 keeps the value non-negative before the modulo. Example: sensor orientation 90
     * gives 90 at ROTATION_0 and (90 - 90 + 360) % 360 = 0 at ROTATION_90.
     */
    private int getCameraDisplayOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(sCameraId, info);
        WindowManager winManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int rotation = winManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Based on the camera-to-display rotation rather than the window, so a sensor mounted at 90
     * degrees counts as portrait at ROTATION_0.
     */
    private boolean isPortraitOrientation() {
        int rotation = getCameraDisplayOrientation();
        return rotation == 90 || rotation == 270;
    }

    // Plays a sound effect when the shutter fires
    private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
        }
    };

    /**
     * Shared by every instance, so two previews never use the camera at the same time.
     */
    private static Semaphore sCameraAccessSemaphore = new Semaphore(SEMAPHORE_PERMITS);

    private void acquireCameraAccessSemaphore() {
        // Blocks the calling thread until the permit is free and ignores interrupts.
        sCameraAccessSemaphore.acquireUninterruptibly(SEMAPHORE_PERMITS);
    }

    private synchronized void releaseCameraAccessSemaphore() {
        // Releasing only when no permit is left keeps the count at one or less, so the extra
        // release calls on error paths do nothing.
        if (sCameraAccessSemaphore.availablePermits() == 0) {
            //Increases the number of available permits by amount which is equal to semaphore permits.
            sCameraAccessSemaphore.release(SEMAPHORE_PERMITS);
        }
    }

    /**
     * cameraIsReady follows each successful startPreview, and cameraIsNotReady follows each
     * takePicture call.
     */
    public interface CameraReadyCallback {
        public void cameraIsReady();

        public void cameraIsNotReady();
    }

    /**
     * Each method receives the recording's output path from filePath.
     */
    public interface RecordingCallback {
        public void onRecordingStarted(String filePath);

        public void onRecordingFinished(String filePath);

        public void onRecordingError(String filePath);
    }

}
