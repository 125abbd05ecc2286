package com.zalvidor.cs.internal.mgm;

import com.zalvidor.cs.internal.mgm.model.MgmGroup;

/**
 * Implementations must override onGroupUpadted with exactly that spelling.
 */
public interface IGroupsListener {

   /**
    * Listener that monitors changes in groups.
    */
   public void onGroupUpadted(MgmGroup group);
}
