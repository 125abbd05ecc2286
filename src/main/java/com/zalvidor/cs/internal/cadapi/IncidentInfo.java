package com.zalvidor.cs.internal.cadapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable incident record sent with ACTION_INCIDENT_UPDATE. The setters change this object in
 * place and return it for chaining, so clone() first if the original must stay unchanged.
 */
public class IncidentInfo implements IncidentContract, Parcelable, Cloneable 
{     
    public static final Parcelable.Creator<IncidentInfo> CREATOR = new Parcelable.Creator<IncidentInfo>() 
    {         
        @Override   
        public IncidentInfo createFromParcel(Parcel in) 
        {             
            return new IncidentInfo(in);         
        }         
        @Override         
        public IncidentInfo[] newArray(int size) 
        {             
            return new IncidentInfo[size];         
        }     
    };     
    /**
     * -1 is never a valid ordinal, so a null status given to the constructor always becomes
     * Unknown.
     */
    public static final int DEFAULT_INCIDENT_STATUS = -1;     
    protected String mIncidentId;     
    protected int mPriority;     
    /**
     * incident type
     */
    protected String mTypeAlias;     
    /**
     * incident status
     * @see IncidentStatus
     */
    protected IncidentStatus mStatus;
    
    /*
     * If the mStatus is IncidentStatus.Custom, can set mStatusAlias to whatever 
     * that makes human sense!
     * In case or any non IncidentStatus.Custom case, PLEASE  set this variable to 
     * empty string "" in order to make it easier to be compared
     */
    protected String mStatusAlias;  
    protected double mLongitute;     
    protected double mLatitute;     
    protected long mInitialTime;     
    protected long mLastUpdateTime;     
    protected String mUserId;     
    protected String mCadApplicationPackage;

    
    /**      
     *
     * @param incidentId - Unique incident id
     * @param priority - incident priority
     * @param typeAlias - incident type
     * @param status - incident status, one of {@link IncidentStatus}
     * @param statusAlias - incident status, used mainly when status is Custom   
     * @param longitude - incident location, longitude
     * @param latitude - incident location, latitude
     * @param initialTime - the time the incident was first sent
     * @param lastUpdateTime - the time of the last status update
     * @param userId - the callsign of the user assigned to the incident, if any.  
     * @param cadApplicationPackage - CAD application package
     */
    public IncidentInfo( String incidentId, int priority, String typeAlias,         
            IncidentStatus status, String statusAlias,         
            double longitude, double latitude,         
            long initialTime, long lastUpdateTime,         
            String userId, String cadApplicationPackage     ) 
    {         
        this.mIncidentId = incidentId;         
        this.mPriority = priority;         
        this.mTypeAlias = typeAlias;        
        // Replaces a null status, so mStatus is non-null after construction. writeToParcel depends
        // on this when it calls ordinal().
        this.setStatus(status);     
        this.mStatusAlias = statusAlias;
        this.mLongitute = longitude;         
        this.mLatitute = latitude;         
        this.mInitialTime = initialTime;         
        this.mLastUpdateTime = lastUpdateTime;         
        this.mUserId = userId;
        this.mCadApplicationPackage = cadApplicationPackage;
    } 
    
    private void setStatus(IncidentStatus status) {
        if (status == null) {
            this.mStatus = IncidentStatus.incidentStatusFromInt(DEFAULT_INCIDENT_STATUS);
        } else {
            this.mStatus = status;
        }
    }

    /**
     * Unique incident id
     * @return incident id
     */
    public String getIncidentId() {         
        return mIncidentId;     
    }     

    /** 
     * Get Incident priority.
     * 
     * @return Incident priority
     */
    public int getPriority() {         
        return mPriority;     
    }     

    /** 
     * Get Incident type alias. 
     * 
     * @return Incident type alias
     */
    public String getTypeAlias() {         
        return mTypeAlias;     
    }     

    /** 
     *      
     * @return Incident status, one out of {@link IncidentStatus}.
     * If no status was given to the constructor, it's set from the DEFAULT_INCIDENT_STATUS value.
     */
    public IncidentStatus getStatus() {         
        return mStatus;     
    }     
    /** 
     * @return CAD defined incident status alias.
     */
    public String getStatusAlias() {         
        return mStatusAlias;     
    }     

    /**
     * Incident location, longitude
     * @return longitude
     */
    public double getLongitute() {         
        return mLongitute;     
    }     

    /**
    * Incident location, latitude
    * @return latitude
    */
    public double getLatitute() {        
        return mLatitute;     
    }     

    /**
     *      
     * @return time at which incident was initially sent
     */
    public long getInitialTime() {         
        return mInitialTime;     
    }     

    /**
     * @return time at which the incident last updated its status
     */
    public long getLastUpdateTime()   { return mLastUpdateTime;  }
     
    public String getUserId() {         
        return mUserId;     
    }     
    
