/*
 * Runs an in-app camera screen that captures photos or videos and hands each result to an
 * AttachmentSelectorListener as an attachment item. Clicks on the action button drive a
 * three-state Action value (photo, ready to record, recording). Photos come either from the
 * CameraPreview through onPictureTaken or from an external camera app through onActivityResult.
 * Both photo paths meet in addPhotoItem, which runs MakePhotoFileItemTask on a background thread
 * to store the image and a thumbnail, then posts the item back through a Handler. The camera is
 * released in onPause and before an external camera app is launched, and reconnected in onResume
 * when the fragment is visible.
 */
package com.zalvidor.messaging.ui.input;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.PlaybackUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ThumbnailCreator;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.VideoThumbnailFromFile;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.ui.input.item.PhotoFileItem;
import com.zalvidor.messaging.ui.input.item.VideoFileItem;

import java.io.File;

/**
 * Camera Fragment.
 */
public class CameraFragment extends Fragment implements CameraPreview.CameraReadyCallback, Camera.PictureCallback, CameraPreview.RecordingCallback {

    private static final String TAG = CameraFragment.class.getSimpleName();

    /**
     * Request codes for the external camera apps; onActivityResult uses them to tell a picture
     * result from a video result and to clear the pending-intent state.
     */
    private static final int DEFAULT_CAMERA_PICTURE_RESULT = 140;
    private static final int DEFAULT_CAMERA_VIDEO_RESULT = 141;

    private ChangeToGalleryCallback mChangeToGalleryCallback;
    private CameraPreview mCameraPreview;
    private ImageButton mActionButton;
    private ImageButton mChangeTypeButton;
    private ImageButton mMoveToGallery;
    private ImageButton mDefaultCameraButton;
    private OperationFinishedAfterFragmentDestroyed mOperationFinishedAfterFragmentDestroyedCallback;

    /**
     * Set in startCameraActivity and cleared in onActivityResult for either request code, whatever
     * the result; while true, the default camera button ignores clicks, so at most one external
     * capture is pending.
     */
    private boolean mCameraIntentSent = false;
    /**
     * File path chosen before the external picture intent is sent; onActivityResult reads it for a
     * picture result and clears it for both request codes.
     */
    private String mCurrentAttachmentPath = null;
    private AttachmentSelectorListener attachmentListener;

    /**
     * TAKE_PHOTO is photo mode, START_RECORDING is video mode while idle, and STOP_RECORDING means
     * a recording is running, so the next action click stops it.
     */
    private enum Action {
        TAKE_PHOTO, START_RECORDING, STOP_RECORDING
    }

    /**
     * Stores one photo and its thumbnail through AttachmentsStorageBuilder off the main thread.
     * The setters and initialize must run before execute, because the worker thread reads builder
     * and the paths. Results return to the Handler's thread.
     */
    private static class MakePhotoFileItemTask implements AttachmentsStorableCallback {

        private AttachmentSelectorListener listener;
        private Runnable onFinish;
        public final static int CAMERA_PHOTO_SCALE_FACTOR = 2;
        private Resources res;
        private byte[] data;
        private String attachmentPath;
        private String thumbnailPath;
        private AttachmentsStorageBuilder builder;
        private Handler handler;
        private int rotation;
        private MakePhotoFileItemTaskCallback callback;

        /**
         * data and rotation start as null and 0 until the caller sets them; the handler decides
         * which thread runs onFinish and the listener call.
         */
        private MakePhotoFileItemTask(Handler handler, AttachmentSelectorListener listener, Resources res) {
            this.data = null;
            this.rotation = 0;
            this.listener = listener;
            this.res = res;
            this.handler = handler;
        }

        public void setOnFinish(Runnable r) {
            this.onFinish = r;
        }

        public void setAttachmentData(byte[] data) {
            this.data = data;
        }

