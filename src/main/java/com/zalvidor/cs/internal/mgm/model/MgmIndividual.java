package com.zalvidor.cs.internal.mgm.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalvidor.cs.internal.common.IStorable;
import com.zalvidor.cs.internal.common.Util;
import com.zalvidor.cs.internal.mgm.MgmContract;

import java.util.Objects;

/**
 * Helper class to handle operations with MGM individuals.
 * Contains entity fields itself, also can be used to return cursor/contentvalues for corresponding table and fields
 * Supports both including and excluding the resource type prefix for MGM UNS ID
 */
public class MgmIndividual implements IStorable, Parcelable {

    public static final String EMPTY_STRING = "";
    private String unsId;
    private String displayName;
    private MgmContract.IndividualResourceType resourceType;
    private String resourceUrl;
    private String eTag;
    private String normalizedAddress;
    private String presenceClass;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unsId);
        dest.writeString(displayName);
        dest.writeInt(resourceType.ordinal());
        dest.writeString(resourceUrl);
        dest.writeString(eTag);
        dest.writeString(normalizedAddress);
        dest.writeString(presenceClass);
    }

    /**
     * Creator for Parcelable
     */
    public static final Parcelable.Creator<MgmIndividual> CREATOR = new Parcelable.Creator<MgmIndividual>() {
        public MgmIndividual createFromParcel(Parcel in) {
            return new MgmIndividual(in);
        }

        public MgmIndividual[] newArray(int size) {
            return new MgmIndividual[size];
        }
    };

    /**
     * Default (disabled) constructor
     */
    @SuppressWarnings("unused")
    private MgmIndividual() {
        // to prevent default constructor
    }

    /**
     * Entity creation constructor
     * @param unsId UNS ID of the individual
     * @param resourceType resource type of the individual, can either be basic, presence or group
     * @throws IllegalArgumentException if unsId or resourceType is null
     */
    public MgmIndividual(String unsId, MgmContract.IndividualResourceType resourceType) {
        validateRequiredParameters(unsId, resourceType);
        // uns_id is stored lowercase
        this.unsId = unsId.toLowerCase();
        this.resourceType = resourceType;
    }

    /**
     * Constructor used to create entity with all fields, e.g. from database
     * @param unsId UNS ID of the individual
     * @param resourceType resource type of the individual, can either be basic, presence or group
     * @param displayName this individual's display name
     * @param resourceUrl this individual's resource URL
     * @param eTag this individual's ETag
     * @param presenceClass presence class of this model (if any)
     * @param normalizedAddress normalized address of this model, only used internally
     * @throws IllegalArgumentException if unsId or resourceType is null
     */
    public MgmIndividual(String unsId, MgmContract.IndividualResourceType resourceType, String displayName, String resourceUrl,
            String eTag, String presenceClass, String normalizedAddress) {
        // mandatory parameters should not be changed, so no setters for them
        validateRequiredParameters(unsId, resourceType);
        // uns_id is stored lowercase
        this.unsId = unsId.toLowerCase();

        // other parameters may be null or empty
        this.displayName = displayName;
        this.resourceType = resourceType;
        this.resourceUrl = resourceUrl;
        this.eTag = eTag;
        this.presenceClass = presenceClass;
        this.normalizedAddress = normalizedAddress;
    }

    /**
     * Parcelable support
     */
    public MgmIndividual(Parcel in) {
        this.unsId = in.readString();
        this.displayName = in.readString();
        this.resourceType = MgmContract.IndividualResourceType.getFromOrdinal(in.readInt());
        this.resourceUrl = in.readString();
        this.eTag = in.readString();
        this.normalizedAddress = in.readString();
        this.presenceClass = in.readString();

    }

    private static void validateRequiredParameters(String unsId, MgmContract.IndividualResourceType resourceType) {
        if (unsId == null || resourceType == null) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get unsId for this individual
     * @return unsId of this individual, contains the resource type prefix
     * @see #getUnsIdNoPrefix() in case of MgmContract prefix needs to be cut off
     */
    public String getUnsId() {
        return this.unsId;
    }

    /**
     * Get unsId for this individual without the resource type prefix
     * @return unsId of this individual without the resource type prefix
     */
    public String getUnsIdNoPrefix(){
        return unsId.replaceFirst(resourceType.getPrefix(), EMPTY_STRING);
    }

    /**
     * Get user id without type prefix
     *
     * @return empty string in case it can't be extracted (invalid type)
     */
    public String getUserId() {
        return MgmContract.IndividualResourceType.getWithoutPrefix(getUnsId(), resourceType);
    }

    /**
     * Get display name. In case name is empty, will create display name from the UNS ID
     * @return name to be displayed for this individual
     */
    public String getDisplayName() {
        return !TextUtils.isEmpty(this.displayName) ? this.displayName : MgmEntityHelper.getIndividualNameFromUnsId(this);
    }

    /**
     * Get display name as received from backend. Can be used for comparing values.
     * @return empty string if empty string was received from backend, or null in case there no value from backend
     */
    public String getRawDisplayName() {
        return this.displayName;
    }

    /**
     * Resource type of this individual. Can either be basic, presence or group
     * @return resource type
     */
    public MgmContract.IndividualResourceType getResourceType() {
        return this.resourceType;
    }

    /**
     * Resource URL of this individual
     * @return resource url
     */
    public String getResourceUrl() {
        return this.resourceUrl;
    }

    /**
     * Get ETag of this individual
     * @return the saved ETag
     */
    public String geteTag() {
        return this.eTag;
    }

    /**
     * Get presence class for a group
     * @return the saved presenceClass
     */
    public String getPresenceClass() {
        return this.presenceClass;
    }

    /**
     * Get normalized address (only used internally in mgm layer)
     * @return normalized address
     */
    public String getNormalizedAddress() {
        return this.normalizedAddress;
    }

    /**
     * Create MGM individual entity from content values
     * @param contentValues content values
     * @return null in case contentValues was null
     * @throws IllegalArgumentException if any required parameter is null
     */
    public static MgmIndividual fromContentValues(ContentValues contentValues) {
        MgmIndividual mgmIndividual = null;
        if (contentValues != null) {
            String unsId = contentValues.getAsString("uns_id");
            MgmContract.IndividualResourceType resourceType = MgmContract.IndividualResourceType.getFromOrdinal(contentValues
                    .getAsInteger("resource_type"));
            validateRequiredParameters(unsId, resourceType);

            String displayName = contentValues.getAsString("display_name");
            String resourceUrl = contentValues.getAsString("resource_url");
            String eTag = contentValues.getAsString("e_tag");
            String presenceClass = contentValues.getAsString("class");
            String normalizedAddr = contentValues.getAsString("norm_address");

            mgmIndividual = new MgmIndividual(unsId, resourceType, displayName, resourceUrl, eTag, presenceClass,
                    normalizedAddr);
        }
        return mgmIndividual;
    }

    /**
     * Create content values from this entity
     * @return not null contentValues of this mgm individual object
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("uns_id", this.unsId);
        values.put("resource_type", this.resourceType.ordinal());
        values.put("display_name", this.displayName);
        values.put("e_tag", this.eTag);
        values.put("resource_url", this.resourceUrl);
        values.put("class", this.presenceClass);
        values.put("norm_address", this.normalizedAddress);

        return values;
    }

    /**
     * Set resource URL to create entity
     * @param resourceUrl resource URL
     */
    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * Set display name to create entity
     * @param displayName display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Set presence class to create new entity
     * @param presenceClass presence class
     */
    public void setClass(String presenceClass) {
        this.presenceClass = presenceClass;
    }

    /**
     * Get mgm individual contact entity from cursor on the given position
     * @param cursor cursor containing individual data
     * @param position position to move the cursor to
     * @return null if cannot be moved to passed position, otherwise object from cursor
     */
    public static MgmIndividual getFromCursor(Cursor cursor, int position) {
        MgmIndividual mgmIndividual = null;

        if(cursor !=null && !cursor.isClosed() && cursor.getCount() > position && position >= 0) {
            cursor.moveToPosition(position);
            mgmIndividual = getFromCursor(cursor);
        }
        return mgmIndividual;
    }

    /**
     * Get mgm individual contact entity from cursor on current position. Cursor must have mandatory parameters, otherwise
     * function will return null instead of entity
     * @param cursor cursor containing individual data
     * @return null if cannot be moved to passed position or data cannot be retrieved, otherwise object from cursor
     */
    public static MgmIndividual getFromCursor(Cursor cursor) {
        MgmIndividual mgmIndividual = null;

        if(cursor !=null && !cursor.isClosed() && cursor.getCount() != 0) {
            // the two mandatory parameters should be available in cursor, otherwise object can't be created

            String unsId;
            MgmContract.IndividualResourceType resourceType;
            try {
                unsId = Util.getStringFromCursorOrThrow(cursor, "uns_id");
                resourceType = MgmContract.IndividualResourceType.getFromOrdinal(Util.getIntFromCursorOrThrow(cursor, "resource_type"));
            } catch (IllegalArgumentException iae) {
                return mgmIndividual;
            }

            String displayName = Util.getStringFromCursor(cursor, "display_name");
            String resourceUrl = Util.getStringFromCursor(cursor, "resource_url");
            String eTag = Util.getStringFromCursor(cursor, "e_tag");
            String presenceClass = Util.getStringFromCursor(cursor, "class");
            String normalizedAddr = Util.getStringFromCursor(cursor, "norm_address");

            mgmIndividual = new MgmIndividual(unsId, resourceType, displayName, resourceUrl, eTag, presenceClass, normalizedAddr);
        }
        return mgmIndividual;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MgmIndividual that = (MgmIndividual) o;

        boolean isEqual = true;
        isEqual &= Objects.equals(this.unsId, that.unsId);
        isEqual &= Objects.equals(this.displayName, that.displayName);
        isEqual &= Objects.equals(this.resourceType, that.resourceType);
        isEqual &= Objects.equals(this.resourceUrl, that.resourceUrl);
        isEqual &= Objects.equals(this.normalizedAddress, that.normalizedAddress);

        return isEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.unsId, this.displayName, this.resourceType, this.resourceUrl, this.normalizedAddress);
    }

    @Override
    public String toString() {
        return "MgmIndividual{" +
                "unsId='" + unsId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", resourceType=" + resourceType +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", normalizedAddress='" + normalizedAddress + '\'' +
                '}';
    }
}
