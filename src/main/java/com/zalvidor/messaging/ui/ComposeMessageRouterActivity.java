/*
 * Turns the extras of an incoming compose intent into a set of messaging addresses and hands off
 * to the right screen, with no screen of its own. onCreate merges addresses from four sources: a
 * space-separated address string; raw numeric or group ids qualified with the device's domain
 * property; a parcelable address list; and a single legacy address or user/device/class triple.
 * The caller's own address is then dropped. One defined address opens its thread, while several
 * addresses, or one of undefined type, open a new-message screen. Bad or missing data shows a
 * toast and finishes the activity.
 */
package com.zalvidor.messaging.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;
import com.zalvidor.messaging.sso.CrossProcessSsoProviderHelper;
import com.zalvidor.messaging.ui.contacts.types.MsiAddressForDeviceClassBuilder;
import com.zalvidor.messaging.ui.contacts.types.error.DeviceTypeError;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity that starts selected conversation or creates new one depending on
 * whether the that chat exist.
 */

public class ComposeMessageRouterActivity extends Activity {

    /**
     * Splits on comma, semicolon or any whitespace. In this class it is used only when an external
     * address string holds a space, to keep its first entry.
     */
    public static final String USER_ENTERED_ADDRESSES_SPLIT_REGEX = "[,;\\s]";
    /**
     * A raw id made only of digits, such as "1234", is treated as an individual; anything else is
     * treated as a static group.
     */
    public static final String MPTT_INDIVIDUALS_MATCHER = "^\\d+$";
    private static final String TAG = ComposeMessageRouterActivity.class.getSimpleName();

    ConversationsListController conversationsListController;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        conversationsListController = new ConversationsListController(this);

        // Collecting into a HashSet keeps an address supplied through more than one extra only
        // once, as far as MsiAddress equality allows.
        Set<MsiAddress> requestedAddresses = new HashSet<MsiAddress>();

        Intent intent = getIntent();
        String text = intent.getStringExtra("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_TEXT_EXTRA");

        String addresses = intent.getStringExtra("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_STRINGADDRESS_EXTRA");
        // The same string extra is read again by the legacy path below, and the set absorbs the
        // repeat.
        requestedAddresses.addAll(getRequestedAddresses(addresses));

        tryToGetAddressesFromMpttRawApi(requestedAddresses, intent);

        List<MsiAddress> msiAddressesFromExtras =
                intent.getParcelableArrayListExtra("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_MSIADDRESSLIST_EXTRA");
        if(msiAddressesFromExtras != null)
            requestedAddresses.addAll(msiAddressesFromExtras);

        // Runs after the list extra is merged. The legacy path checks for the list and raw-id
        // extras only to decide whether a missing single address is an error.
        tryGetAddressFromLegacyApi(intent, requestedAddresses);

        // Done after every source is merged, so the user's own address is excluded whichever extra
        // supplied it.
        removeOwnAddress(requestedAddresses);

