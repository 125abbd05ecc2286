/*
 * Fills one conversation-list row from a ConversationItemDetailsProvider: date, snippet, name,
 * group icon, colors, draft and failure indicators, and an attachment thumbnail. Subclasses supply
 * the view access through abstract setters. Some setters act on the row being bound, keyed by view
 * id. Others take a row position, so that work finishing later can still reach the row it was
 * started for. setContext and setItemThreadData must be called before bindItemView, because every
 * step reads mContext and mConvItem.
 */
package com.zalvidor.messaging.ui.conversations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.DateUtil;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;

import java.util.Date;

public abstract class AbstractConversationsBinder {
	
	public static final int CONVERSATION_LIST_ITEM_ID = R.layout.conversations_list_item;

	private static final String TAG = AbstractConversationsBinder.class.getSimpleName();

	protected ConversationItemDetailsProvider mConvItem;
	protected Context mContext;
	protected int mRowPositionForBind;
	
	public void setItemThreadData(ConversationItemDetailsProvider convItem) {
		this.mConvItem = convItem;
	}
	
	/**
	 * The position is stored first because setThumbnailView reads mRowPositionForBind to tag
	 * asynchronous thumbnail work with the row it belongs to.
	 */
	public void bindItemView(int rowPosition) {
		this.mRowPositionForBind = rowPosition;
		setDate();
		setSnippet();
		// After the snippet, since a video's duration replaces it.
		setupAttachmentView();
		setName();
		setIconVisibility();
		setColors();
		bindDraftIndicator();
		bindErrorIndicator();
	}

	/**
	 * Both branches set all three views, so a reused row view never keeps the failure state of a
	 * conversation bound to it earlier. A failed row shows the indicator in place of the date.
	 */
	public void bindErrorIndicator() {
        if (isFailed()) {
            setViewVisibility(R.id.message_failed_indicator, View.VISIBLE);
            setViewVisibility(R.id.message_failed_indicator_icon, View.VISIBLE);
            setViewVisibility(R.id.item_date, View.GONE);
        } else {
            setViewVisibility(R.id.message_failed_indicator, View.GONE);
            setViewVisibility(R.id.message_failed_indicator_icon, View.GONE);
            setViewVisibility(R.id.item_date, View.VISIBLE);
        }

	}

	public void bindDraftIndicator() {
        if(hasDraft()) {
            setViewVisibility(R.id.draft_indicator, View.VISIBLE);
        } else {
            setViewVisibility(R.id.draft_indicator, View.GONE);
        }
	}

	/**
	 * The date is colored by read state, like the snippet.
	 */
	public void setDate() {
		setText(R.id.item_date, getDate());
		setReadStatusColor(R.id.item_date);
	}
	
	
	/**
	 * Color is applied before the text. The two flags passed are "unread" and "outgoing", which
	 * the subclass turns into bold and italic.
	 */
	public void setSnippet() {
		setReadStatusColor(R.id.item_content);
		setTextAndTypeface(R.id.item_content, getSnippet(), !mConvItem.isRead(), isOutgoing());
	}

	public void setName(){
		setTextAndTypeface(R.id.item_name, mConvItem.getName(), !mConvItem.isRead(), false);
	}
	
	public void setIconVisibility() {
        if (mConvItem.isGroup()) {
        	setViewVisibility(R.id.group_icon, View.VISIBLE);
        } else {
        	setViewVisibility(R.id.group_icon, View.GONE);
        }
	}
	
	public void setContext(Context context) {
		this.mContext =  context;
	}
	
	/**
	 * A null snippet becomes an empty string, so the setters never receive null text.
	 */
	public CharSequence getSnippet() {
	    CharSequence snippet = mConvItem.getSnippet();
        if(snippet==null) snippet="";
        return snippet;
	}
	
	/**
	 * Only MESSAGE_STATUS_FAILED counts as failed; every other status shows the date.
	 */
	public boolean isFailed() {
		return mConvItem.getStatus() == Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_FAILED;
	}
	
	public boolean hasDraft(){
	    return mConvItem.hasDraft();
	}

	public boolean isOutgoing() {
		return mConvItem.isOutgoing();
	}
	
	/**
	 * The provider's date is converted with DateUtil.getLocalTimeFromUTC and then formatted by
	 * getTimeForThread, which needs mContext.
	 */
	public String getDate() {
		return DateUtil.getTimeForThread(new Date(com.zalvidor.messaging.msgcommon.DateUtil.getLocalTimeFromUTC(mConvItem.getDate())), mContext);
	}
	
	public int getReadMessageTextColor() {
		return mContext.getResources().getColor(R.color.read_message_text);
	}
	
	public int getUnreadMessageTextColor() {
		return mContext.getResources().getColor(R.color.unread_message_text);
	}
	
	public abstract boolean isThumbnailLoadedInAsyncTask(); 

	public abstract void setText(int resId, CharSequence text);

	public abstract void setImageViewResource(int resId, int destinationResId);

	/**
	 * The row-position overloads let results that arrive after binding target the row they were
	 * started for, not whichever row is bound at that moment.
	 */
	public abstract void setImageViewResource(int rowPosition, int resId,
			int destinationResId);

	public abstract void setImageBitmap(int resId, Bitmap bitmap, int imageRotationDegrees);

	public abstract void setImageBitmap(int rowPosition, int resId, Bitmap bitmap, int imageRotationDegrees);

	public abstract void setViewVisibility(int rowPosition, int resId,
			int visibilityMode);
	public abstract void setViewVisibility(int resId, int visibilityMode);

