/*
 * Fills a grid of square thumbnails for device photos and videos, reading rows from an injected
 * PhotoVideoStorage cursor and loading each bitmap through Glide. loadPhotosAndVideos runs the
 * storage query in a background AsyncTask and then refreshes the list on the main thread, while
 * onFragmentPause closes the cursor. Taps toggle selection through an AttachmentSelectorListener.
 * The adapter also registers with that listener, so changes made elsewhere redraw the grid. The
 * lastlyChanged field records the item the adapter itself just toggled, so the add or delete event
 * that comes back for it does not cause a second full refresh.
 */
package com.zalvidor.messaging.ui.input;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.inject.Inject;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.ui.input.item.AttachmentFileItem;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class PhotosAndVideosAdapter extends RecyclerView.Adapter<PhotosAndVideosAdapter.ViewHolder>
		implements AttachmentSelectorListener.AttachmentChangeListener {

	/**
	 * Alpha on the 0–255 scale of setImageAlpha, so selected thumbnails draw at 100 of 255 and
	 * appear dimmed under the highlight background.
	 */
	private static final int SELECTED_PHOTO_TRANSPARENCY = 100;
	private static final int OPAQUE = 255;

	@Inject
	private Context mContext;

	@Inject
	private Resources mResources;

	@Inject
	private PhotoVideoStorage mPhotosStorage;

	private WeakReference<ImagesLoadedCallback> imagesLoadedCallbackRef;

	private AttachmentSelectorListener attachmentSelectorListener;

	/**
	 * Item toggled by the last tap here; its view was already restyled directly, so the matching
	 * add or delete callback skips notifyDataSetChanged for it.
	 */
	private AttachmentItem lastlyChanged;


	/**
	 * A null listener is ignored and the previous one stays; registering makes this adapter
	 * receive the listener's attachment change events.
	 */
	public void setAttachmentsSelectorListener(AttachmentSelectorListener attachmentListener){
		if(attachmentListener == null){
			return;
		}

		this.attachmentSelectorListener = attachmentListener;
		this.attachmentSelectorListener.registerAttachmentListener(this);
	}


	/**
	 * Each call starts a new loader task, so the storage query never runs on the main thread.
	 */
	public void loadPhotosAndVideos(){
		PhotosAndVideosLoader loader = new PhotosAndVideosLoader(this);
		loader.execute();
	}

	/**
	 * Releases the storage cursor while paused; the fragment starts a fresh load on resume.
	 */
	public void onFragmentPause(){
		mPhotosStorage.closeCursor();
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// create a new view
		ImageView imageView = createThumbnailImageView(mContext);
		return new ViewHolder(imageView);
	}

	private ImageView createThumbnailImageView(Context context){

		// SquareImageView forces its width to its measured height, so each cell comes out square
		// whatever the row height.
		SquareImageView imageView = new SquareImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// getDimension returns pixels as a float, and the cast truncates it before it is used as
		// the margin on all four sides.
		int imageMargin = (int) context.getResources().getDimension(R.dimen.photo_margin);
		lp.setMargins(imageMargin, imageMargin, imageMargin, imageMargin);

		imageView.setLayoutParams(lp);
		return imageView;
	}



	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// - get element from your dataset at this position

		clearView(holder);

		// A null item leaves the cleared, blank view with no click listener.
		AttachmentFileItem photoItem = mPhotosStorage.getItemFromCursor(position);
		if(photoItem == null){
			return;
		}

		setImage(photoItem, holder.getImageView());

		// Selection state is read from the listener on every bind, so a recycled view is
		// highlighted only when its current item is selected.
		if(isItemSelected(photoItem)){
			setImageViewSelected(holder.getImageView());
		}

		holder.getImageView().setOnClickListener(new AttachmentItemClickListener(photoItem));
	}

	/**
	 * Recycled views still hold the previous bitmap, click listener, highlight and load tag, so
	 * all four are reset before binding.
	 */
	private void clearView(ViewHolder holder){
		holder.getImageView().setTag(null);
		holder.getImageView().setImageBitmap(null);
		holder.getImageView().setOnClickListener(null);

		setImageViewUnselected(holder.getImageView());
	}

	private void setImage(final AttachmentFileItem attachmentFileItem, final ImageView imageView){
		DrawableTypeRequest<?> glideLoader;
		// A file id of -1 means there is no media store row, so the image is loaded from the file
		// path instead; otherwise, an id of 42 becomes the external content URI for the MIME type
		// with "/42" appended.
		if(attachmentFileItem.getFileId() != -1L) {
			Uri photoUri = PhotoVideoStorage.getExternalContentUri(attachmentFileItem.getMimeType());
			photoUri = Uri.withAppendedPath(photoUri, String.valueOf(attachmentFileItem.getFileId()));
			glideLoader = Glide.with(mContext.getApplicationContext()).load(photoUri);
		}else{
			File image = new File(attachmentFileItem.getFilePath());
			glideLoader = Glide.with(mContext.getApplicationContext()).load(image);
		}

		// Marks the item this view is bound to, so results of earlier loads are ignored.
		imageView.setTag(attachmentFileItem);

		// Decodes a center-cropped bitmap at the storage's item width and height; RESULT caches
		// the transformed bitmap on disk.
		glideLoader.asBitmap()
		  .centerCrop()
		  .dontAnimate()
		  .diskCacheStrategy(DiskCacheStrategy.RESULT)
		  .into(new SimpleTarget<Bitmap>(mPhotosStorage.getItemWidth(), mPhotosStorage.getItemHeight()) {
			  		@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
					// Identity check against the view's tag: if the view was rebound to another
					// item before this load finished, the stale bitmap is dropped.
					if(imageView.getTag() != attachmentFileItem){
						return;
					}

					// Videos get the play icon drawn over the thumbnail.
					if(MimeUtils.isMimeTypeVideo(attachmentFileItem.getMimeType())){
						imageView.setImageBitmap(BitmapHelper.putOverlay(bitmap,
								BitmapFactory.decodeResource(mResources, R.drawable.ic_videoplay)));
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}

				  @Override
				  public void onLoadFailed(Exception e, Drawable errorDrawable) {
					  if(imageView.getTag() != attachmentFileItem){
						  return;
					  }
					  // A failed load shows a placeholder, removes the click listener so the item
					  // cannot be selected, and clears any highlight.
					  imageView.setImageResource(R.drawable.ic_gallery_full);
					  imageView.setOnClickListener(null);
					  PhotosAndVideosAdapter.this.setImageViewUnselected(imageView);
				  }
			  });
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// The count comes straight from storage, so the notifyDataSetChanged after loading picks
		// up the new rows.
		return mPhotosStorage.getCount();
	}

	private boolean isItemSelected(AttachmentItem item){
		return (attachmentSelectorListener != null) && attachmentSelectorListener.containsAttachment(item);
	}

	private void setImageViewSelected(ImageView imageView){
		imageView.setBackground(mContext.getResources().getDrawable(R.drawable.gallery_selected_image));
		imageView.setImageAlpha(SELECTED_PHOTO_TRANSPARENCY);
	}

	private void setImageViewUnselected(ImageView imageView){
		imageView.setBackground(null);
		imageView.setImageAlpha(OPAQUE);
	}

	private boolean notifyAttachmentSelected(AttachmentFileItem attachmentItem){
		// Returns false when there is no listener or the listener refuses the item, and then the
		// view is not highlighted.
		return attachmentSelectorListener != null && attachmentSelectorListener.onAttachmentSelected(attachmentItem);
	}

	private void notifyAttachmentUnselected(AttachmentFileItem attachmentItem){
		if(attachmentSelectorListener != null){
			attachmentSelectorListener.onAttachmentUnselected(attachmentItem);
		}
	}


	// Provide a reference to the views for each data item
	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView mImageView;

		public ViewHolder(ImageView v) {
			super(v);
			mImageView = v;
		}

		public ImageView getImageView() {
			return mImageView;
		}
	}


	/**
	 * Bulk changes are ignored here; only add, delete and clear events trigger redraws.
	 */
	@Override
	public void onAttachmentsChanged(List<AttachmentItem> attachmentItems) {
	}

	@Override
	public void onAttachmentDeleted(AttachmentItem item) {
		// Refreshes only for items not toggled here; lastlyChanged is reset only on that branch.
		if( (item != null) && (item != lastlyChanged) ){
			lastlyChanged = null;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttachmentAdded(AttachmentItem item) {
		if( (item != null) && (item != lastlyChanged) ){
			this.notifyDataSetChanged();
		}

		// Cleared whichever item arrives, so at most one echo of a tap is skipped.
		lastlyChanged = null;
	}

	@Override
	public void onAttachmentsCleared() {
		this.notifyDataSetChanged();
	}



	/**
	 * Static with a weak reference so a pending task does not keep the adapter alive; if the
	 * adapter is gone, the background step returns FALSE and the post step does nothing.
	 */
	public static class PhotosAndVideosLoader extends AsyncTask<Void, Void, Boolean>{
		WeakReference<PhotosAndVideosAdapter> adapterWeakReference;

		private PhotosAndVideosLoader(){}

		public PhotosAndVideosLoader(PhotosAndVideosAdapter adapter){
			this.adapterWeakReference = new WeakReference<PhotosAndVideosAdapter>(adapter);
		}


		@Override
		protected Boolean doInBackground(Void... params) {
			PhotosAndVideosAdapter adapter = adapterWeakReference.get();
			if(adapter == null){
				return Boolean.FALSE;
			}

			adapter.getStorage().loadPhotosAndVideo();

			return Boolean.TRUE;
		}


		@Override
		protected void onPostExecute(Boolean loadResult) {
			PhotosAndVideosAdapter adapter = adapterWeakReference.get();
			if(adapter == null) {
				return;
			}

			// Runs on the main thread after the query, rebinding every visible cell from the new
			// cursor.
			adapter.notifyDataSetChanged();
			ImagesLoadedCallback onLoadCallback = adapter.getOnLoadCallback();
			PhotoVideoStorage photoVideoStorage = adapter.getStorage();

			// The callback is invoked only when the load actually ran and the callback is still
			// reachable.
			if(loadResult && (onLoadCallback != null) && (photoVideoStorage != null)){
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						return;
					}
				};
				onLoadCallback.onImagesLoadedRunOnUi(runnable);
			}
		}
	}

	public interface ImagesLoadedCallback{
		public void onImagesLoadedRunOnUi(Runnable runnable);
	}

	public void setImagesLoadedCallback(ImagesLoadedCallback imagesLoadedCallback){
		// Held weakly so the adapter does not keep the fragment alive.
		this.imagesLoadedCallbackRef = new WeakReference<ImagesLoadedCallback>(imagesLoadedCallback);
	}

	private ImagesLoadedCallback getOnLoadCallback(){
		return (this.imagesLoadedCallbackRef == null) ? null : this.imagesLoadedCallbackRef.get();
	}

	private PhotoVideoStorage getStorage(){
		return this.mPhotosStorage;
	}

	private static class SquareImageView extends ImageView{

		public SquareImageView(Context context) {
			super(context);
		}

		public SquareImageView(Context context, AttributeSet attrs){
			super(context, attrs);
		}

		public SquareImageView(Context context, AttributeSet attrs, int defStyle){
			super(context, attrs, defStyle);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// The height from the normal measure pass is reused for both dimensions.
			int sameSpec = getMeasuredHeight();
			setMeasuredDimension(sameSpec, sameSpec);
		}
	}

	private class AttachmentItemClickListener implements View.OnClickListener{
		private AttachmentFileItem mAttachmentItem;

		public AttachmentItemClickListener(AttachmentFileItem attachmentItem){
			this.mAttachmentItem = attachmentItem;
		}

		@Override
		public void onClick(View v) {
			ImageView view = (ImageView) v;

			// An already selected item is deselected: record it as self-changed, restyle the view
			// directly, then notify.
			if(isItemSelected(mAttachmentItem)){
				lastlyChanged = mAttachmentItem;
				PhotosAndVideosAdapter.this.setImageViewUnselected(view);
				PhotosAndVideosAdapter.this.notifyAttachmentUnselected(mAttachmentItem);
			}else{
				// When the selection limit is reached, the tap on an unselected item does nothing.
				if( (attachmentSelectorListener != null) && attachmentSelectorListener.selectedAttachmentsLimitExceeded()){
					return;
				}

				// Recorded before notifying, so the add event that follows can be recognised as
				// coming from this tap.
				lastlyChanged = mAttachmentItem;
				if( PhotosAndVideosAdapter.this.notifyAttachmentSelected(mAttachmentItem)){
					PhotosAndVideosAdapter.this.setImageViewSelected(view);
				}
			}
		}
	}
}
