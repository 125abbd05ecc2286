/*
 * Builds and sends a request that creates a group. Besides the member lists it carries a friendly
 * name, a subject, a life duration and an expiry time. Each chained with* call stores its value
 * through the base class and casts back to this type. After the base execute() has run its checks,
 * merged the member lists and registered the listener, performExecution sends every field along
 * with the operation id. The created group arrives later through the listener's
 * onSuccess(MgmGroup).
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.List;

/**
 * Builder to perform the "create group" group management request to the specific
 * MGM Server.
 *
 */
public class MgmCreateGroupMethodBuilder extends
        MgmApiBuilderMethodBase<IMgmController.MgmGroupOperationResultListener> {

    /**
     * Constructor for {@link MgmCreateGroupMethodBuilder}.
     *
     * Called from {@link MgmControllerImpl#getCreateGroupBuilder(String)}.
     *
     * @param mgmController The controller that creates the builder.
     * @param applicationGroupUnsId The UNS ID of the group to be created.
     */
    MgmCreateGroupMethodBuilder(MgmControllerImpl mgmController, String applicationGroupUnsId) {
        // A null id makes execute return 4, and no create request is sent.
        super(mgmController, applicationGroupUnsId);
    }

    @Override
    public MgmCreateGroupMethodBuilder withResultListener(IMgmController.MgmGroupOperationResultListener resultListener) {
        // The listener type is MgmGroupOperationResultListener because MgmApiCallback delivers
        // group results only to that type.
        return (MgmCreateGroupMethodBuilder)super.withResultListener(resultListener);
    }

    @Override
    public MgmCreateGroupMethodBuilder withIndividuals(List<MgmIndividual> individualMembers) {
        return (MgmCreateGroupMethodBuilder)super.withIndividuals(individualMembers);
    }

    @Override
    public MgmCreateGroupMethodBuilder withNestedGroups(List<MgmGroup> groupNestedGroupMembers) {
        return (MgmCreateGroupMethodBuilder)super.withNestedGroups(groupNestedGroupMembers);
    }

    @Override
    public MgmCreateGroupMethodBuilder withIndividualsByUnsIds(List<String> individualMembersUnsIds) {
        return (MgmCreateGroupMethodBuilder)super.withIndividualsByUnsIds(individualMembersUnsIds);
    }

    @Override
    public MgmCreateGroupMethodBuilder withNestedGroupsByUnsIds(List<String> groupNestedGroupMembersUnsIds) {
        return (MgmCreateGroupMethodBuilder) super.withNestedGroupsByUnsIds(groupNestedGroupMembersUnsIds);
    }

    @Override
    public MgmCreateGroupMethodBuilder withFriendlyName(String groupFriendlyName) {
        return (MgmCreateGroupMethodBuilder) super.withFriendlyName(groupFriendlyName);
    }
    
    @Override
    public MgmCreateGroupMethodBuilder withSubject(String subject) {
        return (MgmCreateGroupMethodBuilder) super.withSubject(subject);
    }

    @Override
    public MgmCreateGroupMethodBuilder withGroupLifeDurationSec(long groupLifeDurationSec) {
        // Always overwrites durationSec, whatever expiry was set before.
        return (MgmCreateGroupMethodBuilder) super.withGroupLifeDurationSec(groupLifeDurationSec);
    }
    
    @Override
    public MgmCreateGroupMethodBuilder withGroupExpiresAtSec(long groupExpiresAtSec) {
        // Passing 0 also resets any duration already set, so order matters:
        // withGroupLifeDurationSec(3600) followed by withGroupExpiresAtSec(0) leaves both values
        // at 0, while the reverse order keeps 3600.
        return (MgmCreateGroupMethodBuilder) super.withGroupExpiresAtSec(groupExpiresAtSec);
    }

    @Override
    public int performExecution() throws DisconnectedFromServiceException,
            RemoteException {
        // Fields that were never set go out as their defaults: null for the name and subject, and
        // 0 for the duration and expiry. The member lists are non-null here because
        // mergeMembersLists ran first.
        return this.getMgmService().createGroup(this.uniqueOperationId, this.unsId, 
                this.groupFriendlyName, this.subject, this.durationSec, this.expiresAtSec, this.individualMembersByUnsId, this.groupMembersByUnsId);
    }

}
