// Part of the Converged Services host stand-in (package com.zalvidor.nsc.android): fills its databases from a
// JSON data file (see stubs/sample-host.json) with what the MGM server and the message history would hold:
// "individuals" [{uns_id, display_name}], "groups" [{uns_id, display_name, subject, my_group, managed,
// individuals [uns ids], groups [uns ids]}], "messages" [{jid, author, body, outgoing, date, status, attachments
// [{file, mime_type, status, duration, thumbnail {file, mime_type, status}}]}], the sign-in server's accounts
// "sign_in" [{user, password}] and the device's shared "settings" {key: value}. A status is a name of
// MessageStatus or of MsiAttachmentParts.Status; an attachment's file is what the server holds, and the host
// has it in its own folder once the status says DOWNLOADED.
package com.zalvidor.nsc.android.host;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.ConversationType;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageStatus;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageType;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HostData {

    static class Individual {
        String uns_id;
        String display_name;
    }

    static class Group {
        String uns_id;
        String display_name;
        String subject;
        boolean my_group;
        boolean managed;
        List<String> individuals = Collections.emptyList();
        List<String> groups = Collections.emptyList();
    }

    static class Message {
        String jid;
        String author;
        String body;
        boolean outgoing;
        long date;
        MessageStatus status;
        List<Attachment> attachments = Collections.emptyList();
    }

    static class Part {
        String file;
        String mime_type;
        MsiAttachmentParts.Status status;
        long duration;
    }

    static class Attachment extends Part {
        Part thumbnail;
    }

    static class Account {
        String user;
        String password;
    }

    List<Individual> individuals = Collections.emptyList();
    List<Group> groups = Collections.emptyList();
    List<Message> messages = Collections.emptyList();
    List<Account> sign_in = Collections.emptyList();
    Map<String, String> settings = Collections.emptyMap();

    private HostData() {
    }

    /**
     * Adds the file's individuals, groups and messages to the host's databases, its accounts to the sign-in
     * server and its settings to the device.
     */
    public static void load(Context context, Reader json, SignInServer signIn) {
        HostData data = new Gson().fromJson(json, HostData.class);
        for (Account account : data.sign_in) {
            signIn.addUser(account.user, account.password);
        }
        DbSettingsProvider.getInstance(context).write(data.settings);
        SQLiteDatabase mgm = MgmProvider.database(context);
        for (Individual individual : data.individuals) {
            MgmProvider.addIndividual(mgm, individual.uns_id, individual.display_name);
        }
        for (Group group : data.groups) {
            MgmProvider.addGroup(mgm, group.uns_id, group.display_name, group.subject, group.my_group, group.managed);
            for (String member : group.individuals) {
                MgmProvider.addMember(mgm, group.uns_id, member, MgmContract.MembershipType.INDIVIDUAL);
            }
            for (String member : group.groups) {
                MgmProvider.addMember(mgm, group.uns_id, member, MgmContract.MembershipType.GROUP);
            }
        }
        SQLiteDatabase messaging = MessagingProvider.database(context);
        for (Message message : data.messages) {
            MsiAddress address = MsiAddressFactory.createAddressUsingJidFormat(message.jid);
            MsiMessage msiMessage = new MsiMessage.MessageBuilder(address.isAnyGroup()
                    ? ConversationType.CONVERSATION_TYPE_GROUP_CHAT : ConversationType.CONVERSATION_TYPE_CHAT,
                    message.body, address)
                    .setMessageType(message.outgoing ? MessageType.MESSAGE_TYPE_OUTBOX : MessageType.MESSAGE_TYPE_INBOX)
                    .setMessageStatus(message.status != null ? message.status
                            : message.outgoing ? MessageStatus.MESSAGE_STATUS_SENT : MessageStatus.MESSAGE_STATUS_DELIVERED)
                    .setAuthor(message.author)
                    .setRead(message.outgoing)
                    .setDate(message.date)
                    .setDateSent(message.date)
                    .createMessage();
            long messageId = MessagingProvider.saveMessage(messaging, msiMessage.getContentValues())[0];
            for (Attachment attachment : message.attachments) {
                ContentValues row = new ContentValues();
                row.put("message_id", messageId);
                row.put("attachment_id", addPart(context, messaging, attachment));
                if (attachment.thumbnail != null) {
                    row.put("thumbnail_id", addPart(context, messaging, attachment.thumbnail));
                }
                messaging.insert("attachments", null, row);
            }
        }
    }

    /** Adds the part with the server's copy of its file, and the host's own copy once it is downloaded. */
    private static long addPart(Context context, SQLiteDatabase db, Part part) {
        File source = new File(part.file);
        File local = new File(MessagingHostService.downloads(context), source.getName());
        ContentValues row = new ContentValues();
        row.put("local_directory_path", local.getParent());
        row.put("file_name", local.getName());
        row.put("mime_type", part.mime_type);
        row.put("size", source.length());
        row.put("duration", part.duration);
        row.put("status", part.status.ordinal());
        long id = db.insert("attachments_parts", null, row);
        try {
            Files.copy(source.toPath(), MessagingHostService.serverFile(context, id).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            if (part.status == MsiAttachmentParts.Status.DOWNLOADED) {
                Files.copy(source.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return id;
    }
}
