package com.zalvidor.cs.presence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used as an input for PresenceClient.updateStatus(UserStatus, PresenceCallback) method.
 */
public class UserStatus implements Parcelable {

	private final String entityUri;
	private final String updatedFrom;
	private final String status;
	private final String note;
    private final String until;
	
	/**
	 * Private, so instances come only from the create factories or from a parcel.
	 */
	private UserStatus(String entityUri, String updateFrom, String userStatus, String noteTip, String statusUntilDate) {
		this.entityUri = entityUri;
		this.updatedFrom = updateFrom;
		this.status = userStatus;
		this.note = noteTip;
		this.until = statusUntilDate;
	}
	
	/**
	 * Reads in the order writeToParcel writes: entityUri, updatedFrom, status, note, until.
	 */
	private UserStatus(Parcel in) {
		entityUri = in.readString();
		updatedFrom = in.readString();
		status = in.readString();
		note = in.readString();
		until = in.readString();
	}

	/**
	 * Factory method for creation of UserStatus object instance without note and until date.
	 * 
	 * @param entityUri - uri being published
	 * @param updateFrom - publisher to update from
	 * @param userStatus - user status that is being updated
	 * @return {@link UserStatus} instance
	 */
	public static UserStatus create(String entityUri, String updateFrom, String userStatus) {
		// Note and until stay null and travel through the parcel as null strings.
		return create(entityUri, updateFrom, userStatus, null, null);
	}
	
	/**
	 * Factory method for creation of UserStatus object instance.
	 * 
	 * @param entityUri - uri being published
	 * @param updateFrom - publisher to update from
	 * @param userStatus - user status that is being updated
	 * @param noteTip - a note that may be later viewed or set by app
	 * @param statusUntilDate - until date that is related to this note
	 * @return {@link UserStatus} instance
	 */
	public static UserStatus create(String entityUri, String updateFrom, String userStatus, String noteTip, String statusUntilDate) {
		// Arguments are stored unchecked, so any of them may be null.
		return new UserStatus(entityUri, updateFrom, userStatus, noteTip, statusUntilDate);
	}
	
	/**
	 * Retrieves uri being published
	 * 
	 * @return the uri being published
	 */
	public String getEntityUri() {
		return entityUri;
	}
	
	/**
	 * Retrieves publisher
	 * 
	 * @return publisher to update from
	 */
	public String getUpdatedFrom() {
		return updatedFrom;
	}
	
	/**
	 * Retrieves user status
	 * 
	 * @return user status that is being updated
	 */
	public String getStatus() {
		return status;
	}
	
	/**
	 * Retrieves a note that may be later viewed or set by app
	 * 
	 * @return note
	 */
	public String getNote() {
		return note;
	}
	
	/**
	 * Retrieves until date that is related to this note
	 * 
	 * @return until date
	 */
	public String getUntil() {
		return until;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor; the two optional fields come last.
		dest.writeString(entityUri);
		dest.writeString(updatedFrom);
		dest.writeString(status);
		dest.writeString(note);
		dest.writeString(until);
	}

	/**
	 * User status data to be parceled.
	 */
	public static final Parcelable.Creator<UserStatus> CREATOR = new Parcelable.Creator<UserStatus>() {
	
		public UserStatus createFromParcel(Parcel in) {
			return new UserStatus(in);
		}
	
		public UserStatus[] newArray(int size) {
			// Creates an empty array for the framework; elements are null.
			return new UserStatus[size];
		}
	};

}
