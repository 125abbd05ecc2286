/*
 * Shows a confirmation dialog before downloading a large attachment, with the attachment's size in
 * megabytes from FileUtils.bytesToMeg. Accepting marks the attachment part
 * DOWNLOAD_APPROVE_GRANTED, both in storage through the content resolver and on the in-memory
 * part. It then asks the messaging service to download that part. Declining only dismisses the
 * dialog. Each instance keeps the attachment, context and service manager it was built with.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.exception.MessagingApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.FileUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;

public class DownloadBigAttachmentDialogFactory {
    private static final String TAG = DownloadBigAttachmentDialogFactory.class.getSimpleName();
    private Context mContext;
    private MsiAttachment mMsiAttachment;
    private MessagingServiceManager mMessagingServiceManager;

    public DownloadBigAttachmentDialogFactory(MessagingServiceManager messagingServiceManager,MsiAttachment msiAttachment, Context context) {
        mMsiAttachment = msiAttachment;
        mContext = context;
        mMessagingServiceManager = messagingServiceManager;
    }

    /**
     * Builds and shows a new dialog on every call; no dialog is cached between calls.
     */
    public void showDownloadAttachmentDialog() {
        createDialog().show();
    }

    private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.download_attachment_dialog_title)
                .setMessage(mContext.getString(R.string.download_attachment_dialog_message,
                        FileUtils.bytesToMeg(mMsiAttachment.getAttachment().getSize())))
                .setPositiveButton(R.string.download_attachment_positive_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The status is recorded before the download request, so the
                                // approval stays stored even when the manager is null or the
                                // request throws.
                                updateStatus();
                                downloadAttachment();
                            }
                        })
                .setNegativeButton(R.string.download_attachment_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Writes the stored status first and then mirrors it on the in-memory part, so code holding
     * this object sees the same state without reloading.
     */
    private void updateStatus() {
            AttachmentsDbStorage.updateAttachmentPartStatus(mContext.getContentResolver(),
                    MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED,
                    mMsiAttachment.getAttachment());
            mMsiAttachment.getAttachment().setStatus(MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED);
    }

    private void downloadAttachment() {
        // A null manager is only logged; the approval written just before is not rolled back.
        if (mMessagingServiceManager == null) {
            Log.w(TAG, "Couldn't download large attachment - Messaging Service Manager is null");
        } else {
            try {
                // A MessagingApiException is caught and logged here, and the user sees no error
                // from this dialog.
                mMessagingServiceManager.getMessaging().downloadAttachmentPart(mMsiAttachment.getAttachment());
            } catch (MessagingApiException e) {
                Log.w(TAG, "Couldn't download large attachment", e);
            }
        }
    }
}
