/*
 * Runs the README examples of the settings library and of msgcommon's device parts as Robolectric
 * tests that read their input from -D system properties, feed it to the real library code, and
 * print what comes back to standard output. Each test instance starts its own harness when it is
 * built and stops it after the test. Calls to idle come after steps whose effects arrive through
 * queued work, so that listeners, broadcasts and background tasks have run before the results are
 * read. The tests share only the application context and the helpers that read properties and
 * print rows.
 */
package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.NetworkUtil;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ThumbnailGenerator;
import com.zalvidor.messaging.msgcommon.provider.contacts.Group;
import com.zalvidor.messaging.msgcommon.provider.contacts.GroupManager;
import com.zalvidor.messaging.msgcommon.provider.contacts.IContact;
import com.zalvidor.messaging.msgcommon.provider.contacts.RawContact;
import com.zalvidor.messaging.msgcommon.provider.contacts.RawContactManager;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.BatchOperation;
import com.zalvidor.messaging.msgcommon.receivers.NetworkConnectionChangeReceiver;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.ns.common.settingsprovider.SettingsContract;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The README examples of the settings library and of msgcommon's device parts, each run
 * under the device harness on the input of its -D properties (README, "Library examples"), e.g.
 * mvn -q test -Dtest=MsgcommonExamples#settings -Dkey=common.UserName -Dvalue=carol 2>/dev/null
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MsgcommonExamples {

    /**
     * JUnit builds a new instance for each test method, so this harness is started once per test,
     * before the test body runs, and is stopped again in stop().
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceHarness harness = DeviceHarness.start();

    @After
    public void stop() {
        harness.stop();
    }

    /**
     * Falls back to the given default when the property is not set, so every example also runs
     * with no -D options.
     */
    private static String input(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    /**
     * Prints the URI, then one indented "name = value" line per row; a null cursor prints only the
     * header line.
     */
    private void print(Uri uri) {
        System.out.println(uri + ":");
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                System.out.println("  " + c.getString(c.getColumnIndexOrThrow(SettingsContract.COL_NAME)) + " = "
                        + c.getString(c.getColumnIndexOrThrow(SettingsContract.COL_VALUE)));
            }
        }
    }

    /** -Dkey, -Dvalue. */
    @Test
    public void settings() {
        // The prefix before the first dot also picks the names path below, so a key without a dot
        // fails there.
        String key = input("key", "common.UserName");
        DbSettingsProvider settings = DbSettingsProvider.getInstance(app);
        // The listener and the receiver only print, so the output shows whether each notification
        // path fired for the write.
        settings.registerOnPreferenceChangedListener((preferences, changed) -> System.out.println("listener: " + changed + " changed"));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                System.out.println("broadcast " + intent.getAction() + ": "
                        + intent.getStringExtra(DbSettingsProvider.EXTRA_SHARED_SETTINGS_KEY));
            }
        }, new IntentFilter(DbSettingsProvider.ACTION_SHARED_SETTINGS_CHANGED), Context.RECEIVER_NOT_EXPORTED);

        // Idling after the write runs the looper work that is queued by then, so any listener call
        // or broadcast prints before the rows are read back.
        settings.write(key, input("value", "carol"));
        harness.idle();

        print(Uri.withAppendedPath(SettingsContract.URI_ALL_SETTINGS_VALUES, key));
        // For the key "common.UserName", indexOf finds the dot at 6 and this prints
        // ".../names/common"; for a key with no dot, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        print(Uri.withAppendedPath(SettingsContract.BASE_CONFIGURATION_URI, "names/" + key.substring(0, key.indexOf('.'))));
    }

    /**
     * Maps a server id to the local row id through the sourceid column, returning -1 when no row
     * matches.
     */
    private long localId(Uri table, long serverId) {
        try (Cursor c = app.getContentResolver().query(table, new String[] {"_id"}, "sourceid = ?",
                new String[] {String.valueOf(serverId)}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Contacts: -Dgroup and -Dcontact, server records in their JSON forms. */
    @Test
    public void contacts() throws Exception {
        String account = "alice";
        RawContactManager contacts = new RawContactManager(app);
        GroupManager groups = new GroupManager(app);
        Group group = Group.valueOf(new JSONObject(input("group",
                "{\"serverGroupId\": 7, \"name\": \"Team\", \"address\": \"team@conference.example.org\"}")));
        RawContact contact = RawContact.valueOf(new JSONObject(input("contact",
                "{\"serverContactId\": 3, \"firstName\": \"Bob\", \"address\": \"bob@example.org\"}")));

        // The sync adapter's side: the server's group, then its contact as a member of it.
        BatchOperation batch = new BatchOperation(app);
        // The group goes in and is executed first, because the contact below needs the group's
        // local row id to join it.
        groups.updateContact(group, batch, account);
        batch.execute();
        // The group is found again by the server id that updateContact wrote into sourceid.
        long groupId = localId(Groups.CONTENT_URI, group.getServerContactId());
        batch = new BatchOperation(app);
        contacts.addContactAndAssignToGroup(account, contact, groupId, true, batch);
        batch.execute();
        // The contact is found the same way, by its server id in sourceid.
        long contactId = localId(RawContacts.CONTENT_URI, contact.getServerContactId());

        // The pick: what the new-message screen resolves a picked contact or group to.
        Uri pickedContact = ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId).buildUpon()
                .appendPath(RawContacts.Data.CONTENT_DIRECTORY).build();
        Uri pickedGroup = ContentUris.withAppendedId(Groups.CONTENT_URI, groupId);
        System.out.println(pickedContact + " -> " + contacts.lookupAddress(pickedContact));
        System.out.println(pickedGroup + " -> " + groups.lookupAddress(pickedGroup));

        // The name matches the account passed to the batch operations above, so the visibility
        // setting and the dirty query cover the rows written there.
        Account device = new Account(account, "account_type");
        contacts.setAccountContactsVisible(device);
        try (Cursor c = app.getContentResolver().query(ContactsContract.Settings.CONTENT_URI, null, null, null, null)) {
            // Reads the first row of the contacts settings table, where the visibility call is
            // expected to have written the account's ungrouped_visible flag.
            c.moveToFirst();
            System.out.println("account " + account + ", ungrouped contacts visible: " + c.getInt(c.getColumnIndexOrThrow("ungrouped_visible")));
        }

        // The user renames the group: it comes back dirty, for the server, until its flag is cleared.
        ContentValues title = new ContentValues();
        // Renames through the content resolver, as the user would, rather than through the
        // managers.
        title.put(Groups.TITLE, group.getGroupName() + " (renamed)");
        app.getContentResolver().update(pickedGroup, title, null, null);
        // Each dirty group is printed in its JSON form; after its flags are cleared, the same
        // query prints the count that is left.
        List<IContact> dirty = groups.getDirtyContacts(device);
        for (IContact changed : dirty) {
            System.out.println("dirty: " + changed.toJSONObject());
        }
        groups.clearContactsSyncFlags(dirty);
        System.out.println("dirty after clearing: " + groups.getDirtyContacts(device).size());
    }

    /** Thumbnails: -Dphoto, an image file that the host has downloaded without a thumbnail. */
    @Test
    public void thumbnail() throws Exception {
        // Marks external storage as mounted before the attachment and thumbnail steps run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DbSettingsProvider.getInstance(app).write("xmpp.last.known.username", "alice");
        File input = new File(input("photo", "src/main/res/drawable/broken_file.png"));
        File photo = new File(app.getFilesDir(), input.getName());
        // The input is copied into the app's files directory, and the part row points at that
        // copy; REPLACE_EXISTING lets a rerun overwrite the copy from an earlier run.
        Files.copy(input.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues part = new ContentValues();
        part.put("mime_type", MimeUtils.getMimeTypeFromFileName(photo.getName()));
        part.put("file_name", photo.getName());
        part.put("local_directory_path", photo.getParent());
        // DOWNLOADED is stored as its ordinal, which stands for a file the host already fetched.
        part.put("status", MsiAttachmentParts.Status.DOWNLOADED.ordinal());
        ContentValues row = new ContentValues();
        // The part row is inserted first; its new id, taken from the last segment of the returned
        // URI, links the attachment row to it.
        row.put("attachment_id", Long.parseLong(app.getContentResolver()
                .insert(Messaging.AttachmentsParts.CONTENT_URI, part).getLastPathSegment()));
        long id = Long.parseLong(app.getContentResolver().insert(Messaging.Attachments.CONTENT_URI, row).getLastPathSegment());

        MsiAttachment attachment = AttachmentsDbStorage.getAttachmentByID(app, id);
        // An empty thumbnail record is saved before generation starts, so the attachment has a
        // thumbnail whose status the loop below can check.
        AttachmentsDbStorage.saveEmptyThumbnailDataForAttachment(app, attachment);
        ThumbnailGenerator.generateThumbnail(app, attachment);

        // Polls for up to five seconds: each pass idles the harness and rereads the attachment,
        // stopping once the thumbnail's status is AUTO_GENERATED or the deadline passes.
        long end = SystemClock.uptimeMillis() + 5000;
        do {
            harness.idle();
            attachment = AttachmentsDbStorage.getAttachmentByID(app, id);
        } while (attachment.getThumbnail().getStatus() != MsiAttachmentParts.Status.AUTO_GENERATED
                && SystemClock.uptimeMillis() < end);
        MsiAttachmentParts thumbnail = attachment.getThumbnail();
        Bitmap picture = BitmapFactory.decodeFile(thumbnail.getLocalPath());
        System.out.println("thumbnail " + thumbnail.getStatus() + ", " + thumbnail.getMimeType() + ", "
                + picture.getWidth() + " x " + picture.getHeight() + ": " + thumbnail.getLocalPath());
        // The generated file is copied under target so that the picture can be opened after the
        // run.
        File copy = new File("target/thumbnail.jpg");
        Files.copy(new File(thumbnail.getLocalPath()).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("(picture: " + copy + ")");
    }

    /** Connectivity: -Dnetwork, what the platform reports in turn: lost, available, slow, fast. */
    @Test
    public void connectivity() {
        // The shadow lets the test set the active network info and list the network callbacks that
        // are registered with the manager.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A single network object, with id 1, is passed to every callback for every event.
        Network network = ShadowNetwork.newInstance(1);
        NetworkConnectionChangeReceiver.OnNetworkConnectionChangeListener observer =
                new NetworkConnectionChangeReceiver.OnNetworkConnectionChangeListener() {
                    @Override
                    public void onNetworkLost() {
                        System.out.println("observer: network lost");
                    }

                    @Override
                    public void onNetworkConnected() {
                        System.out.println("observer: network connected");
                    }
                };
        NetworkUtil.registerToNetworkConnectionChanges(observer, app);
        // The default sequence takes the observer through loss, connection, and then two
        // capability changes.
        for (String event : input("network", "lost,available,slow,fast").split(",")) {
            System.out.println("platform: " + event);
            // For "lost", the active info becomes null and each callback gets onLost; for
            // "available" it is a connected Wi-Fi info and onAvailable; "slow" sends capabilities
            // of 10 kbps each way, and "fast" or any other word sends 1000 kbps.
            boolean up = !event.equals("lost");
            connectivity.setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
            int bandwidth = event.equals("slow") ? 10 : 1000;
            // Walks every callback registered at this point, so the events reach whatever
            // registerToNetworkConnectionChanges added to the manager.
            for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
                if (!up) {
                    callback.onLost(network);
                } else if (event.equals("available")) {
                    callback.onAvailable(network);
                } else {
                    callback.onCapabilitiesChanged(network, new NetworkCapabilities.Builder()
                            .setLinkDownstreamBandwidthKbps(bandwidth).setLinkUpstreamBandwidthKbps(bandwidth).build());
                }
            }
            // Idling after each event lets any work the callbacks post run, so the observer's
            // lines print under the platform line of the event that caused them.
            harness.idle();
        }
        // Unregisters the observer so that nothing from this test stays registered after it.
        NetworkUtil.unregisterFromNetworkConnectionChanges(observer, app);
    }
}
