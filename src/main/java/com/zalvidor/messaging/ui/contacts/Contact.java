/*
 * Holds a contact's display name, UNS id, MSI address and group flag, plus resource types and a
 * my-group flag, either filled in through setters or built from a database row via MgmGroup or
 * MgmIndividual. createFromCursor picks the group or individual path, falls back to an empty
 * Contact when the row yields nothing, and then forces the group flag to the caller's value. The
 * resource-type setters also set the group flag, so they must run before that final assignment.
 * Only the name, UNS id, address and group flag cross a Parcel. Equality compares address and
 * name, and the hash uses the address alone.
 */
package com.zalvidor.messaging.ui.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;
import com.zalvidor.messaging.ui.contacts.types.BaseContactsType;

/**
 * Data object representing a contact, either an individual or a group.
 *
 */
public class Contact implements Parcelable, Contactable
{
    private String mName;
    private String unsId;
    private MsiAddress mAddress;
    private boolean mIsGroup;
    private MgmContract.IndividualResourceType mIndividualResourceType;

    /**
     * Group specific fields
     */
    private MgmContract.GroupResourceType mGroupResourceType;
    private boolean mIsMyGroup;

    /**
     * Reads the fields in the same order writeToParcel writes them; the resource types and
     * my-group flag are not in the parcel, so they come back null and false.
     */
    private Contact( Parcel in )
    {
        mName = in.readString();
        unsId = in.readString();
        mAddress = in.readParcelable( MsiAddress.class.getClassLoader() );
        // Any positive int decodes as a group; writeToParcel writes only 1 or 0.
        mIsGroup = in.readInt() > 0;
    }

