package com.zalvidor.cs.internal.mgm;

import android.net.Uri;

/**
 * The contract used for the MGM provider.<br>
 * <br>
 * 
 */
public class MgmContract {

	/**
	 * An authority of the MGM provider.
	 */
	public static final String AUTHORITY = "com.zalvidor.mgm.v1";

	/**
	 * Scheme prefix shared by every Uri built in this class; each one is this prefix, then
	 * AUTHORITY, then a path.
	 */
	public static final String CONTENT_PREFIX = "content://";

	/**
	 * The individuals table name, used in sql queries
	 */
	public static final String INDIVIDUALS_TABLE = "msiindividuals";

	/**
	 * The groups table name, used in sql queries
	 */
	public static final String GROUPS_TABLE = "msigroups";

	/**
	 * Uri used to notify the end of the sync process.
	 */
	public static final Uri MGM_SYNC_COMPLETED_URI = Uri.parse(CONTENT_PREFIX
			+ AUTHORITY + ".sync");

	/**
	 * Protected rather than private, so subclasses can exist while other code cannot create
	 * instances directly.
	 */
	protected MgmContract() {
	}

	/**
	 * Helper method, shared for different members of this library to use for
	 * throwing illegal argument exception in case of attempting to create enum
	 * from value outside of allowed range
	 * 
	 * @param ordinal
	 *            ordinal integer used to instantiate enum value
	 * @param enumValues
	 *            array of available enum values
	 */
	public static void checkOrdinalWithinRange(final int ordinal,
			final Object[] enumValues) {
		// Accepts only 0 to length - 1, so the values[ordinal] lookups in the getFromOrdinal
		// methods never go out of bounds. For example, Boolean has two values, so only 0 and 1
		// pass.
		if (ordinal >= enumValues.length || ordinal < 0) {
			throw new IllegalArgumentException(
					"ConversationType initialized with nonexisting ordinal");
		}
	}

	/**
	 * This interface provides a set of common columns to be shared across all of
	 * the MGM tables.
	 */
	public interface BaseColumns {

		/**
		 * A unique identifier for the row.
		 */
		public static final String ID = "_id";

		/**
		 * A projection entry selecting the rowid aliased as the ID column
		 */
		public static final String ROW_ID = "rowid " + ID;

		/**
		 * The MSI UNS ID for the row which can be used for look-ups in other
		 * tables.
		 */
		public static final String UNS_ID = "uns_id";
	}

	/**
	 * The enumeration for boolean values stored as ordinals
	 */
	public static enum Boolean {
		/**
		 * The ordinals are the stored values: FALSE is 0 and TRUE is 1. Reordering these constants
		 * would flip how stored data is read back.
		 */
		FALSE, TRUE;

		/**
		 * Gets the boolean type based on the given ordinal
		 * 
		 * @param ordinal
		 *            the ordinal
		 * @return the boolean value
		 * @throws IllegalArgumentException
		 *             if the given ordinal is incorrect
		 */
		public static Boolean getFromOrdinal(final int ordinal) {
			// values() returns a fresh array on each call, so the range check and the lookup below
			// work on the same local copy.
			final Boolean[] values = Boolean.values();

			checkOrdinalWithinRange(ordinal, values);
			return values[ordinal];
		}
	}

	/**
	 * Defines all the MGM group columns
	 */
	public interface GroupColumns extends BaseColumns {

		/**
		 * The group's e-tag (for editing)
		 */
		public static final String E_TAG = "e_tag";

		/**
		 * The column value indicating if the group is private and has members
		 * hidden or not
		 */
		public static final String PRIVATE = "private";

		/**
		 * The column value indicating if the group is system created
		 */
		public static final String MY_SYS_GROUP = "my_sys_group";

		/**
		 * The column value indicating if the group is one of user's own groups
		 */
		public static final String MY_GROUP = "my_group";

		/**
		 * The column value indicating if the group is managed
		 */
		public static final String MANAGED = "managed";

		/**
		 * The subject of the group
		 */
		public static final String SUBJECT = "subject";

		/**
		 * The display name of the group
		 */
		public static final String DISPLAY_NAME = "display_name";

		/**
		 * The group's resource url
		 */
		public static final String RESOURCE_URL = "resource_url";

		/**
		 * The group's resource type
		 */
		public static final String GROUP_RESOURCE_TYPE = "resource_type";

		/**
		 * The time-stamp for the time when group entry was created or updated
		 */
		public static final String UPDATED = "updated";

		/**
		 * The additional group table data1 column
		 */
		public static final String DATA1 = "data1";

