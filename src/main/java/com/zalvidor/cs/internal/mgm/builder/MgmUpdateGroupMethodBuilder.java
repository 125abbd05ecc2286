/*
 * Builds a property update for one group: chained with* calls set the friendly name, subject,
 * expiry time and life duration in the base class, and performExecution hands them all with the
 * operation id to the service's updateGroupProperties.
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.mgm.IMgmController;

public class MgmUpdateGroupMethodBuilder
extends MgmApiBuilderMethodBase<IMgmController.MgmGroupOperationResultListener> {
    /**
     * Package-private constructor; the unsId picks the group whose properties change.
     */
    MgmUpdateGroupMethodBuilder(MgmControllerImpl mgmController, String applicationGroupUnsId) {
        super(mgmController, applicationGroupUnsId);
    }

    @Override
    public MgmUpdateGroupMethodBuilder withResultListener(IMgmController.MgmGroupOperationResultListener resultListener) {                            
        return (MgmUpdateGroupMethodBuilder)super.withResultListener(resultListener);
    }
    
    @Override
    public MgmUpdateGroupMethodBuilder withFriendlyName(String groupFriendlyName) {             
        return (MgmUpdateGroupMethodBuilder)super.withFriendlyName(groupFriendlyName);
    }
    
    @Override
    public MgmUpdateGroupMethodBuilder withSubject(String subject) {             
        return (MgmUpdateGroupMethodBuilder)super.withSubject(subject);
    }
    
    /**
     * Expiry time and life duration are separate inputs; both reach the service as the caller set
     * them.
     */
    @Override
    public MgmUpdateGroupMethodBuilder withGroupExpiresAtSec(long groupExpiresAtSec) {             
        return (MgmUpdateGroupMethodBuilder)super.withGroupExpiresAtSec(groupExpiresAtSec);
    }

    @Override
    public MgmUpdateGroupMethodBuilder withGroupLifeDurationSec(long groupLifeDurationSec) {             
        return (MgmUpdateGroupMethodBuilder)super.withGroupLifeDurationSec(groupLifeDurationSec);
    }

    @Override
    public int performExecution() throws RemoteException, DisconnectedFromServiceException {
        // All four property fields are passed as they stand, including any that no with* call set;
        // the int result comes from the service.
        return getMgmService().updateGroupProperties(uniqueOperationId, unsId, groupFriendlyName, subject, durationSec, expiresAtSec);
    }
}