        startRequestedActivity(text, requestedAddresses);
        // The router finishes right after launching, so it does not stay in the back stack.
        finish();
    }

    private void removeOwnAddress(Set<MsiAddress> requestedAddresses) {
        final MsiAddress ownAddress = CrossProcessSsoProviderHelper.getOwnUserAddress(this.getApplicationContext());
        if(ownAddress != null) {
            requestedAddresses.remove(ownAddress);
        }
    }

    /**
     * Raw ids need the domain property to become full addresses. Without it the toast is shown,
     * the activity finishes and nothing is added.
     */
    private void tryToGetAddressesFromMpttRawApi(Set<MsiAddress> requestedAddresses, Intent intent) {
        String rawUnsIdsAddresses = intent.getStringExtra("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_RAW_UNSIDS_EXTRA");
        if(!TextUtils.isEmpty(rawUnsIdsAddresses)) {
            String domain = PropertiesProviderHelper.getStringProperty(getContentResolver(),
                    "common.DomainName");
            if (domain != null) {
                requestedAddresses.addAll(getRequestedAddressesFromRawUnsIdNames(rawUnsIdsAddresses,domain));
            } else {
                finishForImproperDeviceData(this);
            }
        }
    }

    /**
     * Example with domain "d": "42 ops" splits on single spaces into "42", which becomes
     * "pres:42@d", and "ops", which becomes "static:ops@d". A null input returns an empty list.
     * The result keeps input order and is not deduplicated here.
     */
    public static List<MsiAddress> getRequestedAddressesFromRawUnsIdNames(String rawUnsIdNames, String domainName) {
        ArrayList<MsiAddress> addresses = new ArrayList<MsiAddress>();
        if(rawUnsIdNames == null)
            return addresses;

        Log.d(TAG,"getRequestedAddressesFromRawUnsIdNames adding:" + rawUnsIdNames);
        String[] singleRecipientsRawUnsIdNames = rawUnsIdNames.split(" ");
        for(String rawUnsIdName : singleRecipientsRawUnsIdNames){
            if(isIndividual(rawUnsIdName)) {
                addIndividualMsiAddressToListOfRecipients(addresses, rawUnsIdName, domainName);
            }else{
                addStaticGroupToListOfRecipients(addresses, rawUnsIdName, domainName);
            }
        }
        return addresses;
    }

    private static void addStaticGroupToListOfRecipients(ArrayList<MsiAddress> addresses, String rawUnsIdName,
                                                         String domainName) {
        String fullUnsId = "static:" + rawUnsIdName + "@" + domainName;
        MsiAddress address = MsiAddressFactory.createAddressUsingUnsIdFormat(fullUnsId);
        addresses.add(address);
        Log.d(TAG,"getRequestedAddressesFromRawUnsIdNames adding:" + address.getMessagingUnsId());
    }

    private static void addIndividualMsiAddressToListOfRecipients(ArrayList<MsiAddress> addresses,
                                                                  String rawUnsIdName, String domainName) {
        String fullUnsId = "pres:" + rawUnsIdName + "@" + domainName;
        MsiAddress address = MsiAddressFactory.createAddressUsingUnsIdFormat(fullUnsId);
        addresses.add(address);
        Log.d(TAG,"getRequestedAddressesFromRawUnsIdNames: " + address.getMessagingUnsId());
    }

    private static boolean isIndividual(String rawUnsIdName) {
        return rawUnsIdName.matches(MPTT_INDIVIDUALS_MATCHER);
    }

    private void startRequestedActivity(String text, Set<MsiAddress> requestedAddressesSet) {
        // An empty set launches nothing and only finishes.
        if (requestedAddressesSet.isEmpty()) {
            finish();
        } else {
            List<MsiAddress> addressesList = new ArrayList<>(requestedAddressesSet.size());
            addressesList.addAll(requestedAddressesSet);

            // A lone address of undefined type is routed like several addresses, to the
            // new-message screen; any other lone address opens its thread directly.
            if (addressesList.size() == 1) {
                MsiAddress address = addressesList.get(0);
                if(Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED.equals(address.getAddressType())) {
                    startNewMessageActivityForNewApplicationGroup(this, addressesList, text);
                } else {
                    startThreadActivityForAddress(address, text);
                }
            } else {
                startNewMessageActivityForNewApplicationGroup(this, addressesList, text);
            }
        }
    }

    private void tryGetAddressFromLegacyApi(Intent intent, Set<MsiAddress> requestedAddresses) {
        // An intent without extras takes the no-address path, which shows its message.
        MsiAddress addressFromLegacyApi =
                getMsiAddressForComposingNewMessage(intent.getExtras() != null ? intent.getExtras() : Bundle.EMPTY);

        if(addressFromLegacyApi != null) {
            requestedAddresses.add(addressFromLegacyApi);
        }
    }

    /**
     * Passes the whole list and the optional text to the builder in new-message mode.
     */
    public static void startNewMessageActivityForNewApplicationGroup(Activity activity,List<MsiAddress> addresses,
                                                                     String text) {
        new ConversationsListController.Builder(activity)
                .withAddresses(addresses).withMessageText(text)
                .requestNewMessageActivity().startActivity();
    }

    private void startThreadActivityForAddress(MsiAddress requestedAddress, String text) {
        ConversationsListController.Builder startComposeMessageActivityBuilder = new ConversationsListController.Builder(this);
        startComposeMessageActivityBuilder.withAddress(requestedAddress).withMessageText(text)
                .startActivity();
    }


    /**
     * Each space-separated token is parsed as a UNS id first, and reparsed as a JID if that yields
     * an undefined type. The contains check drops repeats, and null or empty input gives an empty
     * list.
     */
    private List<MsiAddress> getRequestedAddresses(String addresses) {
        List<MsiAddress> recipients = new ArrayList<>();
        if(addresses != null && !TextUtils.isEmpty(addresses)) {
            String[] singleRecipients = addresses.split(" ");
            for (String singleRecipient : singleRecipients) {
                MsiAddress address = MsiAddressFactory.createAddressUsingUnsIdFormat(singleRecipient);
                if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED.equals(address.getAddressType())){
                    address = MsiAddressFactory.createAddressUsingJidFormat(singleRecipient);
                }

                if(!recipients.contains(address))
                    recipients.add(address);
            }
        }

        return recipients;
    }
    @Nullable
    private MsiAddress getMsiAddressForComposingNewMessage(Bundle extras) {
        // A parcelable of the wrong class is logged, and the string and device extras are tried
        // instead. A present key otherwise returns whatever getParcelable gives.
        if (extras.containsKey("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_MSIADDRESS_EXTRA")) {
            try {
                return (MsiAddress) extras.getParcelable("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_MSIADDRESS_EXTRA");
            } catch (ClassCastException e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        }

        String addressFromExternalApp = extras.getString("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_STRINGADDRESS_EXTRA");
        String deviceId = extras.getString("com.zalvidor.mgm.deviceId");
        String userId = extras.getString("com.zalvidor.mgm.userId");
        String deviceClass = extras.getString("com.zalvidor.mgm.deviceClass");
        String domain = PropertiesProviderHelper.getStringProperty(getContentResolver(),
                "common.DomainName");

        MsiAddress msiAddress = null;
        // With no user id, device id or address string, the error toast appears only when neither
        // the list extra nor a non-empty raw-id extra carries recipients. Null is returned either
        // way.
        if (userId == null && deviceId == null && addressFromExternalApp == null) {
            if (!extras.containsKey("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_MSIADDRESSLIST_EXTRA")
                    && TextUtils.isEmpty(extras.getString("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_RAW_UNSIDS_EXTRA"))) {
                finishForImproperDeviceData(this);
            }
        } else {
            // Order of checks: a missing domain fails first, then a complete user/device/class
            // triple is used, then the address string. A partial triple with no address string
            // fails.
            if (domain == null) {
                finishForImproperDeviceData(this);
            } else if (userId != null && deviceId != null && deviceClass != null) {
                msiAddress = getMsiAddressFromRawData(deviceId, userId, deviceClass, domain);
            } else if (addressFromExternalApp != null) {
                msiAddress = getMsiAddressFromExternalAddressString(addressFromExternalApp);
                // An address string that parses to an undefined type yields no legacy address
                // rather than an error.
                if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED.equals(msiAddress.getAddressType())) {
                    msiAddress = null;
                }
            } else {
                finishForImproperDeviceData(this);
            }
        }
        return msiAddress;
    }

    private boolean isMoreThanOneRecipient(String addressFromExternalApp) {
        return addressFromExternalApp.contains(" ");
    }

    @NonNull
    private MsiAddress getMsiAddressFromExternalAddressString(String addressFromExternalApp) {
        MsiAddress address;
        // Example: "a,b c" contains a space, so it is split on the regex and only "a" is kept;
        // "a,b" without a space is parsed whole.
        if(isMoreThanOneRecipient(addressFromExternalApp)) {
            Log.w(TAG, "request to show multiple addresses. Showing only first one");

            address = MsiAddressFactory.createAddressUsingUnsIdFormat(
                    addressFromExternalApp.split(USER_ENTERED_ADDRESSES_SPLIT_REGEX)[0]);
        }else {
            address = MsiAddressFactory.createAddressUsingUnsIdFormat(addressFromExternalApp);
        }

        return address;
    }

    @NonNull
    private MsiAddress getMsiAddressFromRawData(String deviceId, String userId,
                                                String deviceClass, String domain) {
        MsiAddress msiAddress = null;
        MsiAddressForDeviceClassBuilder builder = new MsiAddressForDeviceClassBuilder();
        builder.setUserId(userId);
        builder.setDeviceClass(deviceClass);
        builder.setDeviceId(deviceId);
        // On DeviceTypeError from the builder, the toast is shown, the activity finishes and null
        // is returned.
        try {
            msiAddress = MsiAddressFactory.createAddressUsingUnsIdFormat(builder.getAddress(),
                    builder.getAddressType(), domain);
        } catch (DeviceTypeError error) {
            Log.e(TAG, "" + error.getMessage(), error);
            finishForImproperDeviceData(this);
        }
        return msiAddress;
    }

    /**
     * Takes any activity, shows the long error toast and then finishes that activity.
     */
    public static void finishForImproperDeviceData(Activity activity) {
        Toast.makeText(activity,
                R.string.unable_to_create_message, Toast.LENGTH_LONG).show();
        activity.finish();
    }

}
