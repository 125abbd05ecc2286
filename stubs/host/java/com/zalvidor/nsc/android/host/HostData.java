// Part of the Converged Services host stand-in (package com.zalvidor.nsc.android): fills its databases from a
// JSON data file (see stubs/sample-host.json) with what the MGM server and the message history would hold:
// "individuals" [{uns_id, display_name}], "groups" [{uns_id, display_name, subject, my_group, managed,
// individuals [uns ids], groups [uns ids]}] and "messages" [{jid, author, body, outgoing, date}]; "sign_in"
// [{user, password}] are the accounts of the sign-in server, "settings" {key: value} the device's shared settings.
package com.zalvidor.nsc.android.host;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.ConversationType;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageStatus;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageType;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.io.Reader;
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
                    .setMessageStatus(message.outgoing ? MessageStatus.MESSAGE_STATUS_SENT : MessageStatus.MESSAGE_STATUS_DELIVERED)
                    .setAuthor(message.author)
                    .setRead(message.outgoing)
                    .setDate(message.date)
                    .setDateSent(message.date)
                    .createMessage();
            MessagingProvider.saveMessage(messaging, msiMessage.getContentValues());
        }
    }
}
