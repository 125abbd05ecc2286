/*
 * Contract for deciding whether a registration list changed, and which entries to remove and add
 * when moving from the old list to the new one.
 */
package com.zalvidor.cs.internal.ww.registrations;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

import java.util.List;

public interface RegisterStrategy {

    boolean hasChanged(List<Registration> oldRegs, List<Registration> newRegs);

    List<Registration> toRemove(List<Registration> oldRegs, List<Registration> newRegs);

    List<Registration> toAdd(List<Registration> oldRegs, List<Registration> newRegs);
}
