/*
 * Supplies the per-row data the binder reads: a UTC date in milliseconds, snippet, status, name,
 * draft, direction, attachment, group and read flags.
 */
package com.zalvidor.messaging.ui.conversations;

import com.zalvidor.cs.internal.messaging.Messaging;

public interface ConversationItemDetailsProvider {

    public long getDate();

    public CharSequence getSnippet();

    public Messaging.MessageBaseColumns.MessageStatus getStatus();

    public String getName();

    public boolean hasDraft();

    public boolean isOutgoing();

    public boolean hasAttachments();

    public int getSnippetAttachmentId();

    public boolean isGroup();

    public boolean isRead();

}
