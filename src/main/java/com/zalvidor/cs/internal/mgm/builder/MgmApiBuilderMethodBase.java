package com.zalvidor.cs.internal.mgm.builder;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.exception.MethodAlreadyExecutedException;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.IMgmService;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.ArrayList;

/**
 * Runs a request at most once per builder. execute does the shared checks and merging, and
 * subclasses send the actual request.
 */
public abstract class MgmApiBuilderMethodBase<T extends IMgmController.MgmApiMethodResultListener>
  extends AbstractMgmApiGroupMethodBuilder<T>
{

    /**
     * Current operation counter.
     */
    private static int sOperationId = 0;

    /**
     * Object should be executed only one time.
     */
    private boolean executed = false;



    /**
     * Reference, to the controller that created the builder.
     */
    protected MgmControllerImpl mgmController;

    /**
     * Assigned at construction, not at execute, so each builder takes the next counter value ("0",
     * then "1", ...) even if it is never executed. This id keys the result listener.
     */
    protected String uniqueOperationId = generateUniqueOperationId();

    private MgmApiBuilderMethodBase() {
    }

    /**
     * Constructor for {@link MgmApiBuilderMethodBase}.
     *
     * @param mgmController MgmController, that calls this method.
     * @param groupUnsId Group UnsId for one of the action. {@code groupUnsId} is the unique id for a group.
     */
    public MgmApiBuilderMethodBase(MgmControllerImpl mgmController, String groupUnsId) {
        this.mgmController = mgmController;
        unsId = groupUnsId;
    }

    private static synchronized String generateUniqueOperationId() {
        // The counter is static, so ids are unique only within this loaded class and start again
        // at "0" in a new process.
        return Integer.toString(MgmApiBuilderMethodBase.sOperationId++);
    }

    /**
     * Checks if mgm service is available for calling or use.
     *
     * @throws DisconnectedFromServiceException
     */
    protected final IMgmService getMgmService() throws DisconnectedFromServiceException {
        if (mgmController == null) {
            throw new DisconnectedFromServiceException();
        }
        IMgmService service = mgmController.getMgmService();
        if (service == null) {
            throw new DisconnectedFromServiceException();
        }

        return service;
    }

    /**
     * After this both by-id lists are non-null, possibly empty. UNS ids from the object lists are
     * appended without removing duplicates.
     */
    protected final void mergeMembersLists() {
        if (individualMembersByUnsId == null)
            individualMembersByUnsId = new ArrayList<String>();

        if (null != individualMembers) {
            for (MgmIndividual individual : individualMembers) {
                individualMembersByUnsId.add(individual.getUnsId());
            }
        }

        if (groupMembersByUnsId == null) {
            groupMembersByUnsId = new ArrayList<String>();
        }

        if (null != groupMembers) {
            for (MgmGroup group : groupMembers) {
                groupMembersByUnsId.add(group.getUnsId());
            }
        }
    }

    /**
     * Raises error if object was previously executed.
     *
     * @throws MethodAlreadyExecutedException Throws if object was previously executed.
     */
    protected final void checkAlreadyExecuted() throws MethodAlreadyExecutedException {
        if (executed) {
            throw new MethodAlreadyExecutedException();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see AbstractMgmApiGroupMethodBuilder#execute()
     */
    @Override
    public int execute() throws DisconnectedFromServiceException, IncompatibleApiException, MethodAlreadyExecutedException {
        checkAlreadyExecuted();

        // Marked before the connection and version checks, so a builder whose execute throws
        // cannot be retried and a new one is needed.
        markExecuted();

        mgmController.checkServiceConnection();
        mgmController.checkApiVersion();

        int result;

        // Make all initial checks

        if (!checkUnsId()) {
            // result code for a missing group UNS ID
            result = 4;
        } else {
            try {
                // Make some initialization before execution.

                mergeMembersLists();

                // Registered before the request is sent, so a result that arrives quickly still
                // finds its listener. If the request then throws, the listener stays in the map.
                setUpResultsListener();

                result = performExecution();
            } catch (RemoteException re) {
                throw new DisconnectedFromServiceException(re);
            }
        }

        return result;
    }

    /**
     * If a result listener is specified, subscribe it for the result.
     *
     */
    private void setUpResultsListener() {
        T resultListener = this.resultListenerRef != null ? this.resultListenerRef.get() : null;
        if (resultListener != null) {
            mgmController.addOperationResultListener(uniqueOperationId, resultListener);
        }
    }

    /**
     * Marks object as executed
     */
    protected final void markExecuted() {
        executed = true;
    }

    /**
     * Checks, if group UNS ID is set.
     *
     * @return True if set.
     */
    protected final boolean checkUnsId() {
        return this.unsId != null;
    }


    protected abstract int performExecution() throws RemoteException, DisconnectedFromServiceException;

}
