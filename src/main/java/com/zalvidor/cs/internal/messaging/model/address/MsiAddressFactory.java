/*
 * Builds MsiAddress subclasses from JID strings, UNS ID strings, database cursors or
 * ContentValues, and keeps created instances in weakly keyed caches so repeated strings return the
 * same object. The type of a string is found by trying each subclass's format parser in a fixed
 * order, unless a cached instance already records it. The cursor and ContentValues paths read the
 * jid_address column, create the address through the JID path, then set the ignored flag on the
 * returned instance. The caches are static synchronized maps, so each single get or put is
 * synchronized.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.zalvidor.cs.internal.messaging.Messaging.AddressColumns.AddressType;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Factory used to provide the desired address object, reusing already created instances.
 * 
 */
public class MsiAddressFactory
{
	private static final String TAG = MsiAddressFactory.class.getSimpleName();
	/**
	 * Keyed by the JID string. WeakHashMap drops an entry once its key string is no longer
	 * strongly referenced elsewhere, so a later call may build a new instance for an equal string.
	 */
	private static Map<String, MsiAddress> createdAddressesByJidCache = Collections.synchronizedMap(new WeakHashMap<String, MsiAddress>());
	/**
	 * Separate cache for UNS ID strings with the same weak-key behaviour; an address created
	 * through both the JID and the UNS ID path becomes two distinct objects.
	 */
	private static Map<String, MsiAddress> createdAddressesByUnsIdCache = Collections.synchronizedMap(new WeakHashMap<String, MsiAddress>());
	/**
	 * Holds the resolved column indexes for each Cursor object, so getColumnIndex runs once per
	 * cursor. The entry goes away when the cursor itself is collected.
	 */
	private static Map<Cursor, int[]> cursorColumnIndexesCache = Collections.synchronizedMap(new WeakHashMap<Cursor, int[]>());

	private static final String FROM_CONTENTVALUES_ERROR = "There is no %s field in Content Values. It is required to create MsiAddress Object";

	/**
	 * Equals the -1 that Cursor.getColumnIndex returns for a missing column, so a resolved slot
	 * holding it means the column is absent.
	 */
	private static final int UNINITIALIZED_VALUE = -1;
	private static final String EMPTY_STRING = "";

	/**
	 * Returns a fresh array with one slot per ADDRESS_COLUMNS_INDEXES constant, three in all, each
	 * set to UNINITIALIZED_VALUE.
	 */
	static int[] getNewUninitializedIndexes()
	{
		int[] indexes = new int[ADDRESS_COLUMNS_INDEXES.values().length];
		Arrays.fill(indexes, UNINITIALIZED_VALUE);
		return indexes;
	}

	/**
	 * Each constant's ordinal is its slot in the index array and its toString is the column name
	 * looked up. For example, JID_ADDRESS has ordinal 1 and column name jid_address.
	 */
	private enum ADDRESS_COLUMNS_INDEXES
	{

		ADDRESS_TYPE
		{

			@Override
			public String toString()
			{
				return "address_type";
			}
		},
		JID_ADDRESS
		{

			@Override
			public String toString()
			{
				return "jid_address";
			}
		},
		IGNORED
		{

			@Override
			public String toString()
			{
				return "ignored";
			}
		};
	}

	private MsiAddressFactory()
	{

	}

