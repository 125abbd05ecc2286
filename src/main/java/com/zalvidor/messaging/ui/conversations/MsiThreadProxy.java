/*
 * Adapts an MsiThread to the ConversationItemDetailsProvider interface the list adapter reads.
 * Every getter reads the wrapped thread when it is called. The exception is getName, which looks
 * up a display name from the thread's address through the ContentResolver.
 */
package com.zalvidor.messaging.ui.conversations;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;

public class MsiThreadProxy implements ConversationItemDetailsProvider {

    private MsiThread thread;
    private Context ctx;

    public MsiThreadProxy(Context ctx, @NonNull MsiThread thread) {
        // The @NonNull annotation is not enforced at runtime, so a null thread is rejected here.
        if (thread == null) {
            throw new IllegalStateException("Unable to create Msi Thread Proxy from null reference!");
        }
        // Only the application context is kept, so a proxy stored with a row does not hold on to
        // an Activity.
        this.ctx = ctx.getApplicationContext();
        this.thread = thread;
    }

    @Override
    public boolean isRead() {
        return thread.isRead();
    }

    @Override
    public String getName() {
        MsiAddress address = thread.getAddress();
        return ((ctx != null) ?  MsiAddressHelper.getNameFromMsiAddress(ctx.getContentResolver(), address) : address.toString());
    }

    @Override
    public boolean isGroup() {
        // Uses isAnyGroup, whereas search rows use isGroup.
        return thread.getAddress().isAnyGroup();
    }

    @Override
    public CharSequence getSnippet() {
        return thread.getSnippet();
    }

    @Override
    public Messaging.MessageBaseColumns.MessageStatus getStatus() {
        return thread.getLastMessageStatus();
    }

    @Override
    public boolean hasDraft() {
        return thread.hasAnyDraft();
    }

    @Override
    public boolean isOutgoing() {
        return thread.isOutgoing();
    }

    @Override
    public long getDate() {
        return thread.getLastMessageDate();
    }

    @Override
    public boolean hasAttachments() {
        return thread.hasAttachment();
    }

    @Override
    public int getSnippetAttachmentId() {
        return thread.getSnippetAttachmentId();
    }
}
