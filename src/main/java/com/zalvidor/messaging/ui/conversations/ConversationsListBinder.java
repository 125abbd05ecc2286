/*
 * Writes one conversation row into views inflated from the row layout, reaching them through a
 * ViewHolder stored as each view's tag. It records the row position each view was last bound to.
 * Thumbnail loads that finish later on the executor use this to find the view now showing that
 * position, or drop the update if none is showing it. Image and video thumbnails go through
 * ThreadThumbnailLoader. All other setters act at once on the holder that setViewHolder installed.
 */
package com.zalvidor.messaging.ui.conversations;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.R;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ConversationsListBinder extends AbstractConversationsBinder {
	ViewHolder mViewHolder;
	private ThreadThumbnailLoader loader;
	/**
	 * Each inflated row view is a key whose value is replaced on every bind. The map therefore
	 * grows with the number of views created, not with the number of cursor rows.
	 */
	private HashMap<View, Integer> mListViewMembersCache = new HashMap<View, Integer>();
	/**
	 * The executor is static, so ThreadThumbnailLoader tasks from every binder instance share it.
	 */
	private static Executor mSingleThreadExecutor = Executors.newCachedThreadPool();
	
	public ConversationsListBinder() {
	}
	
	public View createNewView(LayoutInflater inflater, ViewGroup parent) {
		View v = inflater.inflate(CONVERSATION_LIST_ITEM_ID, parent, false);
		initViewHolder(v);
		return v;
	}
	
	/**
	 * Views are looked up once per inflated row. The id map lets the abstract id-based setters
	 * find a view without knowing the holder's fields. Any id not registered here yields null in
	 * the lookups below.
	 */
	public void initViewHolder(View parent) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.nameTextView 	  			  	= (TextView) parent.findViewById(R.id.item_name);
		viewHolder.dateTextView 		    		= (TextView) parent.findViewById(R.id.item_date);
		viewHolder.contentTextView  			  	= (TextView) parent.findViewById(R.id.item_content);
		viewHolder.groupIconView 	  			  	= (ImageView) parent.findViewById(R.id.group_icon);
		viewHolder.playIconView	 				    = (ImageView) parent.findViewById(R.id.playIconView);
		viewHolder.thumbnailView					= (ImageView) parent.findViewById(R.id.thumbnailView);
		viewHolder.thumbnailContainer	    		= (ViewGroup) parent.findViewById(R.id.thumbnail_container);
		viewHolder.messageFailedIndicator   		= (TextView) parent.findViewById(R.id.message_failed_indicator);
		viewHolder.messageFailedIndicatorIcon		= (ImageView) parent.findViewById(R.id.message_failed_indicator_icon);
		viewHolder.draftIndicator                   = (TextView) parent.findViewById(R.id.draft_indicator);
		
		viewHolder.mappingIdToView.put(R.id.item_name, viewHolder.nameTextView);
		viewHolder.mappingIdToView.put(R.id.item_date, viewHolder.dateTextView);
		viewHolder.mappingIdToView.put(R.id.item_content, viewHolder.contentTextView);
		viewHolder.mappingIdToView.put(R.id.group_icon, viewHolder.groupIconView);
		viewHolder.mappingIdToView.put(R.id.playIconView, viewHolder.playIconView);
		viewHolder.mappingIdToView.put(R.id.thumbnailView, viewHolder.thumbnailView);
		viewHolder.mappingIdToView.put(R.id.thumbnail_container, viewHolder.thumbnailContainer);
		viewHolder.mappingIdToView.put(R.id.message_failed_indicator, viewHolder.messageFailedIndicator);
		viewHolder.mappingIdToView.put(R.id.message_failed_indicator_icon, viewHolder.messageFailedIndicatorIcon);
		viewHolder.mappingIdToView.put(R.id.draft_indicator, viewHolder.draftIndicator);
		parent.setTag(viewHolder);
	}
	
	/**
	 * The position is recorded before binding, so a thumbnail load started during this bind
	 * already finds this view.
	 */
	public void bindItemView(View parentView, int rowPosition) {
		mListViewMembersCache.put(parentView, rowPosition);
		super.bindItemView(rowPosition);
	}

	public void setViewHolder(ViewHolder viewHolder) {
		mViewHolder = viewHolder;
	}
	
	public static class ViewHolder {
		TextView nameTextView;
		TextView dateTextView;
		TextView contentTextView;
		ImageView groupIconView;
		TextView draftIndicator;
		ImageView thumbnailView;
		ViewGroup thumbnailContainer;
		ImageView playIconView;
		TextView messageFailedIndicator;
		ImageView messageFailedIndicatorIcon;
		
		/**
		 * Mapping between viewId in android layout file and View object.
		 */
		HashMap<Integer, View> mappingIdToView = new HashMap<Integer, View>();
	}
	
	/**
	 * Return visible conversation in the listView. 
	 * @param rowPosition
	 * @return null if not found
	 */
	public View getDisplayedRow(int rowPosition) {
		// This is a linear scan over the views bound so far. Example: view A is bound to position
		// 3 and then rebound to 10. A later lookup for 3 returns null, so a late thumbnail for row
		// 3 is dropped rather than drawn on row 10.
		for (View view : mListViewMembersCache.keySet()) {
			if (mListViewMembersCache.get(view) == rowPosition) {
				return view;
			} 
		}
		return null;
	}
	
	@Override
	public void setColors() {
		// The background is set on the date view's grandparent, so this depends on how the row
		// layout nests item_date.
		if(mConvItem.isRead()) 
			((View)mViewHolder.dateTextView.getParent().getParent()).setBackgroundColor(mContext.getResources().getColor(R.color.read_messages_bg));
		else
			((View)mViewHolder.dateTextView.getParent().getParent()).setBackgroundColor(mContext.getResources().getColor(R.color.unread_messages_bg));
	}
	
	@Override
	protected void  setThumbnailView(MsiAttachment attachment) {
		// A new loader is created on every call, and the field keeps only the latest one. The row
		// position is captured now, at bind time.
		loader = new ThreadThumbnailLoader(this);
		loader.executeOnExecutor(mSingleThreadExecutor, new ThumbnailLoadData(mRowPositionForBind, attachment));
	}
	
	@Override
	public boolean isThumbnailLoadedInAsyncTask() {
		return true;
	}
	
	@Override
	public void setImageViewResource(int destinationResId, int resourceId) {
		// The id must be registered in initViewHolder; otherwise the lookup returns null and the
		// call throws.
		getImageViewFromViewHolder(destinationResId, mViewHolder).setImageResource(resourceId);
	}

	@Override
	public void setImageBitmap(int viewId, Bitmap bitmap, int imageRotationDegrees) {
		// Only the bitmap is set here; rotation is applied by the row-position overload.
		getImageViewFromViewHolder(viewId, mViewHolder).setImageBitmap(bitmap);
	}
	
	private ImageView getImageViewFromViewHolder(int destinationResId, ViewHolder holder) {
		// Returns null for an unmapped id; a mapped view that is not an ImageView fails the cast.
		return (getViewFromViewHolder(destinationResId, holder)!= null ? (ImageView) getViewFromViewHolder(destinationResId, holder) : null);
	}
	
	/**
	 * Returns the TextView mapped to the given view id, or null if there is none.
	 */
	private TextView getTextViewFromViewHolder(int destinationResId, ViewHolder holder) {
		return (getViewFromViewHolder(destinationResId, holder)!= null ? (TextView) getViewFromViewHolder(destinationResId, holder) : null);
	}
	
	@Override
	public void setViewVisibility(int destinationResId, int visibilityMode) {
		getViewFromViewHolder(destinationResId, mViewHolder).setVisibility(visibilityMode);
	}

	private View getViewFromViewHolder(int destinationResId, ViewHolder holder) {
		return holder.mappingIdToView.get(destinationResId);
	}
	
	@Override
	public void setImageViewResource(int rowPosition, int destinationResId, int resourceId) {
		ViewHolder holder = getViewHolder(rowPosition);
		if (holder != null) {
			getImageViewFromViewHolder(destinationResId, holder).setImageResource(resourceId);
		}
	}

	private ViewHolder getViewHolder(int rowPosition) {
		// Returns null when no bound view currently shows the position, which makes the
		// row-position setters do nothing.
		View visibleRow = getDisplayedRow(rowPosition);
		ViewHolder holder = (visibleRow != null && visibleRow.getTag()!= null) ? (ViewHolder) visibleRow.getTag() : null;
		return holder;
	}

	@Override
	public void setImageBitmap(int rowPositionForBind, int destinationResId, Bitmap bitmap, int imageRotationDegrees) {
		ViewHolder holder = getViewHolder(rowPositionForBind);
		if (holder != null) {
			getImageViewFromViewHolder(destinationResId, holder).setImageBitmap(bitmap);
			// Rotation is set on the view itself, so a value such as 90 turns the whole image
			// view.
			getImageViewFromViewHolder(destinationResId, holder).setRotation(imageRotationDegrees);
		}
	}

	@Override
	public void setViewVisibility(int rowPosition, int destinationResId, int visibilityMode) {
		ViewHolder holder = getViewHolder(rowPosition);
		if (holder != null) {
			getViewFromViewHolder(destinationResId, holder).setVisibility(visibilityMode);
		}
	}


	@Override
	public void setText(int destinationResId, CharSequence text) {
		getTextViewFromViewHolder(destinationResId, mViewHolder).setText(text);
	}

	@Override
	public void setTextColor(int destinationResId, int color) {
		getTextViewFromViewHolder(destinationResId, mViewHolder).setTextColor(color);
	}

	@Override
	public void setTextAndTypeface(int destinationResId, CharSequence name, boolean incomingUnread, boolean isItalic) {
		// Typeface.BOLD is 1 and Typeface.ITALIC is 2, so the sum gives 0 for normal, 1 for bold,
		// 2 for italic and 3 for BOLD_ITALIC. For example, an unread outgoing snippet gets style
		// 3. A null typeface selects the default family in that style.
		int style = 0;
		if (incomingUnread) {
			style += Typeface.BOLD;
		}
		if (isItalic) {
			style += Typeface.ITALIC;
		}
		setText(destinationResId, name);
		TextView view = (TextView) mViewHolder.mappingIdToView.get(destinationResId);
		view.setTypeface(null, style);
	}
}
