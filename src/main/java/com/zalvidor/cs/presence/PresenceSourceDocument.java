package com.zalvidor.cs.presence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used as an input for PresenceClient.publish(PresenceSourceDocument, PresenceCallback) method.
 */
public class PresenceSourceDocument implements Parcelable {

	/**
	 * Service availability: open
	 */
	public static final String SERVICE_OPEN = "Open";

	/**
	 * Service availability: closed
	 */
	public static final String SERVICE_CLOSED = "Closed";

    /**
     * Any of the eight fields may be null, and Parcel writeString and readString carry null
     * through unchanged.
     */
    private final String entityURI;
    private final String serviceId;
    private final String serviceVersion;
    private final String serviceAvailability;
    private final String contact;
    private final String tags;
    private final String extended;
	/**
	 * deviceId is declared last but sits second in the parcel order, after entityURI.
	 */
	private final String deviceId;

    /**
     * Used to send a presence source document via publish
     *
     * @param entity uri being published;
     * @param deviceId id of the device being published
     * @param service service id of the 'published' service;
     * @param version version - version of the resource;
     * @param serviceAvailable serviceAvailability - availability of this service
     * @param userContact - Contact primary this presence receives
     * @param capabilityTags - tags about this service
     * @param extendedActivities - extended activities custom tags
     */
    public PresenceSourceDocument(String entity, String deviceId, String service, String version, String serviceAvailable, String userContact, String capabilityTags, String extendedActivities) {
        // Values are stored as given; serviceAvailability is not checked against SERVICE_OPEN or
        // SERVICE_CLOSED.
        this.entityURI = entity;
		this.deviceId = deviceId;
        this.serviceId = service;
        this.serviceVersion = version;
        this.serviceAvailability = serviceAvailable;
        this.contact = userContact;
        this.tags = capabilityTags;
        this.extended = extendedActivities;
    }

    /**
     * Order must match writeToParcel exactly: entityURI, deviceId, serviceId, serviceVersion,
     * serviceAvailability, contact, tags, extended. A new field needs the same position in both
     * methods.
     */
    private PresenceSourceDocument(Parcel in) {
        entityURI = in.readString();
		deviceId = in.readString();
        serviceId = in.readString();
        serviceVersion = in.readString();
        serviceAvailability = in.readString();
        contact = in.readString();
        tags = in.readString();
        extended = in.readString();
    }

    /**
     * Retrieves uri being published
     *
     * @return the uri being published
     */
    public String getEntityURI() {
        return entityURI;
    }

	/**
	 * Retrieves the id of the device being published, as passed to the constructor.
	 */
	public String getDeviceId() {
		return deviceId;
	}

    /**
     * Retrieves service id of the 'published' service
     *
     * @return service id
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Retrieves version of the resource
     *
     * @return version
     */
    public String getServiceVersion() {
        return serviceVersion;
    }

    /**
     * Retrieves current availability of serviceId. Use {@link #SERVICE_OPEN} or {@link #SERVICE_CLOSED} constants.
     *
     * @return the availability of the service
     */
    public String getServiceAvailability() {
        return serviceAvailability;
    }

    /**
     * Retrieves currently active user contact(s). Contact(s) published by presence.
     *
     * @return contact of the client
     */
    public String getContact() {
        return contact;
    }

    /**
     * Retrieves tags attached to this publication
     *
     * @return tags
     */
    public String getTags() {
        return tags;
    }

    /**
     * Retrieves extended user activities custom tags
     *
     * @return extended user activities
     */
    public String getExtended() {
        return extended;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go out in one fixed sequence that the Parcel constructor reads back. Reordering
        // either side shifts every later field.
        dest.writeString(entityURI);
		dest.writeString(deviceId);
        dest.writeString(serviceId);
        dest.writeString(serviceVersion);
        dest.writeString(serviceAvailability);
        dest.writeString(contact);
        dest.writeString(tags);
        dest.writeString(extended);
    }

    /**
     * Presence source document data to be parceled.
     */
    public static final Parcelable.Creator<PresenceSourceDocument> CREATOR = new Parcelable.Creator<PresenceSourceDocument>() {
        public PresenceSourceDocument createFromParcel(Parcel in) {
            return new PresenceSourceDocument(in);
        }

        // Creates an empty array for the framework; elements are null.
        public PresenceSourceDocument[] newArray(int size) {
            return new PresenceSourceDocument[size];
        }
    };

}
