/*
 * Holds one group record and converts it between the forms it travels in: ContentValues for
 * database writes, Cursor rows and ContentValues for reads, and Parcel for passing between Android
 * components. The constructors that take a UNS ID lowercase it, and a missing display name falls
 * back to a name that MgmEntityHelper derives from that ID. The lists of individual and
 * nested-group members live only on the object and in Parcels; they are filled by
 * fillMembersFromCursor or by the Builder, and are left out of getContentValues, equals and
 * hashCode. The Parcel write and read order must stay in step.
 */
package com.zalvidor.cs.internal.mgm.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalvidor.cs.internal.common.IStorable;
import com.zalvidor.cs.internal.common.Util;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.MgmContract.GroupResourceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MgmGroup implements IStorable, Parcelable {

    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_UPDATED = 0;
    public static final boolean DEFAULT_MY_GROUP = false;
    public static final boolean DEFAULT_MY_SYSGROUP = false;
    public static final boolean DEFAULT_PRIVATE = false;
    public static final boolean DEFAULT_MANAGED = false;

    /**
     * Android uses this creator to rebuild groups from a Parcel; it delegates to the Parcel
     * constructor, so both depend on the field order in writeToParcel.
     */
    public static final Parcelable.Creator<MgmGroup> CREATOR = new Parcelable.Creator<MgmGroup>() {
        @Override
        public MgmGroup createFromParcel(Parcel source) {
            return new MgmGroup(source);
        }

        @Override
        public MgmGroup[] newArray(int size) {
            return new MgmGroup[size];
        }
    };

    // Stored values of MgmContract.Boolean
    private static final int TRUE = MgmContract.Boolean.TRUE.ordinal();
    /**
     * Flags are written to the database as these ordinals. When reading, fromContentValues treats
     * any nonzero value as true.
     */
    private static final int FALSE = MgmContract.Boolean.FALSE.ordinal();

    // This is the unique id
    private String unsId;
    /**
     * The prefix of this type is what getUnsIdNoPrefix strips from unsId, and it selects the rule
     * MgmEntityHelper uses to build a fallback display name.
     */
    private GroupResourceType groupResourceType;
    private String displayName;
    private String subject;
    private boolean isPrivate;
    private boolean isMySysGroup;
    private boolean isMyGroup;
    private boolean isManaged;
    private String resourceUrl;
    private String eTag;
    /**
     * Written and read as a plain int under the "updated" column; DEFAULT_UPDATED is the fallback
     * when a cursor row gives no value.
     */
    private int isUpdated;
    private String data1;
    private String data2;
    private String normalizedAddress;
    /**
     * Both member lists start empty, so toString, the copy getters and writeToParcel work on a
     * group that never had members added.
     */
    private List<String> mIndividualMembersUnsIds = new ArrayList<>();
    private List<String> mGroupMembersUnsIds = new ArrayList<>();

    /**
     * Used only by nothing shown here; the Builder and the factories go through the full private
     * constructor instead.
     */
    private MgmGroup() { }

    /**
     * Create an MgmGroup from a Parcel
     */
    public MgmGroup(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them; changing one side without
        // the other shifts every later value. unsId is taken as written, with no lowercasing.
        unsId = in.readString();
        groupResourceType = GroupResourceType.getFromOrdinal(in.readInt());
        displayName = in.readString();
        subject = in.readString();
        resourceUrl = in.readString();
        eTag = in.readString();
        isUpdated = in.readInt();
        data1 = in.readString();
        data2 = in.readString();
        // readStringList appends into the existing, already empty, lists instead of replacing
        // them.
        in.readStringList(mIndividualMembersUnsIds);
        in.readStringList(mGroupMembersUnsIds);
        // The four flags travel as one boolean array; the index order here must match the array
        // literal in writeToParcel.
        boolean[] booleans = new boolean[4];
        in.readBooleanArray(booleans);
        isPrivate = booleans[0];
        isMySysGroup = booleans[1];
        isMyGroup = booleans[2];
        isManaged = booleans[3];
        normalizedAddress = in.readString();
    }

    /**
     * Create a new Group
     *
     * @param unsId             UnsId
     * @param groupResourceType Group Resource Type
     */
    public MgmGroup(String unsId, GroupResourceType groupResourceType) {
        // Fails with IllegalArgumentException before any field is set, so no half-built group
        // escapes.
        validateRequiredParameters(unsId, groupResourceType);
        // Lowercasing makes IDs that differ only in case compare equal in equals, e.g. "Group.A"
        // and "group.a" both store "group.a".
        this.unsId = unsId.toLowerCase();
        this.groupResourceType = groupResourceType;
        this.isManaged = DEFAULT_MANAGED;
        this.isMyGroup = DEFAULT_MY_GROUP;
        this.isMySysGroup = DEFAULT_MY_SYSGROUP;
        this.isPrivate = DEFAULT_PRIVATE;
    }

    /**
     * Shared by the cursor and ContentValues factories and the Builder. It does not validate, so a
     * null unsId raises NullPointerException at toLowerCase, while a null type is stored as is.
     */
    private MgmGroup(String unsId, GroupResourceType groupResourceType, String displayName, String subject,
                     boolean isPrivate, boolean isMySysGroup, boolean isMyGroup, boolean isManaged,
                     String resourceUrl, String eTag, int isUpdated, String data1, String data2, String normalizedAddress) {
        this.unsId = unsId.toLowerCase();
        this.groupResourceType = groupResourceType;
        this.displayName = displayName;
        this.subject = subject;
        this.isPrivate = isPrivate;
        this.isMySysGroup = isMySysGroup;
        this.isMyGroup = isMyGroup;
        this.isManaged = isManaged;
        this.resourceUrl = resourceUrl;
        this.eTag = eTag;
        this.isUpdated = isUpdated;
        this.data1 = data1;
        this.data2 = data2;
        this.normalizedAddress = normalizedAddress;
    }

    /**
     * Create a new Group
     *
     * @param unsId             UnsId
     * @param groupResourceType Group Resource Type
     */
    public MgmGroup(String unsId, GroupResourceType groupResourceType, boolean isManaged, boolean isMyGroup,
                    boolean isMySysGroup, boolean isPrivate, String normalizedAddress) {
        // Same null checks as the two-argument constructor; the flags and normalized address are
        // taken as given, and the other text fields stay null.
        validateRequiredParameters(unsId, groupResourceType);
        this.unsId = unsId.toLowerCase();
        this.groupResourceType = groupResourceType;
        this.isManaged = isManaged;
        this.isMyGroup = isMyGroup;
        this.isMySysGroup = isMySysGroup;
        this.isPrivate = isPrivate;
        this.normalizedAddress = normalizedAddress;
    }

    private static void validateRequiredParameters(String unsId, GroupResourceType groupResourceType) {
        if (null == unsId || null == groupResourceType) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public ContentValues getContentValues() {
        // Column names here must match those read back in fromContentValues and getFromCursor.
        // Member lists are not stored; they come from a separate membership query through
        // fillMembersFromCursor.
        ContentValues values = new ContentValues();
        values.put("uns_id", unsId);
        // The resource type is stored by ordinal, so reordering GroupResourceType constants
        // changes how stored rows are read back.
        values.put("resource_type", groupResourceType.ordinal());
        values.put("display_name", displayName);
        values.put("subject", subject);
        values.put("resource_url", resourceUrl);
        values.put("private", isPrivate ? TRUE : FALSE);
        values.put("my_sys_group", isMySysGroup ? TRUE : FALSE);
        values.put("my_group", isMyGroup ? TRUE : FALSE);
        values.put("managed", isManaged ? TRUE : FALSE);
        values.put("e_tag", eTag);
        values.put("updated", isUpdated);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("norm_address", normalizedAddress);
        return values;
    }

    /**
     * Returns null for null input, for a missing uns_id, or when the stored ordinal maps to
     * UNDEFINED, so callers must check the result.
     */
    public static MgmGroup fromContentValues(ContentValues contentValues) {
        if (null == contentValues) {
            return null;
        }
        String newUnsId = contentValues.getAsString("uns_id");
        GroupResourceType newGroupResourceType = GroupResourceType.getFromOrdinal(contentValues.getAsInteger("resource_type"));
        if (null == newUnsId || GroupResourceType.UNDEFINED == newGroupResourceType) {
            return null;
        }
        String newDisplayName = contentValues.getAsString("display_name");
        String newSubject = contentValues.getAsString("subject");
        // Any nonzero integer is read as true; the flag keys are read as Integer and unboxed.
        boolean newIsPrivate = contentValues.getAsInteger("private") != 0;
        boolean newIsMySysGroup = contentValues.getAsInteger("my_sys_group") != 0;
        boolean newIsMyGroup = contentValues.getAsInteger("my_group") != 0;
        boolean newIsManaged = contentValues.getAsInteger("managed") != 0;
        String newResourceUrl = contentValues.getAsString("resource_url");
        String newETag = contentValues.getAsString("e_tag");
        int newIsUpdated = contentValues.getAsInteger("updated");
        String newData1 = contentValues.getAsString("data1");
        String newData2 = contentValues.getAsString("data2");
        String newNormalizedAddress = contentValues.getAsString("norm_address");
        return new MgmGroup(newUnsId, newGroupResourceType, newDisplayName, newSubject, newIsPrivate, newIsMySysGroup,
                newIsMyGroup, newIsManaged, newResourceUrl, newETag, newIsUpdated, newData1, newData2, newNormalizedAddress);

    }

    /**
     * Returns null for a null or closed cursor or an index outside 0 to count minus one; e.g. with
     * 3 rows, index 3 or -1 gives null. On success the cursor is left positioned at index.
     */
    public static MgmGroup getFromCursor(Cursor cursor, int index) {
        MgmGroup result;
        if (null == cursor || cursor.isClosed() || cursor.getCount() <= index || index < 0) {
            result = null;
        } else {
            cursor.moveToPosition(index);
            result = getFromCursor(cursor);
        }
        return result;
    }

    /**
     * Reads the row at the cursor's current position. Only uns_id and resource_type are required;
     * every other column goes through helpers that take a default or return a possibly null
     * string.
     */
    public static MgmGroup getFromCursor(Cursor cursor) {
        if (null == cursor || cursor.isClosed() || cursor.getCount() == 0) {
            return null;
        }
        String newUnsId;
        GroupResourceType newResourceType;
        // If either required read throws IllegalArgumentException, the row is skipped by returning
        // null. Unlike fromContentValues, an UNDEFINED type is not rejected here.
        try {
            newUnsId = Util.getStringFromCursorOrThrow(cursor, "uns_id");
            newResourceType = GroupResourceType.getFromOrdinal(Util.getIntFromCursorOrThrow(cursor, "resource_type"));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String newDisplayName = Util.getStringFromCursor(cursor, "display_name");
        String newSubject = Util.getStringFromCursor(cursor, "subject");
        boolean newIsPrivate = Util.getBooleanFromCursor(cursor, "private", DEFAULT_PRIVATE);
        boolean newIsMySysGroup = Util.getBooleanFromCursor(cursor, "my_sys_group", DEFAULT_MY_SYSGROUP);
        boolean newIsMyGroup = Util.getBooleanFromCursor(cursor, "my_group", DEFAULT_MY_GROUP);
        boolean newIsManaged = Util.getBooleanFromCursor(cursor, "managed", DEFAULT_MANAGED);
        String newResourceUrl = Util.getStringFromCursor(cursor, "resource_url");
        String newETag = Util.getStringFromCursor(cursor, "e_tag");
        int newIsUpdated = Util.getIntFromCursor(cursor, "updated", DEFAULT_UPDATED);
        String newData1 = Util.getStringFromCursor(cursor, "data1");
        String newData2 = Util.getStringFromCursor(cursor, "data2");
        String newNormalizedAddress = Util.getStringFromCursor(cursor, "norm_address");
        return new MgmGroup(newUnsId, newResourceType, newDisplayName, newSubject, newIsPrivate, newIsMySysGroup,
                newIsMyGroup, newIsManaged, newResourceUrl, newETag, newIsUpdated, newData1, newData2, newNormalizedAddress);
    }

    /**
     * A null or closed cursor returns without touching the lists; otherwise both lists are cleared
     * first, so this replaces earlier members instead of adding to them.
     */
    public void fillMembersFromCursor(Cursor cursor) {
        if (null == cursor || cursor.isClosed()) {
            return;
        }
        mGroupMembersUnsIds.clear();
        mIndividualMembersUnsIds.clear();
        // Position -1 makes the first moveToNext land on row 0 whatever position the cursor was
        // left at; afterward the cursor sits past its last row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String newMember = Util.getStringFromCursor(cursor, "uns_id");
            String parent = Util.getStringFromCursor(cursor, "MsiGroupParent_UnsID");
            // A row with no membership_type value falls back to the UNDEFINED ordinal and is then
            // ignored by the switch below.
            MgmContract.MembershipType membershipType = MgmContract.MembershipType.getFromOrdinal(
                    Util.getIntFromCursor(cursor, "membership_type", MgmContract.MembershipType.UNDEFINED.ordinal()));
            // Only rows whose parent matches this group count, compared without case because unsId
            // was lowercased while the stored parent may not be; rows for other groups are
            // skipped.
            if (unsId.equalsIgnoreCase(parent)) {
                switch (membershipType) {
                    case INDIVIDUAL:
                        mIndividualMembersUnsIds.add(newMember);
                        break;
                    case GROUP:
                        mGroupMembersUnsIds.add(newMember);
                        break;
                    case UNDEFINED:
                        break;
                }
            }
        }
    }

    public String getUnsId() {
        return unsId;
    }


    /**
     * Remove the group prefix from the unsId string
     *
     * @return the unsId without prefix
     */
    public String getUnsIdNoPrefix() {
        // replaceFirst treats the prefix as a regular expression and removes its first match
        // anywhere in the string, not only at the start.
        return unsId.replaceFirst(groupResourceType.getPrefix(), "");
    }

    /**
     * Remove the group prefix from the unsId string
     *
     * @return the getUserId without prefix
     */
    public String getUserId() {
        // Delegates prefix removal to GroupResourceType with the lowercased unsId and this group's
        // type.
        return GroupResourceType.getWithoutPrefix(getUnsId(), getGroupResourceType());
    }

    public GroupResourceType getGroupResourceType() {
        return groupResourceType;
    }

    /**
     * A null or empty stored name falls back to a name built from the UNS ID by MgmEntityHelper,
     * so this result can differ from getRawDisplayName.
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return MgmEntityHelper.getGroupNameFromUnsId(this);
    }

    /**
     * Returns the stored value without the fallback, which is what getContentValues and equals
     * use.
     */
    public String getRawDisplayName() {
        return displayName;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isMySysGroup() {
        return isMySysGroup;
    }

    public boolean isMyGroup() {
        return isMyGroup;
    }

    public boolean isManaged() {
        return isManaged;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String geteTag() {
        return eTag;
    }

    public int getIsUpdated() {
        return isUpdated;
    }

    public String getData1() {
        return data1;
    }

    public String getData2() {
        return data2;
    }

    /**
     * Set the Title/Name for this Group
     *
     * @param displayName the display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Set the Subject/Short Description for this Group
     *
     * @param subject can be null and can be an empty String
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Set the ETag for this Group
     *
     * @param eTag the ETag
     */
    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    /**
     * Set Updated for this Group
     */
    public void setIsUpdated(int updated) {
        this.isUpdated = updated;
    }

    /**
     * Set if this group is one of this user's groups
     *
     * @param myGroup whether this is one of this user's groups
     */
    public void setIsMyGroup(boolean myGroup) {
        this.isMyGroup = myGroup;
    }

    /**
     * Set data1 column info
     */
    public void setData1(String data1) {
        this.data1 = data1;
    }

    /**
     * Set data2 column info
     */
    public void setData2(String data2) {
        this.data2 = data2;
    }

    /**
     * Set ResourceUrl for the current group
     */
    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * Add individual members unsIds to this group
     *
     * @param membersUnsIds a list of individual members unsIds for this group
     */
    public void addIndividualMembersUnsIds(List<String> membersUnsIds) {
        // The field starts as a non-null list, so this normally appends; addAll copies the element
        // references, so later changes to the caller's list do not reach this group.
        if (null == mIndividualMembersUnsIds) {
            mIndividualMembersUnsIds = membersUnsIds;
        } else {
            mIndividualMembersUnsIds.addAll(membersUnsIds);
        }
    }

    /**
     * Add referenced group unsIds to this group
     *
     * @param referencedGroupsUnsIds the reference group to add
     */
    public void addReferencedGroupsUnsIds(List<String> referencedGroupsUnsIds) {
        // Same append behavior as addIndividualMembersUnsIds, applied to the nested-group list.
        if (null == mGroupMembersUnsIds) {
            mGroupMembersUnsIds = referencedGroupsUnsIds;
        } else {
            mGroupMembersUnsIds.addAll(referencedGroupsUnsIds);
        }
    }

    /**
     * Get the individual members of this group
     *
     * @return List of individual members unsids
     */
    public List<String> getIndividualMembers() {
        // Returns a fresh copy, so callers cannot change the group's member list through the
        // result.
        List<String> result = new ArrayList<>();
        result.addAll(mIndividualMembersUnsIds);
        return result;
    }

    /**
     * Get the group's members groups
     *
     * @return List of member groups unsids
     */
    public List<String> getGroupMembers() {
        List<String> result = new ArrayList<>();
        result.addAll(mGroupMembersUnsIds);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MgmGroup groupUnset = (MgmGroup) o;
        // Compares every scalar field but neither member list, so two groups with different
        // members but the same stored row are equal.
        return Objects.equals(isPrivate, groupUnset.isPrivate) &&
                Objects.equals(isMySysGroup, groupUnset.isMySysGroup) &&
                Objects.equals(isMyGroup, groupUnset.isMyGroup) &&
                Objects.equals(isManaged, groupUnset.isManaged) &&
                Objects.equals(isUpdated, groupUnset.isUpdated) &&
                Objects.equals(unsId, groupUnset.unsId) &&
                Objects.equals(groupResourceType, groupUnset.groupResourceType) &&
                Objects.equals(displayName, groupUnset.displayName) &&
                Objects.equals(subject, groupUnset.subject) &&
                Objects.equals(resourceUrl, groupUnset.resourceUrl) &&
                Objects.equals(eTag, groupUnset.eTag) &&
                Objects.equals(data1, groupUnset.data1) &&
                Objects.equals(data2, groupUnset.data2) &&
                Objects.equals(normalizedAddress, groupUnset.normalizedAddress);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields compared in equals (data1 and data2 are left out), which
        // still gives equal groups equal hashes.
        return Objects.hash(unsId, groupResourceType, displayName, subject, isPrivate,
                isMySysGroup, isMyGroup, isManaged, resourceUrl, eTag, isUpdated, normalizedAddress);
    }

    @Override
    public String toString() {
        return "MgmGroup{" +
                "unsId='" + unsId + '\'' +
                ", groupResourceType=" + groupResourceType +
                ", displayName='" + displayName + '\'' +
                ", subject='" + subject + '\'' +
                ", isPrivate=" + isPrivate +
                ", isMySysGroup=" + isMySysGroup +
                ", isMyGroup=" + isMyGroup +
                ", isManaged=" + isManaged +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", eTag='" + eTag + '\'' +
                ", isUpdated=" + isUpdated +
                ", data1='" + data1 + '\'' +
                ", data2='" + data2 + '\'' +
                ", normalizedAddress='" + normalizedAddress + '\'' +
                ",\n mIndividualMembersUnsIds=" + listToString(mIndividualMembersUnsIds) +
                ",\n mGroupMembersUnsIds=" + listToString(mGroupMembersUnsIds) + '}';
    }

    /**
     * A null list prints as an empty string; otherwise each item is followed by a newline.
     */
    @SuppressWarnings("ConstantConditions")
    private String listToString(List<String> list) {
        if (list == null) {
            return EMPTY_STRING;
        }
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            sb.append(item);
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Zero signals that the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor; member lists follow
        // the scalar fields, then the four flags, then the normalized address last.
        dest.writeString(unsId);
        dest.writeInt(groupResourceType.ordinal());
        dest.writeString(displayName);
        dest.writeString(subject);
        dest.writeString(resourceUrl);
        dest.writeString(eTag);
        dest.writeInt(isUpdated);
        dest.writeString(data1);
        dest.writeString(data2);
        dest.writeStringList(mIndividualMembersUnsIds);
        dest.writeStringList(mGroupMembersUnsIds);
        dest.writeBooleanArray(new boolean[]{isPrivate, isMySysGroup, isMyGroup, isManaged});
        dest.writeString(normalizedAddress);
    }

    /**
     * Collects values without validation and passes them to the private constructor in build.
     * There is no with-method for isPrivate, data1 or data2, so built groups carry false and null
     * for them.
     */
    public static class Builder {

        private String unsId;
        private GroupResourceType groupResourceType;
        private String displayName;
        private String subject;
        private boolean isPrivate;
        private boolean isMySysGroup;
        private boolean isMyGroup;
        private boolean isManaged;
        private String resourceUrl;
        private String eTag;
        private int isUpdated;
        private String data1;
        private String data2;
        private String normalizedAddress;
        private List<String> individualMembersUnsIds = new ArrayList<>();
        private List<String> nestedGroupsUnsIds = new ArrayList<>();

        private Builder(){ }

        /**
         * Create a builder instance for a MgmGroup. See MgmGroup and its builder for more detailed information
         */
        public Builder(String unsId, GroupResourceType groupResourceType){
            // Neither argument is checked here; a null unsId only fails later, when build
            // lowercases it.
            this.unsId = unsId;
            this.groupResourceType = groupResourceType;
        }

        public Builder withNormalizedAddress(String normalizedAddress){
            this.normalizedAddress = normalizedAddress;
            return this;
        }
        public Builder withDisplayName(String displayName){
            this.displayName = displayName;
            return this;
        }
        public Builder withSubject(String subject){
            this.subject = subject;
            return this;
        }
        public Builder withIsMyGroup(boolean isMyGroup) {
            this.isMyGroup = isMyGroup;
            return this;
        }

        public Builder withIsManaged(boolean isManaged) {
            this.isManaged = isManaged;
            return this;
        }
        public Builder withResourceUrl(String resourceUrl){
            this.resourceUrl = resourceUrl;
            return this;
        }

        public Builder witheTag(String eTag){
            this.eTag = eTag;
            return this;
        }

        /**
         * Replaces the default empty list; build appends its contents to the group's own list
         * rather than sharing it.
         */
        public Builder withMemberIndividualUnsIds(List<String> memberIndividualUnsIds) {
            this.individualMembersUnsIds = memberIndividualUnsIds;
            return this;
        }

        public Builder withNestedGroupsUnsIds(List<String> nestedGroupsUnsIds) {
            this.nestedGroupsUnsIds = nestedGroupsUnsIds;
            return this;
        }

        public Builder withIsUpdated(int isUpdated) {
            this.isUpdated = isUpdated;
            return this;
        }

        public Builder withIsMySysGroup(boolean isMySysGroup) {
            this.isMySysGroup = isMySysGroup;
            return this;
        }

        /**
         * Builds the scalar fields first, then appends both member lists through the add methods,
         * so the group keeps its own list instances.
         */
        public MgmGroup build(){
            MgmGroup result =  new MgmGroup(
                    unsId,
                    groupResourceType,
                    displayName,
                    subject,
                    isPrivate,
                    isMySysGroup,
                    isMyGroup,
                    isManaged,
                    resourceUrl,
                    eTag,
                    isUpdated,
                    data1,
                    data2,
                    normalizedAddress);
            result.addIndividualMembersUnsIds(individualMembersUnsIds);
            result.addReferencedGroupsUnsIds(nestedGroupsUnsIds);
            return result;
        }
    }
}
