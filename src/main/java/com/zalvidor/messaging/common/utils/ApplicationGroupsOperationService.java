/*
 * Adds individuals and nested groups to a parent group in the background and reports the outcome
 * as toasts. A caller starts it through startActionAddMembers. On the service's worker thread,
 * onHandleIntent first waits for the group-management binding begun in onCreate. It then builds
 * and executes the add request and blocks until onSuccess or onFailure releases
 * operationCompletedSemaphore or the timeout expires. The two semaphores pass signals from the
 * connection and result callbacks to that waiting thread, and the callbacks read the requested
 * lists saved by handleActionAddMembers to count and name failures.
 */
package com.zalvidor.messaging.common.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.exception.MethodAlreadyExecutedException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.MgmServiceManager;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.newmessage.ContactsContainerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ApplicationGroupsOperationService extends IntentService implements IMgmController.MgmGroupMembershipResultListener,
        MgmServiceManager.ConnectionListener {

    private static final String TAG = ApplicationGroupsOperationService.class.getSimpleName();
    /**
     * Upper bound, in seconds, that a request stays blocked waiting for a result callback before
     * the worker thread gives up and returns.
     */
    public static final int OPERATION_COMPLETION_TIMEOUT_SEC = 15;
    /**
     * Seconds waitForServiceConnection waits for onServiceConnected when the manager is not yet
     * bound.
     */
    public static final int MGM_API_CONNECTION_TIMEOUT_SEC = 4;

    public String failureMessage = "";
    public String allMembersAddedMessage = "";
    public static String followingMembersNotAddedMessage = "";

    MgmServiceManager mgmServiceManager = new MgmServiceManager();
    /**
     * Starts with no permits. onServiceConnected adds one on each connect.
     */
    Semaphore serviceBindSemaphore = new Semaphore(0);
    /**
     * Released once by onSuccess or onFailure; handleActionAddMembers drains it before executing
     * so a release left from an earlier request cannot end the new wait early.
     */
    Semaphore operationCompletedSemaphore = new Semaphore(0);
    private MgmOperationErrorHelper mgmErrorHelper;
    Handler handler;
    /**
     * Set per request by handleActionAddMembers; onFailure uses its size as the number of failed
     * members.
     */
    List<MsiAddress> requestedMembersToAdd;
    /**
     * Unique ids of all requested members, individuals first and then groups; onSuccess copies it
     * to work out which ones were not added.
     */
    List<String> reqestedUnsIdsToAdd;

    private static final String ACTION_ADD_MEMBERS = "com.zalvidor.messaging.common.utils.action.ACTION_ADD_MEMBERS";

    private static final String EXTRA_PARENT_GROUP = "com.zalvidor.messaging.common.utils.extra.EXTRA_PARENT_GROUP";
    private static final String EXTRA_MSI_ADDRESS_LIST = "com.zalvidor.messaging.common.utils.extra.EXTRA_MSI_ADDRESS_LIST";

    public ApplicationGroupsOperationService() {
        super("ApplicationGroupsOperationService");
    }

    /**
     * Packs the parent group and recipients into an intent for this service; the list is an
     * ArrayList so it can travel as a parcelable array list extra.
     */
    public static void startActionAddMembers(Context context, MsiAddress parentOAG, ArrayList<MsiAddress> recipients) {
        Intent intent = new Intent(context, ApplicationGroupsOperationService.class);
        intent.setAction(ACTION_ADD_MEMBERS);
        intent.putExtra(EXTRA_PARENT_GROUP, parentOAG);
        intent.putExtra(EXTRA_MSI_ADDRESS_LIST, recipients);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only the add-members action is handled; a null intent or any other action is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_ADD_MEMBERS.equals(action)) {
                // The request is dropped with a toast when the service is not bound within the
                // connection timeout.
                if (!waitForServiceConnection()) {
                    showMgmNotAvailableToast();
                } else {
                    final MsiAddress parentOAG = intent.getParcelableExtra(EXTRA_PARENT_GROUP);
                    final List<MsiAddress> membersToAdd = intent.getParcelableArrayListExtra(EXTRA_MSI_ADDRESS_LIST);
                    handleActionAddMembers(parentOAG, membersToAdd);
                }
            }
        }
    }

    /**
     * Returns true at once when already bound; otherwise blocks up to
     * MGM_API_CONNECTION_TIMEOUT_SEC for a permit from onServiceConnected and returns whether one
     * arrived. An interrupt ends the wait and counts as not connected.
     */
    private boolean waitForServiceConnection() {

        boolean aquired = false;
        serviceBindSemaphore.drainPermits();
        if (!mgmServiceManager.isBound()) {
            try {
                aquired = serviceBindSemaphore.tryAcquire(MGM_API_CONNECTION_TIMEOUT_SEC, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                // Ignore
            }
            Log.d(TAG, "service semaphore aquired:" + aquired);
        } else {
            aquired = true;
        }
        return aquired;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Binding starts when the service is created, so the connection may already be up when
        // onHandleIntent runs, and waitForServiceConnection can then return without waiting.
        mgmServiceManager.onCreate(this.getApplicationContext());
        mgmServiceManager.bindService();
        mgmServiceManager.setConnectionListener(this);

        mgmErrorHelper = new MgmOperationErrorHelper(getApplicationContext());
        failureMessage = getResources().getString(R.string.add_members_on_failure);
        allMembersAddedMessage = getResources().getString(R.string.all_members_added_to_group);
        followingMembersNotAddedMessage = getResources().getString(R.string.following_members_not_added);

        // onCreate runs on the main thread, so this Handler posts to the main looper; showToast
        // relies on that to show toasts from the worker thread and from the callbacks.
        handler = new Handler();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destroyed");
        // Releases the manager's binding; IntentService destroys itself once its queued intents
        // are handled.
        mgmServiceManager.onDestroy();
    }

    private void handleActionAddMembers(MsiAddress parentOAG, List<MsiAddress> membersToAdd) {

        requestedMembersToAdd = membersToAdd;

        List<String> individualsUnsIds = new ArrayList<>();
        List<String> groupsUnsIds = new ArrayList<>();

        // Fills the two empty lists with the unique ids of individual recipients and of group
        // recipients.
        ApplicationGroupHelper.splitRecipientsToIndividualsAndGroups(membersToAdd, individualsUnsIds, groupsUnsIds);

        // Keep the requested contacts to display appropriate failure messages
        reqestedUnsIdsToAdd = new ArrayList<>();
        reqestedUnsIdsToAdd.addAll(individualsUnsIds);
        reqestedUnsIdsToAdd.addAll(groupsUnsIds);

        try {
            operationCompletedSemaphore.drainPermits();
            // Executes asynchronously; the result arrives in onSuccess or onFailure on this
            // object, which then releases the semaphore awaited just below.
            mgmServiceManager
                    .getMgmController()
                    .getAddGroupMembersBuilder(parentOAG.getMessagingUnsId())
                    .withIndividualsByUnsIds(individualsUnsIds)
                    .withNestedGroupsByUnsIds(groupsUnsIds)
                    .withResultListener(this)
                    .execute();

            // The outcome of the wait is only logged: after a timeout the method returns and the
            // service can finish without a result toast.
            boolean acquired = operationCompletedSemaphore.tryAcquire(OPERATION_COMPLETION_TIMEOUT_SEC, TimeUnit.SECONDS);
            Log.d(TAG, "acquired operationCompletedSemaphore?: " + acquired);
        } catch (DisconnectedFromServiceException ex) {
            showOperationFailedNetworkUnavailableToast();
            Log.d(TAG, "Disconnected from server" + ex);
        } catch (IncompatibleApiException e) {
            showOperationFailedIncompatibleApiToast();
            Log.d(TAG, "Incompatible Mgm api service" + e);
        } catch (MethodAlreadyExecutedException e) {
            Log.e(TAG, "Method already executed. It can not happen" + e);
        } catch (InterruptedException e) {
            Log.e(TAG, "interrupted exception");
        }
    }

    @Override
    public void onSuccess(List<String> addedIndividualsUnsIds, List<String> addedNestedGroupsUnsIds,
            List<String> failedMembersUnsIds, List<String> errorCodes) {

    	Log.d(TAG, "onSuccess: includes # failed:" + failedMembersUnsIds.size());

        // Number actually added, e.g. 2 individuals plus 1 nested group gives 3.
        int addedSuccessfully = addedIndividualsUnsIds.size() + addedNestedGroupsUnsIds.size();

        // An empty error-code list is taken to mean every member was added, so only the success
        // count is shown.
        if (errorCodes.isEmpty()) {
            String message = mgmErrorHelper.getAllMembersAddedMessage(addedSuccessfully);
            showToast(message);
        } else {
            // Create the list of requested items and then remove all sucessfully added. The remaining ones are failed to be added
            List<String> requestedUnsIdsToAddCopy = new ArrayList<>(reqestedUnsIdsToAdd.size());
            requestedUnsIdsToAddCopy.addAll( reqestedUnsIdsToAdd );
            List<String> failedContacts = getFailedContacts(this, requestedUnsIdsToAddCopy, addedIndividualsUnsIds,
                    addedNestedGroupsUnsIds);
            String message = mgmErrorHelper.getPartiallySuccessMessage(addedSuccessfully, failedContacts, errorCodes);
            showToast(message);
        }

        Log.d(TAG, "released operationCompleted semaphore");
        // Wakes handleActionAddMembers only after the toast has been queued.
        operationCompletedSemaphore.release();

    }

    @Override
    public void onFailure(int resultCode, String details) {
        // Every requested member is counted as failed here, since the whole request failed.
        String uiMessage = mgmErrorHelper.getFailureMessage(getApplicationContext(), requestedMembersToAdd.size(),
                resultCode);
        showToast(uiMessage);
        Log.d(TAG, "onFailure: error code:" + resultCode + " message:" + details);
        Log.d(TAG, "release operationCompleted semaphore");
        operationCompletedSemaphore.release();

    }

    /*
     * This function iterates the requested items and removes items for which onSuccess reported success. The remaining in contactsRequestedToAdd
     * list are those which failed. This list is converted to human readable Strings (names of failed) and returned.
     */
    private static List<String> getFailedContacts(Context context, List<String> contactsRequestedToAdd, List<String> addedIndividuals,
                                                  List<String> addedNestedGroups) {
        // List.remove(Object) drops only the first matching entry, so an id requested twice and
        // added once stays in the list once. Example: requested [a, b, c], added individuals [a]
        // and added groups [c] leave [b], which becomes one display name.
        for (String unsId : addedIndividuals) {
            contactsRequestedToAdd.remove(unsId);
        }

        for (String unsId : addedNestedGroups) {
            contactsRequestedToAdd.remove(unsId);
        }

        List<String> failedContacts = new ArrayList<>(contactsRequestedToAdd.size());

        for (String unsId : contactsRequestedToAdd) {
            // Each remaining id is rebuilt into an address so that its contact display name can be
            // looked up.
            MsiAddress failedContact = MsiAddressFactory.createAddressUsingUnsIdFormat(unsId);
            String failedContactDisplayName = ContactsContainerActivity.getContactDisplayName(context, failedContact);
            failedContacts.add(failedContactDisplayName);
        }

        return failedContacts;
    }

    @Override
    public void onServiceConnected() {
        Log.d(TAG, "on Service Connected");
        // Permits left over from earlier connects are drained by waitForServiceConnection before
        // it checks isBound().
        serviceBindSemaphore.release();

    }

    @Override
    public void onServiceDisconnected() {
        // ignore explicitly
    }

    private void showOperationFailedIncompatibleApiToast() {
        showToast(getResources().getString(R.string.group_creation_failed_incompatible_api));
    }

    private void showOperationFailedNetworkUnavailableToast() {
        showToast(getString(R.string.no_internet_connection));
    }

    private void showMgmNotAvailableToast() {
        showToast(getString(R.string.mgm_service_not_available));
    }

    /**
     * Posting to handler keeps Toast creation on the main thread, whichever thread calls this.
     */
    private void showToast(final String message) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });

    }
}