    public String getCadApplicationPackage() {         
        return mCadApplicationPackage;     
    }
    /**
     * Replaces status and alias together so the two stay consistent. Like the constructor, a null
     * status is replaced from DEFAULT_INCIDENT_STATUS.
     */
    public IncidentInfo setStatus(IncidentStatus newStatus, String newStatusAlias) {
        this.setStatus(newStatus);
        this.mStatusAlias = newStatusAlias;
        return this;
    }
    /**
     * Takes latitude first and longitude second, the reverse of the constructor's longitude,
     * latitude order.
     */
    public IncidentInfo setLocation(double newLattitude, double newLongitude) {
        this.mLatitute = newLattitude;
        this.mLongitute = newLongitude;
        return this;
    }
    public IncidentInfo setLastUpdateTime(long lastUpdateTime)
    {
        this.mLastUpdateTime = lastUpdateTime;
        return this;
    }
    public IncidentInfo setApplicationPackage(String newPackage) {
        this.mCadApplicationPackage = newPackage;
        return this;
    }
    /**
     * Must read fields in exactly the order writeToParcel writes them. Status arrives as an
     * ordinal, and an unknown ordinal becomes Unknown.
     */
    public IncidentInfo(Parcel in) 
    {         
        mIncidentId = in.readString();         
        mPriority = in.readInt();        
        mTypeAlias = in.readString();     
        mStatus= IncidentStatus.incidentStatusFromInt(in.readInt());
        mStatusAlias = in.readString();
        mLongitute = in.readDouble();         
        mLatitute = in.readDouble();         
        mInitialTime = in.readLong();         
        mLastUpdateTime = in.readLong();         
        mUserId = in.readString();         
        mCadApplicationPackage = in.readString();
    }     

    @Override     
    public int describeContents() 
    {         
        return 0;     
    }     
    @Override     
    public void writeToParcel(Parcel dest, int flags) 
    {         
        dest.writeString(mIncidentId);         
        dest.writeInt(mPriority);         
        dest.writeString(mTypeAlias);
        // Status is written as its ordinal, so both sides must share the same IncidentStatus
        // constant order.
        dest.writeInt(mStatus.ordinal());
        dest.writeString(mStatusAlias);
        dest.writeDouble(mLongitute);         
        dest.writeDouble(mLatitute);         
        dest.writeLong(mInitialTime);          
        dest.writeLong(mLastUpdateTime);         
        dest.writeString(mUserId);         
        dest.writeString(mCadApplicationPackage);     
    }

    @Override
    public String toString() {
        return "IncidentInfo ["
                + "mIncidentId=" + mIncidentId
                + ", mPriority=" + mPriority
                + ", mTypeAlias=" + mTypeAlias
                + ", mStatus=" + mStatus
                + ", mStatusAlias=" + mStatusAlias
                + ", mLongitute=" + mLongitute
                + ", mLatitute=" + mLatitute
                + ", mInitialTime=" + mInitialTime
                + ", mLastUpdateTime=" + mLastUpdateTime
                + ", mUserId=" + mUserId
                + ", mCadApplicationPackage=" + mCadApplicationPackage
                + "]";
    }

    /**
     * Uses exactly the fields equals compares, so equal objects hash equally. A long is folded by
     * XOR-ing its high and low halves, so 0x100000002 contributes 1 ^ 2 = 3. Doubles are hashed by
     * their bit pattern.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime
                * result
                + ((mCadApplicationPackage == null) ? 0
                        : mCadApplicationPackage.hashCode());
        result = prime * result
                + ((mIncidentId == null) ? 0 : mIncidentId.hashCode());
        result = prime
                * result
                + (int) (mInitialTime ^ (mInitialTime >>> 32));
        result = prime
                * result
                + (int) (mLastUpdateTime ^ (mLastUpdateTime >>> 32));
        long temp;
        temp = Double.doubleToLongBits(mLatitute);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitute);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + mPriority;
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        result = prime * result
                + ((mStatusAlias == null) ? 0 : mStatusAlias.hashCode());
        result = prime * result
                + ((mTypeAlias == null) ? 0 : mTypeAlias.hashCode());
        result = prime * result + ((mUserId == null) ? 0 : mUserId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IncidentInfo other = (IncidentInfo) obj;
        if (mCadApplicationPackage == null) {
            if (other.mCadApplicationPackage != null)
                return false;
        } else if (!mCadApplicationPackage.equals(other.mCadApplicationPackage))
            return false;
        if (mIncidentId == null) {
            if (other.mIncidentId != null)
                return false;
        } else if (!mIncidentId.equals(other.mIncidentId))
            return false;
        if (mInitialTime != other.mInitialTime)
            return false;
        if (mLastUpdateTime != other.mLastUpdateTime)
            return false;
        // Compares bit patterns rather than using ==, so NaN equals NaN and 0.0 differs from -0.0.
        // This matches hashCode.
        if (Double.doubleToLongBits(mLatitute) != Double
                .doubleToLongBits(other.mLatitute))
            return false;
        if (Double.doubleToLongBits(mLongitute) != Double
                .doubleToLongBits(other.mLongitute))
            return false;
        if (mPriority != other.mPriority)
            return false;
        // Enum constants are singletons, so comparing references is enough.
        if (mStatus != other.mStatus)
            return false;
        if (mStatusAlias == null) {
            if (other.mStatusAlias != null)
                return false;
        } else if (!mStatusAlias.equals(other.mStatusAlias))
            return false;
        if (mTypeAlias == null) {
            if (other.mTypeAlias != null)
                return false;
        } else if (!mTypeAlias.equals(other.mTypeAlias))
            return false;
        if (mUserId == null) {
            if (other.mUserId != null)
                return false;
        } else if (!mUserId.equals(other.mUserId))
            return false;
        return true;
    }

    @Override
    public IncidentInfo  clone()
    {
        try {
            // Shallow copy. The fields are strings, primitives and an enum, so setters on the copy
            // leave the original unchanged.
            return (IncidentInfo) super.clone();
        }
        catch ( CloneNotSupportedException cnse )
        {
            // Not reached in practice, because the class implements Cloneable and Object.clone
            // only throws without it.
            return null;
        }
    }
}
