/*
 * Opens attachment files and shared locations in other apps, hiding the soft keyboard first. The
 * AttachmentItem overload sends location MIME types to openExtAppForLocation, which builds a map
 * view intent for the intent overload. Other items go through validateFileAndMime and then the
 * path overload, which wraps the file in a FileProvider content URI. Each opener casts its context
 * to Activity, and a missing handler app is reported with a toast rather than thrown.
 */
package com.zalvidor.messaging.common.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.LocationAttachmentFileProcessor;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;
import com.zalvidor.messaging.ui.input.item.LocationItem;

import java.io.File;

public class UIUtil {

    public static final String TAG = UIUtil.class.getSimpleName();
    /**
     * Must equal the authority of the FileProvider the app declares, since getUriForFile finds the
     * provider by this string.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zalvidor.messaging.fileprovider";

    private UIUtil() {

    }

    public static void setActionBarBackground(ActionBar actionBar, Resources resources) {
        actionBar.setBackgroundDrawable(resources.getDrawable(R.drawable.action_bar_bg));
    }

    /**
     * The context is cast to Activity for the keyboard call, so a non-Activity context fails with
     * ClassCastException, which this catch does not cover.
     */
    public static void openFileAndHideKeyboard(Context context, View view, String filePath, String mimeType) {
        try {
            SoftKeyboardController.hideKeyboard((Activity) context, view);
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // A viewer in another app gets a content URI with read access; a file URI would throw.
            intent.setDataAndType(FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, new File(filePath)), mimeType);
            // Without this flag the receiving app could not read the content URI it is given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Concatenating with an empty string turns a null exception message into the text
            // "null".
            Log.e(TAG, "" + e.getMessage(), e);
            Toast.makeText(context, R.string.gallery_activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a ready-made intent, such as the map view from openExtAppForLocation, with the same
     * keyboard hiding and toast fallback.
     */
    public static void openFileAndHideKeyboard(Context context, View view, Intent intent) {
        try {
            SoftKeyboardController.hideKeyboard((Activity) context, view);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            Toast.makeText(context, R.string.gallery_activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    public static void openFileAndHideKeyboard(Context context, View view, AttachmentItem attachmentItem) {
        if (MimeUtils.isMimeTypeLocation(attachmentItem.getMimeType())) {
            openExtAppForLocation(context, view, attachmentItem);
        } else {
            // Non-location items need a non-empty path, a non-empty MIME type and an existing
            // file; otherwise only a cant_open_file toast is shown.
            if (validateFileAndMime(attachmentItem.getFilePath(), attachmentItem.getMimeType())) {
                openFileAndHideKeyboard(context, view, attachmentItem.getFilePath(), attachmentItem.getMimeType());
            } else {
                Toast.makeText(context, R.string.cant_open_file, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A LocationItem already holds its LocationData, so no file is read. Any other item with a
     * location MIME type has its file parsed instead, but only after the same path, MIME and
     * existence check. A null intent means neither source was usable.
     */
    private static void openExtAppForLocation(Context context, View view, AttachmentItem attachmentItem) {
        Intent extAppIntent = null;
        if (attachmentItem instanceof LocationItem) {
            LocationItem locItem = (LocationItem) attachmentItem;
            extAppIntent = new Intent(android.content.Intent.ACTION_VIEW, locItem.getLocationData().getLocationMapUri());
        } else {
            if (validateFileAndMime(attachmentItem.getFilePath(), attachmentItem.getMimeType())) {
                LocationData locationData = LocationAttachmentFileProcessor.getLocationData(attachmentItem.getFilePath());
                extAppIntent = new Intent(android.content.Intent.ACTION_VIEW, locationData.getLocationMapUri());
            }
        }
        if (extAppIntent != null) {
            openFileAndHideKeyboard(context, view, extAppIntent);
        } else {
            Toast.makeText(context, R.string.cant_open_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when both strings are non-empty and the path names something that exists on disk.
     */
    private static boolean validateFileAndMime(String filePath, String mimeType) {
        return !TextUtil.isEmpty(filePath) && !TextUtil.isEmpty(mimeType)
                && new File(filePath).exists();
    }

}
