/*
 * Builds a request that removes members from one group: the with* methods return this builder so
 * calls chain, and performExecution sends the two inherited unsId lists, individuals and nested
 * groups, to the service's removeMembersFromGroup.
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.List;

public class MgmRemoveMembersMethodBuilder
extends MgmApiBuilderMethodBase<IMgmController.MgmGroupMembershipResultListener> {
    
    /**
     * Package-private, so only code in this package creates the builder; the unsId names the group
     * the members leave.
     */
    MgmRemoveMembersMethodBuilder(MgmControllerImpl mgmController, String applicationGroupUnsId) {
        super(mgmController, applicationGroupUnsId);
    }

    @Override
    public MgmRemoveMembersMethodBuilder withResultListener(
            IMgmController.MgmGroupMembershipResultListener resultListener) {
        return (MgmRemoveMembersMethodBuilder)super.withResultListener(resultListener);
    }
    
    /**
     * Each with* override only narrows the return type through a cast, keeping chained calls typed
     * as this builder.
     */
    @Override
    public MgmRemoveMembersMethodBuilder withIndividuals(
            List<MgmIndividual> individualMembers) {
        return (MgmRemoveMembersMethodBuilder)super.withIndividuals(individualMembers);
    }
    
    @Override
    public MgmRemoveMembersMethodBuilder withNestedGroups(
            List<MgmGroup> groupNestedGroupMembers) {
        return (MgmRemoveMembersMethodBuilder)super.withNestedGroups(groupNestedGroupMembers);
    }

    @Override
    public MgmRemoveMembersMethodBuilder withIndividualsByUnsIds(
            List<String> individualMembersUnsIds) {
        return (MgmRemoveMembersMethodBuilder)super.withIndividualsByUnsIds(individualMembersUnsIds);
    }
    
    @Override
    public MgmRemoveMembersMethodBuilder withNestedGroupsByUnsIds(
            List<String> groupNestedGroupMembersUnsIds) {
        return (MgmRemoveMembersMethodBuilder)super.withNestedGroupsByUnsIds(groupNestedGroupMembersUnsIds);
    }

    @Override
    public int performExecution() throws DisconnectedFromServiceException, RemoteException {
        // Only individualMembersByUnsId and groupMembersByUnsId reach the service, so whatever the
        // with* methods left in them is what gets removed; the int result comes straight from the
        // service.
        return getMgmService().removeMembersFromGroup(uniqueOperationId, unsId, individualMembersByUnsId, groupMembersByUnsId);
    }
}
