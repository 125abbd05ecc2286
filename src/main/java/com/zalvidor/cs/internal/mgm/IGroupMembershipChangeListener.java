package com.zalvidor.cs.internal.mgm;

import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

/**
 * This interface is used to listen to membership changes notifications of all entities in MGM group. Following listener methods
 * will be called in case group's membership changes.
 */
public interface IGroupMembershipChangeListener {
   /**
    * Listener that monitors changes in individual group's membership.
    */
   public void onIndividualGroupMembershipChanged(MgmGroup group, MgmIndividual individual);

   /**
    * Listener that monitors changes group's membership.
    */
   public void onNestedGroupMembershipChanged(MgmGroup parentGroup, MgmGroup membershipGroup);
}
