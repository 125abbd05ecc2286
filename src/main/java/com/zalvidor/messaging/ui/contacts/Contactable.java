/*
 * Read-only view of a contact: name, MSI address, group flag, resource types and derived type
 * checks, implemented here by Contact and by the object returned from Contactables.fromUser.
 */
package com.zalvidor.messaging.ui.contacts;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.mgm.MgmContract;

public interface Contactable
{
    String getName();

    MsiAddress getMsiAddress();

    boolean isGroup();

    MgmContract.IndividualResourceType getIndividualResourceType();

    MgmContract.GroupResourceType getGroupResourceType();

    boolean isMyGroup();

    boolean isP25TalkGroup();

    boolean isP25SiteGroup();

    boolean isLmrAstroDevice();

    boolean isLmrType();

}
