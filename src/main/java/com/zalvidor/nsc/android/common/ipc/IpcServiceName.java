/*
 * Identifies an IPC service by a string id plus a permanence flag. It can be sent across processes
 * as a Parcelable.
 */
package com.zalvidor.nsc.android.common.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class identifies the service to which we want to talk to
 * 
 */
public class IpcServiceName implements Parcelable {
	private String mId;
	/**
	 * Stays true when the single-argument constructor is used.
	 */
	boolean mIsPermanent = true;

	/**
	 * Reads fields in the same order writeToParcel writes them: the id string, then one byte where
	 * 1 means permanent.
	 */
	private IpcServiceName(Parcel parcel) {
		this.mId = parcel.readString();
		this.mIsPermanent = parcel.readByte() == 1;
	}

	public IpcServiceName(String id) {
		mId = id;
	}

	public IpcServiceName(String id, boolean isPermanent) {
		mId = id;
		mIsPermanent = isPermanent;
	}

	/**
	 * Equality and hashing use only the id, so new IpcServiceName("a", false) equals new
	 * IpcServiceName("a"), and both hit the same map key.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof IpcServiceName) {
			IpcServiceName other = (IpcServiceName) o;
			return mId.equals(other.mId);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	@Override
	public String toString() {
		return mId;
	}
	
	public boolean isPermanent() {
		return mIsPermanent;
	}

	public static final Parcelable.Creator<IpcServiceName> CREATOR = new Parcelable.Creator<IpcServiceName>() {
		public IpcServiceName createFromParcel(Parcel in) {
			return new IpcServiceName(in);
		}

		public IpcServiceName[] newArray(int size) {
			return new IpcServiceName[size];
		}
	};

	@Override
	public int describeContents() {
		// You can return the zero when your parcelable object doesn't contains
		// special spans
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the parcel constructor's read order.
		dest.writeString(mId);
		dest.writeByte((byte) (mIsPermanent ? 1 : 0));
	}
}
