package com.zalvidor.cs.internal.mgm;

import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

/**
 * Registered through IMgmPersistenceHelper.addIndividualsListener to receive individual updates.
 */
public interface IIndividualsListener {

   /**
    * Listener that monitors changes in individuals.
    */
   public void onIndividualUpdated(MgmIndividual mgmIndividual);
}