	/**
	 * Checks the cache first, then each format's UNS ID parser in turn, returning the first match.
	 * Because the first match wins, moving a check changes the result for any string that two
	 * formats both accept.
	 */
	public static AddressType addressTypeFromUnsId(String address)
	{
		MsiAddress createdAddress = createdAddressesByUnsIdCache.get(address);
		if (createdAddress != null) return createdAddress.getAddressType();
		if (AstroDeviceAddress.addressFormats.getUnsIdAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_LMR_DEVICE;
		else if (UserAddress.addressFormats.getUnsIdAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_USER;

		else if (StaticGroupAddress.addressFormats.getUnsIdAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_STATIC_GROUP;
		else if (ApplicationGroupAddress.addressFormats.getUnsIdAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_APPLICATION_GROUP;
		else if (AstroTalkGroupAddress.addressFormats.getUnsIdAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_LMR_TG;
		else if (AstroSiteGroupAddress.addressFormats.getUnsIdAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_LMR_SITE_GROUP;
		else return AddressType.ADDRESS_TYPE_UNDEFINED;
	}

	/**
	 * Same approach for JID strings but in a different order, with static group first and user
	 * last, so a string accepted by the user parser and an earlier one gets the earlier type.
	 */
	public static AddressType addressTypeFromJid(String address)
	{
		MsiAddress createdAddress = createdAddressesByJidCache.get(address);
		if (createdAddress != null) return createdAddress.getAddressType();

		if (StaticGroupAddress.addressFormats.getJidAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_STATIC_GROUP;
		else if (ApplicationGroupAddress.addressFormats.getJidAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_APPLICATION_GROUP;
		else if (AstroDeviceAddress.addressFormats.getJidAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_LMR_DEVICE;
		else if (AstroTalkGroupAddress.addressFormats.getJidAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_LMR_TG;
		else if (AstroSiteGroupAddress.addressFormats.getJidAddressFormat().getParser()
				.isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_LMR_SITE_GROUP;
		else if (UserAddress.addressFormats.getJidAddressFormat().getParser().isAddressInFormat(address)) return AddressType.ADDRESS_TYPE_USER;
		return AddressType.ADDRESS_TYPE_UNDEFINED;
	}

	public static boolean isApplicationGroup(String unsIdAddress)
	{
		AddressType addressType = addressTypeFromUnsId(unsIdAddress);
		return addressType == AddressType.ADDRESS_TYPE_APPLICATION_GROUP ? true : false;
	}

	public static MsiAddress createAddressUsingJidFormat(String address)
	{
		AddressType addressType = addressTypeFromJid(address);
		return createAddressUsingJidFormat(address, addressType);
	}

	public static MsiAddress createAddressUsingUnsIdFormat(String address)
	{
		AddressType addressType = addressTypeFromUnsId(address);
		return createAddressUsingUnsIdFormat(address, addressType);
	}

	public static MsiAddress createAddressUsingUnsIdFormat(String address, String additionalDomainParts)
	{
		AddressType addressType = addressTypeFromUnsId(address);
		return createAddressUsingUnsIdFormat(address, addressType, additionalDomainParts);
	}

	/**
	 * An empty or null address yields a new UndefinedAddress with an empty string, which is not
	 * cached. On a cache hit the addressType argument is ignored and the cached instance is
	 * returned whatever its type; a null type is rejected only on a miss.
	 */
	public static MsiAddress createAddressUsingJidFormat(String address, AddressType addressType)
	{
		if (TextUtils.isEmpty(address)) { return new UndefinedAddress("", true); }

		MsiAddress createdAddress = createdAddressesByJidCache.get(address);
		if (createdAddress == null)
		{
			if (addressType == null)
			{
				Log.e(TAG, "Null address type for address " + address);
				throw new IllegalArgumentException();
			}
			switch (addressType)
			{
				case ADDRESS_TYPE_USER:
					createdAddress = new UserAddress(address, true);
					break;
				case ADDRESS_TYPE_APPLICATION_GROUP:
					createdAddress = new ApplicationGroupAddress(address, true);
					break;
				case ADDRESS_TYPE_STATIC_GROUP:
					createdAddress = new StaticGroupAddress(address, true);
					break;
				case ADDRESS_TYPE_LMR_DEVICE:
					createdAddress = new AstroDeviceAddress(address, true);
					break;
				case ADDRESS_TYPE_LMR_TG:
					createdAddress = new AstroTalkGroupAddress(address, true);
					break;
				case ADDRESS_TYPE_LMR_SITE_GROUP:
					createdAddress = new AstroSiteGroupAddress(address, true);
					break;
				case ADDRESS_TYPE_UNDEFINED:
					createdAddress = new UndefinedAddress(address, true);
					break;
			}
			// The new instance is cached under the exact JID string, so later calls with the same
			// string share it.
			createdAddressesByJidCache.put(address, createdAddress);
		}
		return createdAddress;
	}

	public static MsiAddress createAddressUsingUnsIdFormat(String address, AddressType addressType)
	{
		return createAddressUsingUnsIdFormat(address, addressType, null);
	}

	/**
	 * Unlike the JID path, a null address becomes an empty string and is cached. addressType must
	 * be non-null on a cache miss, because switching on a null enum throws NullPointerException.
	 */
	public static MsiAddress createAddressUsingUnsIdFormat(String address, AddressType addressType,
			String additionalDomainParts)
	{
		if (address == null) address = EMPTY_STRING;
		// The cache key is the address alone, so a hit returns the earlier instance even when a
		// different addressType or additionalDomainParts is passed now.
		MsiAddress createdAddress = createdAddressesByUnsIdCache.get(address);
		if (createdAddress == null)
		{
			switch (addressType)
			{
				case ADDRESS_TYPE_USER:
					createdAddress = new UserAddress(address, false);
					break;
				case ADDRESS_TYPE_APPLICATION_GROUP:
					createdAddress = new ApplicationGroupAddress(address, false);
					break;
				case ADDRESS_TYPE_STATIC_GROUP:
					createdAddress = new StaticGroupAddress(address, false);
					break;
				case ADDRESS_TYPE_LMR_DEVICE:
					createdAddress = new AstroDeviceAddress(address, false);
					break;
				case ADDRESS_TYPE_LMR_TG:
					// Only the talk group and site group types receive additionalDomainParts; the
					// other types are built from the address alone.
					createdAddress = new AstroTalkGroupAddress(address, additionalDomainParts);
					break;
				case ADDRESS_TYPE_LMR_SITE_GROUP:
					createdAddress = new AstroSiteGroupAddress(address, additionalDomainParts);
					break;
				case ADDRESS_TYPE_UNDEFINED:
					createdAddress = new UndefinedAddress(address, false);
					break;
				default:
					createdAddress = new UndefinedAddress(address, false);
			}
			createdAddressesByUnsIdCache.put(address, createdAddress);
		}
		return createdAddress;
	}

	/**
	 * Logs and returns null when the cursor is null, closed or cannot reach the position, or lacks
	 * the jid_address or address_type column. The ignored column is optional.
	 */
	public static MsiAddress getFromCursor(Cursor dbCursor, int position)
	{
		if (!moveCursorToPosition(dbCursor, position))
		{
			Log.e(TAG, "position outside of cursor count:" + position);
			return null;
		}

		int[] indexes = getColumnIndexFromColumnNames(dbCursor);
		if (UNINITIALIZED_VALUE == indexes[ADDRESS_COLUMNS_INDEXES.JID_ADDRESS.ordinal()]
				|| UNINITIALIZED_VALUE == indexes[ADDRESS_COLUMNS_INDEXES.ADDRESS_TYPE.ordinal()])
		{
			Log.e(TAG, "cursor doesn't contain valid address object");
			return null;
		}
		String jidAddress = dbCursor.getString(indexes[ADDRESS_COLUMNS_INDEXES.JID_ADDRESS.ordinal()]);
		// The address counts as ignored only when the column exists and holds exactly 1; a missing
		// column, or a value such as 0 or 2, gives false.
		Boolean isAddressIgnored = UNINITIALIZED_VALUE != indexes[ADDRESS_COLUMNS_INDEXES.IGNORED.ordinal()]
				&& dbCursor.getInt(indexes[ADDRESS_COLUMNS_INDEXES.IGNORED.ordinal()]) == 1 ? true : false;
		// The type is derived from the JID string, not read from the address_type column; that
		// column only has to be present.
		MsiAddress address = MsiAddressFactory.createAddressUsingJidFormat(jidAddress);
		address.setAddressIgnored(isAddressIgnored);
		return address;
	}

	private static int[] getColumnIndexFromColumnNames(Cursor cursor)
	{
		// new object will be created only during first call
		int[] indexes = cursorColumnIndexesCache.get(cursor);
		if (indexes != null) { return indexes; }

		indexes = getNewUninitializedIndexes();
		indexes[ADDRESS_COLUMNS_INDEXES.ADDRESS_TYPE.ordinal()] = cursor.getColumnIndex(ADDRESS_COLUMNS_INDEXES.ADDRESS_TYPE
				.toString());
		indexes[ADDRESS_COLUMNS_INDEXES.JID_ADDRESS.ordinal()] = cursor.getColumnIndex(ADDRESS_COLUMNS_INDEXES.JID_ADDRESS
				.toString());
		indexes[ADDRESS_COLUMNS_INDEXES.IGNORED.ordinal()] = cursor.getColumnIndex(ADDRESS_COLUMNS_INDEXES.IGNORED.toString());
		// Cached even when some columns are missing, so later calls on the same cursor skip
		// getColumnIndex and see the same -1 slots.
		cursorColumnIndexesCache.put(cursor, indexes);
		return indexes;
	}

	private static boolean moveCursorToPosition(Cursor dbCursor, int position)
	{
		if (dbCursor == null || dbCursor.isClosed())
		{
			Log.e(TAG, "cursor corrupted");
			return false;
		}
		// Rejects positions at or past the count; for example, position 3 fails with 3 rows. A
		// negative position passes this check and is caught when moveToPosition returns false.
		if (dbCursor.getCount() <= position)
		{
			Log.e(TAG, "cursor count less than expected");
			return false;
		}
		boolean positionChanged = dbCursor.moveToPosition(position);
		if (!positionChanged)
		{
			Log.e(TAG, "cursor move failed, probably position of out cursor bound");
			return false;
		}
		return true;
	}

	/**
	 * jid_address and address_type are required; if either is missing, IllegalArgumentException is
	 * thrown with FROM_CONTENTVALUES_ERROR naming that field. ignored is optional and defaults to
	 * false.
	 */
	public static MsiAddress getFromContentValues(ContentValues dbContentValues)
	{
		String address = dbContentValues.getAsString("jid_address");
		Integer addressType = dbContentValues.getAsInteger("address_type");
		if (address == null) throw new IllegalArgumentException(dbContentValues.toString() + String.format(Locale.getDefault(),
				FROM_CONTENTVALUES_ERROR, "jid_address"));
		if (addressType == null) throw new IllegalArgumentException(String.format(Locale.getDefault(), FROM_CONTENTVALUES_ERROR,
				"address_type"));

		Boolean isAddressIgnored;
		isAddressIgnored = dbContentValues.getAsBoolean("ignored");
		if (isAddressIgnored == null) isAddressIgnored = false;

		// The stored type ordinal is passed in, so on a cache miss no parser is consulted; on a
		// hit the cached instance is returned instead.
		MsiAddress msiAddress = MsiAddressFactory.createAddressUsingJidFormat(address, AddressType.getFromOrdinal(addressType));
		msiAddress.setAddressIgnored(isAddressIgnored);
		return msiAddress;
	}
}
