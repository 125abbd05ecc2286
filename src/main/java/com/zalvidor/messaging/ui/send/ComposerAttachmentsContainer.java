/*
 * Keeps an ordered list of attachment items for a message being composed, shows them as a
 * horizontal RecyclerView of deletable thumbnails, and persists them either as drafts of the
 * current thread or as stored attachments ready to send. Items arrive through selection callbacks,
 * which mark the list changed and notify weakly held listeners, or through draft reads, which
 * append without marking it changed. storeAsDraft replaces the thread's drafts with the current
 * items, while a content observer reloads single drafts by id as their rows change.
 * prepareMsiAttachmentsList stores any unstored items and hands the full attachment list to its
 * callback once every item has one. Operations that need the weakly held context do nothing once
 * it has been collected.
 */
package com.zalvidor.messaging.ui.send;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.UIUtil;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.service.attachments.AttachmentsContainer;
import com.zalvidor.messaging.service.attachments.AttachmentsListStorableCallback;
import com.zalvidor.messaging.service.attachments.helpers.AttachmentTypeHelper;
import com.zalvidor.messaging.ui.input.WebMapFragment;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;
import com.zalvidor.messaging.ui.input.item.AttachmentMsiItem;
import com.zalvidor.messaging.ui.input.item.AudioAttachmentItem;
import com.zalvidor.messaging.ui.input.item.LocationItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class responsible for displaying attachments in compose area
 * it keeps an order of attachments added (index 0 = first oldest attachment)
 * and stores attachments to the DB
 */
