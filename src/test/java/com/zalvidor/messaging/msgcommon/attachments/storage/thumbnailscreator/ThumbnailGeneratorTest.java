/*
 * Tests thumbnail creation for photo attachments against the device harness and the attachments
 * content provider. signOn mounts external storage, lets started services run and stores the user
 * name "alice", which then appears in the thumbnail directory path. downloadedPhoto inserts a part
 * row and an attachment row that points at it. The tests then save empty thumbnail data, start
 * generation or a storage build, and poll the database with awaitThumbnail, since the result is
 * recorded only as the harness runs pending work. The last test calls the thumbnail creators
 * directly to check their sizing, EXIF rotation and fallbacks.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.webkit.WebView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts.Status;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailGeneratorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A harness is started for each test instance and stopped in stop(), so each test begins on
     * its own device state.
     */
    private final DeviceHarness harness = DeviceHarness.start();

    @Before
    public void signOn() {
        // Thumbnails are written under the external storage directory, so storage is reported as
        // mounted before any test work runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        harness.runStartedServices(); // the messaging sign-on's own writes come first
        // The user name becomes a directory level: the first test expects thumbnail paths under
        // silverAttachments/alice/thumbnails.
        DbSettingsProvider.getInstance(app).write("xmpp.last.known.username", "alice");
        // Lets the work queued after the write run before the test body starts.
        harness.idle();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * Fills a bitmap of the given size with blue and compresses it as JPEG at quality 90, giving
     * real image bytes that decoders can read back.
     */
    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Writes the bytes to a file of that name in the app's files directory, replacing any earlier
     * file with that name.
     */
    private File file(String name, byte[] data) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** The attachment row of a photo that the host downloaded without a thumbnail. */
    private long downloadedPhoto(File photo) {
        // The part row holds the file's directory, name, size and mime type, and the DOWNLOADED
        // status stored as the enum's ordinal.
        ContentValues part = new ContentValues();
        part.put("mime_type", "image/jpeg");
        part.put("file_name", photo.getName());
        part.put("local_directory_path", photo.getParent());
        part.put("size", photo.length());
        part.put("status", Status.DOWNLOADED.ordinal());
        ContentValues row = new ContentValues();
        // The provider returns the new row's URI, and its last path segment is the row id, which
        // links the attachment row to its part.
        row.put("attachment_id", Long.parseLong(app.getContentResolver()
                .insert(Messaging.AttachmentsParts.CONTENT_URI, part).getLastPathSegment()));
        return Long.parseLong(app.getContentResolver().insert(Messaging.Attachments.CONTENT_URI, row).getLastPathSegment());
    }

    /** Runs the device until the attachment's thumbnail has that status (5 s at most). */
    private MsiAttachment awaitThumbnail(long id, Status status) {
        MsiAttachment attachment;
        // The loop stops when the status matches or after 5000 ms of uptime. Either way it returns
        // the last row read, so the caller's assertions report the status actually reached.
        long end = SystemClock.uptimeMillis() + 5000;
        do {
            harness.idle();
            attachment = AttachmentsDbStorage.getAttachmentByID(app, id);
        } while (attachment.getThumbnail().getStatus() != status && SystemClock.uptimeMillis() < end);
        return attachment;
    }

    @Test
    public void downloadedPhotoGetsAGeneratedThumbnailStoredAndRecorded() throws Exception {
        long id = downloadedPhoto(file("photo.jpg", jpeg(2000, 1200)));
        MsiAttachment attachment = AttachmentsDbStorage.getAttachmentByID(app, id);
        // The empty thumbnail record is saved before generation, so the polled attachment has a
        // thumbnail whose status can be read and compared.
        AttachmentsDbStorage.saveEmptyThumbnailDataForAttachment(app, attachment);

        ThumbnailGenerator.generateThumbnail(app, attachment);

        attachment = awaitThumbnail(id, Status.AUTO_GENERATED);
        assertEquals(Status.AUTO_GENERATED, attachment.getThumbnail().getStatus());
        assertEquals("image/jpeg", attachment.getThumbnail().getMimeType());
        String path = attachment.getThumbnail().getLocalPath();
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/silverAttachments/alice/thumbnails/"));
        Bitmap thumbnail = BitmapFactory.decodeFile(path);
        // The 2000 by 1200 photo comes back halved to 1000 by 600, which keeps its 5:3 ratio.
        assertEquals(1000, thumbnail.getWidth());
        assertEquals(600, thumbnail.getHeight());
    }

    @Test
    public void updatingBothPartsRecordsTheAttachmentAndTheThumbnail() throws Exception {
        File photo = file("photo.jpg", jpeg(200, 120));
        long id = downloadedPhoto(photo);
        MsiAttachment attachment = AttachmentsDbStorage.getAttachmentByID(app, id);
        AttachmentsDbStorage.saveEmptyThumbnailDataForAttachment(app, attachment);

        // Stores the photo and a 20 by 12 thumbnail file through the IMAGE storable. UPDATE_BOTH
        // makes the database write cover the attachment's status (SEND) as well as the thumbnail's
        // (AUTO_GENERATED), and both are checked below.
        AttachmentsStorageBuilder.storable(app, FileStorageBuilder.StorableType.IMAGE, null)
                .withMsiAttachment(attachment)
                .withAttachmentFilePath(photo.getPath()).withAttachmentMimeType("image/jpeg")
                .withAttachmentStatus(Status.SEND)
                .withThumbnailFilePath(file("thumb.jpg", jpeg(20, 12)).getPath()).withThumbnailMimeType("image/jpeg")
                .withThumbnailStatus(Status.AUTO_GENERATED)
                .withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.UPDATE_BOTH)
                .build().execute();

        attachment = awaitThumbnail(id, Status.AUTO_GENERATED);
        assertEquals(Status.AUTO_GENERATED, attachment.getThumbnail().getStatus());
        assertEquals(Status.SEND, attachment.getAttachment().getStatus());
    }

    @Test
    public void creatorsBringEveryThumbnailBetweenTheEdgeLimits() throws Exception {
        // A 400 by 300 image is below the minimum, so its short edge is raised to
        // THUMBNAIL_MIN_EDGE_SIZE and the width follows the 4:3 ratio, truncated to 733.
        Bitmap small = new ImageThumbnailFromBytesArray(jpeg(400, 300)).createBitmapThumbnail();
        assertEquals(733, small.getWidth());
        assertEquals(BitmapHelper.THUMBNAIL_MIN_EDGE_SIZE, small.getHeight());

        // A photo taken sideways is turned upright by its EXIF orientation.
        File photo = file("sideways.jpg", jpeg(2000, 1200));
        // An EXIF rotation of 90 degrees swaps the edges, so the 1000 by 600 result seen in the
        // first test comes out as 600 by 1000.
        BitmapHelper.setImageExifRotation(photo.getPath(), 90);
        Bitmap upright = new ImageThumbnailFromFile(photo.getPath()).createBitmapThumbnail();
        assertEquals(600, upright.getWidth());
        assertEquals(1000, upright.getHeight());

        // A video whose frames can't be read shows the broken-file picture instead.
        Bitmap broken = new VideoThumbnailFromFile(file("clip.mp4", new byte[] {1, 2, 3}).getPath(), app).createBitmapThumbnail();
        // For the fallback picture only a lower bound on the short edge is checked.
        assertTrue(Math.min(broken.getWidth(), broken.getHeight()) >= BitmapHelper.THUMBNAIL_MIN_EDGE_SIZE);

        // A map is pictured only once its view has a size (Robolectric's WebView never gets one).
        assertNull(new LocationThumbnailFromWebView(new WebView(app)).createBitmapThumbnail());
    }
}
