/*
 * Maps a cursor of message threads onto list rows. newView inflates each row through one shared
 * ConversationsListBinder. bindView turns the cursor's current row into an MsiThreadProxy, points
 * the binder at that view's holder, then binds it. Because one binder serves every row, its item
 * and holder fields are overwritten on each bindView call.
 */
package com.zalvidor.messaging.ui.conversations;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.zalvidor.cs.internal.messaging.model.MsiThread;

public class ConversationsCursorAdapter extends CursorAdapter {

	private ConversationsListBinder mConversationsListBinder;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public ConversationsCursorAdapter(Context context) {
		// The adapter starts with no cursor and flags of 0, so nothing is shown until a cursor is
		// swapped in, and no automatic requery is registered.
		super(context, null, 0);
		this.mContext = context;
		mConversationsListBinder = new ConversationsListBinder();
		mConversationsListBinder.setContext(mContext);
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mConversationsListBinder.createNewView(mInflater, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final ConversationItemDetailsProvider convItem = getDetailsFromCursor(context, cursor);
		mConversationsListBinder.setItemThreadData(convItem);
		mConversationsListBinder.setViewHolder((ConversationsListBinder.ViewHolder) view.getTag());
		 // The item and holder must be set before this call, since every setter reached from
		 // bindItemView reads them.
		 mConversationsListBinder.bindItemView(view, cursor.getPosition());
	}
	
	@NonNull
	protected ConversationItemDetailsProvider getDetailsFromCursor(Context mContext, final Cursor cursor) {
		// Get data from cursor to msiThread
		MsiThread msiThread = MsiThread.getFromCursor(cursor, cursor.getPosition());
		return  new MsiThreadProxy(mContext, msiThread);
	}
}
