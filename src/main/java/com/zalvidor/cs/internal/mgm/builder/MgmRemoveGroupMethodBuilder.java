/*
 * Builds and runs a group removal: the base class holds the controller and group unsId, and
 * performExecution passes the operation id and unsId to the service's removeGroup, returning its
 * int.
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.mgm.IMgmController;

public class MgmRemoveGroupMethodBuilder
extends MgmApiBuilderMethodBase<IMgmController.MgmGroupOperationResultListener> {
	MgmRemoveGroupMethodBuilder(MgmControllerImpl mgmController, String applicationGroupUnsId) {
		super(mgmController, applicationGroupUnsId);
	}

	@Override
	public MgmRemoveGroupMethodBuilder withResultListener(
			IMgmController.MgmGroupOperationResultListener resultListener) {
		// The cast keeps the subclass type, so chained calls can still reach this builder's own
		// methods.
		return (MgmRemoveGroupMethodBuilder)super.withResultListener(resultListener);
	}

	@Override
	public int performExecution() throws DisconnectedFromServiceException, RemoteException {
		return getMgmService().removeGroup(uniqueOperationId, unsId);
	}
}