		/**
		 * The additional group table data2 column
		 */
		public static final String DATA2 = "data2";

		/**
		 * The normalized address column
		 */
		public static final String NORMALIZED_ADDRESS = "norm_address";

		/**
		 * The projection of all columns
		 */
		String[] PROJECTION_ALL_COLUMNS = { ROW_ID, // 0
				UNS_ID, // 1
				DISPLAY_NAME, // 2
				SUBJECT, // 3
				PRIVATE, // 4
				MY_SYS_GROUP, // 5
				MY_GROUP, // 6
				MANAGED, // 7
				RESOURCE_URL, // 8
				GROUP_RESOURCE_TYPE, // 9
				E_TAG, // 10
				UPDATED, // 11
				DATA1, // 12
				DATA2, // 13
				NORMALIZED_ADDRESS, // 14
		};
	}

	/**
	 * A class containing public access to the groups uri enumeration as well
	 * as sub-types of the groups.
	 * 
	 */
	public static final class MgmGroups {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/groups");

		/**
		 * The content:// style URL for this table. Return all groups that are
		 * owned by the user
		 */
		public static final Uri MY_GROUPS_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/mygroups");

		/**
		 * The content:// style URL for this table. Return all the groups that
		 * are managed by the user
		 */
		public static final Uri MANAGED_GROUPS_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/managedgroups");

		/**
		 * The content:// style URL for table containing all membership data
		 */
		public static final Uri GROUP_MEMBERSHIP = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/membership/all");

		/**
		 * The content:// style URL for table containing group membership data
		 * only for individuals
		 */
		public static final Uri INDIVIDUAL_GROUP_MEMBERSHIP = Uri
				.parse(CONTENT_PREFIX + AUTHORITY + "/membership/individuals");

		/**
		 * The content:// style URL for table containing group membership data
		 * only for nested groups
		 */
		public static final Uri NESTED_GROUP_MEMBERSHIP = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/membership/groups");

		/**
		 * The content:// style URL for table containing members of the groups
		 * with MSI ID only for individual members
		 */
		public static final Uri INDIVIDUAL_GROUP_MEMBERS = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/members/individual");

		/**
		 * The content:// style URL for table containing members of the groups
		 * with MSI ID only for nested groups
		 */
		public static final Uri NESTED_GROUP_MEMBERS = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/members/nested");

		/**
		 * The private constructor for the class
		 */
		private MgmGroups() {
		}

		/**
		 * A helper method to return the domain name for a given UNS ID for a
		 * group
		 * 
		 * @param unsId
		 *            the uns id
		 * @return the domain string or null if the unsId is incorrect
		 */
		public static final String getDomain(final String unsId) {
			final String[] parts;
			String domain = null;
			// A null id yields null instead of throwing.
			if (unsId != null) {
				// split drops trailing empty parts. "name@domain" gives "domain", "@domain" gives
				// "domain", "name@" gives only one part and so null. An id with no '@' or with
				// more than one '@' also gives null.
				parts = unsId.split("@");
				if (parts != null && parts.length == 2) {
					domain = parts[1];
				}

			}
			return domain;
		}
	}

	/**
	 * An enumeration of different types of UNS ID's for an individual
	 */
	public static enum IndividualResourceType {
		/**
		 * The {@link IndividualResourceType} that represents an astro suid.
		 */
		LMR_ASTRO_DEVICE("pres:suid."),

		/**
		 * The {@link IndividualResourceType} that represents a Tetra ISSI.
		 */
		LMR_TETRA_DEVICE("pres:issi."),

		/**
		 * The user type
		 */
		USER("pres:"),

		/**
		 * Unknown type
		 */
		UNDEFINED("");

		private String prefix;

		/**
		 * The prefix is fixed per constant and matched with startsWith, so it must stay a literal
		 * leading part of the id.
		 */
		private IndividualResourceType(final String prefix) {
			this.prefix = prefix;
		}

		/**
		 * Get the prefix of the string enumeration values of this
		 * {@link IndividualResourceType}.
		 * 
		 * @return the prefix.
		 */
		public String getPrefix() {
			return prefix;
		}

