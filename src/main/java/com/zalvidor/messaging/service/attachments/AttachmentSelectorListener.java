/*
 * Contract between an attachment picker and the object that tracks selected attachments. The
 * picker asks about membership and the selection limit, and reports selections, removals and
 * changes to location or audio attachments. It also registers a change listener, which then
 * receives add, delete, bulk-change and clear events.
 */
package com.zalvidor.messaging.service.attachments;

import com.zalvidor.messaging.ui.input.item.AttachmentItem;
import com.zalvidor.messaging.ui.input.item.AudioAttachmentItem;
import com.zalvidor.messaging.ui.input.item.LocationItem;

import java.util.List;

public interface AttachmentSelectorListener {

    boolean containsAttachment(final AttachmentItem attachmentItem);

    boolean selectedAttachmentsLimitExceeded();

    boolean onAttachmentSelected(final AttachmentItem attachmentItem);

    void onAttachmentUnselected(final AttachmentItem attachmentItem);

    void onLocationAttachmentChanged(final LocationItem locationItem);

    void onAudioAttachmentChanged(final AudioAttachmentItem audioAttachmentItem);

    void registerAttachmentListener(AttachmentSelectorListener.AttachmentChangeListener attachmentChangeListener);

    /**
     * Callback registered through registerAttachmentListener to hear about changes to the
     * attachment set.
     */
    interface AttachmentChangeListener {

        void onAttachmentAdded(AttachmentItem attachmentItem);

        void onAttachmentDeleted(AttachmentItem attachmentItem);

        void onAttachmentsChanged(List<AttachmentItem> attachments);

        void onAttachmentsCleared();
    }


}
