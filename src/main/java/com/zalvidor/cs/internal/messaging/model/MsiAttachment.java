package com.zalvidor.cs.internal.messaging.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.helper.Patterns;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Msi Attachment class contains an attachment part and a thumbnail part.
 */
public class MsiAttachment implements Parcelable
{

  public static final Creator<MsiAttachment> CREATOR = new Creator<MsiAttachment>()
  {
    @Override
    public MsiAttachment createFromParcel(Parcel in)
    {
      return new MsiAttachment(in);
    }

    @Override
    public MsiAttachment[] newArray(int size)
    {
      return new MsiAttachment[size];
    }
  };

  private MsiAttachmentParts mAttachmentPart;

  private MsiAttachmentParts mThumbnailPart;

  private long mAttachmentId;

  private long mMessageId;

  private String mServerMessageId;

  private MsiAttachment(Parcel source) {
    readFromParcel(source);
  }

  public MsiAttachment() {
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    // Parcel layout is a typed list of exactly two parts (attachment, then thumbnail; either may
    // be null), followed by attachment id and message id. mServerMessageId is not written, so a
    // parceled copy has it null.
    dest.writeTypedList(Arrays.asList(mAttachmentPart, mThumbnailPart));
    dest.writeLong(mAttachmentId);
    dest.writeLong(mMessageId);
  }

  public void readFromParcel(Parcel source)
  {
    // Reads must mirror writeToParcel: the two-element parts list first, then the two longs in the
    // same order.
    final List<MsiAttachmentParts> msiAttachmentParts = source.createTypedArrayList(MsiAttachmentParts.CREATOR);
    mAttachmentPart = msiAttachmentParts.get(0);
    mThumbnailPart = msiAttachmentParts.get(1);
    mAttachmentId = source.readLong();
    mMessageId = source.readLong();
  }

  /**
   * Get Attachment object from cursor.
   *
   * @param context used to query the attachment parts
   * @param cursor the attachments cursor
   * @param position - cursor position
   * @return the attachment, or null if the cursor has no row at the position
   */
  public static MsiAttachment getFromCursor(Context context, Cursor cursor, int position)
  {
    MsiAttachment msiAttachment = null;
    // Returns null when the cursor is null, closed, or has no row at position.
    if (cursor != null && !cursor.isClosed() && cursor.getCount() > position)
    {
      if (cursor.getCount() == 0)
      {
        return null;
      }
      msiAttachment = new MsiAttachment();
      cursor.moveToPosition(position);
      int columnIndex;
      columnIndex = cursor.getColumnIndex("_id");
      // A missing column is skipped and keeps its default: 0 for ids, null for the server id and
      // parts.
      if (-1 < columnIndex)
      {
        msiAttachment.setAttachmentId(cursor.getLong(columnIndex));
      }
      columnIndex = cursor.getColumnIndex("message_id");
      if (-1 < columnIndex)
      {
        msiAttachment.setMessageId(cursor.getLong(columnIndex));
      }
      columnIndex = cursor.getColumnIndex("server_message_id");
      if (-1 < columnIndex)
      {
        msiAttachment.setServerMessageId(cursor.getString(columnIndex));
      }
      columnIndex = cursor.getColumnIndex("attachment_id");
      if (-1 < columnIndex)
      {
        long attachmentId = cursor.getLong(columnIndex);
        // Each part is loaded by its own query on AttachmentsParts by id; try-with-resources
        // closes that cursor even if reading the part throws.
        Uri attachmentURI = Uri.withAppendedPath(Messaging.AttachmentsParts.CONTENT_URI, Long.toString(attachmentId));
        try (Cursor attahmentCursor = context.getContentResolver().query(attachmentURI, null, null, null, null))
        {
          MsiAttachmentParts attachment = MsiAttachmentParts.getFromCursor(attahmentCursor, 0);
          msiAttachment.setAttachment(attachment);
        }
      }
      columnIndex = cursor.getColumnIndex("thumbnail_id");
      if (-1 < columnIndex)
      {
        long thumbnailId = cursor.getLong(columnIndex);
        Uri thumbnailURI = Uri.withAppendedPath(Messaging.AttachmentsParts.CONTENT_URI, Long.toString(thumbnailId));
        try (Cursor thumbnailCursor = context.getContentResolver().query(thumbnailURI, null, null, null, null))
        {
          MsiAttachmentParts thumbnail = MsiAttachmentParts.getFromCursor(thumbnailCursor, 0);
          msiAttachment.setThumbnail(thumbnail);
        }
      }
    }
    return msiAttachment;
  }

  public void setAttachment(MsiAttachmentParts msiAttachmentParts)
  {
    mAttachmentPart = msiAttachmentParts;
  }

  public void setThumbnail(MsiAttachmentParts msiAttachmentParts)
  {
    mThumbnailPart = msiAttachmentParts;
  }

  public void setAttachmentId(long attachmentId)
  {
    mAttachmentId = attachmentId;
  }

  public void setMessageId(long messageId)
  {
    mMessageId = messageId;
  }

  public void setServerMessageId(String serverMessageId)
  {
    mServerMessageId = serverMessageId;
  }

