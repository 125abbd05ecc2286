/*
 * Static dialogs that offer to fetch again an attachment whose file, or whose location
 * coordinates, are missing. Both dialogs share one accept path. It resets the attachment, and the
 * thumbnail when needed, to NOT_DOWNLOADED with the current time, both in memory and in storage.
 * It then asks the messaging service to download the thumbnail, then the main part. Declining only
 * dismisses the dialog.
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

public class MissingAttachmentHelper {
    private static final String TAG = MissingAttachmentHelper.class.getSimpleName();

    private MissingAttachmentHelper() {}

    public static Dialog createMissingAttachmentDialog(Context context, MessagingServiceManager messagingServiceManager, MsiAttachment msiAttachment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(context.getString(R.string.missing_original_file))
                .setPositiveButton(R.string.missing_original_file_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The status reset runs before the download request, so storage already
                        // shows the part as pending when the download starts.
                        updateStatusToDownloading(context, msiAttachment);
                        downloadAttachment(messagingServiceManager, msiAttachment);
                    }
                })
                .setNegativeButton(R.string.missing_original_file_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private static void updateStatusToDownloading(Context context, MsiAttachment msiAttachment) {
        // One timestamp is shared by the attachment and its thumbnail, so both records carry the
        // same time.
        long currentDate = System.currentTimeMillis();
        msiAttachment.getAttachment().setStatus(MsiAttachmentParts.Status.NOT_DOWNLOADED);
        msiAttachment.getAttachment().setTimestamp(currentDate);
        AttachmentsDbStorage.updateAttachmentPartStatusWithTimestamp(context.getContentResolver(),
                MsiAttachmentParts.Status.NOT_DOWNLOADED,
                msiAttachment.getAttachment(), currentDate);

        if(msiAttachment.getThumbnail() != null) {
            String localThumbnailUri = msiAttachment.getThumbnail().getLocalPath();
            MsiAttachmentParts.Status thumbnailStatus = msiAttachment.getThumbnail().getStatus();
            //Setting thumbnail status NOT_DOWNLOADED only in case the thumbnail doesn't exists or status isn't DOWNLOADED
            if(!FileUtils.doesFileExist(localThumbnailUri) || thumbnailStatus != MsiAttachmentParts.Status.DOWNLOADED) {
                msiAttachment.getThumbnail().setStatus(MsiAttachmentParts.Status.NOT_DOWNLOADED);
                msiAttachment.getThumbnail().setTimestamp(currentDate);
                AttachmentsDbStorage.updateAttachmentPartStatusWithTimestamp(context.getContentResolver(),
                        MsiAttachmentParts.Status.NOT_DOWNLOADED,
                        msiAttachment.getThumbnail(), currentDate);
            }
        }
    }

    private static void downloadAttachment(MessagingServiceManager messagingServiceManager, MsiAttachment msiAttachment) {
        // These checks only guard the service request; each failure is logged and nothing is
        // downloaded.
        if (messagingServiceManager == null) {
            Log.w(TAG, "Couldn't download attachment - Messaging Service Manager is null");
        } else if (msiAttachment == null) {
            Log.w(TAG, "Couldn't download attachment - attachment is null");
        } else {
            try {
                // Both requests share one try block, so if the thumbnail request throws, the main
                // part is not requested.
                if (msiAttachment.getThumbnail() != null) {
                    messagingServiceManager.getMessaging().downloadAttachmentPart(msiAttachment.getThumbnail());
                }
                if (msiAttachment.getAttachment() != null) {
                    messagingServiceManager.getMessaging().downloadAttachmentPart(msiAttachment.getAttachment());
                }
            } catch (MessagingApiException e) {
                Log.w(TAG, "Couldn't download attachment", e);
            }
        }
    }

    /**
     * Same accept and decline behavior as createMissingAttachmentDialog; only the message and
     * button texts differ.
     */
    public static Dialog createCoordinateIsMissingDialog(Context context, MessagingServiceManager messagingServiceManager, MsiAttachment msiAttachment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(context.getString(R.string.missing_coordinates_dialog))
                .setPositiveButton(R.string.missing_coordinates_dialog_positive_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        updateStatusToDownloading(context, msiAttachment);
                        downloadAttachment(messagingServiceManager, msiAttachment);
                    }
                })
                .setNegativeButton(R.string.missing_coordinates_dialog_negative_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
