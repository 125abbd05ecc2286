/*
 * Loads one attachment thumbnail off the UI thread and hands the bitmap, with its row position and
 * image orientation, back to the binder.
 */
package com.zalvidor.messaging.ui.conversations;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class ThreadThumbnailLoader extends AsyncTask<ThumbnailLoadData, Void, Bitmap> {

  private final AbstractConversationsBinder mBinder;
  private int                               thumbnailImageRotationDegress = 0;
  private ThumbnailLoadData                 underProcessing               = null;

  public ThreadThumbnailLoader(final AbstractConversationsBinder binder) {
    mBinder = binder;
  }

  /**
   * Only the first argument is processed. Orientation is read from the thumbnail's local file only
   * when a bitmap was decoded; otherwise it stays 0.
   */
  @Override protected Bitmap doInBackground(final ThumbnailLoadData... threadDataList) {
    underProcessing = threadDataList[0];
    final Bitmap thumbnailBitmap =
        mBinder.readThumbnailBitmapInScreenDensity(underProcessing.msiAttachment);

    if (thumbnailBitmap != null) {
      thumbnailImageRotationDegress =
          BitmapHelper.getImageOrientation(underProcessing.msiAttachment.getThumbnail().getLocalPath());
    }
    return thumbnailBitmap;
  }

  /**
   * Runs on the UI thread. A null bitmap is still passed on, with the row position captured in
   * doInBackground.
   */
  @Override protected void onPostExecute(final Bitmap bmp) {
    mBinder.bindBitmapToThumbnail(bmp, underProcessing.rowPosition, thumbnailImageRotationDegress);
  }
}
