package com.zalvidor.messaging.ui.contacts.types;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.messaging.ui.contacts.types.error.DeviceTypeError;

/**
 * Builds the address and address type for a presence resource of a device class.
 */
public class MsiAddressForDeviceClassBuilder {
	//@formatter:off

	/** The Constant BB_DEVICE. */
	public static final String BB_DEVICE = "BB-Device";
	/** The Constant LMR_DEVICE. */
	public static final String LMR_DEVICE = "LMR-Device";
	//@formatter:on

	/** The device class. */
	private String deviceClass;
	/** The user id. */
	private String userId;
	/** The device id. */
	private String deviceId;

	/**
	 * Sets the device class.
	 *
	 * @param deviceClass the device class
	 */
	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}

	/**
	 * Sets the user id.
	 *
	 * @param id the user id
	 */
	public void setUserId(String id) {
		this.userId = id;
	}

	/**
	 * Sets the device id.
	 *
	 * @param id the device id
	 */
	public void setDeviceId(String id) {
		this.deviceId = id;
	}

	/**
	 * A set userId wins whatever the device class. Without one, only an LMR-Device with a deviceId
	 * yields an address. A BB-Device or a missing id throws DeviceTypeError.
	 */
	public String getAddress() throws DeviceTypeError {
		String address;

		// User overwrites device credentials
		if (this.userId == null) {
			if (this.deviceId == null || !LMR_DEVICE.equals(deviceClass))
				throw new DeviceTypeError();

			address = this.deviceId;
		} else {
			address = this.userId;
		}
		return address;
	}

	/**
	 * Uses the same precedence as getAddress(), so the type always describes the address it
	 * returns. Change both together.
	 */
	public Messaging.AddressColumns.AddressType getAddressType() throws DeviceTypeError {
		Messaging.AddressColumns.AddressType addressType;

		// User overwrites device credentials
		if (this.userId == null) {
			if (this.deviceId == null || !LMR_DEVICE.equals(deviceClass))
				throw new DeviceTypeError();

			// The address type is worked out from the form of the uns id, not from deviceClass.
			addressType = MsiAddressHelper.getAddressTypeFromMgmIndividualType(MgmContract.IndividualResourceType.getFromUnsId(this.deviceId));
		} else {
			addressType = MsiAddressHelper.getAddressTypeFromMgmIndividualType(MgmContract.IndividualResourceType.getFromUnsId(this.userId));
		}
		return addressType;
	}

}
