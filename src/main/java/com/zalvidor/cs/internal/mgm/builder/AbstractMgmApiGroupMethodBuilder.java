package com.zalvidor.cs.internal.mgm.builder;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.exception.MethodAlreadyExecutedException;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shared state for the group management builders. The setters are protected so that each concrete
 * builder makes public only the ones its request uses, under its own return type.
 */
public abstract class AbstractMgmApiGroupMethodBuilder<T extends IMgmController.MgmApiMethodResultListener> {

    /**
     * The listener is held weakly, so the caller must keep it reachable until execute registers
     * it. If it is collected first, no listener is registered.
     */
    protected WeakReference<T> resultListenerRef;

    protected String unsId;
    protected String subject;

    protected String groupFriendlyName;

    /**
     * Both default to 0 when never set and are passed on as they stand, so a duration and an
     * expiry can both be nonzero.
     */
    protected long expiresAtSec;
    protected long durationSec;

    protected List<MgmIndividual> individualMembers;
    protected List<MgmGroup> groupMembers;
    protected List<String> individualMembersByUnsId;
    protected List<String> groupMembersByUnsId;

    protected String resultMessage;
    protected int    resultCode;

    protected AbstractMgmApiGroupMethodBuilder<T> withResultListener(T resultListener) {
        this.resultListenerRef = new WeakReference<T>(resultListener);
        return this;
    }

    protected AbstractMgmApiGroupMethodBuilder<T> withFriendlyName(String groupFriendlyName) {
        this.groupFriendlyName = groupFriendlyName;
        return this;
    }

    protected AbstractMgmApiGroupMethodBuilder<T> withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    /**
     * Setting a duration leaves expiresAtSec untouched.
     */
    protected AbstractMgmApiGroupMethodBuilder<T> withGroupLifeDurationSec(long lifeDurationSec) {
        if (0 == this.durationSec && 0 != this.expiresAtSec) {
            this.durationSec = 0;
        }
        this.durationSec = lifeDurationSec;
        return this;
    }

    /**
     * Passing 0 also clears a duration set earlier, so order matters.
     * withGroupLifeDurationSec(3600) then withGroupExpiresAtSec(0) sends duration 0, while the
     * reverse order sends 3600.
     */
    protected AbstractMgmApiGroupMethodBuilder<T> withGroupExpiresAtSec(long expiresAtSec) {
        if (0 == expiresAtSec && this.durationSec != 0) {
            this.durationSec = 0;
        }
        this.expiresAtSec = expiresAtSec;
        return this;
    }

    /**
     * Set the list of individual(s) to be included as member(s) in the group.
     *
     * Optional.
     *
     * @param individualMembers List of individual(s) to be included as member(s)
     * in the group.
     *
     * @return The current builder, for chaining.
     */
    protected AbstractMgmApiGroupMethodBuilder<T> withIndividuals(List<MgmIndividual> individualMembers) {
        // The list is stored by reference. mergeMembersLists reads it and appends to the by-id
        // list, not to this one.
        this.individualMembers = individualMembers;
        return this;
    }

    /**
     * Set the list of group(s) to be included as nested group(s) in the group.
     *
     * Optional.
     *
     * @param groupNestedGroupMembers List of group(s) to be included as
     * nested group(s) in the group.
     *
     * @return The current builder, for chaining.
     */
    protected AbstractMgmApiGroupMethodBuilder<T> withNestedGroups(List<MgmGroup> groupNestedGroupMembers) {
        this.groupMembers = groupNestedGroupMembers;
        return this;
    }

    /**
     * The list is stored as given, and mergeMembersLists appends to it in place. The caller's list
     * therefore grows, and an unmodifiable list fails there when member objects were also given.
     */
    protected AbstractMgmApiGroupMethodBuilder<T> withIndividualsByUnsIds(List<String> individualMembersUnsIds) {
        this.individualMembersByUnsId = individualMembersUnsIds;
        return this;
    }

    protected AbstractMgmApiGroupMethodBuilder<T> withNestedGroupsByUnsIds(List<String> groupNestedGroupMembersUnsIds) {
        this.groupMembersByUnsId = groupNestedGroupMembersUnsIds;
        return this;
    }

    /**
     * Execute method of a particular builder is called when the client
     * wants to execute changes described with builder.
     *
     * @throws IncompatibleApiException If the service API version is not compatible.
     * @throws DisconnectedFromServiceException If the service is not connected.
     * @throws MethodAlreadyExecutedException If the builder was already executed.
     * @return The result code of the operation.
     */
    protected abstract int execute() throws DisconnectedFromServiceException, IncompatibleApiException, MethodAlreadyExecutedException;

}