		/**
		 * Get the individual's universal num service representation without the
		 * prefix
		 * 
		 * @param individualId
		 *            the individual MSI ID
		 * @param type
		 *            the individual type that the unsId parameter represents
		 * @return the id without prefix. For example, with USER type: the id
		 *         pres:sip:user@domain.example will be converted to
		 *         sip:user@domain.example
		 * @throws IllegalArgumentException
		 *             when the unsId first characters doesn't match the typed
		 *             prefix needed
		 */
		public static String getWithoutPrefix(final String individualId,
				final IndividualResourceType type) {
			// The UNDEFINED prefix is empty, so it matches any id and the id comes back unchanged.
			// A null id throws NullPointerException here rather than IllegalArgumentException.
			if (!individualId.startsWith(type.prefix)) {
				throw new IllegalArgumentException(
						"Uns ID shall start with typePrefix");
			}
			return individualId.substring(type.prefix.length(),
					individualId.length());
		}

		/**
		 * Returns the {@link IndividualResourceType} for a unsId
		 * 
		 * @param unsId
		 *            the unsId to query the type
		 * @return the {@link IndividualResourceType}, the type matching unsId's
		 *         prefix if any, otherwise
		 *         {@link IndividualResourceType#UNDEFINED} if none of prefix
		 *         matches
		 */
		public static IndividualResourceType getFromUnsId(final String unsId) {
			// Declaration order decides the result, because the first matching prefix wins. The
			// two LMR prefixes both begin with USER's "pres:", so they must be declared before
			// USER, or every device id would be typed USER. A null id gives UNDEFINED.
			IndividualResourceType matchingType = UNDEFINED;
			if (unsId != null) {
				final IndividualResourceType[] individualTypes = IndividualResourceType
						.values();
				for (final IndividualResourceType individualType : individualTypes) {
					// UNDEFINED is skipped because its empty prefix would match every id.
					if (!UNDEFINED.equals(individualType)) {
						final String idPrefix = individualType.getPrefix();
						if (unsId.startsWith(idPrefix)) {
							matchingType = individualType;
							break;
						}
					}
				}
			}
			return matchingType;
		}

		/**
		 * Gets this enumeration based on the given ordinal
		 * 
		 * @param ordinal
		 *            the ordinal
		 * @return the {@link IndividualResourceType}
		 * @throws IllegalArgumentException
		 *             if the given ordinal is incorrect
		 */
		public static IndividualResourceType getFromOrdinal(final int ordinal) {
			final IndividualResourceType[] values = IndividualResourceType
					.values();
			checkOrdinalWithinRange(ordinal, values);
			return values[ordinal];
		}

		/**
		 * Returns the given id without the prefix of its type
		 * 
		 * @param id
		 *            the id to strip
		 * @return the id without its type prefix
		 */
		public static String getIdWithoutPrefix(final String id) {
			// The type is derived from the id itself, so the prefix check in getWithoutPrefix
			// always passes. An id with no known prefix is returned unchanged, and a null id
			// throws NullPointerException inside getWithoutPrefix.
			return IndividualResourceType.getWithoutPrefix(id,
					IndividualResourceType.getFromUnsId(id));
		}

		/**
		 * Returns the prefix of the given member type
		 * 
		 * @param membertype
		 *            the member type
		 * @return the prefix, or null if the member type is null
		 */
		public static String getIndividualsPrefix(
				final IndividualResourceType membertype) {
			// Null-tolerant, unlike getPrefix() called directly on a null reference.
			return membertype == null ? null : membertype.getPrefix();
		}

		/**
		 * Returns the type of the individual with the given id
		 * 
		 * @param id
		 *            the id of the individual
		 * @return the {@link IndividualResourceType} of individual
		 */
		public static IndividualResourceType getIndividualType(final String id) {
			return IndividualResourceType.getFromUnsId(id);
		}

		/**
		 * Checks if UNS Id prepresents LMR device
		 * @param type checked type
		 * @return true if the type represents one of LMR devices
		 */
		public static boolean isLMRType(final IndividualResourceType type) {
			// Only the two device types count; USER and UNDEFINED do not.
			return type == LMR_ASTRO_DEVICE || type == LMR_TETRA_DEVICE;
		}
	}

	/**
	 * An enumeration of different types of UNS ID's for the group resource
	 */
	public static enum GroupResourceType {
		/**
		 * The {@link GroupResourceType} that represents a Tetra talk group
		 */
		TETRA_TALKGROUP(getLmrTalkGroupPrefix() + "gssi."),

		/**
		 * The {@link GroupResourceType} that represents a Tetra site.
		 */
		TETRA_SITEGROUP(getLmrSiteGroupPrefix() + "dsid."),

		/**
		 * The {@link GroupResourceType} that represents a P25 talk group
		 */
		P25_TALKGROUP(getLmrTalkGroupPrefix() + "sgid."),

		/**
		 * The {@link GroupResourceType} that represents a P25 site.
		 */
		P25_SITEGROUP(getLmrSiteGroupPrefix() + "asid."),