  public MsiAttachmentParts getAttachment()
  {
    return mAttachmentPart;
  }

  public MsiAttachmentParts getThumbnail()
  {
    return mThumbnailPart;
  }

  public long getAttachmentId()
  {
    return mAttachmentId;
  }

  public long getMessageId()
  {
    return mMessageId;
  }

  public String getServerMessageId()
  {
    return mServerMessageId;
  }

  /**
   * Creates a new MsiAttachment instance for an attachment and its optional thumbnail that are already published
   * at the given web urls. The last path segment of each url is used as the SHA1 of the part.
   *
   * @param attachmentFileUri a web url pointing to the already-published attachment file
   * @param thumbnailFileUri a web url pointing to the already-published thumbnail file or a NULL or BLANK instance in case the attachment has no thumbnail
   * @param attachmentFileName the file name of the attachment
   * @return An single instance for the given attachment and its thumbnail
   * @throws IllegalArgumentException when {@code attachmentFileUri} is null, empty or not a valid web url, or when {@code thumbnailFileUri} is not empty and not a valid web url
   *
   */
  public static MsiAttachment createMsiAttachmentThumbnailPairForXmpp(String attachmentFileUri, String thumbnailFileUri, String attachmentFileName) throws IllegalArgumentException
  {
    // Both uris are validated before anything is built; the file name is never validated.
    boolean isAuthorizedAttachment = MsiAttachment.validateAttachmentInput(attachmentFileUri);
    boolean isAuthorizedThumbnail = MsiAttachment.validateThumbnailInput(thumbnailFileUri);

    if (!isAuthorizedAttachment || !isAuthorizedThumbnail)
    {
      throw new IllegalArgumentException(String.format(Locale.getDefault(), "Illegal input paraps: Attachment file uri: '%s', Thumbnail file uri: '%s', Attachment file name: '%s'", attachmentFileUri, thumbnailFileUri, attachmentFileName));
    }

    MsiAttachment msiAttachment = new MsiAttachment();
    msiAttachment.mAttachmentPart = new MsiAttachmentParts();
    msiAttachment.mAttachmentPart.setSha1(MsiAttachment.getShaFromRemotePath(attachmentFileUri));
    msiAttachment.mAttachmentPart.setFileName(attachmentFileName);
    msiAttachment.mAttachmentPart.setTimestamp(System.currentTimeMillis());

    // For a null or empty thumbnail uri no thumbnail part is created and mThumbnailPart stays
    // null. The thumbnail part gets no file name.
    if (!TextUtils.isEmpty(thumbnailFileUri))
    {
      msiAttachment.mThumbnailPart = new MsiAttachmentParts();
      msiAttachment.mThumbnailPart.setSha1(MsiAttachment.getShaFromRemotePath(thumbnailFileUri));
      msiAttachment.mThumbnailPart.setTimestamp(System.currentTimeMillis()); // set now as the creation time (local) of this thumbnail
    }

    return msiAttachment;
  }

  private static String getShaFromRemotePath(String remotePath)
  {
    String[] remotePaths = remotePath.split("/");
    return remotePaths[remotePaths.length -1];
  }

  private static boolean validateAttachmentInput(String attachmentFileUri)
  {
    boolean isAuthorized = false;
    if (!TextUtils.isEmpty(attachmentFileUri))
    {
	  Pattern webUrlPattern = MsiAttachment.getSdkBuildVersionDependantWebUrlPattern();

	  isAuthorized = webUrlPattern.matcher(attachmentFileUri).matches();
    }

    return isAuthorized;
  }

  private static boolean validateThumbnailInput(String thumbnailFileUri)
  {
    boolean isAuthorized = false;
    Pattern webUrlPattern = MsiAttachment.getSdkBuildVersionDependantWebUrlPattern();

    // A missing thumbnail is accepted; a present one must match the web url pattern.
    if (TextUtils.isEmpty(thumbnailFileUri))
    {
      isAuthorized = true;
    }

    else
    {
      isAuthorized = webUrlPattern.matcher(thumbnailFileUri).matches();
    }

    return isAuthorized;
  }

  private static Pattern getSdkBuildVersionDependantWebUrlPattern()
  {
    // Below API 23 (M) the bundled Patterns copy is used; from M on, the platform
    // android.util.Patterns.WEB_URL.
    Pattern webUrlPattern = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? Patterns.WEB_URL : android.util.Patterns.WEB_URL;
    return webUrlPattern;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    MsiAttachment that = (MsiAttachment) o;

    // Equality uses only attachment id and message id; parts and server id are ignored, matching
    // hashCode.
    if (mAttachmentId != that.mAttachmentId)
    {
      return false;
    }
    return mMessageId == that.mMessageId;

  }

  @Override
  public int hashCode()
  {
    // Folds each long the same way as Long.hashCode, then combines the two with the usual
    // multiplier 31.
    int result = (int) (mAttachmentId ^ (mAttachmentId >>> 32));
    result = 31 * result + (int) (mMessageId ^ (mMessageId >>> 32));
    return result;
  }

}