	public abstract void setTextColor(int resId, int colorMode);

	/**
	 * The first flag requests bold and the second italic in the list binder's implementation.
	 */
	public abstract void setTextAndTypeface(int resId, CharSequence nameText,
			boolean b, boolean c);
	
	
	public abstract void setColors();

	/**
	 * Read rows use read_message_text and unread rows use unread_message_text.
	 */
	public void setReadStatusColor(int resId) {
		if(mConvItem.isRead())
			setTextColor(resId, getReadMessageTextColor());
		else
			setTextColor(resId, getUnreadMessageTextColor());
	}

	/**
	 *  Now the attachment view is only used for thumbnail display. 
	 */
	protected void hideAttachmentsView() {
		// The thumbnail area is reset before any attachment is examined, so a reused row never
		// shows the previous conversation's image. The transparent color clears the image view.
		setViewVisibility(R.id.thumbnail_container, View.GONE);
		setViewVisibility(R.id.playIconView, View.GONE);
		setImageViewResource(R.id.thumbnailView,android.R.color.transparent);
	}
	
	/**
	 * The attachment is loaded by the snippet attachment id. If it has no part, or its MIME type
	 * maps to no storable type, the debug log is the only effect and the thumbnail stays hidden.
	 * Images and locations get a loaded thumbnail, videos also get a play icon and a duration,
	 * audio gets a fixed drawable, and binary files are only logged.
	 */
	public void setupAttachmentView() {
		hideAttachmentsView();
		if (mConvItem.hasAttachments()) {
			MsiAttachment attachment = AttachmentsDbStorage.getAttachmentByID(mContext, mConvItem.getSnippetAttachmentId());
			MsiAttachmentParts part = attachment.getAttachment();
			FileStorageBuilder.StorableType storableType = null;
			String contentType = null;
			if (part != null) {
				storableType = FileStorageBuilder.StorableType.getFromMimeType(
						 part.getMimeType(), part.getLocalPath());
				contentType = part.getMimeType();
			}
			if (storableType == null) {
				Log.d(TAG, "Not supported mimetype: " + contentType);
			} else {
				switch (storableType) {
				case IMAGE:
					setThumbnailView(attachment);
					break;
				case VIDEO:
					setVideoThumbnailView(attachment);
					break;
				case LOCATION:
					setThumbnailView(attachment);
					break;
				case AUDIO:
					setAudioThumbnailView();
					break;
				case BINARY_FILE:
					// Currently, any binary attachments can't be displayed.
					Log.d(TAG, "Mimetype not yet supported : " + contentType);
					break;
				default:
					Log.e(TAG, "Not supported mimetype: " + contentType);
					break;
				}
			}
		}
	}

	/**
	 * The thumbnail load is started first; the play icon and duration are then set on the current
	 * row right away.
	 */
	private void setVideoThumbnailView(MsiAttachment attachment) {
		setThumbnailView(attachment);
		setPlayableViews(attachment);
	}
	
	/**
	 * Audio needs no file read; a fixed drawable is shown and the container is made visible
	 * directly.
	 */
	private void setAudioThumbnailView() {
		setImageViewResource(R.id.thumbnailView, R.drawable.ic_audio_thumbnail_in_thread);
		setViewVisibility(R.id.thumbnail_container, View.VISIBLE);
	}

	/**
	 *  Shows the play icon and replaces the snippet with the media duration.
	 */
	private void setPlayableViews(MsiAttachment attachment) {
		// This overwrites the snippet text that setSnippet already wrote, which is why the snippet
		// must be bound first.
		setViewVisibility(R.id.playIconView, View.VISIBLE);
		setText(R.id.item_content, DateUtil.getMediaDurationTimeFormat(attachment.getAttachment().getDuration()));
	}
	
	protected abstract void setThumbnailView(MsiAttachment attachment);
	
	/**
	 * The row position is passed in rather than read from mRowPositionForBind, because by the time
	 * a bitmap is ready the binder may be bound to another row. A null bitmap falls back to
	 * ic_comm_pictures. The container is shown in both cases.
	 */
	public void  bindBitmapToThumbnail(Bitmap bitmap, int rowPositionForBind, int imageRotationDegrees) {
		if (bitmap != null) {
			setImageBitmap(rowPositionForBind, R.id.thumbnailView, bitmap, imageRotationDegrees);
		} else {
			setImageViewResource(rowPositionForBind, R.id.thumbnailView, R.drawable.ic_comm_pictures);
		}
		setViewVisibility(rowPositionForBind, R.id.thumbnail_container, View.VISIBLE);
	}
	
	/**
	 * Returns null when the attachment has no thumbnail or the file cannot be decoded. The
	 * dimension is truncated to int (for example 48.6 becomes 48) and passed with the decoded
	 * bitmap to BitmapHelper.getBitmapSquareThumbnail.
	 */
	public Bitmap readThumbnailBitmapInScreenDensity(MsiAttachment attachment) {
		Bitmap sourceBitmap = null;
		if (attachment.getThumbnail() != null) {
			int thumbSize = (int) mContext.getResources().getDimension(R.dimen.conversation_thumbnail_size);
			sourceBitmap = BitmapFactory.decodeFile(attachment.getThumbnail().getLocalPath());
			if (sourceBitmap != null) {
				sourceBitmap = BitmapHelper.getBitmapSquareThumbnail(thumbSize, sourceBitmap);
			}
		}
		return sourceBitmap;
	}
}
