/*
 * Computes the difference between an old and a new list of registrations, relying on Registration
 * equality.
 */
package com.zalvidor.cs.internal.ww.registrations;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CachedRegisterStrategy implements RegisterStrategy {

    @Override
    public boolean hasChanged(List<Registration> oldRegistrations, List<Registration> newRegistrations) {
        // The lists are compared as sets, so order and duplicates are ignored: [A, B] and [B, A,
        // A] count as unchanged.
        return !new HashSet<Registration>(oldRegistrations).equals(new HashSet<Registration>(newRegistrations));
    }

    @Override
    public List<Registration> toRemove(List<Registration> oldRegistrations, List<Registration> newRegistrations) {
        List<Registration> toRemove = new ArrayList<Registration>(oldRegistrations);
        // removeAll drops every occurrence found in the new list. With old [A, B, C] and new [B,
        // D] the result is [A, C], and toAdd gives [D].
        toRemove.removeAll(newRegistrations);
        return toRemove;
    }

    @Override
    public List<Registration> toAdd(List<Registration> oldRegistrations, List<Registration> newRegistrations) {
        List<Registration> toAdd = new ArrayList<Registration>(newRegistrations);
        toAdd.removeAll(oldRegistrations);
        return toAdd;
    }
}
