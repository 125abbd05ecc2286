/*
 * Hosts the photo and video picker: a two-row, horizontally scrolling grid bound to the injected
 * PhotosAndVideosAdapter, plus a camera button and a button for the system document picker. The
 * camera callback and attachment listener setters need to be called before onActivityCreated,
 * because initGalleryView hands the listener to the adapter there. onResume starts a fresh media
 * load and onPause closes the adapter's cursor. A file chosen in the document picker becomes a
 * photo or video item based on its MIME type and is passed directly to the attachment listener.
 */
package com.zalvidor.messaging.ui.input;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.inject.Inject;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.HardwareHelper;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;
import com.zalvidor.messaging.ui.input.item.PhotoFileItem;
import com.zalvidor.messaging.ui.input.item.VideoFileItem;

import roboguice.fragment.provided.RoboFragment;

public class PhotosFragment  extends RoboFragment implements PhotosAndVideosAdapter.ImagesLoadedCallback {

    /**
     * With HORIZONTAL orientation, the GridLayoutManager span count is the number of rows.
     */
    private static final int GALLERY_ROWS_COUNT = 2;
    /**
     * Request code that onActivityResult matches to recognise the picker's answer.
     */
    private static final int GALLERY_RESULT = 0;

    private RecyclerView mPhotosContainer;

    private ImageButton mOpenCameraButton;

    private ImageButton mOpenGalleryButton;

    @Inject
    private PhotosAndVideosAdapter mPhotosAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    private ChangeToCameraCallback mChangeToCameraCallback;

    private AttachmentSelectorListener mAttachmentsSelectorListener;

    public void setChangeToCameraCallback(ChangeToCameraCallback changeToCameraCallback){
        this.mChangeToCameraCallback = changeToCameraCallback;
    }

    public void setAttachmentAddedListener(AttachmentSelectorListener attachmentsContainer){
        this.mAttachmentsSelectorListener = attachmentsContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {

        View galleryView = inflater.inflate(R.layout.gallery, container, false);

        initViews(galleryView);

        setOnButtonsClickListeners();

        return galleryView;
    }

    private void initViews(View galleryView){
        mPhotosContainer = (RecyclerView) galleryView.findViewById(R.id.photos_container);
        mOpenCameraButton = (ImageButton) galleryView.findViewById(R.id.open_camera);
        mOpenGalleryButton = (ImageButton)galleryView.findViewById(R.id.open_gallery);
    }

    private void setOnButtonsClickListeners(){
        // Without a back camera the button is made invisible, so it still takes up layout space,
        // and it gets no listener; otherwise a tap requires setChangeToCameraCallback to have been
        // called.
        if(HardwareHelper.backCameraExists()){
            mOpenCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChangeToCameraCallback.changeToCamera();
                }
            });
        }
        else{
            mOpenCameraButton.setVisibility(View.INVISIBLE);
        }

        mOpenGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same selection limit check as a tap on a grid thumbnail, applied before the
                // picker opens.
                if( (mAttachmentsSelectorListener != null) && mAttachmentsSelectorListener.selectedAttachmentsLimitExceeded()){
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The wildcard type combined with EXTRA_MIME_TYPES limits the picker to images and
                // videos.
                intent.setType("*/*");
                String[] mimeTypes = {"image/*", "video/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

                startActivityForResult(intent, GALLERY_RESULT);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGalleryView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback is set before the load starts, so the loader finds it when it completes.
        mPhotosAdapter.setImagesLoadedCallback(this);
        mPhotosAdapter.loadPhotosAndVideos();
    }

    private void initGalleryView(){
        mLayoutManager = new GridLayoutManager(this.getActivity(), GALLERY_ROWS_COUNT, GridLayoutManager.HORIZONTAL, false);
        // Lets the RecyclerView skip re-measuring itself when its item data changes.
        mPhotosContainer.setHasFixedSize(true);
        mPhotosContainer.setLayoutManager(mLayoutManager);
        mPhotosContainer.setAdapter(mPhotosAdapter);
        mPhotosAdapter.setAttachmentsSelectorListener(this.mAttachmentsSelectorListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode != GALLERY_RESULT){
           return;
        }

        // A picker closed without a choice delivers no data and ends here.
        if(data == null){
            return;
        }

        ContentResolver cr = getActivity().getContentResolver();
        String mime = cr.getType(data.getData());
        AttachmentItem item = null;

        // Any other MIME type leaves the item null, which leads to the toast below.
        if(MimeUtils.isMimeTypeImage(mime)){
            item = PhotoFileItem.makeItem(getActivity(), data.getData());
        }
        else if (MimeUtils.isMimeTypeVideo(mime)){
            item = VideoFileItem.makeItem(getActivity(), data.getData());
        }

        if(item == null){
            Toast.makeText(getActivity(), R.string.could_not_add_attachment_from_storage, Toast.LENGTH_LONG).show();
        }
        else{
            // Requires the listener to be set; since the adapter is registered with it, the
            // resulting add event redraws the grid.
            mAttachmentsSelectorListener.onAttachmentSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPhotosAdapter.onFragmentPause();
    }

    public interface ChangeToCameraCallback{
        public void changeToCamera();
    }

    @Override
    public void onImagesLoadedRunOnUi(Runnable runnable) {
        Activity activity = this.getActivity();
        // getActivity is null once the fragment is detached, so the runnable is dropped.
        if(runnable == null || activity == null){
            return;
        }

        activity.runOnUiThread(runnable);
    }
}
