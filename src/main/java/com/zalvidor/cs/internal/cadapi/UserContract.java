package com.zalvidor.cs.internal.cadapi;

/**
 * Extra key and actions for user broadcasts. Every user action must carry USER_EXTRA, as the
 * CadApiHelper send and get methods do.
 */
public interface UserContract 
{
    /**
     * Field name that holds information about status of a user.
     * 
     * @see UserStatus
     */
    String USER_EXTRA = "USER";   

    /**
     * Intent to be broadcast when a user has logged in to the device.  Intent Must include {@link #USER_EXTRA}
     */
    String ACTION_USER_LOGGED_IN = "com.zalvidor.mhx.cadapi.ACTION_USER_LOGGED_IN";

    /**
     * Intent to be broadcast when a user has logged out of the device.  Intent Must include {@link #USER_EXTRA}
     */
    String ACTION_USER_LOGGED_OUT = "com.zalvidor.mhx.cadapi.ACTION_USER_LOGGED_OUT";

    /**
     * Intent to be broadcast when a users status has changed.  Intent Must include {@link #USER_EXTRA}
     */
    String ACTION_USER_STATUS_UPDATE = "com.zalvidor.mhx.cadapi.ACTION_USER_STATUS_UPDATE";

    /**
     * This enumeration holds mappings between user state alias and its order.
     * Please be aware that the order of an enum constant in the list of constants
     * is crucial as its an ordinary denoting status.
     */
    enum UserStatus
    {
        /**
         * userStateFromInt maps ints by position: Idle is 0, Dispatched 1, and so on up to Custom
         * 6. Reordering or inserting constants changes what existing values mean, so only append
         * new ones.
         */
        Idle, Dispatched, Enroute, OnScene, Headquater, Emergency, Custom;

        /**
         * Gets the enum constant value out of index of a constant in the list of an enum.
         * Please be aware that the order of an enum constant in the list of constants
         * is crucial as its an ordinary denoting a value of an enum.
         * 
         * @param status an ordinary denoting a value of an enum.
         * @return the UserStatus constant ({@link UserStatus#Idle}, {@link UserStatus#Dispatched}, {@link UserStatus#Enroute}, {@link UserStatus#OnScene}, {@link UserStatus#Headquater}, {@link UserStatus#Emergency} or {@link UserStatus#Custom}), 
         * <code>Idle</code> if the order of passed ordinary is out of range or a value is not mapped.
         * 
         * @see #Idle
         * @see #Dispatched
         * @see #Enroute
         * @see #OnScene
         * @see #Headquater
         * @see #Emergency
         * @see #Custom
         */
        public static UserStatus userStateFromInt( int status )
        {
            // Out-of-range values such as -1 or 7 return Idle instead of throwing. This means a
            // value this side does not know reads as Idle.
            if (status >= 0 && status < UserStatus.values().length)
            {
                return UserStatus.values()[status];
            }
            else
            {
                return UserStatus.Idle;
            }
        }
    }
}