		/**
		 * The {@link GroupResourceType} that represents an static group
		 */
		STATIC_GROUP("static:"),

		/**
		 * The {@link GroupResourceType} that represents an application created
		 * group
		 */
		APPLICATION_GROUP("group:"),

		/**
		 * Unknown group type
		 */
		UNDEFINED("");

		/**
		 * UNS Id prefix for the LMR TALK GROUP Group TYPE
		 */
		private static final String LMR_TG_PREFIX = "tg:";

		/**
		 * UNS Id prefix for the LMR SITE group
		 */
		private static final String LMR_SITE_GROUP_PREFIX = "site:";

		/**
		 * @return the prefix for the LMR TALK GROUP Group TYPE
		 */
		public static final String getLmrTalkGroupPrefix() {
			// LMR_TG_PREFIX is a compile-time constant, so it already holds its value when the
			// enum constants above call this during class initialization. A non-constant value
			// would still be null at that point and would produce prefixes such as "nullgssi.".
			return LMR_TG_PREFIX;
		}

		/**
		 * @return the prefix for LMR SITE group
		 */
		public static final String getLmrSiteGroupPrefix() {
			// Same rule as the talk-group prefix. For example, TETRA_SITEGROUP's prefix is "site:"
			// + "dsid." = "site:dsid.".
			return LMR_SITE_GROUP_PREFIX;
		}

		private String prefix;

		private GroupResourceType(final String prefix) {
			this.prefix = prefix;
		}

		/**
		 * Get the prefix of the string enumeration values of this
		 * {@link GroupResourceType}.
		 * 
		 * @return the prefix.
		 */
		public String getPrefix() {
			return prefix;
		}

		/**
		 * Get the group's universal num service representation without the
		 * prefix
		 * 
		 * @param individualId
		 *            the group UNS ID
		 * @param type
		 *            the group type that the unsId parameter represents
		 * @return the id without prefix
		 * @throws IllegalArgumentException
		 *             when the unsId first characters doesn't match the typed
		 *             prefix needed
		 */
		public static String getWithoutPrefix(final String individualId,
				final GroupResourceType type) {
			// As with individuals, UNDEFINED's empty prefix matches any id, and a null id throws
			// NullPointerException.
			if (!individualId.startsWith(type.prefix)) {
				throw new IllegalArgumentException(
						"Uns ID shall start with typePrefix");
			}
			// For example, TETRA_TALKGROUP's "tg:gssi." is 8 characters, so "tg:gssi.X" becomes
			// "X".
			return individualId.substring(type.prefix.length(),
					individualId.length());
		}

		/**
		 * Returns the {@link GroupResourceType} for a unsId
		 * 
		 * @param unsId
		 *            the unsId to query the type
		 * @return the {@link GroupResourceType}, the type matching unsId's
		 *         prefix if any, otherwise
		 *         {@link GroupResourceType#UNDEFINED} if none of prefix
		 *         matches
		 */
		public static GroupResourceType getFromUnsId(final String unsId) {
			// Unlike IndividualResourceType.getFromUnsId, a null id here throws
			// NullPointerException. No group prefix begins with another, so the first match is the
			// only match.
			GroupResourceType matchingType = UNDEFINED;
			final GroupResourceType[] groupTypes = GroupResourceType.values();
			for (final GroupResourceType groupType : groupTypes) {
				if (!UNDEFINED.equals(groupType) && unsId.startsWith(groupType.getPrefix())) {
					matchingType = groupType;
					break;
				}
			}
			return matchingType;
		}

		/**
		 * Gets this enumeration based on the given ordinal
		 * 
		 * @param ordinal
		 *            the ordinal
		 * @return the {@link GroupResourceType}
		 * @throws IllegalArgumentException
		 *             if the given ordinal is incorrect
		 */
		public static GroupResourceType getFromOrdinal(final int ordinal) {
			final GroupResourceType[] values = GroupResourceType.values();
			checkOrdinalWithinRange(ordinal, values);
			return values[ordinal];
		}

		/**
		 * Returns the given id without the prefix of its type
		 * 
		 * @param id
		 *            the id to strip
		 * @return the id without its type prefix
		 */
		public static String getIdWithoutPrefix(final String id) {
			// The type comes from the id itself, so this never throws IllegalArgumentException. An
			// unrecognised id is returned unchanged.
			return GroupResourceType.getWithoutPrefix(id,
					GroupResourceType.getFromUnsId(id));
		}

