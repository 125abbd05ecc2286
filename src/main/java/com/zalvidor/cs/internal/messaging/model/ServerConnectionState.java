package com.zalvidor.cs.internal.messaging.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enumeration for server connection status
 *
 */
public enum ServerConnectionState implements Parcelable{
    /**
     * Connection is active and available.
     */
    CONNECTED,
    /**
     * Connection is in the process of connecting.
     */
    CONNECTING,
    /**
     * Connection is disconnected.
     */
    DISCONNECTED,
    /**
     * Connection is in the process of disconnecting.
     */
    DISCONNECTING,
    /**
     * Connection is waiting for a usable network connection.
     */
    WAITING_FOR_NETWORK,
    /**
     * Connection is waiting before a retry.
     */
    WAITING_FOR_RETRY,
    AUTH_ERROR,
    SERVER_ERROR,
    LOGGED_OFF;

    public static final Parcelable.Creator<ServerConnectionState> CREATOR = new Parcelable.Creator<ServerConnectionState>(){

        @Override
        public ServerConnectionState createFromParcel(Parcel source) {
            // Decodes the ordinal written by writeToParcel. Inserting or reordering constants
            // changes what a parceled value means. An int out of range throws
            // ArrayIndexOutOfBoundsException.
            return ServerConnectionState.values()[source.readInt()];
        }

        @Override
        public ServerConnectionState[] newArray(int size) {
            return new ServerConnectionState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written, so writer and reader need the same constant order.
        dest.writeInt(this.ordinal());
    }
}
