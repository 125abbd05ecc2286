/*
 * Builds Contactable values that are not backed by a database row. fromUser wraps an address and a
 * name in an anonymous Contactable that describes a plain individual user. It is never a group,
 * its individual resource type is USER, and it has no group resource type. Every type check
 * returns false. The private constructor keeps the class from being instantiated, so the factory
 * method is its only entry point.
 */
package com.zalvidor.messaging.ui.contacts;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.mgm.MgmContract;

public final class Contactables
{

    private Contactables()
    {
    }

    /**
     * The address and name are captured exactly as passed, null included; the result defines no
     * equals, so it compares by identity, unlike Contact.
     */
    public static Contactable fromUser( final MsiAddress msiAddress, final String name )
    {
        return new Contactable()
        {
            @Override
            public boolean isGroup()
            {
                return false;
            }

            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public MsiAddress getMsiAddress()
            {
                return msiAddress;
            }

            @Override
            public MgmContract.IndividualResourceType getIndividualResourceType()
            {
                // isLmrType below is fixed at false rather than derived from this type.
                return MgmContract.IndividualResourceType.USER;
            }

            @Override
            public MgmContract.GroupResourceType getGroupResourceType()
            {
                return null;
            }

            @Override
            public boolean isMyGroup()
            {
                return false;
            }

            @Override
            public boolean isP25TalkGroup()
            {
                return false;
            }

            @Override
            public boolean isP25SiteGroup()
            {
                return false;
            }

            @Override
            public boolean isLmrAstroDevice()
            {
                return false;
            }

            @Override
            public boolean isLmrType()
            {
                return false;
            }
        };
    }
}