		/**
		 * Returns the prefix of the given group type
		 * 
		 * @param membertype
		 *            the group type
		 * @return the prefix, or null if the group type is null
		 */
		public static String getGroupPrefix(
				final GroupResourceType membertype) {
			return membertype == null ? null : membertype.getPrefix();
		}

		/**
		 * Returns the type of the group with the given id
		 * 
		 * @param id
		 *            the id of the group
		 * @return the {@link GroupResourceType} of group
		 */
		public static GroupResourceType getGroupType(final String id) {
			// UNDEFINED is not skipped here. This gives the same result as getFromUnsId only
			// because UNDEFINED is declared last; moving it earlier would make every id UNDEFINED.
			// A null id throws NullPointerException.
			GroupResourceType matchingType = UNDEFINED;
			final GroupResourceType[] groupTypes = GroupResourceType.values();
			for (final GroupResourceType groupType : groupTypes) {
				final String idPrefix = groupType.prefix;
				if (id.startsWith(idPrefix)) {
					matchingType = groupType;
					break;
				}
			}
			return matchingType;
		}
	}

	/**
	 * The MSI Individual Columns used to define the individual data
	 */
	public interface IndividualColumns extends BaseColumns {

		/**
		 * The individual's display name
		 */
		public static final String DISPLAY_NAME = "display_name";

		/**
		 * The MSI resource type column.
		 */
		public static final String RESOURCE_TYPE = "resource_type";

		/**
		 * The column for the individual resource url
		 */
		public static final String RESOURCE_URL = "resource_url";

		/**
		 * The column for the individual etag
		 */
		public static final String E_TAG = "e_tag";

		/**
		 * The individual's normalized address.
		 */
		public static final String NORMALIZED_ADDRESS = "norm_address";

		/**
		 * The class of the MSI individual
		 */
		public static final String CLASS = "class";

		/**
		 * The projection of all columns
		 */
		String[] PROJECTION_ALL_COLUMNS = { ROW_ID, UNS_ID, DISPLAY_NAME,
				RESOURCE_TYPE, RESOURCE_URL, E_TAG, NORMALIZED_ADDRESS, CLASS };
	}

	/**
	 * The columns for the membership data
	 * 
	 */
	public interface MgmGroupMembershipColumns {

		/**
		 * The primary key row id.
		 */
		public static final String ID = "_ID";

		/**
		 * The UNS id of the parent group the member in the row id
		 */
		public static final String PARENT_GROUP_UID = "MsiGroupParent_UnsID";

		/**
		 * The UNS id of the member of the group that is defined in this row
		 */
		public static final String MEMBER_UNS_ID = "uns_id";

		/**
		 * The MSI MemberType indicating if this column represents a group or an
		 * individual
		 * 
		 */
		public static final String CHILD_TYPE = "membership_type";

		/**
		 * The time stamp for when this row was updated
		 */
		public static final String UPDATED = "updated";
	}

	/**
	 * This enumeration is used to describe if a child is a group or an
	 * individual.
	 * 
	 */
	public static enum MembershipType {
		/**
		 * Undefined child type.
		 */
		UNDEFINED,
		/**
		 * Individual child type
		 */
		INDIVIDUAL,
		/**
		 * Group child type
		 * 
		 */
		GROUP;

		/**
		 * Gets this enumeration based on the given ordinal
		 * 
		 * @param ordinal
		 *            the ordinal
		 * @return the {@link MembershipType}
		 * @throws IllegalArgumentException
		 *             if the given ordinal is incorrect
		 */
		public static MembershipType getFromOrdinal(final int ordinal) {
			// The ordinals are the stored values: UNDEFINED is 0, INDIVIDUAL is 1 and GROUP is 2.
			// Reordering the constants changes how existing values are decoded.
			final MembershipType values[] = MembershipType.values();
			checkOrdinalWithinRange(ordinal, values);

			return values[ordinal];
		}
	}

	/**
	 * A class that contains access to the URIs in the MSI Individual table.
	 * 
	 */
	public static final class MgmIndividuals {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/individuals");

		/**
		 * The content:// style URL for this table that represents removed
		 * individual
		 */
		public static final Uri REMOVED_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/removed_individuals");

		/**
		 * The content:// style URL for this table. Return all individuals
		 */
		public static final Uri ALL_USERS_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/all_individuals");

		/**
		 * The content:// style URL for this table for searching individual by
		 * name
		 */
		public static final Uri SEARCH_BY_NAME_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/individuals/search_by_name/");

		/**
		 * The private constructor for the class
		 */
		private MgmIndividuals() {
		}
	}

}