        public void setAttachmentPath(String attachmentPath) {
            this.attachmentPath = attachmentPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public void setCallback(MakePhotoFileItemTaskCallback callback) {
            this.callback = callback;
        }

        /**
         * Creates an image builder with the STORE_BOTH strategy; execute dereferences this
         * builder, so this call must come first.
         */
        public void initialize(final Context context) {

            builder = AttachmentsStorageBuilder.storable(context, FileStorageBuilder.StorableType.IMAGE, AttachmentsStorageBuilder.StoreStrategy.STORE_BOTH);
        }

        private void setRotation(int rotation) {
            this.rotation = rotation;
        }

        /**
         * Configures and runs the builder on a new thread. The builder later reports back through
         * error or success on whatever thread it uses, and both of those hand work to the handler.
         */
        protected void execute()  {

            Thread job = new Thread(new Runnable() {

                @Override
                public void run() {

                    builder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.CREATE_THUMBNAIL_FROM_ATTACHMENT);
                    builder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
                    builder.withThumbnailFilePath(thumbnailPath);
                    builder.withAttachmentData(data);
                    builder.withAttachmentFilePath(attachmentPath);
                    builder.withAttachmentMimeType("image/jpeg");
                    builder.withThumbnailMimeType("image/jpeg");

                    // Data taken by the built-in preview still has to be written; an external camera app already wrote the file
                    if (data == null) {
                        // With null data the file at attachmentPath is taken as already written,
                        // as happens for the external camera path, so only the thumbnail is
                        // produced from it.
                        builder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.ALREADY_STORED);
                    } else {
                        builder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
                    }

                    builder.withRotation(rotation);

                    builder.withCallback(MakePhotoFileItemTask.this);

                    builder.build().execute();
                }
            });
            job.start();
        }

        @Override
        public void error(CallbackCode errorCode) {
            onError();
        }

        /**
         * onFinish goes through the handler, but itemNotCreated runs on the calling thread, which
         * is why the fragment's implementation switches to the UI thread itself.
         */
        private void onError() {
            handler.post(onFinish);
            callback.itemNotCreated();
        }

