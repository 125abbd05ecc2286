package com.zalvidor.cs.internal.messaging.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvidor.cs.internal.common.IStorable;
import com.zalvidor.cs.internal.messaging.Messaging.AddressColumns.AddressType;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;

import java.util.Map;

/**
 * Represents a Message service address class. <br>
 *
 */

public abstract class MsiAddress implements Parcelable, IStorable
{
  /**
   * Fields are read in the order writeToParcel writes them: type ordinal, messaging JID, ignored
   * flag. The address is rebuilt by parsing that JID string, not by copying the field map.
   */
  public static final Creator<MsiAddress> CREATOR = new Creator<MsiAddress>()
  {
    @Override
    public MsiAddress createFromParcel(Parcel in)
    {
      AddressType addressType = AddressType.getFromOrdinal(in.readInt());
      String jid = in.readString();
      // Any non-zero value counts as ignored; writeToParcel writes only 1 or 0.
      Boolean ignored = 0 != in.readInt();
      MsiAddress msiAddress = MsiAddressFactory.createAddressUsingJidFormat(jid, addressType);
      msiAddress.setAddressIgnored(ignored);
      return msiAddress;

    }

    @Override
    public MsiAddress[] newArray(int size)
    {
      return new MsiAddress[size];
    }
  };

  Map<String, String> addressFieldsValues;

  private boolean mIgnored;

  /**
   * {@link #MsiAddress(String, boolean, String)}
   * overload
   */
  public MsiAddress(final String address, final boolean isJidFormat)
  {
    this(address, isJidFormat, null);
  }

  /**
   * Creates a new UNS address instance using one of the address strings provided.<br>
   * @param address Address in a well-formed JID or UNS ID format. If passing in an {@link AddressType#ADDRESS_TYPE_LMR_DEVICE LMR address},
   * then supply the UNS ID formatted string.
   * @param isJidFormat True when the string provided if formatted using UNS Jid address format, false if using UNS ID format.
   * @param domain The agency domain to use or <code>null</code> if the default agency domain should be used.
   */
  public MsiAddress(final String address, final boolean isJidFormat, final String domain)
  {
    // getAddressFormats() is called from this constructor, so subclass implementations must not
    // rely on fields set in the subclass constructor.
    if (isJidFormat)
    {
      setAddressUsingJidFormat(address);
    }
    else
    {
      setAddressUsingUnsIdFormat(address);
    }
    // The domain is stored after parsing, so a non-null domain replaces any
    // AGENCY_DOMAIN_NAME_FIELD value the parser produced.
    if (domain != null)
    {
      addressFieldsValues.put("AGENCY_DOMAIN_NAME_FIELD", domain);
    }
  }

  /**
   * Leaves addressFieldsValues null; getDomain and getFieldValue then return null.
   */
  protected MsiAddress()
  {

  }

  /**
   * Set the ignored status of this address.
   * @param ignored True to mark the address ignored, false otherwise.
   */
  public void setAddressIgnored(boolean ignored)
  {
    mIgnored = ignored;
  }

  /**
   * Check the ignored status of this address.
   */
  public boolean isIgnored()
  {
    return mIgnored;
  }

  /**
   * Gets the domain for this address or <code>null</code> if no domain has been explicitly set.
   * @return The domain for this address or <code>null</code> if no domain has been explicitly set.
   */
  public String getDomain()
  {
    return (this.addressFieldsValues == null) ? null : this.addressFieldsValues.get("AGENCY_DOMAIN_NAME_FIELD");
  }

  private void setAddressUsingJidFormat(String jidString)
  {
    this.addressFieldsValues = getAddressFormats().getJidAddressFormat().getParser().getFieldsValues(jidString);
  }

  private void setAddressUsingUnsIdFormat(String unsIdString)
  {
    this.addressFieldsValues = getAddressFormats().getUnsIdAddressFormat().getParser().getFieldsValues(unsIdString);
  }

  /**
   * Get the address field value string.
   * @param addressFieldName The address field name to get.
   * @return The address field value.
   */
  public String getFieldValue(String addressFieldName)
  {
    return (this.addressFieldsValues == null) ? null : this.addressFieldsValues.get(addressFieldName);
  }

  /**
   * Get all the address field values.
   * @param addressFieldName not used.
   * @return the fields map
   */
  public Map<String, String> getFieldsValues(String addressFieldName)
  {
    // Returns the internal map itself, so changes made through it alter this address, including
    // its equals and hashCode results. The parameter is ignored.
    return addressFieldsValues;
  }

  public abstract String getUserName();

  public abstract AbstractMsiAddressFormats getAddressFormats();

  public abstract String getUserNameField();

  @Override
  public ContentValues getContentValues()
  {
    ContentValues contentValues = new ContentValues();
    // The type is stored as an ordinal here and in the parcel, so reordering AddressType constants
    // changes how existing rows and parcels decode.
    contentValues.put("address_type", getAddressType().ordinal());
    contentValues.put("jid_address", getMessagingJid());
    contentValues.put("ignored", mIgnored);
    return contentValues;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeInt(getAddressType().ordinal());
    dest.writeString(getMessagingJid());
    dest.writeInt(mIgnored ? 1 : 0);

  }

