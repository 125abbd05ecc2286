/*
 * Holds one user's id, name, agency id and name, status, status alias and application package, and
 * lets the object cross Android process boundaries through Parcel. The constructor replaces a null
 * status with the one derived from DEFAULT_USER_STATUS, while the two fluent setters return this
 * for chaining. writeToParcel and the Parcel constructor must keep the same field order, and
 * CREATOR joins them. equals and hashCode use the same seven fields, and clone makes a shallow
 * copy.
 */
package com.zalvidor.cs.internal.cadapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * User Info container implementation
 *
 */
public class UserInfo implements UserContract, Parcelable, Cloneable {

    /**
     * Handed to userStateFromInt when the constructor gets a null status, and written in place of
     * the status int when mUserStatus is null at parcel time.
     */
    public static final int DEFAULT_USER_STATUS = -1;

    protected String mUserId;
    protected String mUserName;
    protected String mAgencyId;
    protected String mAgencyName;
    protected UserContract.UserStatus mUserStatus;
    protected String mStatusAlias;
    protected String mApplicationPackage;

    public UserInfo(String userId, String userName, String agencyId, String agencyName,
        UserContract.UserStatus userState, String statusAlias, String applicationPackage) {
        mUserId = userId;
        mUserName = userName;
        mAgencyId = agencyId;
        mAgencyName = agencyName;
        // Goes through setStatus so a null argument becomes the status that userStateFromInt gives
        // for DEFAULT_USER_STATUS; setUserStatus does no such replacement.
        setStatus(userState);
        mStatusAlias = statusAlias;
        mApplicationPackage = applicationPackage;
    }

    private void setStatus(UserContract.UserStatus newStatus) {
        if (newStatus != null) {
            mUserStatus = newStatus;
        } else {
            mUserStatus = UserStatus.userStateFromInt(DEFAULT_USER_STATUS);
        }
    }

    /**
     * @return the mUserId
     */
    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAgencyId() {
        return mAgencyId;
    }

    public String getAgencyName() {
        return mAgencyName;
    }

    public UserContract.UserStatus getUserStatus() {
        return mUserStatus;
    }

    public String getStatusAlias() {
        return mStatusAlias;
    }

    public String getApplicationPackage() {
        return mApplicationPackage;
    }

    public UserInfo setUserStatus(UserContract.UserStatus newUserStatus) {

        // Stores null as given, unlike the constructor; writeToParcel then writes
        // DEFAULT_USER_STATUS in its place.
        mUserStatus = newUserStatus;
        return this;
    }

    public UserInfo setApplicationPackage(String newPackage) {
        mApplicationPackage = newPackage;
        return this;
    }

    /**
     * Reads four strings, one int, then two strings, the exact order writeToParcel writes them;
     * Parcel values carry no field names, so reordering either side shifts every later field.
     */
    public UserInfo(Parcel in) {
        mUserId = in.readString();
        mUserName = in.readString();
        mAgencyId = in.readString();
        mAgencyName = in.readString();
        // The int is the ordinal or DEFAULT_USER_STATUS written by writeToParcel, so
        // userStateFromInt must map both back for the status to survive the round trip.
        mUserStatus = UserStatus.userStateFromInt(in.readInt());
        mStatusAlias = in.readString();
        mApplicationPackage = in.readString();

    }

    @Override
    public int describeContents() {

        // Zero, since the parcel holds only strings and an int and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mUserName);
        dest.writeString(mAgencyId);
        dest.writeString(mAgencyName);
        // For example, a status with ordinal 2 is written as 2, and a null status is written as
        // -1.
        dest.writeInt(mUserStatus != null ? mUserStatus.ordinal() : DEFAULT_USER_STATUS);
        dest.writeString(mStatusAlias);
        dest.writeString(mApplicationPackage);
    }

    @Override
    public String toString() {
        return "UserInfo [mUserId=" + mUserId + ", mUserName=" + mUserName + ", mAgencyId="
            + mAgencyId + ", mAgencyName=" + mAgencyName + ", mUserState=" + mUserStatus
            + ", mStatusAlias=" + mStatusAlias + ", mApplicationPackage=" + mApplicationPackage
            + "]";
    }

    /**
     * Android looks up this static field by name to rebuild UserInfo objects and arrays from a
     * Parcel; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

    };

    @Override
    public int hashCode() {
        // Each field folds in as result = 31 * result + fieldHash, with null counting as 0, over
        // the same seven fields equals compares, so equal objects hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAgencyId == null) ? 0 : mAgencyId.hashCode());
        result = prime * result + ((mAgencyName == null) ? 0 : mAgencyName.hashCode());
        result = prime * result + ((mApplicationPackage == null) ? 0
            : mApplicationPackage.hashCode());
        result = prime * result + ((mStatusAlias == null) ? 0 : mStatusAlias.hashCode());
        result = prime * result + ((mUserId == null) ? 0 : mUserId.hashCode());
        result = prime * result + ((mUserName == null) ? 0 : mUserName.hashCode());
        result = prime * result
            + ((mUserStatus != null) ? mUserStatus.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            UserInfo other = (UserInfo) obj;
            if (mAgencyId == null) {
                if (other.mAgencyId != null) {
                    return false;
                }
            } else if (!mAgencyId.equals(other.mAgencyId)) {
                return false;
            }
            if (mAgencyName == null) {
                if (other.mAgencyName != null) {
                    return false;
                }
            } else if (!mAgencyName.equals(other.mAgencyName)) {
                return false;
            }
            if (mApplicationPackage == null) {
                if (other.mApplicationPackage != null) {
                    return false;
                }
            } else if (!mApplicationPackage.equals(other.mApplicationPackage)) {
                return false;
            }
            if (mStatusAlias == null) {
                if (other.mStatusAlias != null) {
                    return false;
                }
            } else if (!mStatusAlias.equals(other.mStatusAlias)) {
                return false;
            }
            if (mUserId == null) {
                if (other.mUserId != null) {
                    return false;
                }
            } else if (!mUserId.equals(other.mUserId)) {
                return false;
            }
            if (mUserName == null) {
                if (other.mUserName != null) {
                    return false;
                }
            } else if (!mUserName.equals(other.mUserName)) {
                return false;
            }
            // Status is compared by reference with !=, not with equals.
            if (mUserStatus != other.mUserStatus) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public UserInfo clone() {
        UserInfo clone;
        try {
            // Object.clone copies each field reference, so the copy shares the same String and
            // status objects; a CloneNotSupportedException makes this method return null.
            clone = (UserInfo) super.clone();

        } catch (CloneNotSupportedException e) {
            clone = null;
        }
        return clone;
    }
}