public class ComposerAttachmentsContainer implements AttachmentsContainer, AttachmentSelectorListener, WebMapFragment.OnLocationSelectedListener,
        AttachmentItem.StoreCallback {
    private final static String TAG = ComposerAttachmentsContainer.class.getSimpleName();

    /**
     * Upper bound on orderedItems for user selections: with 10 items the 11th selection is refused
     * and a dialog is shown. Draft loads through addItem do not check it.
     */
    private final static int ATTACHMENTS_LIMIT = 10;

    /**
     * Kept so destroy can cancel the bulk draft read; the single-draft reads started by the
     * observer are not tracked.
     */
    AsyncTask<Long, Void, Boolean> readItemsFromDraftTask;

    private RecyclerView container;
    /**
     * Insertion order is display order, with index 0 the oldest. The copy-on-write list lets loops
     * here iterate a snapshot while items are added from AsyncTask background threads or removed
     * inside a loop, as onAudioAttachmentChanged does.
     */
    private List<AttachmentItem> orderedItems = new CopyOnWriteArrayList<AttachmentItem>();
    private RecyclerView.Adapter<MyViewHolder> adapter;
    private WeakReference<Context> contextWeakReference;
    /**
     * Weak references so registration does not keep listeners alive; collected entries are skipped
     * when notifying. WeakReference compares by identity, so registering the same listener twice
     * yields two entries.
     */
    private Set<WeakReference<AttachmentChangeListener>> listeners;
    private WeakReference<SendMessageFragment.SendMessageFragmentCallback> mSendMessageFragmentCallbackRef;
    /**
     * Audio item whose thumbnail is drawn for any bound audio attachment; set by addItem for audio
     * drafts or by onAudioAttachmentChanged, cleared on removal of an equal item or on
     * clearAttachments.
     */
    private AudioAttachmentItem mAudioAttachment;
    private DraftsObserver draftObserver = new DraftsObserver();
    /**
     * Set by user-driven add, remove and clear; draft loads leave it untouched, so storeAsDraft
     * does not rewrite drafts that were only read from the database.
     */
    private boolean attachmentsChanged = false;
    /**
     * Set only by prepareMsiAttachmentsList; onStoreAttachmentError and verifyAllAttachmentsStored
     * dereference it, so that method must have run before any store callback arrives here.
     */
    private WeakReference<AttachmentsListStorableCallback> mAttachmentsListStorableCallbackRef;
    private OnScanCompletedListener onScanCompletedListener = new OnScanCompletedListener();


    /**
     * Private; instances come from create. The adapter reads orderedItems back through a weak
     * reference to this container, and a horizontal LinearLayoutManager lays the thumbnails out in
     * a single row.
     */
    private ComposerAttachmentsContainer(Context context, RecyclerView container, SendMessageFragment.SendMessageFragmentCallback sendMessageFragmentCallback) {
        this.contextWeakReference = new WeakReference<>(context);
        this.mSendMessageFragmentCallbackRef = new WeakReference<>(sendMessageFragmentCallback);
        this.listeners = new HashSet<>();
        this.container = container;

        adapter = new AttachmentsAdapter(context, this);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        container.setLayoutManager(manager);
        container.setAdapter(adapter);


    }

    public static ComposerAttachmentsContainer create(
            Context context,
            RecyclerView container,
            SendMessageFragment.SendMessageFragmentCallback sendMessageFragmentCallback) {
        return new ComposerAttachmentsContainer(context, container, sendMessageFragmentCallback);
    }

    @Override
    public void registerAttachmentListener(AttachmentChangeListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    /**
     * Runs on a new thread and does nothing unless the callback is alive, has a thread, and the
     * list changed since load. Deletes the thread's existing drafts first so the stored set
     * mirrors orderedItems, then stores each item with a StoreCallback that marks the result as a
     * draft of threadId.
     */
    public void storeAsDraft() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendMessageFragment.SendMessageFragmentCallback sendMessageFragmentCallback = mSendMessageFragmentCallbackRef.get();
                if (sendMessageFragmentCallback != null && sendMessageFragmentCallback.getThread() != null &&
                        attachmentsChanged) {
                    final long threadId = sendMessageFragmentCallback.getThread().getThreadId();
                    final Context context = contextWeakReference.get();
                    if (context != null) {
                        AttachmentsDbStorage.deleteAttachmentFromDrafts(context, threadId);

                        // Unregistered so the writes below are not read back through
                        // readItemFromDraft; observation stays off until observeDrafts is called
                        // again.
                        context.getContentResolver().unregisterContentObserver(draftObserver);

                        for (AttachmentItem i : orderedItems) {
                            i.store(context, new StoreCallback(context, i, threadId));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Read the attachment items stored as drafts for the current thread.
     */
    public void readItemsFromDraft() {
        // Dereferences the callback without a null check, so the fragment callback must still be
        // reachable when this is called.
        if (mSendMessageFragmentCallbackRef.get().getThread() != null) {
            readItemsFromDraftTask = new AsyncTask<Long, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Long... params) {
                    long threadId = params[0];
                    Context context = contextWeakReference.get();
                    if (context == null) return false;

                    // A thread id of -1 means no stored thread: nothing is read and the result is
                    // false, so no redraw happens.
                    if (threadId != -1L) {

                        List<MsiAttachment> attachments = AttachmentsDbStorage.getDraftsForThread(context, threadId);


                        for (MsiAttachment att : attachments) {
                            AttachmentItem it = new AttachmentMsiItem(att, context.getResources());
                            // Runs on the background thread; addItem defers listener notification
                            // to the view's thread.
                            addItem(it);
                            // Checked after each add, so a cancelled task keeps items already
                            // appended; AsyncTask then calls onCancelled instead of onPostExecute,
                            // so no redraw follows.
                            if (isCancelled())
                                return false;
                        }

                        return true;
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    // Only a successful load refreshes the view; false and null both skip it.
                    if (aBoolean != null && aBoolean) {
                        invalidateContainer();
                    }
                }
            };

            readItemsFromDraftTask.execute(mSendMessageFragmentCallbackRef.get().getThread().getThreadId());
        }
    }

    /**
     * Triggered by DraftsObserver with the id taken from the changed row's URI; loads that single
     * draft for the current thread.
     */
    private void readItemFromDraft(final long attachmentDraftId) {
        if (mSendMessageFragmentCallbackRef.get().getThread() != null) {
            new AsyncTask<Long, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Long... params) {

                    Context context = contextWeakReference.get();
                    if (context == null) return false;

                    long threadId = params[0];

                    MsiAttachment attachment = AttachmentsDbStorage.getAttachmentDraftById(context, attachmentDraftId, threadId);
                    if (attachment == null) return false;

                    AttachmentItem it = new AttachmentMsiItem(attachment, context.getResources());

                    // Relies on the items' equals: a draft already in the list is not added again
                    // and causes no redraw.
                    if (orderedItems.contains(it)) {
                        return false;
                    } else {
                        addItem(it);
                        return true;
                    }
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    if (aBoolean != null && aBoolean) {
                        invalidateContainer();
                    }
                }
            }.execute(mSendMessageFragmentCallbackRef.get().getThread().getThreadId());
        }
    }

    /**
     * Used only for draft loads, so it appends without setting attachmentsChanged or checking the
     * limit. For an audio item it also rebuilds mAudioAttachment from the file path so the
     * thumbnail binder has an audio item to draw; the last audio draft read wins.
     */
    private void addItem(AttachmentItem it) {
        Context context = contextWeakReference.get();
        if (context != null) {
            if (AttachmentTypeHelper.isAudioAttachment(it)) {
                mAudioAttachment = new AudioAttachmentItem(context, it.getFilePath());
                addToAttachmentsNoPersist(it);
            } else
                addToAttachmentsNoPersist(it);
        }
    }

    /**
     * Unregistering first makes repeated calls register the observer only once. Passing true also
     * reports changes to descendant URIs, whose last segment DraftsObserver parses as a draft id.
     */
    public void observeDrafts() {
        Context context = contextWeakReference.get();
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(draftObserver);
            context.getContentResolver().registerContentObserver(Messaging.AttachmentsDrafts.CONTENT_URI, true, draftObserver);
        }
    }

    public void stopObservingDrafts() {
        Context context = contextWeakReference.get();
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(draftObserver);
        }
    }

    /**
     * The limit is checked before null, so a null attachment at the limit still shows the dialog.
     * Returns true only when the item was appended; an equal item already present yields false
     * with no notification.
     */
    @Override
    public boolean onAttachmentSelected(AttachmentItem attachment) {
        if (selectedAttachmentsLimitExceeded() || attachment == null) {
            return false;
        }

        if (!orderedItems.contains(attachment)) {
            addToAttachments(attachment);
            notifyAdded(attachment);
            invalidateContainer();

            return true;
        }

        return false;
    }

    @Override
    public boolean selectedAttachmentsLimitExceeded() {
        if (getAllAttachmentsCount() >= ATTACHMENTS_LIMIT) {
            showLimitExceededDialog();
            Log.d(TAG, "Too many attachments already added");
            return true;
        }

        return false;
    }

    @Override
    public void onAttachmentUnselected(AttachmentItem item) {
        if (orderedItems.contains(item)) {
            removeFromAttachments(item);
            invalidateContainer();
            notifyRemoved(item);
        }
    }

    @Override
    public boolean hasAttachments() {
        return !orderedItems.isEmpty();
    }

    @Override
    public void clearAttachments() {
        Context context = contextWeakReference.get();
        if (context != null) {
            orderedItems.clear();
            mAudioAttachment = null;
            attachmentsChanged = true;
            invalidateContainer();
            notifyCleared();
        }
    }

    @Override
    public List<AttachmentItem> getVisibleAttachments() {
        return new LinkedList<>(orderedItems);
    }

    @Override
    public boolean containsAttachment(AttachmentItem item) {
        return getVisibleAttachments().contains(item);
    }

    private int getOrderedItemsSize() {
        return orderedItems.size();
    }

    /**
     * Used by the adapter; position must lie in 0..size-1.
     */
    private AttachmentItem getOrderedItemsAtPosition(int position) {
        return orderedItems.get(position);
    }

    @Override
    public void onAudioAttachmentChanged(AudioAttachmentItem item) {
        if (mAudioAttachment != null) {
            for (AttachmentItem attachmentItem : orderedItems) {
                if (AttachmentTypeHelper.isAudioAttachment(attachmentItem)) {
                    onAttachmentUnselected(attachmentItem);
                    break;
                }
            }
        }

        mAudioAttachment = item;
        onAttachmentSelected(item);
    }

    @Override
    public void onLocationAttachmentChanged(LocationItem item) {
        for (AttachmentItem attachmentItem : orderedItems) {
            if (AttachmentTypeHelper.isLocationAttachment(attachmentItem)) {
                onAttachmentUnselected(attachmentItem);
                break;
            }
        }

        onAttachmentSelected(item);

    }

    public AttachmentItem getAudioAttachment() {
        return mAudioAttachment;
    }

    /**
     * Builds and binds the thumbnail tile used for every attachment type. Context and container
     * are weak so the adapter pins neither.
     */
    private static class PhotoVideoFileAttachmentsDisplayer implements AttachmentsDisplayer<AttachmentItem, ViewGroup> {

        private WeakReference<Context> contextRef;

        private WeakReference<ComposerAttachmentsContainer> containerRef;

        public PhotoVideoFileAttachmentsDisplayer(Context ctx, ComposerAttachmentsContainer container) {
            contextRef = new WeakReference<>(ctx);
            containerRef = new WeakReference<>(container);
        }

        @Override
        public ViewGroup createEmptyView(ViewGroup root) {
            Context context = contextRef.get();
            if (context == null) return null;
            ViewGroup container = (ViewGroup) LayoutInflater
                    .from(context)
                    .inflate(R.layout.rounded_thumbnail_with_delete, root, false);

            getThumbnailView(container)
                    .setCornerRadius(10);
            return container;
        }

        @Override
        public void bindView(final AttachmentItem item, ViewGroup view) {
            ImageView thumbnail = getThumbnailView(view);
            thumbnail.setImageBitmap(getThumbnail(item));
            thumbnail.setRotation(getThumbnailRotation(item));
            view.setTag(item);

            setActions(item, view);
        }

        /**
         * Long-press and the delete icon both go through the confirming deleteItem; a tap opens
         * the file. Each set call replaces the single listener, so a recycled tile acts on its
         * newly bound item.
         */
        private void setActions(final AttachmentItem item, ViewGroup view) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ComposerAttachmentsContainer container = containerRef.get();
                    if (container == null) return false;
                    container.deleteItem(item);
                    return true;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = contextRef.get();
                    if (context != null) {

                        UIUtil.openFileAndHideKeyboard(context, view, item);
                    }
                }
            });
            View deleteButton = view.findViewById(R.id.delete_icon_touch_area);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ComposerAttachmentsContainer container = containerRef.get();
                    if (container != null) {
                        container.deleteItem(item);
                    }
                }
            });
        }

        /**
         * Audio items draw from the container's mAudioAttachment rather than from the item, so an
         * audio item may only be bound while mAudioAttachment is set. An empty bitmap is used once
         * the container is collected.
         */
        private Bitmap getThumbnail(AttachmentItem item) {
            Bitmap bitmap;
            if (AttachmentTypeHelper.isAudioAttachment(item)) {
                ComposerAttachmentsContainer localContanerRef = containerRef.get();
                bitmap = localContanerRef == null ? BitmapHelper.getEmptyBitmap() : localContanerRef.getAudioAttachment().getThumbnail();
            } else {
                bitmap = item.getThumbnail();
            }
            return bitmap;
        }

        private int getThumbnailRotation(AttachmentItem item) {
            return BitmapHelper.getImageOrientation(item.getThumbnailFilePath());
        }

        private RoundedImageView getThumbnailView(ViewGroup containerView) {
            return (RoundedImageView) containerView.findViewById(R.id.rounded_thumbnail);
        }
    }

    /**
     * Asks the media scanner to index each item's file; a null MIME type lets the scanner infer it
     * from the file. One scan is started per item and results are ignored.
     */
    private void updateMediaStoreContentProvider(Context context) {
        for (AttachmentItem it : orderedItems) {
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{it.getFilePath()},
                    null,
                    onScanCompletedListener
            );
        }
    }

    @Override
    public int getAllAttachmentsCount() {
        return orderedItems.size();
    }

    @Override
    public void onStoreAttachmentError(AttachmentsStorableCallback.CallbackCode code) {
        AttachmentsListStorableCallback attachmentsListStorableCallback = mAttachmentsListStorableCallbackRef.get();
        if (attachmentsListStorableCallback != null) {
            attachmentsListStorableCallback.msiAttachmentsProcessingFailed();
        }
    }

    @Override
    public void onStoreAttachmentSuccess(MsiAttachment attachment) {

        verifyAllAttachmentsStored();
    }


    /**
     * The positive button only dismisses; the dialog changes nothing.
     */
    private void showLimitExceededDialog() {
        Context context = contextWeakReference.get();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.attachments_limit_exceeded_title);
            builder.setMessage(R.string.attachments_limit_exceeded_message);
            builder.setPositiveButton(R.string.attachments_limit_exceeded_positive_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    public void prepareMsiAttachmentsList(AttachmentsListStorableCallback callback) {
        mAttachmentsListStorableCallbackRef = new WeakReference<>(callback);

        Context context = contextWeakReference.get();
        if (context != null) {

            for (AttachmentItem it : orderedItems) {
                if (it.getMsiAttachment() == null) {
                    it.store(context, this);
                }
            }

            verifyAllAttachmentsStored();

            updateMediaStoreContentProvider(context);
        }
    }

    /**
     * Stops at the first unstored item and reports nothing; otherwise the list follows display
     * order.
     */
    private void verifyAllAttachmentsStored() {
        List<MsiAttachment> msiAttachmentList = new LinkedList<>();

        boolean allAttachmentStored = true;
        for (AttachmentItem it : orderedItems) {
            if (it.getMsiAttachment() == null) {
                allAttachmentStored = false;
                break;
            } else {
                msiAttachmentList.add(it.getMsiAttachment());
            }
        }

        if (allAttachmentStored) {
            AttachmentsListStorableCallback attachmentsListStorableCallback = mAttachmentsListStorableCallbackRef.get();
            if (attachmentsListStorableCallback != null) {
                attachmentsListStorableCallback.msiAttachmentsListStored(msiAttachmentList);
            }
        }
    }

    @Override
    public void locationSelected(LocationData locationData) {
        // not used
    }

    @Override
    public void addressUpdated(LocationData locationData) {
        for (AttachmentItem it : orderedItems) {
            if (it instanceof LocationItem) {
                LocationData locationData1 = ((LocationItem) it).getLocationData();
                if (locationData1 != null) {
                    if (locationData1.getLatitude() == locationData.getLatitude() &&
                            locationData1.getLongitude() == locationData.getLongitude()) {

                        ((LocationItem) it).setAddress(locationData.getAddress());
                    }
                }
            }
        }
    }

    @Override
    public void selectLocationClicked() {
        // not used
    }

    /**
     * Stops observing, then cancels the bulk read without interrupting it, so doInBackground ends
     * at its next isCancelled check. Nulling the view fields turns pending posts and
     * invalidateContainer into no-ops. Listeners are not told of the clear.
     */
    public void destroy() {
        stopObservingDrafts();
        if (readItemsFromDraftTask != null)
            readItemsFromDraftTask.cancel(false);
        orderedItems.clear();
        container = null;
        adapter = null;
    }

    /**
     * Removal happens only on the positive button, following the same remove, redraw, notify order
     * as onAttachmentUnselected.
     */
    private void deleteItem(final AttachmentItem item) {
        final Context context = contextWeakReference.get();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.remove_attachment_dialog_title);
            builder.setPositiveButton(R.string.remove_attachment_dialog_positive,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            removeFromAttachments(item);
                            invalidateContainer();
                            notifyRemoved(item);
                        }
                    });
            builder.setNegativeButton(R.string.remove_attachment_dialog_negative,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Clears mAudioAttachment when the item equals it, removes the first equal item, deletes its
     * generated thumbnail file, and marks the list changed.
     */
    private void removeFromAttachments(AttachmentItem item) {
        if (item.equals(mAudioAttachment)) {
            mAudioAttachment = null;
        }
        orderedItems.remove(item);
        removeGeneratedThumbnail(item);
        attachmentsChanged = true;
    }

    /**
     * A null path is skipped; the result of delete is ignored.
     */
    private void removeGeneratedThumbnail(final AttachmentItem item) {
        String path = item.getThumbnailFilePath();
        if (path != null) {
            File file = new File(path);
            file.delete();
        }
    }

    private void addToAttachments(AttachmentItem attachment) {
        orderedItems.add(attachment);
        attachmentsChanged = true;
        scrollToEnd();
    }

    /**
     * Posted so the scroll runs after the pending layout pass; container is checked again because
     * destroy may null it in between. An empty list would scroll to -1.
     */
    private void scrollToEnd() {
        if (container != null) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    if (container != null) {
                        container.scrollToPosition(orderedItems.size() - 1);
                    }
                }
            });
        }
    }

    /**
     * May run on an AsyncTask thread, so listener notification is posted to the view's thread.
     * With no container the item is added without any notification.
     */
    private void addToAttachmentsNoPersist(final AttachmentItem item) {
        orderedItems.add(item);
        if (container != null) {
            container.post(new Runnable() {
                @Override
                public void run() {
                    notifyAdded(item);
                }
            });
        }
    }

    /**
     * Each listener gets onAttachmentsChanged with the post-clear snapshot before
     * onAttachmentsCleared.
     */
    private void notifyCleared() {
        if (this.listeners != null) {

            final LinkedList<AttachmentItem> attachments = new LinkedList<>(orderedItems);
            final Iterator<WeakReference<AttachmentChangeListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                final WeakReference<AttachmentChangeListener> next = iterator.next();
                if (next.get() != null) {
                    next.get().onAttachmentsChanged(attachments);
                    next.get().onAttachmentsCleared();
                }
            }
        }
    }

    /**
     * One snapshot, taken before the loop, is shared by every listener; each gets
     * onAttachmentAdded before onAttachmentsChanged.
     */
    private void notifyAdded(AttachmentItem item) {
        if (this.listeners != null) {

            final LinkedList<AttachmentItem> attachments = new LinkedList<>(orderedItems);
            for (WeakReference<AttachmentChangeListener> listener : listeners) {
                if (listener.get() != null) {
                    listener.get().onAttachmentAdded(item);
                    listener.get().onAttachmentsChanged(attachments);
                }
            }
        }
    }

    /**
     * Called after removal, so the shared snapshot already lacks the item; onAttachmentDeleted
     * precedes onAttachmentsChanged.
     */
    private void notifyRemoved(AttachmentItem item) {
        if (this.listeners != null) {

            final LinkedList<AttachmentItem> attachments = new LinkedList<>(orderedItems);
            for (WeakReference<AttachmentChangeListener> listener : listeners) {
                if (listener.get() != null) {
                    listener.get().onAttachmentDeleted(item);
                    listener.get().onAttachmentsChanged(attachments);
                }
            }
        }
    }

    /**
     * Hides the strip when empty so it takes no space, then rebinds every tile through a full
     * adapter refresh.
     */
    private void invalidateContainer() {
        if (container != null) {
            if (getVisibleAttachments().isEmpty()) {
                container.setVisibility(View.GONE);
            } else {
                container.setVisibility(View.VISIBLE);
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads positions and the count live from the container, reporting 0 items once it is
     * collected.
     */
    private static final class AttachmentsAdapter extends
            RecyclerView.Adapter<MyViewHolder> {

        PhotoVideoFileAttachmentsDisplayer attachmentsDisplayer;

        WeakReference<ComposerAttachmentsContainer> containerRef;

        AttachmentsAdapter(Context context, ComposerAttachmentsContainer container) {
            attachmentsDisplayer = new PhotoVideoFileAttachmentsDisplayer(context, container);
            containerRef = new WeakReference<>(container);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(attachmentsDisplayer.createEmptyView(parent));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ComposerAttachmentsContainer localContainerRef = containerRef.get();
            if (localContainerRef != null) {
                attachmentsDisplayer.bindView(localContainerRef.getOrderedItemsAtPosition(position), holder.container);
            }
        }

        @Override
        public int getItemCount() {
            ComposerAttachmentsContainer localContainerRef = containerRef.get();
            return localContainerRef == null ? 0 : localContainerRef.getOrderedItemsSize();
        }

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        ViewGroup container;

        public MyViewHolder(ViewGroup container) {
            super(container);
            this.container = container;

        }
    }

    /**
     * bindView takes an AttachmentItem whatever T is; the type parameter is not used by the shown
     * methods.
     */
    public interface AttachmentsDisplayer<T, V extends View> {
        V createEmptyView(ViewGroup root);

        void bindView(AttachmentItem item, V view);
    }

    /**
     * A null handler makes onChange run directly on the thread delivering the notification rather
     * than on a looper.
     */
    private class DraftsObserver extends ContentObserver {
        DraftsObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
                long attachmentDraftId = Long.parseLong(uri.getLastPathSegment());
                readItemFromDraft(attachmentDraftId);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Per-item callback used by storeAsDraft. Errors are ignored; on success the stored attachment
     * is marked as a draft of the thread, with its id read from the item rather than from the
     * argument.
     */
    static class StoreCallback implements AttachmentItem.StoreCallback {

        private Context context;
        private AttachmentItem item;
        private long threadID;

        StoreCallback(Context context, AttachmentItem item, long threadId) {
            this.context = context;
            this.item = item;
            this.threadID = threadId;
        }

        @Override
        public void onStoreAttachmentError(AttachmentsStorableCallback.CallbackCode code) {
        }

        @Override
        public void onStoreAttachmentSuccess(MsiAttachment attachment) {
            AttachmentsDbStorage.markAttachmentAsDraftInThread(context, item.getMsiAttachment().getAttachmentId(), threadID);
        }

    }

    /**
     * Scan results are not used; this only satisfies MediaScannerConnection.scanFile.
     */
    private static class OnScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String s, Uri uri) {
        }
    }
}
