/*
 * Builds and sends a request that adds members to an existing group. Each chained with* call
 * stores a value through the base class and casts the result back to this type, so chaining keeps
 * access to these methods. When execute() in the base class is called, it checks that the builder
 * has not run yet, that the service is connected and that the API version is supported. It then
 * merges the member objects into UNS id lists, registers the listener under this builder's
 * operation id and calls performExecution.
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.List;

/**
 * Builder to perform the "add members" group management request to the specific
 * MGM Server.
 *
 */
public class MgmAddMembersMethodBuilder extends
        MgmApiBuilderMethodBase<IMgmController.MgmGroupMembershipResultListener> {

    /**
     * Constructor for {@link MgmAddMembersMethodBuilder}.
     *
     * Called from {@link MgmControllerImpl#getAddGroupMembersBuilder(String)}.
     *
     * @param mgmController The controller that creates the builder.
     * @param groupUnsId The UNS ID of the group to add members to.
     */
    MgmAddMembersMethodBuilder(MgmControllerImpl mgmController, String groupUnsId) {
        // The group id becomes unsId, and a null id makes execute return 4 without contacting the
        // service.
        super(mgmController, groupUnsId);
    }

    @Override
    public MgmAddMembersMethodBuilder withResultListener(IMgmController.MgmGroupMembershipResultListener resultListener) {
        // The cast cannot fail because the base method returns this. The listener is held only
        // weakly, so if it is collected before execute, no listener is registered and the result
        // is only logged.
        return (MgmAddMembersMethodBuilder)super.withResultListener(resultListener);
    }

    @Override
    public MgmAddMembersMethodBuilder withIndividuals(List<MgmIndividual> individualMembers) {
        return (MgmAddMembersMethodBuilder)super.withIndividuals(individualMembers);
    }

    @Override
    public MgmAddMembersMethodBuilder withNestedGroups(List<MgmGroup> groupNestedGroupMembers) {
        return (MgmAddMembersMethodBuilder)super.withNestedGroups(groupNestedGroupMembers);
    }

    @Override
    public MgmAddMembersMethodBuilder withIndividualsByUnsIds(List<String> individualMembersUnsIds) {
        return (MgmAddMembersMethodBuilder)super.withIndividualsByUnsIds(individualMembersUnsIds);
    }

    @Override
    public MgmAddMembersMethodBuilder withNestedGroupsByUnsIds(List<String> groupNestedGroupMembersUnsIds) {
        return (MgmAddMembersMethodBuilder) super.withNestedGroupsByUnsIds(groupNestedGroupMembersUnsIds);
    }

    @Override
    public int performExecution() throws DisconnectedFromServiceException,
    RemoteException {
        // Runs after mergeMembersLists, so both lists are non-null and hold the ids passed
        // directly followed by those read from the MgmIndividual and MgmGroup objects. The
        // returned code is the service's immediate answer; the membership result arrives later
        // through MgmApiCallback, keyed by uniqueOperationId.
        return getMgmService().addMembersToGroup(uniqueOperationId, unsId, individualMembersByUnsId, groupMembersByUnsId);
    }

}
