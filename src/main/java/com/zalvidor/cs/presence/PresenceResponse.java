package com.zalvidor.cs.presence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a Presence request: status code and expiration time.
 *
 */
public class PresenceResponse implements Parcelable {

    /**
     * The status code of the response.
     */
    public final int statusCode;

    /**
     * The duration of the PresenceInfo publication
     */
    public final long expiresIn;

    /**
     * Convenient constructor to create PresenceResponse from the status and expiration time
     *
     * @param status - status code of get publish/unpublish/updateStatus request
     * @param expires - time of expiration of PresenceInfo doc
     */
    public PresenceResponse(int status, long expires) {
        statusCode = status;
        expiresIn = expires;
    }

    /**
     * Reads in the order writeToParcel writes: the int status, then the long expiry. Both methods
     * must change together.
     */
    private PresenceResponse(Parcel in) {
        statusCode = in.readInt();
        expiresIn = in.readLong();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeLong(expiresIn);
    }

    /**
     * Response-relevant information to be parceled.
     */
    public static final Parcelable.Creator<PresenceResponse> CREATOR = new Parcelable.Creator<PresenceResponse>() {

        public PresenceResponse createFromParcel(Parcel in) {
            return new PresenceResponse(in);
        }

        // Array factory for the Parcelable framework; elements start as null.
        public PresenceResponse[] newArray(int size) {
            return new PresenceResponse[size];
        }
    };
}