        @Override
        public void success(CallbackCode eventCode, Object result) {

            // Only the thumbnail-stored event creates the item; other success codes are ignored,
            // so the listener never receives an item before its thumbnail file exists.
            if (eventCode == CallbackCode.THUMBNAIL_FILE_STORE_SUCCEED) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean isSelected = listener.onAttachmentSelected(PhotoFileItem.makeItem(attachmentPath, thumbnailPath, res));
                        if(isSelected && callback != null){
                            callback.itemSuccessfulCreated();
                        }
                    }
                });
                // Posted after the listener runnable on the same handler, so the item is delivered
                // before onFinish re-prepares the preview.
                handler.post(onFinish);
            }

        }

        /**
         * Tells the fragment whether the item was created; itemSuccessfulCreated fires only when
         * the listener accepted the item.
         */
        interface MakePhotoFileItemTaskCallback{
            void itemSuccessfulCreated();
            void itemNotCreated();
        }

    }

    private Action mSelectedAction = Action.TAKE_PHOTO;
    /**
     * Set right after takePicture and cleared in the byte-array notifyPictureTaken; onPause uses
     * it to let the preview finish a capture that was interrupted.
     */
    private boolean isTakingPicture = false;

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Rotation is read from the preview when the data arrives, so it matches the camera
        // orientation at capture time.
        notifyPictureTaken(data, mCameraPreview.getCameraRotation());
    }

    public void resumeCamera() {
        if (mCameraPreview != null) mCameraPreview.reconnect(getFocusMode());
    }

    /**
     * Both video states map to continuous-video focus; for example STOP_RECORDING gives
     * FOCUS_MODE_CONTINUOUS_VIDEO.
     */
    private String getFocusMode() {
        return mSelectedAction == Action.TAKE_PHOTO ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not reconnect the camera; the camera is opened again only when
        // resumeCamera is called.
        if (isVisible()) resumeCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending capture is finished on the preview before the camera is released, so the
        // preview is not left waiting on a photo.
        if (isTakingPicture) {
            mCameraPreview.onPictureTaken();
        }
        releaseCameraResources();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding the fragment stops an active recording but does not release the camera.
        if (hidden && mSelectedAction == Action.STOP_RECORDING) {
            stopRecording();
        }
    }

    /**
     * Both steps post to the UI thread through runOnUiThread, so the recording is stopped before
     * the preview is released; getActivity must be non-null here.
     */
    public void releaseCameraResources() {
        if (mSelectedAction == Action.STOP_RECORDING) stopRecording();

        if (mCameraPreview != null) releaseResources();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copied before the fields are cleared. Clearing happens for cancelled results too, so a
        // cancelled capture still re-enables the default camera button.
        String attachmentPath = mCurrentAttachmentPath;
        if (requestCode == DEFAULT_CAMERA_PICTURE_RESULT || requestCode == DEFAULT_CAMERA_VIDEO_RESULT) {
            mCameraIntentSent = false;
            mCurrentAttachmentPath = null;
        }

        if (requestCode == DEFAULT_CAMERA_PICTURE_RESULT && resultCode == Activity.RESULT_OK) {
            // Orientation comes from the stored file through BitmapHelper, because an external app
            // supplies no rotation value.
            notifyPictureTaken(attachmentPath, BitmapHelper.getImageOrientation(attachmentPath));
        } else if (requestCode == DEFAULT_CAMERA_VIDEO_RESULT && resultCode == Activity.RESULT_OK) {
            // The returned Uri is turned into a file path and fed to the same onRecordingFinished
            // used by in-app recordings.
            onRecordingFinished(PhotoVideoStorage.getPathFromUri(data.getData(), getActivity()));
        }
    }

    @Override
    public void onRecordingStarted(String path) {
    }

    @Override
    public void onRecordingError(String path) {
        // Puts the UI back into idle video mode so the user can record again.
        mActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_record));
        mSelectedAction = Action.START_RECORDING;
        showAddAttachmentErrorToast();
    }

    @Override
    public void onRecordingFinished(String path) {
        // A recording is accepted only when a listener exists and the file has a positive playable
        // duration; a zero-length recording or a missing listener goes to the error toast.
        if (attachmentListener != null && PlaybackUtils.getPlayableDuration(path) > 0) {
            ThumbnailCreator<String> thumbnailCreator = new VideoThumbnailFromFile(path, getActivity());
            attachmentListener.onAttachmentSelected(VideoFileItem.makeItem(path, thumbnailCreator, getResources()));
        } else {
            onRecordingError(path);
        }
    }

    public void setChangeToGalleryCallback(ChangeToGalleryCallback changeToGalleryCallback) {
        mChangeToGalleryCallback = changeToGalleryCallback;
    }

    public void setOperationFinishedAfterFragmentDestroyedCallback(OperationFinishedAfterFragmentDestroyed callback){
        mOperationFinishedAfterFragmentDestroyedCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Any exception while inflating or wiring the camera layout falls back to an error layout
        // whose text retries on click.
        try{
            view = inflater.inflate(R.layout.camera, container, false);
            initViews(view);
            setOnButtonsClickListeners();
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage(), ex);
            view = inflater.inflate(R.layout.camera_error, container, false);
            View textView = view.findViewById(R.id.camera_error_text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetCameraView();
                }
            });
        }

        return view;
    }

    /**
     * Removes the current children and inflates a new view through onCreateView, which runs
     * initViews again and rebinds every view field.
     */
    private void resetCameraView(){
        ViewGroup root = (ViewGroup)getView();
        root.removeAllViews();
        View toAdd = onCreateView(getActivity().getLayoutInflater(), root, null);
        root.addView(toAdd);
    }

    @Override
    public void cameraIsReady() {
        // The action button is shown only while the preview reports a ready camera, so a capture
        // cannot start before then.
        mActionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void cameraIsNotReady() {
        mActionButton.setVisibility(View.GONE);
    }

    public void setAttachmentListener(AttachmentSelectorListener attachmentListener) {
        this.attachmentListener = attachmentListener;
    }

    /**
     * For in-app photos a new attachment path is created here. Null data only logs, but
     * onPictureTaken still runs so the preview can resume.
     */
    private void notifyPictureTaken(byte[] attachmentData, int rotation) {
        isTakingPicture = false;
        if (attachmentData == null) {
            Log.e(TAG, "Taken picture data is null.");
        } else {
            addPhotoItem(attachmentData, AttachmentsFileLocation.createAttachmentFilePath(getActivity(), AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION, "image/jpeg"), rotation);
        }
        mCameraPreview.onPictureTaken();
    }

    /**
     * For external-camera photos the file already exists, so null is passed as data and the task
     * takes the ALREADY_STORED path.
     */
    private void notifyPictureTaken(String attachmentPath, int rotation) {
        if (attachmentPath == null) {
            Log.e(TAG, "Taken picture path is null.");
        } else {
            addPhotoItem(null, attachmentPath, rotation);
        }
        mCameraPreview.onPictureTaken();
    }

    private void addPhotoItem(byte[] attachmentData, String attachmentPath, int rotation) {
        // Without a listener no task runs, so onFinish and its prepareCameraToTakePicture call
        // never happen on this path.
        if (attachmentListener != null) {

            // new Handler() binds to the looper of the thread calling addPhotoItem, and all
            // results from the task are posted there.
            MakePhotoFileItemTask photoItemTask = new MakePhotoFileItemTask(new Handler(), attachmentListener, getResources());
            photoItemTask.setRotation(rotation);
            photoItemTask.setAttachmentPath(attachmentPath);
            photoItemTask.setThumbnailPath(AttachmentsFileLocation.createThumbnailsFilePath(getActivity(), AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION, "image/jpeg"));
            photoItemTask.setAttachmentData(attachmentData);
            photoItemTask.initialize(getActivity());
            photoItemTask.setCallback(new MakePhotoFileItemTask.MakePhotoFileItemTaskCallback() {
                @Override
                public void itemSuccessfulCreated() {
                    // While the fragment is still added nothing more is needed; after detachment
                    // the other callback is told an item was selected.
                    if (isAdded() == false && mOperationFinishedAfterFragmentDestroyedCallback != null) {
                        mOperationFinishedAfterFragmentDestroyedCallback.itemSelected();
                    }
                }

                @Override
                public void itemNotCreated() {
                    // This can run on the storage thread, so the toast is posted to the UI thread
                    // and shown only if the fragment is still added.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) showAddAttachmentErrorToast();
                        }
                    });
                }
            });
            photoItemTask.setOnFinish(new Runnable() {
                @Override
                public void run() {
                    // Runs after success or failure, getting the preview ready for the next shot.
                    mCameraPreview.prepareCameraToTakePicture();
                }
            });
            photoItemTask.execute();
        }
    }

    private void showAddAttachmentErrorToast() {
        Toast.makeText(getActivity(), R.string.error_unable_to_add_attachment, Toast.LENGTH_LONG).show();
    }

    /**
     * A missing view or wrong type throws here; onCreateView catches it and shows the error
     * layout.
     */
    private void initViews(View view) {
        mCameraPreview = (CameraPreview) view.findViewById(R.id.camerapreview);
        mMoveToGallery = (ImageButton) view.findViewById(R.id.move_to_gallery);
        mActionButton = (ImageButton) view.findViewById(R.id.action);
        mChangeTypeButton = (ImageButton) view.findViewById(R.id.change_type);
        mDefaultCameraButton = (ImageButton) view.findViewById(R.id.default_camera);
        mCameraPreview.setCameraRecordingCallback(this);
        mCameraPreview.setFocus(getFocusMode());
    }

    private void setOnButtonsClickListeners() {
        mCameraPreview.setCameraReadyCallback(this);
        setOnClickListenerMoveToGallery();
        setOnClickListenerActionButton();
        setOnClickListenerChangeTypeButton();
        setOnClicListenerDefaultCameraButton();
    }

    private void setOnClickListenerMoveToGallery() {
        mMoveToGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops and releases the preview directly rather than through the UI-posting
                // helpers; mSelectedAction is left unchanged.
                mChangeToGalleryCallback.changeToGallery();
                mCameraPreview.stopRecording();
                mCameraPreview.releaseResources();
            }
        });
    }

    private void setOnClickListenerActionButton() {
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener does not block capture; otherwise nothing happens once the
                // attachment limit is reached.
                if (attachmentListener == null || !attachmentListener.selectedAttachmentsLimitExceeded()) {
                    if (mSelectedAction == Action.TAKE_PHOTO) {
                        mCameraPreview.takePicture(CameraFragment.this);
                        // Flagged after the capture request so that onPause can complete it if the
                        // fragment pauses before the data arrives.
                        isTakingPicture = true;
                    } else if (mSelectedAction == Action.START_RECORDING) {
                        mActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_stop));
                        mCameraPreview.startRecording();
                        mSelectedAction = Action.STOP_RECORDING;
                    } else if (mSelectedAction == Action.STOP_RECORDING) {
                        stopRecording();
                    } else {
                        Log.e(TAG, "Not supported Action");
                    }
                }
            }
        });
    }

    private void setOnClickListenerChangeTypeButton() {
        mChangeTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between photo and video mode; leaving video mode while recording stops
                // the preview's recording first.
                if (mSelectedAction == Action.TAKE_PHOTO) {
                    changeToVideo();
                } else {
                    if (mSelectedAction == Action.STOP_RECORDING) mCameraPreview.stopRecording();
                    changeToCamera();
                }
            }
        });
    }

    private void setOnClicListenerDefaultCameraButton() {
        mDefaultCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored at the limit, while an intent is pending, or in
                // STOP_RECORDING, because only TAKE_PHOTO and START_RECORDING launch an app.
                if (attachmentListener == null || !attachmentListener.selectedAttachmentsLimitExceeded()) {
                    if (!mCameraIntentSent) {
                        if (mSelectedAction.equals(Action.TAKE_PHOTO)) {
                            Intent capturePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The target file is chosen before launch and passed as EXTRA_OUTPUT,
                            // so onActivityResult knows where the external app wrote the image.
                            mCurrentAttachmentPath = AttachmentsFileLocation.createAttachmentFilePath(getActivity(), AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION, "image/jpeg");
                            capturePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCurrentAttachmentPath)));
                            startCameraActivity(capturePictureIntent, DEFAULT_CAMERA_PICTURE_RESULT);
                        } else if (mSelectedAction.equals(Action.START_RECORDING)) {
                            // No output path is given for video; the file location comes back as
                            // the result Uri.
                            startCameraActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), DEFAULT_CAMERA_VIDEO_RESULT);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posted to the UI thread because it changes a view; it resets the mode to START_RECORDING
     * with the record icon.
     */
    private void stopRecording() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_record));
                mCameraPreview.stopRecording();
                mSelectedAction = Action.START_RECORDING;
            }
        });
    }

    private void releaseResources() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCameraPreview.releaseResources();
            }
        });
    }

    /**
     * The flag is set and the camera released before launch, so the external app can open the
     * camera and repeated clicks are ignored.
     */
    private void startCameraActivity(Intent cameraIntent, int requestCode) {
        mCameraIntentSent = true;
        releaseCameraResources();
        startActivityForResult(cameraIntent, requestCode);
    }

    private void changeToCamera() {
        // The focus mode set here matches getFocusMode for TAKE_PHOTO, so a later reconnect keeps
        // the same mode.
        mSelectedAction = Action.TAKE_PHOTO;
        mChangeTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_video));
        mActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_accept));
        mCameraPreview.setFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }

    private void changeToVideo() {
        // Sets the focus mode that getFocusMode returns for the video states.
        mSelectedAction = Action.START_RECORDING;
        mActionButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_record));
        mChangeTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_picture));
        mCameraPreview.setFocus(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Callback, when user pressed "Move to gallery"
     * button on camera
     */
    public interface ChangeToGalleryCallback {

        public void changeToGallery();
    }

    /**
     * Used only when a photo item is created after the fragment is no longer added.
     */
    public interface OperationFinishedAfterFragmentDestroyed{
        public void itemSelected();
    }
}
