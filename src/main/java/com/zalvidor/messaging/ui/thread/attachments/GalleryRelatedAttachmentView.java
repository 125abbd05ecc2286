/*
 * Attachment view for gallery-type files. A tap opens the local file when it exists. Otherwise it
 * offers to download a failed file again, or asks for approval when the download is waiting for
 * approval.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.common.utils.UIUtil;
import com.zalvidor.messaging.msgcommon.FileUtils;

public class GalleryRelatedAttachmentView extends BasedAttachmentView {

    public GalleryRelatedAttachmentView(Context context, MsiAttachment msiAttachment, MessagingServiceManager messagingServiceManager) {
        super(context, msiAttachment, messagingServiceManager);
    }

    @Override
    public void doAction() {
        // The file's existence is checked first, so a file on disk opens whatever its recorded
        // status is.
        if (FileUtils.doesFileExist(mAttachment.getAttachment().getLocalPath())) {
            UIUtil.openFileAndHideKeyboard(getContext(), this, mAttachment.getAttachment().getLocalPath(),
                    mAttachment.getAttachment().getMimeType());
        } else if (MsiAttachmentParts.Status.DOWNLOAD_FAILED.equals(mAttachment.getAttachment().getStatus())) {
            MissingAttachmentHelper.createMissingAttachmentDialog(getContext(), mMessagingServiceManager, mAttachment).show();
        } else if (mAttachment.getAttachment().getStatus() == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE){
            new DownloadBigAttachmentDialogFactory(mMessagingServiceManager, mAttachment, getContext()).showDownloadAttachmentDialog();
        }
    }
}
