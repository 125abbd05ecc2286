/*
 * Holder of message attachments that can count, list the visible ones and clear them, and can
 * deliver them as an MsiAttachment list through a callback.
 */
package com.zalvidor.messaging.service.attachments;

import com.zalvidor.messaging.ui.input.item.AttachmentItem;

import java.util.List;

public interface AttachmentsContainer {

    int getAllAttachmentsCount();

    void prepareMsiAttachmentsList(AttachmentsListStorableCallback callback);

    List<AttachmentItem> getVisibleAttachments();

    void clearAttachments();

    boolean hasAttachments();


}
