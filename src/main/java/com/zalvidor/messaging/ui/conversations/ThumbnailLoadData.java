/*
 * Pairs a list row position with the attachment whose thumbnail is loaded for that row.
 */
package com.zalvidor.messaging.ui.conversations;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;

public class ThumbnailLoadData
  {
    public int rowPosition;
    public MsiAttachment msiAttachment;

    public ThumbnailLoadData(final int rowPosition, final MsiAttachment msiAttachement) {
      this.rowPosition = rowPosition;
      this.msiAttachment = msiAttachement;
    }
  }
