/*
 * Static checks, in a class that cannot be instantiated, that classify an attachment item by its
 * MIME type through MimeUtils.
 */
package com.zalvidor.messaging.service.attachments.helpers;

import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;

public class AttachmentTypeHelper {

    private AttachmentTypeHelper() {
        //hiding from instantiating
    }

    public static boolean isAudioAttachment(final AttachmentItem attachmentItem) {
        // A null item gives false instead of throwing, and the location check below does the same.
        return attachmentItem != null && MimeUtils.isMimeTypeAudio(attachmentItem.getMimeType());
    }

    public static boolean isLocationAttachment(final AttachmentItem attachmentItem) {
        return attachmentItem != null && MimeUtils.isMimeTypeLocation(attachmentItem.getMimeType());
    }
}
