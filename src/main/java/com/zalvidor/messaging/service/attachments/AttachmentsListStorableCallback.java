/*
 * Receives the result of preparing attachments: the stored MsiAttachment list on success, or a
 * failure notice.
 */
package com.zalvidor.messaging.service.attachments;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;

import java.util.List;

public interface AttachmentsListStorableCallback {

    void msiAttachmentsListStored(List<MsiAttachment> msiAttachments);

    void msiAttachmentsProcessingFailed();
}
