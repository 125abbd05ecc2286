package com.zalvidor.cs.internal.cadapi;

/**
 * Extra key and action for incident broadcasts; ACTION_INCIDENT_UPDATE carries an IncidentInfo
 * under INCIDENT_EXTRA.
 */
public interface IncidentContract 
{

    /**
     * The extra to be used when calling Context Engine with the 
     * {@link #ACTION_INCIDENT_UPDATE} Intent.
     */
    String INCIDENT_EXTRA = "INCIDENT";

    /**
     * Intent to be sent by the the CAD applications when an incident is added,
     * removed, or updated
     * Intent must be broadcast and include {@link #INCIDENT_EXTRA}
     */
    String ACTION_INCIDENT_UPDATE = "com.zalvidor.mhx.cadapi.ACTION_INCIDENT_UPDATE";

    /**
     * This enum is used to define the incident statuses.
     * Please be aware that the order of an enum constant in the list of constants
     * is crucial as its an ordinary denoting status.
     */
    enum IncidentStatus
    {
        /**
         * IncidentInfo parcels status as its ordinal, for example Active is 1 and Custom is 8.
         * Reordering or inserting constants changes what peers read, so only append new ones.
         */
        Unknown, Active, Stacked, Pending, Closed, Deleted, Initial, Open, Custom;

        /**
         * Gets the enum constant value out of index of a constant in the list of an enum.
         * Please be aware that the order of an enum constant in the list of constants
         * is crucial as its an ordinary denoting a value of an enum.
         * 
         * @param status an ordinary denoting a value of an enum.
         * @return the IncidentStatus constant ({@link IncidentStatus#Unknown}, {@link IncidentStatus#Active}, {@link IncidentStatus#Stacked}, {@link IncidentStatus#Pending}, {@link IncidentStatus#Closed}, {@link IncidentStatus#Deleted}, {@link IncidentStatus#Initial} {@link IncidentStatus#Open} or {@link IncidentStatus#Custom}), 
         * <code>Unknown</code> if the order of passed ordinary is out of range or a value is not mapped.
         * 
         * @see #Unknown
         * @see #Active
         * @see #Stacked
         * @see #Pending
         * @see #Closed
         * @see #Deleted
         * @see #Initial
         * @see #Open
         * @see #Custom
         */
        public static IncidentStatus incidentStatusFromInt( int status )
        {
            // Any out-of-range value, including -1 (DEFAULT_INCIDENT_STATUS) or 9, maps to Unknown
            // instead of throwing.
            if (status >= 0 && status < IncidentStatus.values().length)
            {
                return IncidentStatus.values()[status];
            }
            else
            {
                return IncidentStatus.Unknown;
            }
        }
    }
}