  @Override
  public boolean equals(Object o)
  {
    // Equal when both types match, both maps have the same size, and every key of this map that
    // also exists in the other has a case-insensitively equal value. Two null maps are equal; a
    // single null map is not.
    boolean equals = false;
    if (this == o)
    {
      equals = true;
    }
    else if (o == null || !MsiAddress.class.isAssignableFrom(o.getClass()))
    {
      equals = false;
    }
    else
    {
      MsiAddress that = (MsiAddress) o;
      if (that.getAddressType().equals(this.getAddressType()))
      {
        if (this.addressFieldsValues != null && that.addressFieldsValues != null)
        {
          if (this.addressFieldsValues.keySet().size() != that.addressFieldsValues.keySet().size())
          {
            return equals;
          }
          
          for (Map.Entry<String, String> entry : this.addressFieldsValues.entrySet())
          {
            if (that.addressFieldsValues.containsKey(entry.getKey()) && !equalsIgnoreCase(entry.getValue(), this.addressFieldsValues != null ? that.addressFieldsValues.get(entry.getKey()) : null))
            {
              return equals;
            }
          }
          equals = true;
        }
        else
        {
          equals = (this.addressFieldsValues == null && that.addressFieldsValues == null);
        }
      }
    }
    return equals;
  }

  private boolean equalsIgnoreCase(String s1, CharSequence s2)
  {
    boolean equals = false;
    // Returns false whenever s2 is null, even if s1 is null too.
    if (s2 != null)
    {
      String secondStr = s2.toString();
      if (s1 == secondStr)
      {
        equals = true;
      }
      else if (s1 != null && secondStr != null)
      {
        equals = s1.equalsIgnoreCase(secondStr);
      }
    }
    return equals;
  }

  @Override
  public int hashCode()
  {
    int hash = 0;
    // Built from the unescaped JID string, each code point folded as String.equalsIgnoreCase
    // compares it, plus the type; if the builder returns null the hash is 0.
    String addressToStringBuilder = getAddressFormats().getJidAddressFormat().getAddressToStringBuilder().buildFromValues(this.addressFieldsValues);
    if (addressToStringBuilder != null)
    {
      for (int i = 0; i < addressToStringBuilder.length(); )
      {
        int cp = addressToStringBuilder.codePointAt(i);
        hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(cp));
        i += Character.charCount(cp);
      }
      hash += getAddressType().hashCode();
    }
    return hash;
  }

  /**
   * @return The type of this {@link MsiAddress}.
   */
  public AddressType getAddressType()
  {
    return getAddressFormats().addressType();
  }

  /**
   * Get the single user address in JID string format.
   *
   * @return The jid escaped messaging address of this user address.
   * @throws IllegalStateException if this is not a user address.
   */
  public String getSingleUser()
  {
    // Only ADDRESS_TYPE_USER passes; an LMR device address counts in isSingleAddress but throws
    // here.
    if (AddressType.ADDRESS_TYPE_USER != getAddressType())
    {
      throw new IllegalStateException("Instance of Address is not 'single address' instance");
    }
    return getMessagingJid();
  }

  public String getAdHocGroup()
  {
    // Throws unless the type is an application group.
    if (!isApplicationGroup())
    {
      throw new IllegalStateException("Instance of Address is not 'tmp group address' instance");
    }
    return getMessagingJid();
  }

  /**
   * Returns whether or not this {@link MsiAddress} represents a user or LMR device.
   *
   * @return whether or not this {@link MsiAddress} represents a user or LMR device.
   */
  public boolean isSingleAddress()
  {
    return (AddressType.ADDRESS_TYPE_USER == getAddressType() || AddressType.ADDRESS_TYPE_LMR_DEVICE == getAddressType());
  }

  /**
   * @return true if this {@link MsiAddress} represent a group address.
   */
  public boolean isGroup()
  {
    return AddressType.isGroup(getAddressType());
  }

  /**
   * @return true if this {@link MsiAddress} represent an application group address.
   */
  public boolean isApplicationGroup()
  {
    return AddressType.isApplicationGroup(getAddressType());
  }

  /**
   * syntactic sugar
   * @return true if this {@link MsiAddress} represent a Group type address.
   * @see #isGroup()
   */
  public boolean isAnyGroup()
  {
    return isGroup();
  }

  /**
   * Get the messaging address in JID string format.
   *
   * @return A jid formatted string that represents the messaging address. This should be used when constructing a message to send out to the messaging service.
   */
  public String getMessagingJid()
  {
    return applyJidEscapingToJidAddress(getAddressFormats().getJidAddressFormat().getAddressToStringBuilder().buildFromValues(this.addressFieldsValues));
  }

  /**
   * Get a sub address JID string format.
   *
   * @param firstSubAddressFieldName The name of the first UNS address field to be included.
   * @return A jid formatted string that represents the messaging sub address.
   */
  public String getSubJidString(String firstSubAddressFieldName)
  {
    return applyJidEscapingToJidAddress(getAddressFormats().getJidAddressFormat().getAddressToStringBuilder().buildSubAddress(this.addressFieldsValues, firstSubAddressFieldName));
  }

  /**
   * Applies jid escaping to a jid formatted address.
   * @param jidAddress A jid formatted address.
   * @return The address with escape characters applied. May return null if the original jid address was also null.
   */
  public static String applyJidEscapingToJidAddress(final String jidAddress)
  {
    if (jidAddress != null)
    {
      // Only apostrophes are escaped, e.g. "o'neil" becomes "o\27neil"; every other character
      // passes through unchanged.
      return jidAddress.replace("'", "\\27");
    }
    else
    {
      return jidAddress;
    }
  }

  /**
   * Get the address in UNS ID format.<br>
   * This address will not be jid escaped.
   *
   * @return The UNS ID formatted string that represents this address.
   */
  public String getMessagingUnsId()
  {
    // Built from the same field map as getMessagingJid, with no escaping applied.
    return getAddressFormats().getUnsIdAddressFormat().getAddressToStringBuilder().buildFromValues(this.addressFieldsValues);
  }

}
