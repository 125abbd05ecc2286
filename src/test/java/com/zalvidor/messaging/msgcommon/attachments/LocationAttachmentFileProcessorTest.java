/*
 * Checks that location data written as JSON text to a file reads back through
 * LocationAttachmentFileProcessor. It also checks that StorableType tells a location file from
 * other JSON by what the file holds, since both carry the same "application/json" mime type. Each
 * test writes its text with write() into a new file in the temporary folder, which JUnit removes
 * after the test.
 */
package com.zalvidor.messaging.msgcommon.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder.StorableType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationAttachmentFileProcessorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a new empty file in the rule's folder, writes the text into it and gives its path;
     * try-with-resources closes the writer so the text is flushed before any reader opens the
     * file.
     */
    private String write(String text) throws IOException {
        File file = folder.newFile();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file.getPath();
    }

    @Test
    public void locationFileRoundTrip() throws IOException {
        LocationData sent = new LocationData.Builder().setLatitude(50.1).setLongitude(-24.5).setAddress("Main St 1").build();
        String path = write(LocationAttachmentFileProcessor.getJsonStringFromLocationData(sent));

        LocationData read = LocationAttachmentFileProcessor.getLocationData(path);
        // A delta of 0 asks for exact equality, so 50.1 and -24.5 must pass through the JSON text
        // unchanged.
        assertEquals(50.1, read.getLatitude(), 0);
        assertEquals(-24.5, read.getLongitude(), 0);
        assertEquals("Main St 1", read.getAddress());
        assertEquals(StorableType.LOCATION, StorableType.getFromMimeType("application/json", path));
    }

    @Test
    public void aLocationWithNoAddressReadsBackWithoutAnAddress() throws IOException {
        LocationData sent = new LocationData.Builder().setLatitude(50.1).setLongitude(-24.5).build();
        String path = write(LocationAttachmentFileProcessor.getJsonStringFromLocationData(sent));

        LocationData read = LocationAttachmentFileProcessor.getLocationData(path);
        assertEquals(50.1, read.getLatitude(), 0);
        assertNull(read.getAddress());
    }

    @Test
    public void otherJsonIsNoLocation() throws IOException {
        String path = write("{\"location\":{\"lat\":1}}");

        assertFalse(LocationAttachmentFileProcessor.isValidLocationJson(path));
        assertEquals(StorableType.JSON_FILE, StorableType.getFromMimeType("application/json", path));
        // A path with no file behind it still yields a LocationData object rather than an
        // exception, and that object has no address.
        assertNull(LocationAttachmentFileProcessor.getLocationData(folder.getRoot() + "/missing").getAddress());
    }
}