    public Contact()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        out.writeString( mName );
        out.writeString( unsId );
        out.writeParcelable( mAddress, flags );
        out.writeInt( mIsGroup ? 1 : 0 );
    }

    public void setName( String name )
    {
        mName = name;
    }

    public void setUnsId( String unsId )
    {
        this.unsId = unsId;
    }

    public void setMsiAddress( MsiAddress address )
    {
        mAddress = address;
    }

    public String getName()
    {
        return mName;
    }

    public String getUnsId()
    {
        return unsId;
    }

    public MsiAddress getMsiAddress()
    {
        return mAddress;
    }

    public boolean isGroup()
    {
        return mIsGroup;
    }

    /**
     * Creates contact object from database entry under given position.
     * Either creates group or individual contact based on given contact type
     * @param cursor - must be valid cursor
     * @param position - must be valid
     */
    public static Contact createFromCursor( ContentResolver contentResolver, Cursor cursor, int position,
                                            BaseContactsType contactType )
    {
        return createFromCursor( contentResolver, cursor, position, contactType.isGroup() );
    }

    /**
     * Creates contact object from database entry under given position.
     * Either creates group or individual contact based on given parameter
     * @param cursor - must be valid cursor
     * @param position - must be valid
     */
    public static Contact createFromCursor( ContentResolver contentResolver, Cursor cursor, int position,
                                            boolean isGroup )
    {
        Contact contact;
        // The caller's flag alone picks the path, so a group row read as an individual, or the
        // reverse, is passed to the other model's getFromCursor.
        if (isGroup) {
            contact = createGroupFromCursor(contentResolver, cursor, position);
        } else {
            contact = createIndividualFromCursor(cursor, position);
        }

        // A row that yields no MgmGroup or MgmIndividual becomes an empty Contact with null name
        // and address, so this method never returns null.
        if (contact == null) {
            contact = new Contact();
        }

        // Overrides the flag that setGroupResourceType or setIndividualResourceType set, so the
        // requested type wins, including for the empty fallback contact.
        contact.mIsGroup = isGroup;

        return contact;
    }

    private static Contact createGroupFromCursor( ContentResolver contentResolver, Cursor cursor, int position )
    {
        MgmGroup mgmGroup = MgmGroup.getFromCursor( cursor, position );

        return mgmGroup != null ? createContactFromMgmObject( contentResolver, mgmGroup ) : null;
    }

    private static Contact createIndividualFromCursor( Cursor cursor, int position )
    {
        MgmIndividual mgmIndividual = MgmIndividual.getFromCursor( cursor, position );

        return mgmIndividual != null ? createContactFromMgmObject( mgmIndividual ) : null;
    }

    public static Contact createContactFromMgmObject( MgmIndividual mgmIndividual )
    {
        Contact contact = new Contact();
        MsiAddress msiAddress = MsiAddressHelper.getAddressFromMgm( mgmIndividual );

        contact.setName( mgmIndividual.getDisplayName() );
        contact.setUnsId( mgmIndividual.getUnsId() );
        contact.setMsiAddress( msiAddress );
        // setIndividualResourceType also clears mIsGroup.
        contact.setIndividualResourceType( mgmIndividual.getResourceType() );

        return contact;
    }

    public static Contact createContactFromMgmObject( ContentResolver contentResolver, MgmGroup mgmGroup )
    {
        Contact contact = new Contact();

        // Group addresses are built with the domain read from the properties provider under
        // "common.DomainName"; individual addresses need no domain.
        String domain = PropertiesProviderHelper.getStringProperty( contentResolver, "common.DomainName" );
        MsiAddress msiAddress = MsiAddressHelper.getAddressFromMgm( mgmGroup, domain );

        contact.setName( mgmGroup.getDisplayName() );
        contact.setUnsId( mgmGroup.getUnsId() );
        contact.setMsiAddress( msiAddress );
        // setGroupResourceType also sets mIsGroup to true.
        contact.setGroupResourceType( mgmGroup.getGroupResourceType() );
        contact.setIsMyGroup( mgmGroup.isMyGroup() );

        return contact;
    }

    @Override
    public boolean equals( Object obj )
    {
        // The instanceof test also rejects null, since null is never an instance.
        if ( !( obj instanceof Contact ) )
        {
            return false;
        }
        if ( obj == this )
        {
            return true;
        }

        Contact contact = ( Contact ) obj;
        // UNS id, group flag and resource types are ignored, so an individual and a group with the
        // same address and name compare equal.
        return isAddressEquals( contact ) && isNameEquals( contact );
    }

    private boolean isAddressEquals( Contact contact )
    {
        return mAddress == null ? contact.getMsiAddress() == null : mAddress.equals( contact.getMsiAddress() );
    }

    private boolean isNameEquals( Contact contact )
    {
        return mName == null ? contact.getName() == null : mName.equals( contact.getName() );
    }

    @Override
    public int hashCode()
    {
        // Only the address feeds the hash, so contacts that are equal by address and name also
        // hash alike; two contacts with one address but different names share a hash yet are
        // unequal.
        return mAddress == null ? 0 : mAddress.hashCode();
    }

    //Parcelable CREATOR
    public static final Parcelable.Creator< Contact > CREATOR = new Parcelable.Creator< Contact >()
    {
        public Contact createFromParcel( Parcel in )
        {
            return new Contact( in );
        }

        public Contact[] newArray( int size )
        {
            return new Contact[size];
        }
    };

    public void setIndividualResourceType( MgmContract.IndividualResourceType resourceType )
    {
        mIndividualResourceType = resourceType;
        mIsGroup = false;
    }

    public MgmContract.IndividualResourceType getIndividualResourceType()
    {
        return mIndividualResourceType;
    }

    public MgmContract.GroupResourceType getGroupResourceType()
    {
        return mGroupResourceType;
    }

    public void setGroupResourceType( MgmContract.GroupResourceType groupResourceType )
    {
        mGroupResourceType = groupResourceType;
        mIsGroup = true;
    }

    public void setIsMyGroup( boolean isMyGroup )
    {
        this.mIsMyGroup = isMyGroup;
    }

    public boolean isMyGroup()
    {
        return mIsMyGroup;
    }

    public boolean isP25TalkGroup()
    {
        // Calling equals on the constant makes a null group resource type give false instead of
        // throwing.
        return MgmContract.GroupResourceType.P25_TALKGROUP.equals( getGroupResourceType() );
    }

    public boolean isP25SiteGroup()
    {
        return MgmContract.GroupResourceType.P25_SITEGROUP.equals( getGroupResourceType() );
    }

    public boolean isLmrAstroDevice()
    {
        return MgmContract.IndividualResourceType.LMR_ASTRO_DEVICE.equals( getIndividualResourceType() );
    }

    public boolean isLmrType()
    {
        // Groups always answer false; for individuals the answer comes from
        // IndividualResourceType.isLMRType on the stored type.
        return isGroup() ? false : MgmContract.IndividualResourceType.isLMRType( getIndividualResourceType() );
    }
}
